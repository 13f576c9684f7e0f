/*
 * Holds a seat status as a display name, a value code and a style class.
 */
package vn.talritix.veltania.model

class SeatStatusModel {
    var name = "Đang sử dụng"
    var value = "1"
    var Class = "seat-used"
}
