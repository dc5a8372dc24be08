/*
 * Base class for Robolectric tests that talk to the StubServer over HTTP. Before each test it
 * starts the server, points NetworkController.BASE_URL at it, stores a session for user "1" and
 * creates Picasso's provider; after each test it stops the server. idle and waitUntil let
 * subclasses wait for network callbacks and main-thread work.
 */
package com.zalnevik.gradsgate.library

import android.os.Looper
import com.squareup.picasso.PicassoProvider
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** Each test talks to a fresh stand-in server on a free loopback port, signed in as the demo user. */
@RunWith(RobolectricTestRunner::class)
abstract class ServerTest {
    lateinit var server: StubServer

    @Before
    fun startServer() {
        // Port 0 asks the system for any free port; port() reports the one actually bound.
        server = StubServer.start(0)
        // BASE_URL is a shared static, so each test rewrites it to point at its own server.
        NetworkController.BASE_URL = "http://127.0.0.1:${server.port()}/"
        val session = SessionManager(RuntimeEnvironment.getApplication())
        session.userToken = "demo-token"
        session.userId = "1"
        session.resume = ""
        // Picasso obtains its context from this provider, so screens that load images need it
        // created first.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    @After
    fun stopServer() = server.stop()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls every 10 ms and runs queued main-looper tasks before each check, so callbacks posted
     * there can satisfy the condition. The condition is checked before the deadline, so a
     * condition met on the last poll still passes.
     */
    fun waitUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("condition not met in $timeoutMs ms")
            Thread.sleep(10)
        }
    }
}
