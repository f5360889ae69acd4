/*
 * Starts Umeng analytics for the whole app with SDK logging off and page views collected
 * automatically.
 */
package com.mireria.shys.lib.data

import android.app.Application
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

object DataAnalysisManager {
    fun init(app: Application, key: String, channel: String) {
        UMConfigure.setLogEnabled(false)
        // Passes no push secret.
        UMConfigure.init(app, key, channel, UMConfigure.DEVICE_TYPE_PHONE, null)
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
    }
}
