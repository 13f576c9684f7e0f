/*
 * Gathers one-line wrappers around Android, Flutter and Java APIs as static overloads of m, so
 * callers reach constructors, getters and a setter through one plain call. The methods share no
 * state and need no call order; each returns whatever the wrapped call returns.
 */
package com.google.firebase

import android.app.ActivityManager
import android.media.ImageReader
import android.view.WindowInsets
import android.window.OnBackInvokedDispatcher
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.android.FlutterView
import java.util.Locale

class `Timestamp$$ExternalSyntheticApiModelOutline0` {
    companion object {
        @JvmStatic
        fun m(s: String?, iconRes: Int, primaryColor: Int): ActivityManager.TaskDescription {
            return ActivityManager.TaskDescription(s, iconRes, primaryColor)
        }

        @JvmStatic
        fun m(width: Int, height: Int): ImageReader.Builder {
            return ImageReader.Builder(width, height)
        }

        /**
         * Yields null while the view is not attached to a window.
         */
        @JvmStatic
        fun m(flutterView: FlutterView): WindowInsets? {
            return flutterView.rootWindowInsets
        }

        @JvmStatic
        fun m(flutterActivity: FlutterActivity): OnBackInvokedDispatcher {
            return flutterActivity.onBackInvokedDispatcher
        }

        /**
         * Throws IllegalArgumentException when s is not a well-formed language range.
         */
        @JvmStatic
        fun m(s: String): Locale.LanguageRange {
            return Locale.LanguageRange(s)
        }

        // Intentionally empty.
        @JvmStatic
        fun m() {}

        @JvmStatic
        fun m(flutterView: FlutterView, mode: Int) {
            flutterView.importantForAutofill = mode
        }

        // Intentionally empty.
        @JvmStatic
        fun `m$1`() {}

        // Intentionally empty.
        @JvmStatic
        fun `m$2`() {}

        // Intentionally empty.
        @JvmStatic
        fun `m$3`() {}
    }
}
