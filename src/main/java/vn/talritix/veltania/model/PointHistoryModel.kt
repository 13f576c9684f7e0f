package vn.talritix.veltania.model

/**
 * StatusType is the only non-nullable field with no default; Point defaults to 0.
 */
data class PointHistoryModel(

    //Kiểu ngày tháng của điểm
    var Time: String?,
    //Điểm tính
    var Point: Int = 0,
    //Tên physical của điểm
    var PointType: String?,
    //Ngày nhập liệu
    var Date: String?,
    //Integer	Loại trạng thái điểm
    var StatusType: Int,
    //String	Tên trạng thái điểm
    var StatusName: String?,
    //String	Lịch sử điểm tương ứng vs thành viên tương ứng
    var AccountName : String? = null
)
