/*
 * Robolectric tests for the agreement screen, the player screen and GPS detection. Each test opens
 * the real activity through the launcher entry or the class's open helper, then checks views,
 * started intents and preferences. Agreement tests change the process-wide default locale and
 * restore it afterwards. Player tests serve from a local HTTP server whose reply waits on a latch,
 * and they pump the main looper so that results posted from other threads run.
 */
package com.selnelor.compat

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import cn.rxt.gps.map.GpsVideoPlayerActivity
import com.gku.xtugo.R
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.selnelor.dv.ui.WelcomeActivity
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/** A screen of the app that opens another, as the app's own screens do. */
private fun caller() = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()

/**
 * The default locale decides the path here: with Locale.US a launch goes straight to
 * WelcomeActivity, and with Locale.CHINA the agreement is shown first.
 */
@RunWith(RobolectricTestRunner::class)
class UserAgreementActivityTest {

    // Captured before any test changes it, so restoreLocale can undo Locale.setDefault, which is
    // process-wide and would otherwise carry into later tests.
    private val defaultLocale = Locale.getDefault()
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun restoreLocale() = Locale.setDefault(defaultLocale)

    /** Starts the app as the host does, from the manifest's launcher entry. */
    private fun launch(intent: Intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!) =
        Robolectric.buildActivity(UserAgreementActivity::class.java, intent).setup().get()

    // nextStartedActivity takes the intent off Robolectric's queue, so a second call on the same
    // activity sees the next start or null. The safe calls turn "nothing started" into false.
    private fun startedWelcome(activity: UserAgreementActivity) =
        shadowOf(activity).nextStartedActivity?.component?.className == WelcomeActivity::class.java.name

    // A missing key reads as true, so a fresh install and a cancelled agreement both count as a
    // first run.
    private fun firstRun() = context.getSharedPreferences("app_init", Context.MODE_PRIVATE).getBoolean("first", true)

    private fun UserAgreementActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun otherLanguageGoesToWelcome() {
        Locale.setDefault(Locale.US)
        assertTrue(launch().let { startedWelcome(it) && it.isFinishing })
    }

    @Test
    fun agreeStoresFlagAndNextLaunchGoesToWelcome() {
        Locale.setDefault(Locale.CHINA)
        val activity = launch()
        assertEquals(context.assets.open("agreement.txt").reader().readText(), activity.text(R.id.viewText))
        assertEquals(context.getString(R.string.app_name), activity.text(R.id.viewTextAppName))
        activity.findViewById<View>(R.id.viewButtonAgree).performClick()
        assertFalse(firstRun())
        assertTrue(startedWelcome(activity) && activity.isFinishing)
        // This second launch still uses Locale.CHINA, so reaching WelcomeActivity here rests only
        // on the flag the agree click stored.
        assertTrue(launch().let { startedWelcome(it) && it.isFinishing })
    }

    @Test
    fun cancelKeepsAgreementForNextLaunch() {
        Locale.setDefault(Locale.CHINA)
        val activity = launch()
        activity.findViewById<View>(R.id.viewButtonCancel).performClick()
        // Cancel must finish without starting WelcomeActivity and must leave the first-run flag
        // unset, which is why the relaunch below offers the agree button again.
        assertTrue(activity.isFinishing && !startedWelcome(activity) && firstRun())
        assertEquals(View.VISIBLE, launch().findViewById<View>(R.id.viewButtonAgree).visibility)
    }

    @Test
    fun openShowsAgreementOnly() {
        Locale.setDefault(Locale.CHINA)
        val caller = caller()
        UserAgreementActivity.open(caller)
        // The intent built by open is launched as it is, so the screen sees it instead of the
        // launcher entry.
        val activity = launch(shadowOf(caller).nextStartedActivity)
        assertEquals(context.getString(R.string.app_name), activity.text(R.id.viewTextAppName))
        assertTrue(activity.text(R.id.viewText).isNotEmpty())
        for (id in listOf(R.id.viewButtonCancel, R.id.viewButtonAgree, R.id.viewtextAgreementTitle, R.id.viewLine)) {
            assertEquals(View.GONE, activity.findViewById<View>(id).visibility)
        }
        assertTrue(!activity.isFinishing && firstRun())
    }
}

@RunWith(RobolectricTestRunner::class)
class XXXPlayerActivityTest {

    private val answer = CountDownLatch(1)
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") {
            // Holds the reply until the test counts the latch down, or until 5 seconds pass, so
            // the player stays buffering meanwhile.
            answer.await(5, TimeUnit.SECONDS)
            // Declares and writes exactly one byte, which is enough for the player to reach READY.
            it.sendResponseHeaders(200, 1)
            it.responseBody.use { body -> body.write(1) }
        }
        start()
    }
    private val url = "http://127.0.0.1:${server.address.port}/v.mp4"

    @After
    fun stopServer() = server.stop(0)

    private fun open(path: String) = caller().let {
        XXXPlayerActivity.open(it, path)
        Robolectric.buildActivity(XXXPlayerActivity::class.java, shadowOf(it).nextStartedActivity).setup()
    }

    /**
     * Runs at most 100 rounds of a 50 ms sleep plus a main-looper idle, about 5 seconds in all, so
     * that posted player results get delivered. It never fails by itself; the assert after it
     * does.
     */
    private fun idleUntil(done: () -> Boolean) = repeat(100) {
        if (!done()) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun XXXPlayerActivity.loading() = findViewById<View>(R.id.viewLoading).visibility

    @Test
    fun loadingShowsUntilReady() {
        val activity = open(url).get()
        assertEquals(View.VISIBLE, activity.loading())
        answer.countDown()
        idleUntil { activity.loading() == View.GONE }
        assertEquals(View.GONE, activity.loading())
    }

    @Test
    fun unreachableSourceShowsErrorMessage() {
        // ServerSocket(0) takes a free port and closes it at once, so nothing listens there and
        // the connection fails.
        val activity = open("http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/v.mp4").get()
        val message = activity.findViewById<PlayerView>(R.id.viewPlayer).getChildAt(0) as TextView
        idleUntil { message.text.isNotEmpty() }
        assertTrue(message.text.startsWith(ExoPlaybackException::class.java.name))
        assertEquals(View.VISIBLE, activity.loading())
    }

    @Test
    fun pausePausesAndDestroyReleases() {
        val controller = open(url)
        val player = controller.get().findViewById<PlayerView>(R.id.viewPlayer).player as ExoPlayer
        assertTrue(player.playWhenReady)
        controller.pause()
        assertFalse(player.playWhenReady)
        controller.stop().destroy()
        answer.countDown()
        // Pumps the full 5 seconds so that any result from the server's late reply would reach the
        // view; loading staying visible shows that none did.
        idleUntil { false }
        assertEquals(View.VISIBLE, controller.get().loading())
    }

    @Test
    fun withoutPathOnlyCloseWorks() {
        val activity = open("").get()
        assertNull(activity.findViewById<PlayerView>(R.id.viewPlayer).player)
        activity.findViewById<View>(R.id.viewClose).performClick()
        assertTrue(activity.isFinishing)
    }
}

@RunWith(RobolectricTestRunner::class)
class GpsCompatTest {

    @get:Rule
    val folder = TemporaryFolder()

    /** A video-like file: random bytes around the sentence. */
    private fun video(sentence: String) = folder.newFile().apply {
        // 50,000 random bytes sit on each side of the sentence, so it must be found inside binary
        // data.
        writeBytes(Random.nextBytes(50_000).let { it + sentence.toByteArray() + it })
    }.path

    @Test
    fun hasOnlyForValidRmcFix() {
        assertTrue(GpsCompat.has(video("\$GNRMC,083559.00,A,4717.11437,N,00833.91522,E,0.004,77.52,091202,,,A*57\r\n")))
        assertFalse(GpsCompat.has(video("\$GPRMC,123519,V,,,,,,,230394,,,N*53\r\n")))
        // A missing file must give false rather than throw.
        assertFalse(GpsCompat.has(folder.root.path + "/missing.mp4"))
    }

    @Test
    fun openStartsGpsPlayerWithPath() {
        val caller = caller()
        GpsCompat.open(caller, "/videos/a.mp4")
        val intent = shadowOf(caller).nextStartedActivity
        assertEquals("/videos/a.mp4", Robolectric.buildActivity(GpsVideoPlayerActivity::class.java, intent).setup().get().path)
    }
}
