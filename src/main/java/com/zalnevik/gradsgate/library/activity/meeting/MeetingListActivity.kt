/*
 * Lists meetings, or mentors when the isMentors extra is true, and lets the user book one. getData
 * is the single loading path: it shows the skeleton and refresh spinner, calls meetingListRequest,
 * then either replaces meetingList in place or shows the error view. A swipe, the first onCreate
 * call and any UPDATEDATA broadcast all run getData. A tapped row either books directly through
 * calendarBookRequest or opens MeetingCalenderActivity, depending on is_calendar_connected.
 */
package com.zalnevik.gradsgate.library.activity.meeting

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ethanhua.skeleton.RecyclerViewSkeletonScreen
import com.ethanhua.skeleton.Skeleton
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.adapter.list.MeetingsListAdapter
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import com.zalnevik.gradsgate.library.listener.MeetingListAdapterListener
import com.zalnevik.gradsgate.library.model.meeting.MeetingsModel
import com.zalnevik.gradsgate.library.utilites.NotificationCenter

class MeetingListActivity : AppCompatActivity(), MeetingListAdapterListener {

    /**
     * The adapter holds this same instance, so getData changes it in place and calls
     * notifyDataSetChanged instead of replacing it.
     */
    private val meetingList = ArrayList<MeetingsModel>()
    private var meetingListAdapter: MeetingsListAdapter? = null
    private var sessionManager: SessionManager? = null
    /**
     * This one flag picks the title, the adapter's mode and the flag sent with meetingListRequest.
     */
    private var isMentors = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meeting_list)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        if (intent != null)
            isMentors = intent.getBooleanExtra("isMentors", false)

        title = if (isMentors) resources.getString(R.string.mentors) else resources.getString(R.string.meetings)

        sessionManager = SessionManager(this)
        // Passing this as the listener routes row taps to onItemClicked.
        meetingListAdapter = MeetingsListAdapter(meetingList, isMentors, this)
        findViewById<LinearLayout>(R.id.errorView)?.visibility = View.GONE
        findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = meetingListAdapter
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setOnRefreshListener {
            getData()
        }

        // Skeleton rows from row_skeleton are shown in place of meetingListAdapter until hide() runs
        // in the response.
        skeletonScreen = Skeleton.bind(findViewById<RecyclerView>(R.id.recyclerView))
                .adapter(meetingListAdapter)
                .load(R.layout.row_skeleton)
                .show()

        getData()


        // Any UPDATEDATA notification reloads the list, the same way a swipe does, until onDestroy.
        NotificationCenter.addObserver(this, NotificationCenter.NotificationType.UPDATEDATA, object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                getData()
            }
        }.also { updateReceiver = it })

    }

    /**
     * The receiver is kept so onDestroy can unregister exactly the instance that was added.
     */
    private var updateReceiver: BroadcastReceiver? = null

    override fun onDestroy() {
        updateReceiver?.let { NotificationCenter.removeObserver(this, it) }
        super.onDestroy()
    }

    private fun getData() {
        findViewById<LinearLayout>(R.id.errorView)?.visibility = View.GONE
        // A load that did not start from a swipe turns the spinner on here, so every load ends
        // with the same reset in the callback.
        if (findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing != true)
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = true
        // The skeleton is shown again on every reload, not only the first.
        skeletonScreen?.show()
        NetworkController.getInstance()
                .meetingListRequest(sessionManager?.userToken, isMentors, { data, e ->
                    try {
                        skeletonScreen?.hide()
                        if (findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing == true)
                            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                        // On success the old rows are cleared before the new ones are added, so a
                        // null data.data leaves an empty list.
                        if (e == null) {
                            meetingList.clear()
                            data!!.data?.let {
                                meetingList.addAll(it)
                            }
                            meetingListAdapter?.notifyDataSetChanged()
                        } else {
                            // On failure meetingList is left untouched, so earlier rows stay in
                            // the adapter under the error view.
                            findViewById<LinearLayout>(R.id.errorView)?.visibility = View.VISIBLE
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                })

    }


    /**
     * This is assigned in onCreate before the first getData, and being nullable it is reached only
     * through safe calls.
     */
    var skeletonScreen: RecyclerViewSkeletonScreen? = null
    /**
     * index is an adapter position and is used directly on meetingList, which backs the same
     * adapter.
     */
    override fun onItemClicked(index: Int) {
        // Any value other than "1", including null, books through calendarBook instead of opening
        // the calendar screen.
        if (meetingList[index].is_calendar_connected != "1") {
            calendarBook(meetingList[index].email)
        } else {
            // The calendar screen receives the row's email and mentor_name under the keys "email"
            // and "name".
            val intent = Intent(this, MeetingCalenderActivity::class.java)
            intent.putExtra("email", meetingList[index].email)
            intent.putExtra("name", meetingList[index].mentor_name)
            startActivity(intent)
        }
    }

    private fun calendarBook(email: String?) {
        // The loading view replaces the list while the booking request runs, and the callback
        // restores both views before it checks for an error.
        findViewById<FrameLayout>(R.id.loadingView).visibility = View.VISIBLE
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).visibility = View.GONE
        NetworkController.getInstance()
                .calendarBookRequest(sessionManager?.userToken, email, { t, e ->
                    try {
                        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).visibility = View.VISIBLE
                        findViewById<FrameLayout>(R.id.loadingView).visibility = View.GONE
                        if (e == null) {
                            val builder = AlertDialog.Builder(this)
                            // The server text is rendered as HTML markup instead of being shown as
                            // plain text.
                            builder.setMessage(Html.fromHtml(t))
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.button_ok)
                                    ) { dialog, _ ->
                                        dialog.dismiss()
                                    }
                            val alert = builder.create()
                            alert.show()
                        } else {
                            // A booking failure shows the same error view as a failed list load.
                            findViewById<LinearLayout>(R.id.errorView)?.visibility = View.VISIBLE
                        }

                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                })
    }


}
