/*
 * Checks that DataAnalysisManager.init passes the app key and channel to the analytics SDK,
 * completes its initialisation, and selects automatic page collection. The Config annotation loads
 * the com.umeng classes through Robolectric's instrumenting class loader, so the test can read the
 * SDK's state back afterwards.
 */
package com.mireria.shys.lib.data

import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.commonsdk.utils.UMUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.umeng"])
class DataAnalysisManagerTest {
    @Test
    fun initSetsUpTheSdkWithKeyAndChannelAndAutoPages() {
        val app = RuntimeEnvironment.getApplication()

        DataAnalysisManager.init(app, "5f881b4e3be2aae22be5f039", "test-channel")

        assertTrue(UMConfigure.getInitStatus())
        assertEquals("5f881b4e3be2aae22be5f039", UMUtils.getAppkey(app))
        assertEquals("test-channel", UMUtils.getChannel(app))
        // The page mode is read from a static field of the SDK, so this shows that init set it.
        assertEquals(MobclickAgent.PageMode.AUTO, UMConfigure.AUTO_ACTIVITY_PAGE_COLLECTION)
    }
}
