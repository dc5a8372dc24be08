// Stand-in for the CalendarView 1.x library (not served by any registry): a horizontal month pager.
package com.kizitonwose.calendarview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.CalendarMonth
import com.kizitonwose.calendarview.model.DayOwner
import com.kizitonwose.calendarview.ui.DayBinder
import com.kizitonwose.calendarview.ui.MonthHeaderFooterBinder
import com.kizitonwose.calendarview.ui.ViewContainer
import com.zalnevik.gradsgate.library.R
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.temporal.TemporalAdjusters

@Suppress("UNCHECKED_CAST")
class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    var dayBinder: DayBinder<*>? = null
    var monthHeaderBinder: MonthHeaderFooterBinder<*>? = null
    private val dayRes: Int
    private val headerRes: Int
    private var months: List<CalendarMonth> = emptyList()

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.CalendarView)
        dayRes = a.getResourceId(R.styleable.CalendarView_cv_dayViewResource, 0)
        headerRes = a.getResourceId(R.styleable.CalendarView_cv_monthHeaderResource, 0)
        a.recycle()
        // The layout is always horizontal and pages with snapping, and only the day and
        // month-header resources are read from the attributes. This differs from the library,
        // which reads cv_orientation and cv_scrollMode and defaults to a vertical, continuously
        // scrolling list.
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        itemAnimator = null
        PagerSnapHelper().attachToRecyclerView(this)
    }

    fun setup(startMonth: YearMonth, endMonth: YearMonth, firstDayOfWeek: DayOfWeek) {
        val last = firstDayOfWeek.minus(1)
        months = generateSequence(startMonth) { it.plusMonths(1) }.takeWhile { it <= endMonth }
            .map { ym ->
                var d = ym.atDay(1).with(TemporalAdjusters.previousOrSame(firstDayOfWeek))
                val end = ym.atEndOfMonth().with(TemporalAdjusters.nextOrSame(last))
                val days = ArrayList<CalendarDay>()
                while (d <= end) {
                    val m = YearMonth.from(d)
                    val owner = when {
                        m < ym -> DayOwner.PREVIOUS_MONTH
                        m > ym -> DayOwner.NEXT_MONTH
                        else -> DayOwner.THIS_MONTH
                    }
                    days.add(CalendarDay(d, owner))
                    d = d.plusDays(1)
                }
                CalendarMonth(ym, days.chunked(7))
            }.toList()
        adapter = MonthAdapter()
    }

    fun scrollToMonth(month: YearMonth) = scrollToPosition(indexOf(month))

    fun smoothScrollToMonth(month: YearMonth) = smoothScrollToPosition(indexOf(month))

    fun notifyDateChanged(date: LocalDate) {
        rebind { it.date == date }
        months.forEachIndexed { i, m ->
            if (m.weekDays.any { w -> w.any { it.date == date } }) adapter?.notifyItemChanged(i)
        }
    }

    fun notifyCalendarChanged() {
        rebind { true }
        adapter?.notifyDataSetChanged()
    }

    private fun indexOf(month: YearMonth) = months.indexOfFirst { it.yearMonth == month }.coerceAtLeast(0)

    /** Rebinds at once the cells of the attached months whose day matches. */
    private fun rebind(match: (CalendarDay) -> Boolean) {
        for (i in 0 until childCount) {
            (getChildViewHolder(getChildAt(i)) as MonthHolder).cells
                .forEach { c -> c.day?.takeIf(match)?.let { bindDay(c.container, it) } }
        }
    }

    private fun bindDay(c: ViewContainer, day: CalendarDay) =
        (dayBinder as DayBinder<ViewContainer>?)?.bind(c, day)

    private class Cell(val container: ViewContainer, var day: CalendarDay? = null)

    private inner class MonthHolder(val root: LinearLayout) : ViewHolder(root) {
        val header: ViewContainer? = if (headerRes == 0) null else {
            val v = LayoutInflater.from(context).inflate(headerRes, root, false)
            root.addView(v)
            (monthHeaderBinder as MonthHeaderFooterBinder<ViewContainer>?)?.create(v) ?: ViewContainer(v)
        }
        val rows = ArrayList<View>()
        val cells = ArrayList<Cell>()

        fun bind(month: CalendarMonth) {
            header?.let { (monthHeaderBinder as MonthHeaderFooterBinder<ViewContainer>?)?.bind(it, month) }
            while (rows.size < month.weekDays.size) addRow()
            rows.forEachIndexed { i, row -> row.visibility = if (i < month.weekDays.size) View.VISIBLE else View.GONE }
            month.weekDays.flatten().forEachIndexed { i, day ->
                cells[i].day = day
                bindDay(cells[i].container, day)
            }
        }

        private fun addRow() {
            val row = LinearLayout(context)
            repeat(7) {
                val v = LayoutInflater.from(context).inflate(dayRes, row, false)
                val lp = v.layoutParams as LinearLayout.LayoutParams
                lp.width = 0
                lp.weight = 1f
                row.addView(v, lp)
                cells.add(Cell((dayBinder as DayBinder<ViewContainer>?)?.create(v) ?: ViewContainer(v)))
            }
            root.addView(row, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            rows.add(row)
        }
    }

    private inner class MonthAdapter : Adapter<MonthHolder>() {
        override fun getItemCount() = months.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthHolder {
            val root = LinearLayout(context)
            root.orientation = LinearLayout.VERTICAL
            root.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            return MonthHolder(root)
        }

        override fun onBindViewHolder(holder: MonthHolder, position: Int) = holder.bind(months[position])
    }
}
