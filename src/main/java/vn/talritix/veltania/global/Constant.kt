package vn.talritix.veltania.global

object Constant {
    object SeatStatus {
        /** A seat whose status value is anything but "1" (in use) can't be booked. */
        fun isSeatNotAvailable(value: String) = value != "1"
    }
}
