/*
 * Runs NetworkController calls against the stub server and checks both the result passed to each
 * callback and what server.data holds afterwards. call, get and complete turn the listener-based
 * API into plain return values by polling waitUntil, which runs main-looper tasks between checks.
 * The last two tests parse models straight from JSON strings with Gson. They cover time-zone
 * handling of dates, YouTube IDs, string counters, missing dates and id-based equality.
 */
package com.zalnevik.gradsgate.library

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.listener.CompletionListener
import com.zalnevik.gradsgate.library.listener.GetObjectListener
import com.zalnevik.gradsgate.library.model.FeedItem
import com.zalnevik.gradsgate.library.model.Notification
import com.zalnevik.gradsgate.library.model.SubMessage
import com.zalnevik.gradsgate.library.model.meeting.MeetingsModel
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDate
import java.time.format.DateTimeFormatter

class NetworkControllerTest : ServerTest() {
    private val net = NetworkController.getInstance()
    /**
     * This is the token ServerTest stores in the session; the server answers any other token with
     * "Unknown token", as the last check of postCallsReadLikeAndApply shows.
     */
    private val token = "demo-token"

    /**
     * Passes a listener that stores (result, error) into done, then polls until done is set. If
     * the listener never fires, the test fails after waitUntil's 5 s default instead of hanging.
     */
    private fun <T> call(start: (GetObjectListener<T>) -> Unit): Pair<T?, Exception?> {
        var done: Pair<T?, Exception?>? = null
        start(GetObjectListener { r, e -> done = r to e })
        waitUntil { done != null }
        return done!!
    }

    /**
     * Requires a null error and a non-null result; a success that delivers a null result throws
     * NullPointerException at !!.
     */
    private fun <T> get(start: (GetObjectListener<T>) -> Unit): T = call(start).let { assertNull(it.second); it.first!! }

    /**
     * Wraps the CompletionListener in a GetObjectListener that reports Unit, so call can wait on
     * it; returns only the error, which is null on success.
     */
    private fun complete(start: (CompletionListener) -> Unit): Exception? =
        call<Unit> { l -> start(CompletionListener { e -> l.done(Unit, e) }) }.second

    @Test
    fun meetingCallsListSlotsAndBook() {
        val dana = "dana.cole@example.com"
        // The boolean picks which list comes back: false gives rows 21 and 22, and true gives a
        // longer list whose third row has its own email.
        assertEquals(listOf("21", "22"), get { net.meetingListRequest(token, false, it) }.data!!.map { it.id })
        assertEquals("ravi.nair@example.com", get { net.meetingListRequest(token, true, it) }.data!![2].email)
        // Each stored slot is a yyyy-MM-dd date, a space and a time, so getFreeDates must equal
        // the distinct, sorted date prefixes. For example, slots "2030-05-06 10:00" and
        // "2030-05-06 11:00" give the single date "2030-05-06".
        val slots = server.data.getAsJsonObject("slots").getAsJsonArray(dana).map { it.asString }
        val dates = get { net.getFreeDates(token, dana, it) }
        assertEquals(slots.map { it.take(10) }.distinct().sorted(), dates)

        // getFreeDates answers in ISO form, but getMeetingTimes and setMeetingTimes take
        // dd-MM-yyyy, so 2030-05-06 is sent as 06-05-2030.
        val day = LocalDate.parse(dates[0]).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))
        val times = get { net.getMeetingTimes(day, dana, token, it) }.data!!
        // The times for a day are the parts of that day's slot strings after the date and space
        // (drop(11)), sorted.
        assertEquals(slots.filter { it.startsWith(dates[0]) }.map { it.drop(11) }.sorted(), times)
        val reply = get { net.setMeetingTimes(dana, day, times[0], "UTC", token, it) }
        // The reply is free text that must echo the mentor's name, the dd-MM-yyyy day and the
        // time; the reply is printed if the check fails.
        assertTrue(reply, reply.contains("Dana Cole") && reply.contains(day) && reply.contains(times[0]))
        // Booking consumes the slot, so a second lookup lists every time except the booked one.
        assertEquals(times.drop(1), get { net.getMeetingTimes(day, dana, token, it) }.data)
        // Booking the same slot again fails, and the server's message arrives as the exception
        // message.
        assertEquals("This time is no longer free", call<String> { net.setMeetingTimes(dana, day, times[0], "UTC", token, it) }.second!!.message)

        // A mentor without a calendar takes a request instead. The reply is HTML with the name in
        // bold, and the server records the request's email in book_requests.
        assertTrue(get { net.calendarBookRequest(token, "omar.haddad@example.com", it) }.contains("<b>Omar Haddad</b>"))
        assertEquals("omar.haddad@example.com", server.data.getAsJsonArray("book_requests")[0].asJsonObject["email"].asString)
        // An email with no slots yields an error in the callback, not an empty list.
        assertNotNull(call<List<String>> { net.getFreeDates(token, "nobody@example.com", it) }.second)
    }

    @Test
    fun postCallsReadLikeAndApply() {
        val post = get { net.postRequest("7", "", token, it) }
        // Counts come back as strings, and email is null because post 7 has none.
        assertEquals(listOf("2", "Northwind Labs", "1", "2", "Maya", null), listOf(post.postType, post.company, post.likesCount, post.commentsCount, post.userFirstName, post.email))
        assertEquals("Alex Moreno", post.comments!![0].fullName)
        // The session user has not liked post 7 yet.
        assertFalse(post.isUserPostLikeStatus)

        // changeLikePostStatus toggles the like. The first call adds user "1" to the post's likes,
        // raising likesCount from 1 to 2 and setting the liked flag; the second call removes it,
        // bringing the count back to 1.
        assertNull(complete { net.changeLikePostStatus("7", token, it) })
        assertTrue(server.data.getAsJsonObject("posts").getAsJsonObject("7").getAsJsonArray("likes").contains(JsonPrimitive("1")))
        get { net.postRequest("7", "", token, it) }.let { assertEquals("2", it.likesCount); assertTrue(it.isUserPostLikeStatus) }
        // While the like stands, the likers list holds both users, in this order.
        assertEquals(listOf("Alex Moreno", "Sam Lee"), get { net.postLikesRequest("7", token, it) }.map { it.name })
        assertNull(complete { net.changeLikePostStatus("7", token, it) })
        assertEquals("1", get { net.postRequest("7", "", token, it) }.likesCount)

        // Applying returns the server's status string, and the post then reports the same value as
        // job_status.
        assertEquals("Applied", get<String> { net.joinJOB("7", token, it) })
        assertEquals("Applied", get { net.postRequest("7", "", token, it) }.job_status)
        // Server errors reach the callback as exceptions carrying the server's message, for an
        // unknown post id and an unknown token alike.
        assertEquals("Unknown posts id 99", call<FeedItem> { net.postRequest("99", "", token, it) }.second!!.message)
        assertEquals("Unknown token", call<FeedItem> { net.postRequest("7", "", "bad", it) }.second!!.message)
    }

    @Test
    fun userGroupDonationResumeAndFormCalls() {
        // A profile without an image gives a null userImage.
        get { net.userProfileRequest("4", token, it) }.let { assertEquals("Nora", it.userFirstName); assertNull(it.userImage) }
        // Users 4 and 5 can be invited to group 5; after user 4 is invited, only 5 remains.
        assertEquals(listOf("4", "5"), get { net.groupInviteUsersRequest("5", token, it) }.map { it.id })
        assertEquals("Invited", get<String> { net.inviteJoinGroup("5", "4", token, it) })
        assertEquals(listOf("5"), get { net.groupInviteUsersRequest("5", token, it) }.map { it.id })
        // Donations are paged by number: pages 1 to 3 hold 3 + 3 + 1 = 7 items, and page 4 is
        // empty.
        assertEquals(listOf(3, 3, 1, 0), (1..4).map { page -> get { net.donateListRequest(page, token, it) }.size })

        // The uploaded bytes come back unchanged from view-resume/<token>, served as
        // application/pdf; use closes the response.
        val pdf = "%PDF-1.4 resume".toByteArray()
        assertNull(complete { net.updateResumePDF(pdf, token, it) })
        OkHttpClient().newCall(Request.Builder().url(NetworkController.BASE_URL + "view-resume/" + token).build()).execute().use {
            assertEquals("application/pdf", it.header("Content-Type"))
            assertEquals(String(pdf), it.body!!.string())
        }

        // The form has an education section, and the submitted body is stored unchanged under user
        // id "1".
        assertNotNull(get { net.step2FormRequest(token, it) }.education)
        val body = JsonObject().apply { addProperty("ed_i", "Northfield") }
        assertTrue(get { net.step2Submit(body, token, it) }.isNotEmpty())
        assertEquals(body, server.data.getAsJsonObject("step2")["1"])
    }

    @Test
    fun callWithServerDownReachesCallbackWithError() {
        // With the server stopped, both callback styles still fire, with an error and a null
        // result, instead of never returning.
        server.stop()
        val (result, e) = call<FeedItem> { net.postRequest("7", "", token, it) }
        assertNull(result)
        assertNotNull(e)
        assertNotNull(complete { net.changeLikePostStatus("7", token, it) })
    }

    @Test
    fun modelDatesAndCountersFromJson() {
        val gson = Gson()
        val at = { s: String -> java.time.Instant.parse(s).toEpochMilli() }
        // Dates are read as local time in the item's time_zone. 09:00 in Tokyo (UTC+9) is 00:00
        // UTC, and 09:00 in New York in January (UTC-5) is 14:00 UTC.
        assertEquals(at("2027-01-01T00:00:00Z"), gson.fromJson("""{"notification_date":"2027-01-01 09:00:00","time_zone":"Asia/Tokyo"}""", Notification::class.java).notificationDate.time)
        assertEquals(at("2027-01-01T14:00:00Z"), gson.fromJson("""{"message_date":"2027-01-01 09:00:00","time_zone":"America/New_York"}""", SubMessage::class.java).messageDate.time)

        val item = gson.fromJson("""{"post_date":"2027-01-12 09:30:00","post_start_date":"2027-02-01 10:00:00","post_end_date":"soon",
            "time_zone":"Asia/Tokyo","is_video":1,"video_url":"https://www.youtube.com/watch?v=abc123XYZ&t=5","post_image":"p.png",
            "likes_count":"4","comments_count":"x"}""", FeedItem::class.java)
        // Post dates follow the same rule: 09:30 and 10:00 Tokyo time are 00:30 and 01:00 UTC.
        assertEquals(at("2027-01-12T00:30:00Z"), item.postDate.time)
        assertEquals(at("2027-02-01T01:00:00Z"), item.postStartDate!!.time)
        // An end date that doesn't parse, like "soon", becomes null instead of failing the whole
        // item.
        assertNull(item.postEndsDate)
        // Order matters here. postImage is the JSON value until youtubeId has been read, and
        // afterwards it is the mqdefault thumbnail URL for that ID.
        assertEquals("p.png", item.postImage)
        // The ID is the v parameter of the video URL, ending before the next &.
        assertEquals("abc123XYZ", item.youtubeId)
        assertEquals("http://img.youtube.com/vi/abc123XYZ/mqdefault.jpg", item.postImage)
        // With is_video 0 there is no ID.
        assertNull(gson.fromJson("""{"is_video":0}""", FeedItem::class.java).youtubeId)

        // The counters are strings changed through their numeric value: 4 + 1 = 5, then 5 − 2 = 3.
        item.incrementLikesCount()
        assertEquals("5", item.likesCount)
        item.decrementLikesCount(); item.decrementLikesCount()
        assertEquals("3", item.likesCount)
        // "x" is not a number, so the comment count acts as 0: incrementing gives "1" and
        // decrementing gives "0".
        item.incrementCommentsCount()
        assertEquals("1", item.commentsCount)
        item.decrementCommentsCount()
        assertEquals("0", item.commentsCount)
    }

    @Test
    fun modelsWithoutDatesKeepASetDateAndHashByTheirId() {
        val gson = Gson()
        // Parsing "{}" leaves the start and end dates null but not the main dates. Each main date
        // reads as a current time, checked to be no more than one minute before now.
        val empty = gson.fromJson("{}", FeedItem::class.java)
        assertNull(empty.postStartDate)
        assertNull(empty.postEndsDate)
        val now = System.currentTimeMillis()
        for (date in listOf(empty.postDate, gson.fromJson("{}", SubMessage::class.java).messageDate,
                gson.fromJson("{}", Notification::class.java).notificationDate)) {
            assertTrue(date.time >= now - 60_000)
        }

        // A date set directly is returned as set, with no shift for the Tokyo time_zone.
        val instant = java.util.Date(1_800_000_000_000)
        val message = gson.fromJson("""{"time_zone":"Asia/Tokyo"}""", SubMessage::class.java)
        message.messageDate = instant
        assertEquals(instant, message.messageDate)

        // Two separately parsed copies with the same post_id, or the same ID, are equal and hash
        // alike, so each set holds one element.
        assertEquals(1, List(2) { gson.fromJson("""{"post_id":"7"}""", FeedItem::class.java) }.toSet().size)
        assertEquals(1, List(2) { gson.fromJson("""{"ID":"3"}""", MeetingsModel::class.java) }.toSet().size)
    }
}
