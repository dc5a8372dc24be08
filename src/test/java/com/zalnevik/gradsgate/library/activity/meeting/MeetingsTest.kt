/*
 * UI tests for the meeting list, the calendar of a mentor's free dates, the time list and the
 * booking screen, all run against the stub server. The calendar is opened the way the list opens
 * it, by replaying the Intent the list started. day finds a date's cell by scrolling the calendar
 * to its month. Free dates and times come from the server's slot strings for the first mentor, and
 * the booking test consumes one of them through the server. Each helper idles or waits, so
 * assertions see the screen after its network replies.
 */
package com.zalnevik.gradsgate.library.activity.meeting

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.kizitonwose.calendarview.CalendarView
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.ServerTest
import com.zalnevik.gradsgate.library.utilites.NotificationCenter
import com.zalnevik.gradsgate.library.utilites.NotificationCenter.NotificationType.UPDATEDATA
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.TimeZone

class MeetingsTest : ServerTest() {
    private val dana = "dana.cole@example.com"
    private val ddMM = DateTimeFormatter.ofPattern("dd-MM-yyyy")

    /**
     * Waits for rows or for the error view, so a failed load doesn't time out; returning the
     * controller lets a test destroy the activity.
     */
    private fun listController(isMentors: Boolean = false) =
        Robolectric.buildActivity(MeetingListActivity::class.java, Intent().putExtra("isMentors", isMentors)).setup().also { c ->
            waitUntil { rows(c.get()).isNotEmpty() || c.get().findViewById<View>(R.id.errorView).isShown }
        }

    private fun list(isMentors: Boolean = false): MeetingListActivity = listController(isMentors).get()

    /**
     * Returns the view itself followed by all its descendants, depth first.
     */
    private fun View.all(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    /**
     * Collects the texts of every view with the given id inside the list, in tree order.
     */
    private fun rows(a: Activity, id: Int = R.id.txtName) =
        a.findViewById<RecyclerView>(R.id.recyclerView).all().filter { it.id == id }.map { (it as TextView).text.toString() }

    /** The list's Dana row ("1") opens the calendar the way the list starts it. */
    private fun calendar(): MeetingCalenderActivity {
        val l = list()
        // Row 0 is the mentor whose slots free() reads. Robolectric records the started Intent
        // instead of launching it, so that Intent is used to build the calendar.
        l.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        val a = Robolectric.buildActivity(MeetingCalenderActivity::class.java,
            shadowOf(l).nextStartedActivity).setup().get()
        // A dot on the first free date means the free dates have loaded.
        waitUntil { day(a, free().first()).findViewById<View>(R.id.layoutDot).isShown }
        return a
    }

    private fun slots() = server.data.getAsJsonObject("slots").getAsJsonArray(dana).map { it.asString }
    /**
     * Gives one date per slot, so a day with several slots repeats.
     */
    private fun free() = slots().map { LocalDate.parse(it.substring(0, 10)) }

    /**
     * This controller's current destination tells whether the calendar or the time list is
     * showing.
     */
    private fun nav(a: MeetingCalenderActivity) =
        (a.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    /** The cell of a date, its month scrolled into view. */
    private fun day(a: Activity, d: LocalDate): View {
        val cal = a.findViewById<CalendarView>(R.id.calendarView)
        // Scrolls and idles first, so the month's page is laid out before it is looked up.
        cal.scrollToMonth(YearMonth.from(d))
        idle()
        // Finds the page at the position counted in months from now to d, which relies on page 0
        // being the current month.
        val page = cal.layoutManager!!.findViewByPosition(ChronoUnit.MONTHS.between(YearMonth.now(), YearMonth.from(d)).toInt())!!
        // Gray day texts are dropped, leaving the month's own days in order, so index dayOfMonth -
        // 1 is d; the tappable cell is the text's parent.
        return page.all().filter { it.id == R.id.calendarDayText && (it as TextView).currentTextColor != Color.GRAY }[d.dayOfMonth - 1].parent as View
    }

    /**
     * Returns the destination after the tap: either the time list or still the calendar.
     */
    private fun tap(a: MeetingCalenderActivity, d: LocalDate): Int {
        day(a, d).performClick()
        idle()
        return nav(a).currentDestination!!.id
    }

    private fun times(a: Activity) = rows(a, R.id.txtTime)

    @Test
    fun listShowsServerRowsErrorWhenDownAndReloadsOnUpdate() {
        val a = list()
        // The isMentors extra picks the mode: the default gives the Meetings title and two rows,
        // and mentors mode gives the Mentors title and three rows.
        assertEquals("Meetings", a.title)
        assertEquals(listOf("Dana Cole", "Omar Haddad"), rows(a))
        assertEquals(dana, rows(a, R.id.txtEmail)[0])
        val mentors = listController(isMentors = true)
        val m = mentors.get()
        assertEquals("Mentors", m.title)
        assertEquals(listOf("Dana Cole", "Lina Park", "Ravi Nair"), rows(m))
        // The mentors list is destroyed and the server stopped before the update is posted.
        mentors.destroy()
        server.stop()
        idle()
        // The broadcast goes app-wide, so whichever lists react are the ones still registered.
        NotificationCenter.postNotification(a, UPDATEDATA)
        shadowOf(Looper.getMainLooper()).runOneTask() // the delivery alone, before any reply
        // Only the open list reloads; a destroyed one no longer hears the notification.
        val refreshing = { l: Activity -> l.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing }
        assertEquals(true to false, refreshing(a) to refreshing(m))
        // The reload then fails against the stopped server and shows the error view.
        waitUntil { a.findViewById<View>(R.id.errorView).isShown }
    }

    @Test
    fun rowWithoutCalendarShowsHtmlReply() {
        val a = list()
        // Row 1 has no calendar, so tapping it sends a meeting request and shows the reply.
        a.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(1).performClick()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val text = ShadowAlertDialog.getLatestAlertDialog().findViewById<TextView>(android.R.id.message).text.toString()
        // The reply's HTML is rendered, so the server's bold tags don't appear in the text.
        assertTrue(text, text.startsWith("Your request to meet Omar Haddad was sent.\n\nThe mentor will answer"))
    }

    @Test
    fun calendarDotsOnFreeDatesAndFridayStays() {
        val a = calendar()
        val month = YearMonth.from(free().first())
        // The header shows the month's enum name in capitals and the year, e.g. MAY 2030.
        assertEquals("${month.month.name} ${month.year}", a.findViewById<TextView>(R.id.exFiveMonthYearText).text)
        val dots = (1..month.lengthOfMonth()).map { month.atDay(it) }
            .filter { day(a, it).findViewById<View>(R.id.layoutDot).isShown }
        // Dots appear on exactly the month's free dates.
        assertEquals(free().filter { YearMonth.from(it) == month }.distinct(), dots)
        val friday = (1..7).map { month.atDay(it) }.first { it.dayOfWeek == DayOfWeek.FRIDAY }
        // Tapping the month's first Friday leaves the calendar showing.
        assertEquals(R.id.MeetingCalenderFragment, tap(a, friday))

        // When the free dates fail to load, the calendar still draws, without dots.
        val failed = Robolectric.buildActivity(MeetingCalenderActivity::class.java,
            Intent().putExtra("email", "nobody@example.com")).setup().get()
        // A failed request leaves nothing on screen to wait for, so the test polls for a fixed 500
        // ms. It then checks that day 1 of the first free date's month has no dot.
        val replied = System.currentTimeMillis() + 500
        waitUntil { System.currentTimeMillis() > replied }
        assertFalse(day(failed, month.atDay(1)).findViewById<View>(R.id.layoutDot).isShown)
    }

    @Test
    fun timesForDateHeaderAndEmptyDay() {
        val a = calendar()
        val d = free().first()
        // A free date opens the time list.
        assertEquals(R.id.MeetingSelectTimeFragment, tap(a, d))
        val tz = TimeZone.getDefault()
        // The header joins the dd-MM-yyyy date, the default zone's ID and its short name, daylight
        // or standard as of now.
        assertEquals("${d.format(ddMM)} - ${tz.id} - ${tz.getDisplayName(tz.inDaylightTime(java.util.Date()), TimeZone.SHORT)}",
            a.findViewById<TextView>(R.id.textViewBestTime).text.toString())
        waitUntil { times(a).isNotEmpty() }
        // The times are that date's slot strings after "yyyy-MM-dd ", sorted.
        assertEquals(slots().filter { it.startsWith("$d ") }.map { it.substring(11) }.sorted(), times(a))
        // Going back returns to the calendar with the date still selected.
        a.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(R.id.MeetingCalenderFragment, tap(a, d)) // the selected date again deselects
        // Finds the first day in the next four weeks that has no slot and isn't a Friday. That day
        // still opens the time list, which shows the empty-day message with the date.
        val empty = (1..28L).map { d.plusDays(it) }.first { it !in free() && it.dayOfWeek != DayOfWeek.FRIDAY }
        assertEquals(R.id.MeetingSelectTimeFragment, tap(a, empty))
        waitUntil { a.findViewById<View>(R.id.errorTextView).isShown }
        assertEquals("There are no available meetings on\n${empty.format(ddMM)}",
            a.findViewById<TextView>(R.id.errorTextView).text.toString())
    }

    @Test
    fun confirmBooksShowsReplyFinishesAndSlotIsGone() {
        val a = calendar()
        val d = free().first()
        tap(a, d)
        waitUntil { times(a).isNotEmpty() }
        val time = times(a)[0]
        // Tapping the first time opens the confirmation screen with the mentor's name, email, date
        // and time.
        a.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        idle()
        assertEquals("Meeting with Dana Cole", a.findViewById<TextView>(R.id.txtTitle).text.toString())
        assertEquals("Email: $dana", a.findViewById<TextView>(R.id.txtEmail).text.toString())
        assertEquals("Date: ${d.format(ddMM)}", a.findViewById<TextView>(R.id.txtDate).text.toString())
        assertEquals("Time: $time", a.findViewById<TextView>(R.id.txtTime).text.toString())
        // Registered before confirming, to catch the UPDATEDATA that the booking posts.
        var posted = false
        NotificationCenter.addObserver(a, UPDATEDATA, object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { posted = true }
        })
        // OK books the slot, and the server's reply shows in an AppCompat dialog.
        a.findViewById<View>(R.id.btnOk).performClick()
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.startsWith("Your meeting with Dana Cole on ${d.format(ddMM)} at $time"))
        // The positive button finishes the activity; by then UPDATEDATA has been posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(a.isFinishing && posted)
        // The server removed the booked slot, so it is no longer offered.
        assertFalse("$d $time" in slots())
    }
}
