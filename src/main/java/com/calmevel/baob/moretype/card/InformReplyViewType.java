/*
 * Fills the head row of a reply notification with the reply being answered and the topic it
 * belongs to. One Topic and one click listener are fixed at construction and reused on every bind,
 * so every row this instance binds shows the same topic. The holder looks up its eight views once.
 * bindData then sets the avatar, name, time, the body or the deletion notice, an optional image,
 * and the topic strip, whose tag hands the Topic to the listener.
 */
package com.calmevel.baob.moretype.card;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.baob.R;
import com.calmevel.baob.moretype.more.MoreViewType;
import com.calmevel.baob.network.response.model.Replies;
import com.calmevel.baob.network.response.model.Topic;
import com.calmevel.baob.utils.AvatarClickUtils;
import com.calmevel.baob.utils.DisplayMetricsTools;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.utils.SystemUtils;
import com.calmevel.baob.views.LabelClickText;
import com.calmevel.baob.views.MyTextView;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Head row of a reply notification: the replied-to reply (avatar, name, time, body or deletion
 * notice, image) and the topic it belongs to. Tapping the topic runs topicClick with the Topic
 * under the tag icc_tag_topic.
 */
public class InformReplyViewType implements MoreViewType<Replies, InformReplyViewType.InformReplyViewHolder> {
    /**
     * The same topic is shown in every row this instance binds. It is set only in the constructor.
     */
    private Topic topic;
    /**
     * This one listener serves the topic strip of every row. It reads the Topic back from the
     * icc_tag_topic tag rather than from this field.
     */
    private View.OnClickListener topicClick;

    public InformReplyViewType(Topic topic, View.OnClickListener topicClick) {
        this.topic = topic;
        this.topicClick = topicClick;
    }

    @Override
    public int getViewType() {
        return R.layout.item_view_inform_reply;
    }

    @Override
    public InformReplyViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new InformReplyViewHolder(inflater.inflate(getViewType(), parent, false));
    }

    @Override
    public void onBindViewHolder(InformReplyViewHolder holder, Replies replies) {
        holder.bindData(replies);
    }

    class InformReplyViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatar;
        private MyTextView author;
        private MyTextView time;
        private LabelClickText content;
        private SimpleDraweeView image;
        private View topicLayout;
        private MyTextView topicTitle;
        private MyTextView topicBoard;

        InformReplyViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.inform_reply_avatar);
            author = itemView.findViewById(R.id.inform_reply_author);
            time = itemView.findViewById(R.id.inform_reply_time);
            content = itemView.findViewById(R.id.inform_reply_content);
            image = itemView.findViewById(R.id.inform_reply_image);
            topicLayout = itemView.findViewById(R.id.inform_reply_topic_layout);
            topicTitle = itemView.findViewById(R.id.inform_reply_topic_title);
            topicBoard = itemView.findViewById(R.id.inform_reply_topic_board);
        }

        void bindData(final Replies replies) {
            // The reply's user and its avatar must be non-null. A tap on the avatar opens that
            // user's profile.
            avatar.setImageURI(replies.user.avatar.url + StringUtils.buildImageResize(avatar));
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AvatarClickUtils.clickToMyProfile(itemView.getContext(), replies.user);
                }
            });
            author.setText(replies.user.username);
            // ts must be a numeric string. Any other value makes Double.valueOf throw before the
            // time is shown.
            time.setText(StringUtils.compTime(SystemUtils.getTime(Double.valueOf(replies.ts))));
            // A deleted reply shows the inform_delete notice, formatted by textFormatNoti, in
            // place of its body.
            if (replies.deleted) {
                content.setText(StringUtils.textFormatNoti(itemView.getContext().getString(R.string.inform_delete)));
            } else {
                content.setText(StringUtils.textFormat(replies.body));
            }
            // The movement method is set on both branches so that link spans produced by the
            // formatting respond to taps.
            content.setMovementMethod(LabelClickText.LocalLinkMovementMethod.getInstance());
            // The image needs an attachment with a non-empty url on a reply that is not deleted. A
            // deleted reply hides its image even if the attachment is still there. The GONE branch
            // also clears a recycled holder that showed an image before.
            if (replies.attachment != null && !replies.deleted && !StringUtils.isEmpty(replies.attachment.url)) {
                image.setVisibility(View.VISIBLE);
                image.setImageURI(replies.attachment.url + StringUtils.buildImageResize(image));
                // Tapping the image zooms the same resized URL, with 120dp passed as both the
                // width and the height.
                AvatarClickUtils.clickToZoom(image, replies.attachment.url + StringUtils.buildImageResize(image),
                        DisplayMetricsTools.dp2px(120), DisplayMetricsTools.dp2px(120));
            } else {
                image.setVisibility(View.GONE);
            }
            topicTitle.setText(topic.title);
            // A topic without a board gets null text, which clears the board label.
            topicBoard.setText(topic.board == null ? null : topic.board.name);
            // The tag is set before the listener, so topicClick can always read the Topic from the
            // view it receives.
            topicLayout.setTag(R.id.icc_tag_topic, topic);
            topicLayout.setOnClickListener(topicClick);
        }
    }
}
