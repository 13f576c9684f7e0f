/*
 * Holds a seat type's name, identifying value and background colour string.
 */
package vn.talritix.veltania.model

class SeatTypeModel {
    var name: String = "Ghế thường"
    var value = "c0f1e9a8-c9f5-4b0d-8b10-f3108996e60b"
    var Background: String = "#848484"
}
