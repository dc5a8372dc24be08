/*
 * Shows a scrollable month calendar of meeting days and lets the user pick one to go on to its
 * details. On view creation it asks the network controller for free dates for the argument email.
 * When the reply arrives, it redraws the calendar so that each listed day gets a dot. A tap
 * toggles the selected date, which the day containers read and write on the fragment. A newly
 * selected day opens the next destination with the date, email and name, except on Fridays, where
 * the selection is dropped instead.
 */
package com.zalnevik.gradsgate.library.activity.meeting

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.kizitonwose.calendarview.CalendarView
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.CalendarMonth
import com.kizitonwose.calendarview.model.DayOwner
import com.kizitonwose.calendarview.ui.DayBinder
import com.kizitonwose.calendarview.ui.MonthHeaderFooterBinder
import com.kizitonwose.calendarview.ui.ViewContainer
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.time.temporal.WeekFields
import java.util.Locale

class MeetingCalenderFragment : Fragment() {
    /**
     * Shared with every DayViewContainer. The day binder compares against it to highlight, and the
     * click handler changes it.
     */
    private var selectedDate: LocalDate? = null
    private var sessionManager: SessionManager? = null
    private var email: String = ""
    private var name: String = ""
    /**
     * Holds dates as zero-padded year-month-day strings. The day binder only shows a dot when its
     * own formatted date matches one of these exactly.
     */
    var availableDates: List<String> = emptyList()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_calender_meeting, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            email = it.getString("email", "")
            name = it.getString("name", "")
        }


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sessionManager = SessionManager(activity)
        // The request runs asynchronously while setData configures the calendar at once, so the
        // first draw shows no dots until the reply triggers a full redraw.
        getData(view)
        setData(view)
    }

    private fun getData(view: View) {
        NetworkController.getInstance().getFreeDates(sessionManager?.userToken, email) { feedResponse, e ->
            try {
                // A failed request gives no list, and then no day gets a dot.
                availableDates = feedResponse ?: emptyList()
                // Rebinding every visible day makes bind read the new list and set each dot.
                view.findViewById<CalendarView>(R.id.calendarView).notifyCalendarChanged()

            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    private fun setData(view: View) {
        // The calendar setup uses java.time, which needs API 26. On lower levels, no binder, range
        // or scroll position is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val daysOfWeek = daysOfWeekFromLocale()
            view.findViewById<CalendarView>(R.id.calendarView).dayBinder =
                object : DayBinder<DayViewContainer> {
                    // Called only when a new container is needed.
                    override fun create(view1: View) = DayViewContainer(view, this@MeetingCalenderFragment, view1)

                    // Called every time we need to reuse a container.
                    override fun bind(container: DayViewContainer, day: CalendarDay) {
                        // Must be assigned before any tap, because the container's click listener
                        // reads this lateinit field.
                        container.day = day
                        val textView = container.textView
                        val layoutDot = container.layoutDot
                        textView.text = day.date.dayOfMonth.toString()

                        if (day.owner == DayOwner.THIS_MONTH) {
                            textView.visibility = View.VISIBLE
                            // A day is drawn as selected only if it is in the shown month and
                            // equals the fragment's selectedDate.
                            if (day.date == selectedDate) {
                                textView.setTextColor(Color.WHITE)
                                textView.setBackgroundResource(R.color.colorPrimary)
                            } else {
                                textView.setTextColor(Color.BLACK)
                                textView.background = null
                            }

                            // Checked after the selection branch, so today always keeps the
                            // highlighted look, even when it is not selected.
                            if (day.date == LocalDate.now()) {
                                textView.setTextColor(Color.WHITE)
                                textView.setBackgroundResource(R.color.colorPrimary)
                            }
                            val formatter: DateTimeFormatter =
                                DateTimeFormatter.ofPattern("yyyy-MM-dd")
                            val text: String = day.date.format(formatter)
                            layoutDot.visibility =
                                if (availableDates.contains(text)) View.VISIBLE else View.GONE

                        } else {
                            // Leading and trailing days from adjacent months are greyed and never
                            // show a dot.
                            textView.setTextColor(Color.GRAY)
                            textView.visibility = View.VISIBLE
                            layoutDot.visibility = View.GONE
                        }
                    }
                }


            view.findViewById<CalendarView>(R.id.calendarView).monthHeaderBinder =
                object : MonthHeaderFooterBinder<MonthViewContainer> {
                    override fun create(view1: View) = MonthViewContainer(view1)
                    override fun bind(container: MonthViewContainer, month: CalendarMonth) {
                        // The Month enum name is used here, so the header reads in upper-case
                        // English whatever the locale.
                        container.textView.text =
                            "${month.yearMonth.month.name} ${month.year}"
                        // Setup each header day text if we have not done that already.
                        if (container.legendLayout.tag == null) {
                            container.legendLayout.tag = month.yearMonth
                            // Each legend child is matched by position to daysOfWeek, so the
                            // layout must hold exactly as many TextViews as there are weekdays.
                            container.legendLayout.children.map { it as TextView }
                                .forEachIndexed { index, tv ->
                                    tv.text = daysOfWeek[index].getDisplayName(
                                        TextStyle.SHORT,
                                        Locale.ENGLISH
                                    )
                                        .uppercase(Locale.ENGLISH)
                                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)
                                }
                        }
                    }
                }

            val currentMonth = YearMonth.now()
            // The range runs from the current month to the same month three years later, which is
            // 37 months inclusive.
            val endMonth = currentMonth.plusYears(3)
            view.findViewById<CalendarView>(R.id.calendarView)
                .setup(currentMonth, endMonth, daysOfWeekFromLocale().first())
            view.findViewById<CalendarView>(R.id.calendarView).scrollToMonth(currentMonth)
        }

    }

    /**
     * Rotates the seven DayOfWeek values so that the locale's first day comes first. For a
     * Sunday-first locale, the ordinal is 6. That gives rhs = [SUNDAY] and lhs =
     * [MONDAY..SATURDAY], so the result is SUNDAY, MONDAY, …, SATURDAY. A Monday-first locale
     * keeps the natural order.
     */
    private fun daysOfWeekFromLocale(): Array<DayOfWeek> {
        val firstDayOfWeek = WeekFields.of(Locale.getDefault()).firstDayOfWeek
        var daysOfWeek = DayOfWeek.values()
        // Order `daysOfWeek` array so that firstDayOfWeek is at index 0.
        if (firstDayOfWeek != DayOfWeek.MONDAY) {
            val rhs = daysOfWeek.sliceArray(firstDayOfWeek.ordinal..daysOfWeek.indices.last)
            val lhs = daysOfWeek.sliceArray(0 until firstDayOfWeek.ordinal)
            daysOfWeek = rhs + lhs
        }
        return daysOfWeek
    }

    /**
     * Keeps the fragment's root view to find the calendar, and the fragment itself to read and
     * update selectedDate, email and name.
     */
    private class DayViewContainer(
        private val parent: View,
        private val fragment: MeetingCalenderFragment,
        view1: View
    ) :
        ViewContainer(view1) {
        val textView: TextView = view1.findViewById(R.id.calendarDayText)
        val layoutDot = view1.findViewById<View>(R.id.layoutDot)
        lateinit var day: CalendarDay // Will be set when this container is bound.

        init {
            view1.setOnClickListener {
                // Same-month days are selected in place. Days from a neighbouring month first
                // scroll the calendar to that month.
                if (day.owner == DayOwner.THIS_MONTH) {
                    updateDateSelection(day)
                } else {
                    // If the user clicks a date on next or previous month then we want to:
                    // 1. Select the clicked date
                    // 2. Scroll to the respective month.
                    val clickedMonth = YearMonth.of(day.date.year, day.date.month)
                    parent.findViewById<CalendarView>(R.id.calendarView)
                        .smoothScrollToMonth(clickedMonth)
                    updateDateSelection(day)
                }
            }
        }

        /**
         * Toggles the selection. Tapping the selected date clears it. Tapping another date selects
         * it and rebinds both the new date and the previous one, so the old highlight is removed.
         */
        private fun updateDateSelection(day: CalendarDay) {
            val prevSelection = fragment.selectedDate
            if (prevSelection == day.date) {
                fragment.selectedDate = null
                parent.findViewById<CalendarView>(R.id.calendarView).notifyDateChanged(day.date)
            } else {
                fragment.selectedDate = day.date
                parent.findViewById<CalendarView>(R.id.calendarView).notifyDateChanged(day.date)
                if (prevSelection != null) {
                    parent.findViewById<CalendarView>(R.id.calendarView)
                        .notifyDateChanged(prevSelection)
                }
            }
            // Only a selected date opens its details; a deselect stays on the calendar.
            fragment.selectedDate?.let { openDetails(it) }

        }

        /**
         * Called only with a non-null selected date. Friday is matched by the lower-cased enum
         * name, so it holds in any locale.
         */
        private fun openDetails(date: LocalDate?) {
            val dayOfWeek = date?.dayOfWeek?.name?.lowercase()
            if (dayOfWeek == "friday") {
                //unselect the selected date
                val prevSelection = fragment.selectedDate
                if (prevSelection != null) {
                    // The rebind is requested before selectedDate is cleared. The day is redrawn
                    // from whatever value the binder sees when it runs.
                    parent.findViewById<CalendarView>(R.id.calendarView)
                        .notifyDateChanged(prevSelection)
                    fragment.selectedDate = null
                }
            } else {
                val bundle = Bundle()
                // LocalDate.toString gives the ISO year-month-day form, the same format used for
                // availableDates.
                bundle.putString("date", date.toString())
                bundle.putString("email", fragment.email)
                bundle.putString("name", fragment.name)
                // The date stays selected on the calendar after navigating away, because only
                // Fridays clear it here.
                fragment.findNavController().navigate(R.id.action_FirstFragment_to_SecondFragment, bundle)

            }

        }
    }

    /**
     * Header container. The legend row's tag marks whether its weekday labels have been filled
     * yet.
     */
    private class MonthViewContainer(view1: View) : ViewContainer(view1) {
        val legendLayout = view1.findViewById<LinearLayout>(R.id.legendLayout)
        val textView = view1.findViewById<TextView>(R.id.exFiveMonthYearText)
    }

}
