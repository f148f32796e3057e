/*
 * Fills the topic's head row from a TopicDetailResponse: title, avatar image, author name,
 * relative time and board name. It also makes the avatar open the author's profile. Each bind sets
 * every view and replaces the avatar's click handler, so a recycled holder shows only the current
 * topic. The bind reads topic.user, its avatar and topic.board without null checks, so the
 * response must carry all three.
 */
package com.calmevel.baob.moretype.card;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.baob.R;
import com.calmevel.baob.moretype.more.MoreViewType;
import com.calmevel.baob.network.response.TopicDetailResponse;
import com.calmevel.baob.utils.AvatarClickUtils;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.utils.SystemUtils;
import com.calmevel.baob.views.MyTextView;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Topic page head: title, author avatar and name, time and board. The avatar opens the author's
 * profile.
 */
public class TopicDetailHeaderViewType implements MoreViewType<TopicDetailResponse, TopicDetailHeaderViewType.HeaderViewHolder> {

    @Override
    public int getViewType() {
        return R.layout.item_view_topic_detail_header;
    }

    @Override
    public HeaderViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new HeaderViewHolder(inflater.inflate(getViewType(), parent, false));
    }

    @Override
    public void onBindViewHolder(HeaderViewHolder holder, TopicDetailResponse topic) {
        holder.bindData(topic);
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private MyTextView title, author, time, board;
        private SimpleDraweeView avatar;

        HeaderViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.topic_detail_title);
            avatar = itemView.findViewById(R.id.topic_detail_avatar);
            author = itemView.findViewById(R.id.topic_detail_author);
            time = itemView.findViewById(R.id.topic_detail_time);
            board = itemView.findViewById(R.id.topic_detail_board);
        }

        void bindData(final TopicDetailResponse topic) {
            title.setText(topic.title);
            // The avatar url gets the suffix that StringUtils.buildImageResize builds from this
            // view.
            avatar.setImageURI(topic.user.avatar.url + StringUtils.buildImageResize(avatar));
            author.setText(topic.user.username);
            // topic.ts is parsed as a double, and text that is not a number throws
            // NumberFormatException. SystemUtils.getTime turns it into a time, which
            // StringUtils.compTime formats.
            time.setText(StringUtils.compTime(SystemUtils.getTime(Double.valueOf(topic.ts))));
            board.setText(topic.board.name);
            // The handler captures this bind's topic and is replaced on the next bind.
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AvatarClickUtils.clickToMyProfile(itemView.getContext(), topic.user);
                }
            });
        }
    }
}
