/*
 * Holds one card class's settings as mutable fields with defaults: strings start empty, numbers
 * start at zero, and IsDeleted starts true.
 */
package vn.talritix.veltania.model

class CardClass {
    var classId: String = ""
    var name: String = ""
    var code: String = ""

    var description: String = ""
    var TotalPointCondition: Int = 0
    var urlIcon: String = ""
    var IsDeleted: Boolean = true
    var MoneyAccumulatedUnit: Int = 0

    var totalPaymentCondition: Int = 0
    var SpendingPointUnit: Int = 0
    var order: Int =0
    var status: Int =0

}
