package vn.talritix.veltania.model

/**
 * All counters are nullable except AlmostExpiredPoint, which starts at 0; AlmostExpiredPointDate
 * starts as an empty string, never null.
 */
class PointModel {
    //FullName
    var fullName: String? = null
    //CardNumber
    var cardNumber: String? = null
    var code: String? = null
    //CardId
    var CardId: String? = null
    //ClassId
    var classId: String? = null
    //AccountId
    var accountId: String? = null
    //ApplicationId
    var ApplicationId: String? = null
    //Trạng thái của thẻ
    var status: Int? = null
    //Số điểm hiện tại
    var availablePoint: Int? = null
    //Tổng điểm tính của thẻ
    var totalPoint: Int? = null
    //Tổng tích điểm
    var totalAccumulatedPoints: Int? = null
    //Tổng trả điểm
    var totalSpentPoints: Int? = null
    //Tổng tiền thanh toán
    var totalBillPayment: Int? = null

    //tổng điểm sắp hết hạn
    var almostExpiredPoint: Int = 0

    //ngày điểm sắp hết hạn
    var almostExpiredPointDate : String = ""

}
