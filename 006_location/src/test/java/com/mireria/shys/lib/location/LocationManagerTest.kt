/*
 * Runs the LocationManager singleton against Robolectric's shadow of the platform location
 * service. setUp grants location permissions, initialises the manager, registers two listeners,
 * and waits until the location SDK requests GPS updates. tearDown destroys the instance, so the
 * next test gets a new one. gpsFix pushes a fix through the shadow and keeps idling until the
 * first listener has seen it, because the SDK delivers from its own threads. Other tests call
 * onLocationChanged directly to check error handling and the stored newest location.
 */
package com.mireria.shys.lib.location

import android.Manifest
import android.location.Location
import android.os.Bundle
import android.os.SystemClock
import com.amap.api.location.AMapLocation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LocationManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is a getter so that every use calls getInstance again, since destroy replaces the
     * instance.
     */
    private val manager get() = LocationManager.getInstance()
    private val gps get() = shadowOf(app.getSystemService(android.location.LocationManager::class.java))
    private val seen = mutableListOf<AMapLocation?>()
    private val others = mutableListOf<AMapLocation?>()

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        manager.init(app, true)
        manager.registerLocationChangeListener { seen += it }
        manager.registerLocationChangeListener { others += it }
        awaitGpsRequest(true)
    }

    /**
     * Polls the GPS provider's pending requests until they are present or absent, as asked.
     */
    private fun awaitGpsRequest(present: Boolean) =
        idleUntil { gps.getLocationRequests(android.location.LocationManager.GPS_PROVIDER).isNotEmpty() == present }

    @After
    fun tearDown() = manager.destroy()

    /** A GPS fix in London, outside China, with what the SDK needs to take it for a real one. */
    private fun gpsFix(accuracy: Float, rounds: Int = 50, latitude: Double = 51.5) {
        val count = seen.size
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val fix = Location(android.location.LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude; longitude = -0.12; altitude = 20.0; speed = 1f; bearing = 90f; this.accuracy = accuracy
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            extras = Bundle().apply { putInt("satellites", 8) }
        }
        gps.simulateLocation(fix)
        // idleUntil gives up silently after its rounds, so a fix that never arrives shows up as a
        // failed size assertion later.
        idleUntil(rounds) { seen.size > count }
    }

    /**
     * Each round advances the looper 100 ms and then sleeps 20 ms of real time, so the SDK's
     * background threads can post. The default 50 rounds stop after about one second of sleeping.
     */
    private fun idleUntil(rounds: Int = 50, done: () -> Boolean) {
        for (round in 1..rounds) {
            if (done()) return
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    @Test
    fun gpsFixReachesListenersAndAFixBetterThan100mStopsTheClient() {
        // The 500 m fix reaches the listeners but keeps the client running. The 50 m fix is under
        // 100 m and must stop it. The third fix, with only 10 rounds to arrive, must therefore
        // leave seen at 2.
        gpsFix(500f)
        gpsFix(50f, latitude = 51.6)

        assertEquals(2, seen.size)
        assertEquals(seen, others)
        assertEquals(51.6 to -0.12, LocationManager.getLatitude() to LocationManager.getLongitude())
        assertEquals(seen[1], LocationManager.getNewestLocation())

        gpsFix(50f, 10, latitude = 51.7)
        assertEquals(2, seen.size)
    }

    @Test
    fun errorReachesListenersAsNullAndKeepsTheOldLocation() {
        val old = AMapLocation("gps").apply { latitude = 1.0 }
        manager.onLocationChanged(old)
        // A location with an error code and a null location must both reach listeners as null,
        // while getNewestLocation keeps the last good one.
        manager.onLocationChanged(AMapLocation("gps").apply { errorCode = AMapLocation.ERROR_CODE_FAILURE_LOCATION })
        manager.onLocationChanged(null)

        assertEquals(listOf(old, null, null), seen)
        assertEquals(old, LocationManager.getNewestLocation())
    }

    @Test
    fun newestLocationIsEmptyBeforeAFixAndSetNewestLocationStampsIt() {
        // Before any fix, latitude and longitude read 0.0, the address is "" and lastUpdateTime is
        // 0.
        assertEquals(Triple(0.0, 0.0, ""), Triple(LocationManager.getLatitude(), LocationManager.getLongitude(), LocationManager.getAddress()))
        assertEquals(0, manager.lastUpdateTime)

        manager.setNewestLocation(AMapLocation("gps").apply { latitude = 2.0; longitude = 3.0; address = "here" })

        assertEquals(Triple(2.0, 3.0, "here"), Triple(LocationManager.getLatitude(), LocationManager.getLongitude(), LocationManager.getAddress()))
        assertTrue(manager.lastUpdateTime > 0)
    }

    @Test
    fun secondInitThrows() {
        // setUp already initialised this instance, so a second init must throw.
        assertThrows(IllegalStateException::class.java) { manager.init(app, false) }
    }

    @Test
    fun unRegisterStopAndDestroy() {
        val listener = LocationManager.OnLocationChangeListener { others += it }
        manager.registerLocationChangeListener(listener)
        // The second setUp listener also writes into others. The final count of 1 therefore shows
        // that the unregistered listener added nothing.
        manager.unRegisterLocationChangeListener(listener)
        manager.stop()
        awaitGpsRequest(false)
        // Once stop has withdrawn the GPS request, a fix must not arrive within 10 rounds.
        gpsFix(50f, 10)
        assertEquals(0, seen.size)

        manager.start()
        awaitGpsRequest(true)
        gpsFix(500f, latitude = 51.6)
        assertEquals(1, seen.size)
        assertEquals(1, others.size)

        val old = manager
        // destroy must drop the singleton, so the next access gets a new instance that accepts
        // init again. tearDown then destroys that one.
        old.destroy()
        assertNotSame(old, manager)
        manager.init(app, true)
    }
}
