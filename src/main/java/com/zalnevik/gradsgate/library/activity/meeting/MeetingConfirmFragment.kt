/*
 * Shows a summary of one proposed meeting and books it when the user presses OK. onCreate copies
 * five string arguments into public fields, and onViewCreated, which runs after it, puts them into
 * four labels and wires the button. The button sends the same values plus the session token to
 * NetworkController.setMeetingTimes. On success it broadcasts UPDATEDATA so listening screens
 * reload, then shows a dialog that cannot be dismissed and whose OK closes the host activity.
 */
package com.zalnevik.gradsgate.library.activity.meeting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import com.zalnevik.gradsgate.library.utilites.NotificationCenter

class MeetingConfirmFragment : Fragment() {

    private var sessionManager: SessionManager? = null

    /**
     * These stay empty unless arguments are supplied, because each getString falls back to "" for
     * a missing key.
     */
    var email = ""
    var name = ""
    var time = ""
    var localTimeZoneIdentifier = ""
    var date = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments every field stays "" and pressing OK still sends a request with empty
        // values.
        if (arguments != null) {
            email = requireArguments().getString("email", "")
            name = requireArguments().getString("name", "")
            time = requireArguments().getString("time", "")
            localTimeZoneIdentifier = requireArguments().getString("localTimeZoneIdentifier", "")
            date = requireArguments().getString("date", "")

        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_confirm_meeting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The session is built once the view exists, and its userToken is read only when OK is
        // pressed.
        sessionManager = SessionManager(activity)

        view.findViewById<TextView>(R.id.txtTitle).text = getString(R.string.meeting_with)+" "+name
        view.findViewById<TextView>(R.id.txtEmail).text =
                getString(R.string.email) + ": " + email
        view.findViewById<TextView>(R.id.txtDate).text =
                getString(R.string.date) + ": " + date
        view.findViewById<TextView>(R.id.txtTime).text =
                getString(R.string.time) + ": " + time


        view.findViewById<AppCompatButton>(R.id.btnOk).setOnClickListener {

           // The progress overlay stays visible until the callback hides it, whether the request
           // succeeded or failed.
           this@MeetingConfirmFragment.view?.findViewById<FrameLayout>(R.id.progressBar)!!.visibility = View.VISIBLE
            NetworkController.getInstance().setMeetingTimes(
                    email,
                    date,
                    time,
                    localTimeZoneIdentifier,
                    sessionManager?.userToken,
                    { t, e ->

                        try {
                            // If the fragment's view is already gone, the !! throws, the catch
                            // below absorbs it, and no notification or dialog follows.
                            this@MeetingConfirmFragment.view?.findViewById<FrameLayout>(R.id.progressBar)!!.visibility = View.GONE
                            // On error only the overlay is hidden, and the user sees no message.
                            if (e == null) {

                                // This skips the dialog once the fragment is detached, since
                                // requireContext would throw then.
                                if (activity != null) {
                                    // MeetingListActivity observes this type and calls getData, so
                                    // its list refreshes behind the dialog.
                                    NotificationCenter.postNotification(requireContext(), NotificationCenter.NotificationType.UPDATEDATA)
                                    val builder = AlertDialog.Builder(requireContext())
                                    builder.setTitle(R.string.booking_confirmed)
                                    // Back and outside taps cannot close the dialog, so the OK
                                    // button that finishes the activity is the only way out.
                                    builder.setCancelable(false)
                                    builder.setMessage(t)
                                    builder.setPositiveButton(R.string.button_ok) { dialogInterface, i ->
                                        activity?.finish()
                                    }
                                    builder.show()
                                }

                            }

                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
            )

        }


    }


}
