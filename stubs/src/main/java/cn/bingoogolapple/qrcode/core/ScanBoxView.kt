/*
 * Stand-in for the ZBar scanner library's scan box (not served by any registry): keeps the box's top offset.
 */
package cn.bingoogolapple.qrcode.core

class ScanBoxView {
    var topOffset = 0
}
