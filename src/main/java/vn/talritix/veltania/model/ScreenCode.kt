package vn.talritix.veltania.model

enum class ScreenCode(val value: Int) {
    NONE(0)
}
