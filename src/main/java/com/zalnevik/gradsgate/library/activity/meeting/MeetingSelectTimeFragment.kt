/*
 * Shows the meeting times available on one date and lets the user pick one. onCreate turns the
 * "date" argument into a day-month-year string. onViewCreated normalizes that string into dateStr,
 * shows it with the device time zone, attaches the list adapter and calls loadData. loadData asks
 * NetworkController for times on dateStr and pushes the result into both the data field and the
 * adapter. Tapping a row navigates to the confirm screen with dateStr, the chosen time and the
 * user fields.
 */
package com.zalnevik.gradsgate.library.activity.meeting

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.adapter.list.MeetingTimesListAdapter
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class MeetingSelectTimeFragment : Fragment() {

    /**
     * Day-month-year string built in onCreate; it stays empty when there are no arguments or the
     * SDK is below O.
     */
    var date = ""
    /**
     * Normalized date used for the request, the header text and the next screen's bundle.
     */
    var dateStr = ""
    var email = ""
    var name = ""
    /**
     * Starts empty and is replaced by the server list in loadData; the row-click lambda indexes
     * into it.
     */
    var data: List<String> = ArrayList()
    var localTimeZoneIdentifier = ""
    var localTimeZoneAbbreviation = ""
    var meetingAdapter: MeetingTimesListAdapter? = null

    private var sessionManager: SessionManager? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // LocalDate.parse expects the "date" argument in ISO yyyy-MM-dd form; day, month and year
        // are then joined with dashes in that order.
        arguments?.let {
            val dateString = it.getString("date")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val date = LocalDate.parse(dateString)
                val day = String.format(date.dayOfMonth.toString(), "00")
                val month = String.format(date.monthValue.toString(), "00")
                this.date = "$day-$month-${date.year}"
                email = it.getString("email", "")
                name = it.getString("name", "")
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_select_time_meeting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val tz = TimeZone.getDefault()
        sessionManager = SessionManager(context = activity)
        localTimeZoneIdentifier = tz.id
        // The short name depends on whether daylight time is in effect right now, so the same zone
        // can show its standard or daylight abbreviation.
        localTimeZoneAbbreviation = tz.getDisplayName(tz.inDaylightTime(Date()), TimeZone.SHORT)
        // Parsing and formatting with the same pattern pads the fields, e.g. "5-3-2024" becomes
        // "05-03-2024"; a date that cannot be parsed gives "".
        dateStr = formatDateFromString("dd-MM-yyyy", "dd-MM-yyyy", date)

        // The lambda reads data when the click happens, so after loadData replaces the list the
        // index matches the rows given to updateData.
        meetingAdapter = MeetingTimesListAdapter(data) { i ->
            // Row item click
            setMeetingTimes(data[i])
        }

        val timesRecyclerView: RecyclerView = requireView().findViewById(R.id.recyclerView)
        timesRecyclerView.adapter = meetingAdapter

        val bestTimesTextView: AppCompatTextView = view.findViewById(R.id.textViewBestTime)
        bestTimesTextView.text = "$dateStr - $localTimeZoneIdentifier - $localTimeZoneAbbreviation"

        loadData()
    }

    private fun setMeetingTimes(time: String) {
        val bundle = Bundle()
        bundle.putString("date", dateStr)
        bundle.putString("email", email)
        bundle.putString("time", time)
        bundle.putString("name", name)
        bundle.putString("localTimeZoneIdentifier", localTimeZoneIdentifier)
        // The bundle sends dateStr rather than date, together with the chosen row's time string.
        findNavController().navigate(R.id.action_SecondFragment_to_MeetingConfirmFragment, bundle)
    }

    private fun loadData() {
        // The progress overlay stays up until the callback hides it, on both success and failure.
        requireView().findViewById<FrameLayout>(R.id.progressBar).visibility = View.VISIBLE
        // The callback may arrive after the view is destroyed; requireView then throws
        // IllegalStateException, which the catch below swallows.
        NetworkController.getInstance().getMeetingTimes(dateStr, email, sessionManager?.userToken) { mapper, th ->
            try {
                requireView().findViewById<FrameLayout>(R.id.progressBar).visibility = View.GONE
                if (th == null) {
                    // A null list from the server is treated the same as an empty one.
                    data = mapper.data ?: emptyList()
                    if (data.isEmpty()) {
                        requireView().findViewById<TextView>(R.id.errorTextView).text =
                            getString(R.string.no_avaliable_meetings_on) + "\n" + dateStr
                        requireView().findViewById<TextView?>(R.id.errorTextView)?.visibility = View.VISIBLE
                    } else
                        requireView().findViewById<TextView?>(R.id.errorTextView)?.visibility = View.GONE
                    meetingAdapter?.updateData(data)
                } else {
                    // On failure the error view is shown with whatever text it already holds.
                    requireView().findViewById<TextView?>(R.id.errorTextView)?.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }



    /**
     * Returns "" when inputDate does not match inputFormat.
     */
    fun formatDateFromString(inputFormat: String, outputFormat: String, inputDate: String?): String {

        val mParsedDate: Date
        var mOutputDateString: String

        val mInputDateFormat: SimpleDateFormat =
            SimpleDateFormat(inputFormat, Locale.US)

        val mOutputDateFormat: SimpleDateFormat =
            SimpleDateFormat(outputFormat, Locale.US)

        try {

            mParsedDate = mInputDateFormat.parse(inputDate)
            mOutputDateString = mOutputDateFormat.format(mParsedDate)

        } catch (e: ParseException) {
            mOutputDateString = ""
        }
        return mOutputDateString
    }
}
