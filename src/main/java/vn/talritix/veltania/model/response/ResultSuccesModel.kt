/*
 * Wraps a single boolean result value as a response model.
 */
package vn.talritix.veltania.model.response

data class ResultSuccesModel(
    val result: Boolean
)
