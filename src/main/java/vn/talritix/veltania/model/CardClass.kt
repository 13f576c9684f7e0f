package vn.talritix.veltania.model

/**
 * Non-null defaults mean any field left unset stays an empty string, zero or true.
 */
class CardClass {
    var ClassId: String = ""
    var Name: String = ""
    var Code: String = ""

    var Description: String = ""
    var TotalPointCondition: Int = 0
    var UrlIcon: String = ""
    var IsDeleted: Boolean = true
    var MoneyAccumulatedUnit: Int = 0

    var TotalPaymentCondition: Int = 0
    var SpendingPointUnit: Int = 0
    var Order: Int =0
    var Status: Int =0

}
