/*
 * Deletes the file only when it exists; the delete result is discarded.
 */
package com.caldador.image_picker.extensions

import java.io.File

fun File.safeDelete() {
    if (exists()) {
        delete()
    }
}
