/*
 * Shows a space's statistics for a fixed "7d" period as four cards, keyed by the statistics_dau,
 * statistics_users, statistics_topics and statistics_replies strings. onCreate wires the refresh
 * layout and a MoreAdapter that draws TodayStatistics items through StatisticsViewType, then
 * starts the first fetch. Each pull-to-refresh clears the rows and fetches again. The response
 * handler fills dataList through loadData and turns the spinner off whether the call succeeds or
 * fails. Tapping a card opens MySpaceStatisticsItemActivity with that card's title and the full
 * statistics list.
 */
package com.calmevel.baob.integration

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.calmevel.baob.R
import com.calmevel.baob.controller.BaseActivity
import com.calmevel.baob.moretype.card.StatisticsViewType
import com.calmevel.baob.moretype.more.MoreAdapter
import com.calmevel.baob.network.koalahttp.KoalaTaskListener
import com.calmevel.baob.network.koalahttp.RequestLogic
import com.calmevel.baob.network.request.SpaceStatisticsRequest
import com.calmevel.baob.network.response.SpaceStatisticsResponse
import com.calmevel.baob.network.response.model.Statistics
import com.calmevel.baob.network.response.model.TodayStatistics
import com.calmevel.baob.utils.ErrorInfo
import kotlinx.android.synthetic.main.activity_my_space_statistics.*

class MySpaceStatisticsActivity : BaseActivity() {
    // onCreate replaces this with a fresh instance and hands it dataList by reference, so rows
    // added later appear after notifyDataSetChanged.
    private var mAdapter = MoreAdapter()
    private val dataList = ArrayList<Any>()
    // Full statistics list from the latest response, forwarded to the detail screen; it stays null
    // until a response is loaded.
    private var intentList: ArrayList<Statistics>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_space_statistics)

        toolbar.setConfig("title")
        toolbar.setTitle(R.string.statistics)
        toolbar.setLeftIcon(R.mipmap.icon_back, R.color.black, View.OnClickListener { finish() })

        sr.setColorSchemeColors(resources.getColor(R.color.focus))
        rv.setLayoutManager(LinearLayoutManager(this))
        mAdapter = MoreAdapter()
        rv.setAdapter(mAdapter)
        mAdapter.setData(dataList)
        // The view type gets clickListener, which tells cards apart by the tag of the tapped view.
        mAdapter.register(TodayStatistics::class.java, StatisticsViewType(clickListener))
        // Turns the spinner on for the first load; the response handler turns it off.
        sr.setRefreshing(true)
        sr.setOnRefreshListener {
            // The list must be cleared before fetching, because loadData only appends and the rows
            // would otherwise double.
            dataList.clear()
            mAdapter.notifyDataSetChanged()
            getSpaceStatisticsInfo()
        }
        getSpaceStatisticsInfo()
    }


    private fun getSpaceStatisticsInfo() {
        val request = SpaceStatisticsRequest()
        request.addParams("period", "7d")
        RequestLogic.Builder().setRequest(request).setTaskId("space_statistics")
            .setListener(object : KoalaTaskListener<SpaceStatisticsResponse>() {
                override fun onResponse(result: SpaceStatisticsResponse?) {
                    // A non-null result with respCode 0 counts as success; anything else shows an
                    // error and adds no rows.
                    if (result != null && result.respCode == 0) {
                        loadData(result)
                    } else {
                        // Passes the server error code when one is present, else an empty code,
                        // which shows the general network error.
                        val info = if (result != null && result.respError != null && result.respError!!.code != null) result.respError!!.code else ""
                        ErrorInfo.showError(info)
                    }
                    // This runs on both branches, so the spinner stops after every response.
                    sr.setRefreshing(false)
                }
            }).build().execute()
    }

    private fun loadData(result: SpaceStatisticsResponse) {

        // intentList is set before the data check below, so it is kept even when no rows are
        // added.
        intentList = result.statistics as ArrayList<Statistics>
        // Entry 0 is read as today and entry 1 as yesterday; the method needs at least two
        // entries.
        val today = result.statistics?.get(0)
        val yesterday = result.statistics?.get(1)
        // When either day has no data, the method returns with the list left empty.
        if (today!!.data == null || yesterday!!.data == null) {
            return
        }
        // Rows are added in a fixed order (dau, users, topics, replies). Each row shows today's
        // count and the gain over yesterday from getNewNum.
        dataList.add(TodayStatistics(getString(R.string.statistics_dau), today.data!!.dau_count, getNewNum(today.data!!.dau_count, yesterday.data!!.dau_count)))
        dataList.add(TodayStatistics(getString(R.string.statistics_users), today.data!!.users_count, getNewNum(today.data!!.users_count, yesterday.data!!.users_count)))
        dataList.add(TodayStatistics(getString(R.string.statistics_topics), today.data!!.topics_count, getNewNum(today.data!!.topics_count, yesterday.data!!.topics_count)))
        dataList.add(TodayStatistics(getString(R.string.statistics_replies), today.data!!.replies_count, getNewNum(today.data!!.replies_count, yesterday.data!!.replies_count)))
        mAdapter.notifyDataSetChanged()
    }

    // The gain is clamped at zero: today 120 and yesterday 100 give 20, while today 80 and
    // yesterday 100 give 0.
    private fun getNewNum(today: Int, yesterday: Int): Int {
        if (today - yesterday < 0) {
            return 0
        }
        return today - yesterday
    }

    private val clickListener = View.OnClickListener { v ->
        val s = v.tag as String? ?: return@OnClickListener
        val intent = Intent()
        // All four branches open the same screen with the same list, and only the title extra
        // differs. A tag that matches no title starts nothing.
        when (s) {
            getString(R.string.statistics_dau) -> {
                intent.setClass(this@MySpaceStatisticsActivity, MySpaceStatisticsItemActivity::class.java)
                intent.putExtra("intent_space_statistics_item_title", getString(R.string.statistics_dau))
                intent.putExtra("intent_space_statistics_item", intentList)
                this@MySpaceStatisticsActivity.startActivity(intent)
            }
            getString(R.string.statistics_users) -> {
                intent.setClass(this@MySpaceStatisticsActivity, MySpaceStatisticsItemActivity::class.java)
                intent.putExtra("intent_space_statistics_item_title", getString(R.string.statistics_users))
                intent.putExtra("intent_space_statistics_item", intentList)
                this@MySpaceStatisticsActivity.startActivity(intent)
            }
            getString(R.string.statistics_topics) -> {
                intent.setClass(this@MySpaceStatisticsActivity, MySpaceStatisticsItemActivity::class.java)
                intent.putExtra("intent_space_statistics_item_title", getString(R.string.statistics_topics))
                intent.putExtra("intent_space_statistics_item", intentList)
                this@MySpaceStatisticsActivity.startActivity(intent)
            }
            getString(R.string.statistics_replies) -> {
                intent.setClass(this@MySpaceStatisticsActivity, MySpaceStatisticsItemActivity::class.java)
                intent.putExtra("intent_space_statistics_item_title", getString(R.string.statistics_replies))
                intent.putExtra("intent_space_statistics_item", intentList)
                this@MySpaceStatisticsActivity.startActivity(intent)
            }
        }
    }

}
