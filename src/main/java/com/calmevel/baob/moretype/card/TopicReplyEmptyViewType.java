/*
 * Draws the fixed "no replies" row for a ReplyEmpty item. The layout holds all its content, so
 * binding sets nothing and never reads the item. Every ReplyEmpty item gets the same view type,
 * the layout id.
 */
package com.calmevel.baob.moretype.card;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.baob.R;
import com.calmevel.baob.moretype.more.MoreViewType;
import com.calmevel.baob.network.response.model.ReplyEmpty;

/**
 * The "no replies yet" row under a topic without replies.
 */
public class TopicReplyEmptyViewType implements MoreViewType<ReplyEmpty, TopicReplyEmptyViewType.EmptyViewHolder> {

    @Override
    public int getViewType() {
        return R.layout.item_view_topic_reply_empty;
    }

    @Override
    public EmptyViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new EmptyViewHolder(inflater.inflate(getViewType(), parent, false));
    }

    /**
     * Nothing shown depends on the item, so a recycled holder needs no reset.
     */
    @Override
    public void onBindViewHolder(EmptyViewHolder holder, ReplyEmpty item) {
    }

    static class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
