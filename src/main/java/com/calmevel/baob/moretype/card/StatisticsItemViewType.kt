/*
 * Supplies a RecyclerView row type that inflates one layout for StatisticsItem values and fills in
 * the count, the time and a unit label. onCreateViewHolder inflates the layout whose id
 * getViewType also returns as the type key, and onBindViewHolder hands each item to the inner
 * holder's bindData. The unit label is chosen by comparing the item's title with localized
 * strings, so a match depends on the title equalling one of them in the current language.
 */
package com.calmevel.baob.moretype.card

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.calmevel.baob.R
import com.calmevel.baob.moretype.more.MoreViewType
import com.calmevel.baob.network.response.model.StatisticsItem
import com.calmevel.baob.views.MyTextView

class StatisticsItemViewType : MoreViewType<StatisticsItem, StatisticsItemViewType.StatisticsItemViewHolder> {
    override fun getViewType(): Int {
        // The layout resource id doubles as the view type key, and onCreateViewHolder inflates
        // that same id.
        return R.layout.item_view_statistics_item
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup?
    ): StatisticsItemViewHolder {
        // With attachToRoot false the parent only supplies layout params, and RecyclerView
        // attaches the view itself.
        val view = inflater.inflate(getViewType(), parent, false)
        return StatisticsItemViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: StatisticsItemViewHolder,
        item: StatisticsItem
    ) {
        holder.bindData(item)
    }

    inner class StatisticsItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Taken once from the row view and reused to resolve strings on every bind.
         */
        private val context: Context = itemView.context

        fun bindData(item: StatisticsItem) {
            itemView.findViewById<MyTextView>(R.id.num).text = item.num.toString()
            itemView.findViewById<MyTextView>(R.id.time).text = item.time
            // Both daily active users and users get the people label; a title equal to
            // statistics_topics gets item_topic.
            when (item.title) {
                context.getString(R.string.statistics_dau) -> itemView.findViewById<MyTextView>(R.id.num_num).text =
                    context.getString(R.string.item_people)

                context.getString(R.string.statistics_users) -> {
                    itemView.findViewById<MyTextView>(R.id.num_num).text =
                        context.getString(R.string.item_people)
                }

                context.getString(R.string.statistics_topics) -> {
                    itemView.findViewById<MyTextView>(R.id.num_num).text =
                        context.getString(R.string.item_topic)
                }

                context.getString(R.string.statistics_replies) -> {
                    itemView.findViewById<MyTextView>(R.id.num_num).text =
                        context.getString(R.string.item_reply)
                }
            }
        }
    }
}
