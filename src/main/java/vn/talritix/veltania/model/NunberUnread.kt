/*
 * Holds total, unread and read counts, each starting at zero.
 */
package vn.talritix.veltania.model

class NunberUnread{
    var total: Int = 0
    var TotalUnRead: Int = 0
    var TotalRead: Int = 0
}
