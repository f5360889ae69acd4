/*
 * Stand-in for the push client SDK's alias result (not served by any registry).
 */
package cn.jpush.android.api

class JPushMessage(val sequence: Int, val errorCode: Int)
