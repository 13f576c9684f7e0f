/*
 * Holds a film's title, whether booking is open, its booking start date and banner image URL.
 */
package vn.talritix.veltania.model

data class Film(
    var title: String = "Pacific Rim: Trỗi Dậy",
    var canBooking: Boolean = true,
    var dateStartBooking: String? = null,
    var bannerUrl: String? = "https://cinema.example/uploader/images/PACIFIC-RIM-POSTER-INTERNATIONAL-(2).jpg"
) {}
