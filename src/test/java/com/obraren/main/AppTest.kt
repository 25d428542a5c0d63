/*
 * Robolectric tests that start MainActivity and drive the privacy dialogs through their buttons,
 * links and the back key. Before each test, a track callback records every analytics event into a
 * thread-safe list, and setup() shows the first dialog. The tests then check the visible state
 * right away. awaitEvent polls the list, because the SDK hands events on from its own worker
 * thread. Fade-outs are finished by idling the main looper past their 200 ms.
 */
package com.obraren.main

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.obraren.business.utils.AgreementUrls
import com.obraren.main.dialog.PrivacyAgreementAgainDialog
import com.obraren.main.dialog.PrivacyAgreementDialog
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** Launches the app as the host does and uses its dialogs as a user would. */
@RunWith(RobolectricTestRunner::class)
class AppTest {

    /**
     * The SDK's worker thread writes to this list while the test thread reads it in awaitEvent, so
     * it must tolerate concurrent access.
     */
    private val events = CopyOnWriteArrayList<Pair<String, JSONObject>>()
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        // App.onCreate has already run and started the SDK; collect what it tracks.
        SensorsDataAPI.sharedInstance().setTrackEventCallBack { name, properties ->
            events.add(name to properties)
            // Returning true lets the SDK keep the event rather than drop it.
            true
        }
        // setup() runs create, start and resume, so the first dialog is already showing when each
        // test begins.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Waits for the SDK's worker thread to hand on an event with these properties. */
    private fun awaitEvent(name: String, title: String, button: String? = null) {
        // The deadline is 10 s, polled every 20 ms, so there are roughly 500 checks before
        // failing.
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            // A null button matches any event, which suits show events that carry no button.
            if (events.any { (n, p) ->
                    n == name && p.optString("pop_title") == title &&
                            (button == null || p.optString("pop_button_element") == button)
                }) return
            Thread.sleep(20)
        }
        // The message lists everything tracked, to show what arrived instead.
        throw AssertionError("$name $title $button not tracked; tracked: $events")
    }

    /**
     * This returns the most recently shown dialog, so after disagree it is the second one.
     */
    private fun latest(): Dialog = ShadowDialog.getLatestDialog()

    /** Taps disagree in the first dialog; returns it and the second dialog that opens. */
    private fun disagree() = latest().let { first ->
        first.findViewById<View>(R.id.disagree).performClick()
        // The click opens the second dialog synchronously, so latest() now returns it while first
        // still refers to the original.
        first to latest()
    }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text

    /**
     * This collects every clickable span over the whole tv_desc text. The tests expect the user
     * agreement span first and the privacy span second.
     */
    private fun Dialog.links() = findViewById<TextView>(R.id.tv_desc).let { view ->
        (view.text as Spanned).getSpans(0, view.text.length, ClickableSpan::class.java).toList()
    }

    /**
     * The main screen counts as shown only when the content frame holds exactly one TextView with
     * the app name that MainActivity sets.
     */
    private fun mainScreenShown() = activity.findViewById<ViewGroup>(android.R.id.content)
        .let { it.childCount == 1 && (it.getChildAt(0) as? TextView)?.text == "示例应用" }

    @Test
    fun startShowsFirstDialogAndTracksShow() {
        // The SDK reports the server_url setting it was started with in App.
        assertEquals("http://127.0.0.1:8106/sa", SensorsDataAPI.sharedInstance().serverUrl)
        assertTrue(latest() is PrivacyAgreementDialog)
        assertTrue(latest().isShowing)
        assertFalse(mainScreenShown())
        awaitEvent("pop_show", "隐私申明弹窗")
    }

    @Test
    fun firstDialogNamesTheAppInBoldAndDrawsTwoPlainBlueLinks() {
        val dialog = latest()
        val title = dialog.findViewById<TextView>(R.id.tv_title)
        assertEquals("欢迎使用示例应用", title.text.toString())
        // This checks the flag that FakeBoldTextView sets on its paint.
        assertTrue(title.paint.isFakeBoldText)
        assertTrue(dialog.text(R.id.tv_detail).startsWith("亲爱的用户，欢迎您信任并使用示例应用！"))
        val links = dialog.links()
        assertEquals(2, links.size)
        for (link in links) {
            val paint = TextPaint()
            // Applying the span's styling to a fresh paint exposes the colour and underline it
            // sets.
            link.updateDrawState(paint)
            assertEquals(Color.parseColor("#0090FF"), paint.color)
            assertFalse(paint.isUnderlineText)
        }
        val text = dialog.text(R.id.tv_desc) as Spanned
        assertEquals(listOf("《用户协议》", "《隐私协议》"),
            links.map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() })
    }

    @Test
    fun linksOpenTheAgreementPagesInBothDialogs() {
        val (first, again) = disagree()
        val shadow = shadowOf(activity)
        for (dialog in listOf(first, again)) {
            val view = dialog.findViewById<TextView>(R.id.tv_desc)
            val (user, privacy) = dialog.links()
            // The span's onClick is called directly with its view, standing in for a tap on the
            // link text.
            user.onClick(view)
            // Peek leaves the intent queued, so the next line still consumes it and the queue
            // stays in step for the next link.
            assertEquals(Intent.ACTION_VIEW, shadow.peekNextStartedActivity().action)
            assertEquals(AgreementUrls.userAgreement(), shadow.nextStartedActivity.dataString)
            privacy.onClick(view)
            assertEquals(AgreementUrls.privacyPolicy(), shadow.nextStartedActivity.dataString)
        }
    }

    @Test
    fun agreeClosesAtOnceAndGoesOnToMainScreen() {
        val dialog = latest()
        dialog.findViewById<View>(R.id.agree).performClick()
        // Agree closes without the fade, since isShowing is already false without idling the
        // looper.
        assertFalse(dialog.isShowing)
        assertTrue(mainScreenShown())
        awaitEvent("pop_click", "隐私申明弹窗", "同意")
    }

    @Test
    fun disagreeOpensSecondDialogWhoseAgreeClosesBothAndGoesOn() {
        val (first, again) = disagree()
        assertTrue(again is PrivacyAgreementAgainDialog)
        assertTrue(first.isShowing && again.isShowing)
        assertTrue(again.text(R.id.tv_desc).startsWith("根据国家规定"))
        awaitEvent("pop_click", "隐私申明弹窗", "不同意")
        awaitEvent("pop_show", "隐私申明二次弹窗")

        again.findViewById<View>(R.id.agree).performClick()
        // One agree in the second dialog closes both dialogs at once.
        assertFalse(first.isShowing || again.isShowing)
        assertTrue(mainScreenShown())
        awaitEvent("pop_click", "隐私申明二次弹窗", "同意")
    }

    @Test
    fun closeIconAnimatesSecondDialogAwayAndLeavesFirstOpen() {
        val (first, again) = disagree()
        again.findViewById<View>(R.id.iv_close).performClick()
        // Close uses the fading dismiss, so the dialog is still showing straight after the click.
        assertTrue(again.isShowing)
        // Idling 1 s passes the 200 ms fade, so its end action closes the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(again.isShowing)
        assertTrue(first.isShowing)
        assertFalse(mainScreenShown())
        awaitEvent("pop_click", "隐私申明二次弹窗", "关闭")
    }

    @Test
    fun backKeyClosesNeitherDialog() {
        // The first dialog gets back pressed before disagree, and the second after. The 1 s idle
        // leaves time for any fade to finish before the check.
        latest().onBackPressed()
        val (first, again) = disagree()
        again.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(first.isShowing && again.isShowing)
    }
}
