/*
 * Stand-in for the ZBar scanner library's barcode type (not served by any registry): ALL reads every format.
 */
package cn.bingoogolapple.qrcode.core

enum class BarcodeType { ALL }
