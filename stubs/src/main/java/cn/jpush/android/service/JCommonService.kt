/*
 * Stand-in for the push client SDK's service (not served by any registry): the app declares a subclass, and
 * the stand-in client, having no server connection to keep, binds nothing to it.
 */
package cn.jpush.android.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class JCommonService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
