/*
 * Pairs a page size with a page number for paged requests.
 */
package vn.talritix.veltania.model.RequestModel

data class PageSizeModel(
    var pageSize: Int,
    var pageNumber: Int,
)
