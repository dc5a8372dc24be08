/*
 * Shows the donations a page at a time and opens a tapped donation's link in a Custom Tab.
 * onCreate loads the first page, and the adapter asks for later pages by calling morePosts through
 * DonateListAdapterListener. The adapter was given donateList itself, so each new page is appended
 * to that list and the adapter is then told to redraw.
 */
package com.zalnevik.gradsgate.library.activity

import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.adapter.list.DonateListAdapter
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import com.zalnevik.gradsgate.library.listener.DonateListAdapterListener
import com.zalnevik.gradsgate.library.model.donate.DonateModel

class DonateActivity : AppCompatActivity(), DonateListAdapterListener {

    private val donateList = ArrayList<DonateModel>()
    private var donateListAdapter: DonateListAdapter? = null
    private var sessionManager: SessionManager? = null
    /**
     * Counts the pages loaded so far; the next request asks for page + 1, because the server
     * counts pages from 1.
     */
    private var page = 0
    /**
     * Set while a request is out and cleared in its callback, on success and on failure alike.
     */
    private var isLoading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_donate)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        title = resources.getString(R.string.donate_title)

        sessionManager = SessionManager(this)
        donateListAdapter = DonateListAdapter(donateList, this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = donateListAdapter
        morePosts()
    }

    // The adapter asks again on every bind of the last row; one page is requested at a time.
    override fun morePosts() {
        if (isLoading) return
        isLoading = true
        NetworkController.getInstance()
                .donateListRequest(page + 1, sessionManager?.userToken, { data, e ->
                    isLoading = false
                    if (e == null) {
                        // A successful answer is counted even when it is empty; for example, after
                        // pages 1 and 2 page is 2 and the next call asks for page 3.
                        page++
                        if (data.isNullOrEmpty()) donateListAdapter?.canGetMoreData = false
                        else donateList.addAll(data)
                        donateListAdapter?.notifyDataSetChanged()
                    } else {
                        // page stays as it was, so the next morePosts call asks for the same page
                        // again.
                        e.printStackTrace()
                    }
                })
    }

    override fun onItemClicked(position: Int) {
        // A tap on a donation without a url does nothing.
        val url = donateList[position].url ?: return
        val intentBuilder = CustomTabsIntent.Builder()
        intentBuilder.setShowTitle(true)
        intentBuilder.enableUrlBarHiding()
        intentBuilder.addDefaultShareMenuItem()
        intentBuilder.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary))
        intentBuilder.build().launchUrl(this, Uri.parse(url))
    }
}
