/*
 * Tests the post screen with Robolectric against the server that ServerTest provides. Each test
 * opens a PostActivity for an event id and waits until its fragment holds a feed item or the
 * activity has finished. It then reads views, clicks them and checks the intents that were started
 * or the activity's result intent. Click targets are followed by passing the returned intent to
 * start, which builds the next activity the same way. Waiting uses ServerTest's waitUntil and idle
 * while network calls complete.
 */
package com.zalnevik.gradsgate.library.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.ServerTest
import com.zalnevik.gradsgate.library.activity.*
import com.zalnevik.gradsgate.library.activity.dialogs.UploadResumeDialog
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.net.URL

class PostTest : ServerTest() {
    /**
     * setup() takes the activity through create, start and resume, so its views exist and its
     * first loads have begun before the test reads it.
     */
    private fun <T : AppCompatActivity> start(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).setup().get()

    private fun open(id: String): PostActivity {
        val a = start(PostActivity::class.java, Intent().putExtra("eventId", id))
        // Both conditions are needed: an unknown id such as "99" ends with the activity finishing
        // and no feed item, so a wait on feedItem alone would never be satisfied for it.
        waitUntil { a.isFinishing || fragment(a).feedItem != null }
        return a
    }

    private fun fragment(a: PostActivity) =
        a.supportFragmentManager.findFragmentById(R.id.postFragment) as PostActivityFragment

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * nextStartedActivity removes the intent from the shadow's queue and gives null when the click
     * started nothing, so each start is seen by at most one click.
     */
    private fun Activity.click(id: Int): Intent? {
        findViewById<View>(id).performClick()
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun jobPostShowsItsDetailsOtherPostsNoJobAndUnknownCloses() {
        val a = open("7")
        // On a job post, the name field shows the job title, and the poster's name appears in the
        // "posted by" block.
        assertEquals("Junior Data Analyst", a.text(R.id.usernameTextView))
        assertEquals("Northwind Labs", a.text(R.id.jobCompanyTextView))
        assertEquals("Maya Stone", a.text(R.id.postedByName))
        assertEquals("Jan 12 2027", a.text(R.id.dateTextView))
        assertTrue(a.shown(R.id.layoutSkills) && a.shown(R.id.layoutPostBy))
        assertFalse(a.shown(R.id.layoutJobSalary) || a.shown(R.id.layoutFaculty))
        assertEquals("Apply now", a.text(R.id.applyTextView))
        // The counts are pluralised from the numbers: one like gives "1 like" and two comments
        // give "2 comments".
        assertEquals("1 like", a.text(R.id.numberOfLikesTextView))
        assertEquals("2 comments", a.text(R.id.numberOfCommentsTextView))
        val body = a.findViewById<TextView>(R.id.postTextView)
        // single() also checks that the post body holds exactly one URL span, and
        // LinkMovementMethod makes that span respond to taps.
        val link = (body.text as Spanned).getSpans(0, body.text.length, URLSpan::class.java).single()
        assertEquals("https://example.com/jobs/analyst", link.url)
        assertTrue(body.movementMethod is LinkMovementMethod)

        val other = open("12")
        // Post 12 is not a job, so the job block, the apply button and the comment count are all
        // hidden.
        assertFalse(other.shown(R.id.jobView) || other.shown(R.id.applyTextView) || other.shown(R.id.numberOfCommentsTextView))
        assertTrue(open("99").isFinishing)
    }

    @Test
    fun likeCountsAtOnceAndIsUndoneWhenTheServerFails() {
        val a = open("7")
        val icon = a.findViewById<ImageView>(R.id.likeImageView)
        a.click(R.id.viewLike)
        // The count goes from 1 to 2 and the icon takes the accent tint before the server has
        // answered.
        assertEquals("2 likes", a.text(R.id.numberOfLikesTextView))
        assertEquals(PorterDuffColorFilter(ContextCompat.getColor(a, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP), icon.colorFilter)
        // The like view stays disabled while the request is in flight, so its re-enabling marks
        // the server's reply.
        waitUntil { a.findViewById<View>(R.id.viewLike).isEnabled }
        // The server's stored likes for post 7 now hold id "1" after the earlier liker "3", which
        // matches the optimistic count of 2.
        assertEquals("[\"3\",\"1\"]", server.data.getAsJsonObject("posts").getAsJsonObject("7").get("likes").toString())
        // The activity's result carries the new count as a string and the like status.
        val result = shadowOf(a).resultIntent
        assertEquals("2", result.getStringExtra("likesCount"))
        assertTrue(result.getBooleanExtra("likeStatus", false))

        // A second click removes the like, and the count returns to "1 like" once the server
        // agrees.
        a.click(R.id.viewLike)
        waitUntil { a.findViewById<View>(R.id.viewLike).isEnabled }
        assertEquals("1 like", a.text(R.id.numberOfLikesTextView))

        // A loopback address with no listener makes the next like request fail.
        NetworkController.BASE_URL = "http://127.0.0.1:1/"
        a.click(R.id.viewLike)
        // The count still rises at once, then reverts to 1 when the request fails, and the icon
        // and the result's likeStatus go back to the unliked state.
        assertEquals("2 likes", a.text(R.id.numberOfLikesTextView))
        waitUntil { a.findViewById<View>(R.id.viewLike).isEnabled }
        assertEquals("1 like", a.text(R.id.numberOfLikesTextView))
        assertEquals(PorterDuffColorFilter(ContextCompat.getColor(a, R.color.comment_icon), PorterDuff.Mode.SRC_ATOP), icon.colorFilter)
        assertFalse(shadowOf(a).resultIntent.getBooleanExtra("likeStatus", true))
    }

    @Test
    fun applyMailsOpensTheWebsiteOrJoins() {
        // Post 8 opens a chooser around a mail intent whose data holds the address after its
        // scheme. Post 9 opens its website directly.
        val mail = open("8").click(R.id.applyTextView)!!
        assertEquals(Intent.ACTION_CHOOSER, mail.action)
        assertEquals("jobs@example.com", mail.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data!!.schemeSpecificPart)
        assertEquals(Uri.parse("http://example.com"), open("9").click(R.id.applyTextView)!!.data)

        val a = open("7")
        // A stored resume marker lets applying skip the upload dialog. The button shows "Loading…"
        // during the join call and "Applied" afterwards, and that status is also returned in the
        // result.
        SessionManager(a).resume = "done"
        a.click(R.id.applyTextView)
        assertEquals("Loading…", a.text(R.id.applyTextView))
        waitUntil { a.text(R.id.applyTextView) == "Applied" }
        assertEquals("Applied", shadowOf(a).resultIntent.getStringExtra("job_status"))
    }

    @Test
    fun requiredResumeIsUploadedThenTheApplicationGoesOn() {
        val a = open("7")
        a.click(R.id.applyTextView)
        // Without a stored resume, applying shows the upload dialog in the fragment's child
        // manager. idle() lets that fragment transaction run.
        idle()
        val dialog = fragment(a).childFragmentManager.findFragmentByTag(UploadResumeDialog.TAG) as UploadResumeDialog
        assertTrue(dialog.requireView().findViewById<View>(R.id.txtUpload).visibility == View.VISIBLE)
        dialog.requireView().findViewById<View>(R.id.btnUploadPdf).performClick()
        // The upload button starts a chooser that wraps a picker limited to PDF files.
        val pick = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", pick.type)

        val pdf = "%PDF-1.4 resume".toByteArray()
        val uri = Uri.parse("content://files/resume.pdf")
        // The shadow resolver gives the dialog these bytes when it opens the picked URI.
        shadowOf(a.contentResolver).registerInputStream(uri, ByteArrayInputStream(pdf))
        // The picker's successful return is delivered directly with the chosen URI.
        dialog.onActivityResult(111, Activity.RESULT_OK, Intent().setData(uri))
        waitUntil { a.text(R.id.applyTextView) == "Applied" }
        // After the upload, the application continues to "Applied" and the session records the
        // resume. The server's view-resume address for the token then gives back the same bytes.
        assertEquals("done", SessionManager(a).resume)
        val viewUrl = NetworkController.BASE_URL + "view-resume/demo-token"
        assertArrayEquals(pdf, URL(viewUrl).readBytes())

        val view = UploadResumeDialog(null, false, viewUrl)
        view.show(a.supportFragmentManager, "view")
        idle()
        // Here the dialog is built with a view URL, and its "my resume" button opens that URL.
        view.requireView().findViewById<View>(R.id.btnMyResume).performClick()
        assertEquals(viewUrl, shadowOf(a).nextStartedActivity.data.toString())
    }

    @Test
    fun postOpensItsCommentsLikesAndProfiles() {
        val a = open("7")
        val comments = start(CommentsActivity::class.java, a.click(R.id.numberOfCommentsTextView)!!)
        val list = comments.findViewById<ListView>(R.id.listView)
        waitUntil { list.adapter != null }
        // Row 1 is the second comment, laid out as a two-line item with the author in text1 and
        // the comment in text2.
        val row = list.adapter.getView(1, null, list)
        assertEquals("Maya Stone", row.findViewById<TextView>(android.R.id.text1).text)
        assertEquals("Two days a week.", row.findViewById<TextView>(android.R.id.text2).text)

        val likes = start(LikesActivity::class.java, open("9").click(R.id.numberOfLikesTextView)!!)
        val names = likes.findViewById<ListView>(R.id.listView)
        waitUntil { names.adapter != null }
        // The likers of post 9 are listed in the server's order.
        assertEquals(listOf("Sam Lee", "Maya Stone"), (0 until names.adapter.count).map { names.adapter.getItem(it) })

        // Tapping another user's name passes that user's id. On post 12 the same tap targets
        // MyProfileActivity instead.
        val other = a.click(R.id.usernameTextView)!!
        assertEquals("2", other.getStringExtra("userId"))
        val profile = start(NewOtherProfileActivity::class.java, other)
        waitUntil { profile.text(R.id.nameTextView) == "Maya Stone" }
        val mine = open("12").click(R.id.usernameTextView)!!
        assertEquals(MyProfileActivity::class.java.name, mine.component!!.className)
        val me = start(MyProfileActivity::class.java, mine)
        waitUntil { me.text(R.id.nameTextView) == "Sam Lee" }
    }

    @Test
    fun postOpensItsVideoAndLink() {
        val tube = open("10").click(R.id.playImageView)!!
        // For this post the extra carries only the video id, and YoutubeActivity builds the embed
        // address from it.
        assertEquals("abc123XYZ", tube.getStringExtra("videoUrl"))
        val web = start(YoutubeActivity::class.java, tube).findViewById<WebView>(R.id.webView)
        assertEquals("https://www.youtube.com/embed/abc123XYZ", shadowOf(web).lastLoadedUrl)

        val a = open("11")
        assertTrue(a.shown(R.id.playImageView))
        // Post 11 carries a direct media file, so its play button opens VideoPlayerActivity with
        // the full URI instead.
        val clip = a.click(R.id.playImageView)!!
        val video = start(VideoPlayerActivity::class.java, clip).findViewById<VideoView>(R.id.videoView)
        assertEquals("https://media.example.com/clip.mp4", shadowOf(video).videoURIString)
        assertEquals("Career guide", a.text(R.id.linkTitleTextView))
        assertEquals(Uri.parse("https://example.com/guide"), a.click(R.id.linkView)!!.data)
    }
}
