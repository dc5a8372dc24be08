/*
 * UI tests for the donation list and group invite screens, driven by the stub server's data. The
 * donation test scrolls the list page by page until the adapter stops asking for more, then opens
 * a campaign. The invite test taps a user's invite button and checks both the button's text and
 * the server's record.
 */
package com.zalnevik.gradsgate.library.activity

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.ServerTest
import com.zalnevik.gradsgate.library.activity.groups.InviteMembersActivity
import com.zalnevik.gradsgate.library.adapter.list.DonateListAdapter
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class DonateAndInviteTest : ServerTest() {

    @Test
    fun donationsLoadPageByPageAndOpenTheCampaign() {
        val a = Robolectric.buildActivity(DonateActivity::class.java).setup().get()
        val list = a.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = list.adapter as DonateListAdapter
        // The first page holds 3 donations; rows are read through the view holders the
        // RecyclerView has laid out.
        waitUntil { adapter.itemCount >= 3 }
        val row = { i: Int -> list.findViewHolderForAdapterPosition(i)!!.itemView }
        val shown = { i: Int, id: Int -> row(i).findViewById<View>(id).visibility == View.VISIBLE }
        assertEquals("Scholarship Fund", row(0).findViewById<TextView>(R.id.groupNameTextView).text)
        assertEquals("Tuition for students in need", row(0).findViewById<TextView>(R.id.groupDescTextView).text)
        // Row 0 shows its image, while row 2 shows the placeholder instead.
        assertTrue(shown(0, R.id.profileImageView) && !shown(0, R.id.viewPlaceGroupHolder))
        assertTrue(shown(2, R.id.viewPlaceGroupHolder) && !shown(2, R.id.profileImageView))

        // Scrolling to the last row makes the screen request the next page. The wait also ends
        // when canGetMoreData turns false, so the empty page that ends the list doesn't cause a
        // timeout.
        while (adapter.canGetMoreData) {
            val n = adapter.itemCount
            list.scrollToPosition(n - 1)
            waitUntil { adapter.itemCount > n || !adapter.canGetMoreData }
        }
        // 3 + 3 + 1 items from the three non-empty pages.
        assertEquals(7, adapter.itemCount)
        // Once the end is reached, the last row no longer shows the load-more spinner.
        assertFalse(shown(6, R.id.moreProgressBar))

        // Tapping a row starts an ACTION_VIEW intent for the campaign's url; Robolectric records
        // the intent instead of launching it.
        row(6).performClick()
        val tab = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, tab.action)
        assertEquals("https://example.com/donate/7", tab.dataString)
    }

    @Test
    fun inviteSendsTheInvitationAndShowsTheAnswer() {
        // The screen reads the group from the groupId extra.
        val intent = Intent().putExtra("groupId", "5")
        val a = Robolectric.buildActivity(InviteMembersActivity::class.java, intent).setup().get()
        val list = a.findViewById<ListView>(R.id.listView)
        // Both users who can be invited to group 5 are listed.
        waitUntil { list.childCount == 2 }
        assertEquals("Nora Blake", list.getChildAt(0).findViewById<TextView>(R.id.txtTitle).text)
        // The second row is user 5, whose invite button gets tapped.
        val invite = list.getChildAt(1).findViewById<Button>(R.id.btnAccept)
        invite.performClick()
        // The button's text becomes the server's answer.
        waitUntil { invite.text == "Invited" }
        assertTrue(server.data.getAsJsonObject("groups").getAsJsonObject("5")
            .getAsJsonArray("invited").any { it.asString == "5" })
    }
}
