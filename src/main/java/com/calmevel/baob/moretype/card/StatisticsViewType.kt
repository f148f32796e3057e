/*
 * Supplies a RecyclerView row type that shows one TodayStatistics entry: its title, its count, a
 * unit label and a line about new entries. The optional click listener is shared by every holder
 * and attached once, when the holder is created, rather than on each bind. bindData picks the unit
 * and new-count texts by matching the title against localized strings, then stores the title in
 * the row's tag, the only per-item value on the view that the listener receives.
 */
package com.calmevel.baob.moretype.card

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.calmevel.baob.R
import com.calmevel.baob.moretype.more.MoreViewType
import com.calmevel.baob.network.response.model.TodayStatistics
import com.calmevel.baob.views.MyTextView

/**
 * When the listener is null, rows get no click handler.
 */
class StatisticsViewType(private val clickListener: View.OnClickListener?) :
    MoreViewType<TodayStatistics, StatisticsViewType.StatisticsViewHolder> {
    override fun getViewType(): Int {
        return R.layout.item_view_statistics
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup?
    ): StatisticsViewHolder {
        val view = inflater.inflate(getViewType(), parent, false)
        return StatisticsViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: StatisticsViewHolder,
        item: TodayStatistics
    ) {
        holder.bindData(item)
    }

    inner class StatisticsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Captured once per holder and used to resolve strings in bindData.
         */
        private val context = itemView.context

        /**
         * Attaching here means a recycled holder keeps a single listener instead of having it set
         * again on every bind.
         */
        init {
            if (clickListener != null) {
                itemView.setOnClickListener(clickListener)
            }
        }

        fun bindData(item: TodayStatistics) {
            itemView.findViewById<MyTextView>(R.id.type_name).text = item.title
            itemView.findViewById<MyTextView>(R.id.type_num).text = item.num.toString()
            // Each matched branch writes both num_num and new_num, so a reused row shows only the
            // current item's texts. For example, a title equal to statistics_replies gets
            // item_reply and item_reply_new formatted with num_new.
            when (item.title) {
                context.getString(R.string.statistics_dau) -> {
                    itemView.findViewById<MyTextView>(R.id.num_num).text =
                        context.getString(R.string.item_people)
                    // Daily active users have no new count; a recycled row's line is cleared.
                    itemView.findViewById<MyTextView>(R.id.new_num).text = ""
                }

                context.getString(R.string.statistics_users) -> {
                    itemView.findViewById<MyTextView>(R.id.num_num).text =
                        context.getString(R.string.item_people)
                    // num_new is filled into the localized template through String.format, which
                    // uses the default locale.
                    itemView.findViewById<MyTextView>(R.id.new_num).text =
                        String.format(context.getString(R.string.item_people_new), item.num_new)
                }

                context.getString(R.string.statistics_topics) -> {
                    itemView.findViewById<MyTextView>(R.id.num_num).text =
                        context.getString(R.string.item_topic)
                    itemView.findViewById<MyTextView>(R.id.new_num).text =
                        String.format(context.getString(R.string.item_topic_new), item.num_new)
                }

                context.getString(R.string.statistics_replies) -> {
                    itemView.findViewById<MyTextView>(R.id.num_num).text =
                        context.getString(R.string.item_reply)
                    itemView.findViewById<MyTextView>(R.id.new_num).text =
                        String.format(context.getString(R.string.item_reply_new), item.num_new)
                }
            }
            // Set after the branches, so the tag matches the title just bound whether or not a
            // branch matched.
            itemView.tag = item.title
        }
    }
}
