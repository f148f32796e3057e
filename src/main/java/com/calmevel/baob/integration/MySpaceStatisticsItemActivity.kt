/*
 * Shows a day-by-day history of one statistic, picked by matching the title extra against four
 * string resources. onCreate reads the Statistics list and title from the intent and wires the
 * RecyclerView adapter. It then builds the line chart, the headline numbers and the row list, in
 * that order. The code treats list[0] as the latest day: the chart gives it the highest x,
 * buildText reads it as today and list[1] as yesterday, and buildList reverses the list so rows
 * run oldest first. The chart points that buildChart stores in entries are read again by the
 * selection listener to work out day-over-day increases.
 */
package com.calmevel.baob.integration

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.calmevel.baob.R
import com.calmevel.baob.controller.BaseActivity
import com.calmevel.baob.moretype.card.StatisticsItemViewType
import com.calmevel.baob.moretype.more.MoreAdapter
import com.calmevel.baob.network.response.model.Statistics
import com.calmevel.baob.network.response.model.StatisticsItem
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.EntryXComparator
import kotlinx.android.synthetic.main.activity_statistics_item.*
import java.util.ArrayList
import java.util.Calendar

class MySpaceStatisticsItemActivity : BaseActivity() {
    /**
     * Chooses the metric in every when block; a title matching none of the four strings adds no
     * chart points, text or rows.
     */
    private var title: String? = null
    private var list: ArrayList<Statistics> = arrayListOf()
    /**
     * Chart points sorted by x, kept as a field so getSelectNewNum can find the point before a
     * selected one.
     */
    private var entries: ArrayList<Entry> = arrayListOf()
    /**
     * Replaced by a fresh instance in onCreate before it is attached to the RecyclerView.
     */
    private var mAdapter: MoreAdapter = MoreAdapter()
    private var dataList: MutableList<Any> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_statistics_item)
        // From here on, element 0 is read as the most recent day and element 1 as the day before.
        list = intent.getSerializableExtra("intent_space_statistics_item") as ArrayList<Statistics>
        title = intent.getStringExtra("intent_space_statistics_item_title")
        toolbar.setConfig("title")
        toolbar.setTitle(title)
        toolbar.setLeftIcon(R.mipmap.icon_back, R.color.black, View.OnClickListener {
            finish()
        })
        rv.layoutManager = LinearLayoutManager(this)
        mAdapter = MoreAdapter()
        rv.adapter = mAdapter
        mAdapter.setData(dataList)
        // The view type is registered before buildList fills dataList, so StatisticsItem rows can
        // be bound.
        mAdapter.register(StatisticsItem::class.java, StatisticsItemViewType())
        // buildChart has to run first because it fills entries, which the selection listener
        // depends on.
        buildChart()
        buildText()
        buildList()
    }

    private fun buildChart() {
        var entriesY: ArrayList<Entry> = arrayListOf()
        for (statistic in list) {
            // Reverses positions so the newest item gets the largest x: with 7 items, list[0] gets
            // x = 6 and list[6] gets x = 0.
            val index = list.size - list.indexOf(statistic) - 1
            when (title) {
                getString(R.string.statistics_dau) -> {
                    entries.add(Entry(index.toFloat(), statistic.data!!.dau_count.toFloat()))
                    // The count goes into x with a dummy y of 1, so that sorting by x below places
                    // the minimum first and the maximum last for getDexY.
                    entriesY.add(Entry(statistic.data!!.dau_count.toFloat(), 1f))
                }
                getString(R.string.statistics_users) -> {
                    entries.add(Entry(index.toFloat(), statistic.data!!.users_count.toFloat()))
                    entriesY.add(Entry(statistic.data!!.users_count.toFloat(), 1f))
                }
                getString(R.string.statistics_topics) -> {
                    entries.add(Entry(index.toFloat(), statistic.data!!.topics_count.toFloat()))
                    entriesY.add(Entry(statistic.data!!.topics_count.toFloat(), 1f))
                }
                getString(R.string.statistics_replies) -> {
                    entries.add(Entry(index.toFloat(), statistic.data!!.replies_count.toFloat()))
                    entriesY.add(Entry(statistic.data!!.replies_count.toFloat(), 1f))
                }
            }

        }
        // Sorting by x puts the points in chronological order, which getSelectNewNum relies on
        // when it reads the previous index as the previous day.
        entries.sortWith(EntryXComparator())
        entriesY.sortWith(EntryXComparator())
        // The data set label, shown in the legend, is the current month number and not the month
        // of the data.
        val set1 = LineDataSet(entries, getCurrentMonth())
        set1.color = resources.getColor(R.color.bg)
        // A transparent value text color hides the numbers drawn next to each point.
        set1.valueTextColor = resources.getColor(R.color.transparent)
        set1.setCircleColorHole(resources.getColor(R.color.bg))
        set1.setCircleColor(resources.getColor(R.color.bg))
        set1.highLightColor = resources.getColor(R.color.bg)
        // Draws the highlight line dashed: 10 px of line, then 5 px of gap, with no phase offset.
        set1.enableDashedHighlightLine(10f, 5f, 0f)
        chart.legend.textColor = resources.getColor(R.color.bg)
        chart.isScaleEnabled = false
        chart.description.isEnabled = false
        chart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        chart.xAxis.textColor = resources.getColor(R.color.bg)
        chart.xAxis.setDrawGridLines(true)
        chart.xAxis.setDrawLabels(true)
        // Maps an x position back to its Statistics item to print that item's date.
        chart.xAxis.valueFormatter = IAxisValueFormatter { value, axis ->
            getDayFormat(value)
        }
        chart.xAxis.axisLineColor = resources.getColor(R.color.chart_line_color)
        chart.xAxis.gridColor = resources.getColor(R.color.transparent)
        chart.axisLeft.gridColor = resources.getColor(R.color.chart_line_color)
        chart.axisLeft.textColor = resources.getColor(R.color.bg)
        chart.axisLeft.axisLineColor = resources.getColor(R.color.transparent)
        when (title) {
            getString(R.string.statistics_dau) -> {
                // The label count is not forced, so the library may round it to fit the axis
                // range.
                chart.axisLeft.setLabelCount(getDexY(entriesY), false)
            }
            getString(R.string.statistics_users) -> {
                chart.axisLeft.setLabelCount(getDexY(entriesY), false)
            }
            getString(R.string.statistics_topics) -> {
                chart.axisLeft.setLabelCount(getDexY(entriesY), false)
            }
            getString(R.string.statistics_replies) -> {
                chart.axisLeft.setLabelCount(getDexY(entriesY), false)
            }
        }
        // Truncates axis values to whole numbers because all plotted counts are integers.
        chart.axisLeft.valueFormatter = IAxisValueFormatter { value, axis ->
            value.toInt().toString()
        }
        chart.axisRight.isEnabled = false
        val dataSets = ArrayList<ILineDataSet>()
        dataSets.add(set1)
        val data = LineData(dataSets)
        chart.data = data
        chart.setOnChartValueSelectedListener(selectListener)
        chart.invalidate()
    }

    private val selectListener = object : OnChartValueSelectedListener {
        override fun onNothingSelected() {}

        // DAU only replaces the single figure, while the cumulative metrics show the selected
        // total plus the rise since the previous point.
        override fun onValueSelected(e: Entry?, h: Highlight?) {
            if (e != null) {
                when (title) {
                    getString(R.string.statistics_dau) -> {
                        item_num.text = e.y.toInt().toString()
                    }
                    getString(R.string.statistics_users) -> {
                        item_total_num.text = e.y.toInt().toString()
                        item_num.text = getSelectNewNum(e)
                    }
                    getString(R.string.statistics_topics) -> {
                        item_total_num.text = e.y.toInt().toString()
                        item_num.text = getSelectNewNum(e)
                    }
                    getString(R.string.statistics_replies) -> {
                        item_total_num.text = e.y.toInt().toString()
                        item_num.text = getSelectNewNum(e)
                    }
                }
            }
        }

    }

    // Number of Y-axis labels: the value spread, capped at 7
    private fun getDexY(l: ArrayList<Entry>): Int {
        // The spread between the smallest and largest counts: for counts 40, 45 and 58 it is 18,
        // giving 7 labels; for 10 and 12 it is 2.
        val dex = (l[l.size - 1].x - l[0].x).toInt()
        return if (dex >= 7) 7 else dex
    }


    private fun buildText() {
        when (title) {
            getString(R.string.statistics_dau) -> {
                item_type.text = getString(R.string.statistics_dau)
                // For DAU only the latest day's count is shown, with no comparison to the day
                // before.
                item_num.text = list[0].data?.dau_count.toString()
            }
            getString(R.string.statistics_users) -> {
                item_type.text = getString(R.string.statistics_new_users)
                item_total_type.text = getString(R.string.statistics_users)

                val today = list[0].data?.users_count
                val yesterday = list[1].data?.users_count

                item_total_num.text = today.toString()
                // The users, topics and replies branches read list[1], so they need at least two
                // days of data.
                item_num.text = getNewNum(today!!, yesterday!!)
            }
            getString(R.string.statistics_topics) -> {
                item_type.text = getString(R.string.statistics_new_topics)
                item_total_type.text = getString(R.string.statistics_topics)
                item_total_num.text = list[0].data?.topics_count.toString()

                var today = list[0].data?.topics_count
                val yesterday = list[1].data?.topics_count
                item_total_num.text = today.toString()
                item_num.text = getNewNum(today!!, yesterday!!)
            }
            getString(R.string.statistics_replies) -> {
                item_type.text = getString(R.string.statistics_new_replies)
                item_total_type.text = getString(R.string.statistics_replies)
                item_total_num.text = list[0].data?.replies_count.toString()

                var today = list[0].data?.replies_count
                val yesterday = list[1].data?.replies_count
                item_total_num.text = today.toString()
                item_num.text = getNewNum(today!!, yesterday!!)
            }
        }
    }

    fun buildList() {
        // Reversing turns the newest-first list into rows that run oldest first.
        list.reversed().forEach {
            when (title) {
                getString(R.string.statistics_dau) -> {
                    dataList.add(StatisticsItem(getString(R.string.statistics_dau), it.data?.dau_count!!, it.date))
                }
                getString(R.string.statistics_users) -> {
                    dataList.add(StatisticsItem(getString(R.string.statistics_users), it.data?.users_count!!, it.date))
                }
                getString(R.string.statistics_topics) -> {
                    dataList.add(StatisticsItem(getString(R.string.statistics_topics), it.data?.topics_count!!, it.date))
                }
                getString(R.string.statistics_replies) -> {
                    dataList.add(StatisticsItem(getString(R.string.statistics_replies), it.data?.replies_count!!, it.date))
                }
            }
        }
        // dataList is filled after it was handed to the adapter in onCreate, so the adapter is
        // told to refresh.
        mAdapter.notifyDataSetChanged()
    }

    private fun getCurrentMonth(): String {
        // Calendar.MONTH counts from 0, so one is added: March gives 3 followed by the month
        // suffix.
        return (Calendar.getInstance().get(Calendar.MONTH) + 1).toString() + getString(R.string.month)
    }

    private fun getNewNum(today: Int, yesterday: Int): String {
        val dex = today - yesterday
        // Drops are shown as zero: 120 against 100 gives 20, while 90 against 100 gives 0.
        return if (dex >= 0) dex.toString() else "0"
    }

    private fun getDayFormat(value: Float): String {
        // Reverses the x mapping from buildChart: with 7 items, x = 6 gives list[0] and x = 0
        // gives list[6].
        val statistics = list[list.size - value.toInt() - 1]
        return statistics.formatDate()
    }

    private fun getSelectNewNum(e: Entry): String {
        var newNum = "..."
        // The listener passes back the point that was selected. indexOf looks up an equal entry in
        // the sorted list, and the point before it is the previous day.
        val indexToday = entries.indexOf(e)
        // The earliest point has no day before it, so it keeps the "..." placeholder.
        if ((indexToday - 1) >= 0) {
            val yesterday = entries[indexToday - 1]
            newNum = getNewNum(e.y.toInt(), yesterday.y.toInt())
        }
        return newNum
    }
}
