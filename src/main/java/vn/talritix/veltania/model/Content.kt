/*
 * Wraps a single Paragraph, which may be null.
 */
package vn.talritix.veltania.model

class Content {
    var paragraphData: Paragraph? = null
}
