/*
 * Stand-in for the push client SDK's notification (not served by any registry).
 */
package cn.jpush.android.api

class NotificationMessage(val notificationExtras: String?)
