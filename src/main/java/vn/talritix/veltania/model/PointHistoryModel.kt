package vn.talritix.veltania.model

/**
 * StatusType is the only non-nullable field with no default; Point defaults to 0.
 */
data class PointHistoryModel(

    //Kiểu ngày tháng của điểm
    var time: String?,
    //Điểm tính
    var point: Int = 0,
    //Tên physical của điểm
    var PointType: String?,
    //Ngày nhập liệu
    var date: String?,
    //Integer	Loại trạng thái điểm
    var statusType: Int,
    //String	Tên trạng thái điểm
    var statusName: String?,
    //String	Lịch sử điểm tương ứng vs thành viên tương ứng
    var accountName : String? = null
)
