package vn.talritix.veltania.model

class DDKCReponse<T> {
    fun setSuccess(isSuccess: Boolean) {
        this.isSuccess = isSuccess
    }

    var data: T? = null
    var TotalCount: Int? = null
    var DataCount: Int? = null


    /**
     * Status defaults to 0, so a response without a status counts as unsuccessful.
     */
    var status = 0
    var message: String? = null
    // Success is derived from Status, not from the stored flag
    var isSuccess = false
        get() = status == 1
        private set
}
