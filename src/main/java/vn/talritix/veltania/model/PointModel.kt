package vn.talritix.veltania.model

/**
 * All counters are nullable except AlmostExpiredPoint, which starts at 0; AlmostExpiredPointDate
 * starts as an empty string, never null.
 */
class PointModel {
    //FullName
    var FullName: String? = null
    //CardNumber
    var CardNumber: String? = null
    var Code: String? = null
    //CardId
    var CardId: String? = null
    //ClassId
    var ClassId: String? = null
    //AccountId
    var AccountId: String? = null
    //ApplicationId
    var ApplicationId: String? = null
    //Trạng thái của thẻ
    var Status: Int? = null
    //Số điểm hiện tại
    var AvailablePoint: Int? = null
    //Tổng điểm tính của thẻ
    var TotalPoint: Int? = null
    //Tổng tích điểm
    var TotalAccumulatedPoints: Int? = null
    //Tổng trả điểm
    var TotalSpentPoints: Int? = null
    //Tổng tiền thanh toán
    var TotalBillPayment: Int? = null

    //tổng điểm sắp hết hạn
    var AlmostExpiredPoint: Int = 0

    //ngày điểm sắp hết hạn
    var AlmostExpiredPointDate : String = ""

}
