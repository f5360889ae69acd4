/*
 * Initialises PushManager with a receiver that records each callback as a line of text in events,
 * then checks what reaches that receiver. Alias results and notification broadcasts wait in the
 * main looper's queue, so each test asserts only after ShadowLooper.idleMainLooper runs.
 */
package com.mireria.shys.lib.push

import cn.jpush.android.service.JPushMessageReceiver
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PushManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<String>()

    @Before
    fun init() = PushManager.init(app, object : IPushReceiver {
        override fun onRegisterInfoChanged(type: Int, isSuccess: Boolean) {
            events += "registered $type $isSuccess"
        }

        override fun onMessageReceived(notificationExtras: String?) {
            events += "received $notificationExtras"
        }

        override fun onNotifyClicked(notificationExtras: String?) {
            events += "clicked $notificationExtras"
        }
    })

    @Test
    fun aliasResultsComeBackThroughThePushReceiver() {
        PushManager.registerByLogin("user_1")
        PushManager.registerByStart("user_1")
        PushManager.unRegister()
        PushManager.registerByLogin("")
        // Each of these 14 characters takes 3 bytes in UTF-8, so the alias is 42 bytes and falls
        // outside the 1 to 40 byte range, which gives the second failure. The empty alias above
        // fails with 0 bytes.
        PushManager.registerByStart("别".repeat(14))
        assertEquals(emptyList<String>(), events)

        ShadowLooper.idleMainLooper()

        // The expected types 1, 2 and 3 line up with login, start and unRegister. The results come
        // back in the order the calls were made.
        assertEquals(listOf("registered 1 true", "registered 2 true", "registered 3 true", "registered 1 false", "registered 2 false"), events)
    }

    @Test
    fun notificationArrivingAndOpenedReachTheReceiver() {
        for (kind in listOf(JPushMessageReceiver.KIND_NOTIFICATION_ARRIVED, JPushMessageReceiver.KIND_NOTIFICATION_OPENED)) {
            // Both broadcasts carry the same extras, so the recorded text shows which callback
            // each kind reached.
            app.sendBroadcast(JPushMessageReceiver.intent(app, kind).putExtra(JPushMessageReceiver.EXTRA_NOTIFICATION_EXTRAS, """{"id":7}"""))
        }
        ShadowLooper.idleMainLooper()

        assertEquals(listOf("received {\"id\":7}", "clicked {\"id\":7}"), events)
    }
}
