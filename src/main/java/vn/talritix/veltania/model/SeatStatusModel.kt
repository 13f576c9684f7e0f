package vn.talritix.veltania.model

/**
 * Value is text, so compare it as a string, not a number.
 */
class SeatStatusModel {
    var Name = "Đang sử dụng"
    var Value = "1"
    var Class = "seat-used"
}
