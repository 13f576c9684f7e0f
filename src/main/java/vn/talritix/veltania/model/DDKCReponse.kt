package vn.talritix.veltania.model

class DDKCReponse<T> {
    fun setSuccess(isSuccess: Boolean) {
        this.isSuccess = isSuccess
    }

    var Data: T? = null
    var TotalCount: Int? = null
    var DataCount: Int? = null


    /**
     * Status defaults to 0, so a response without a status counts as unsuccessful.
     */
    var Status = 0
    var Message: String? = null
    private var isSuccess = false

    // Success is derived from Status, not from the stored flag
    fun isSuccess(): Boolean = Status == 1
}
