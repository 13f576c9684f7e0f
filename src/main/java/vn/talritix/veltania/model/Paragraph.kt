/*
 * Holds a single nullable paragraph text string, null until set.
 */
package vn.talritix.veltania.model

class Paragraph{
    var paragraphContent: String? = null
}
