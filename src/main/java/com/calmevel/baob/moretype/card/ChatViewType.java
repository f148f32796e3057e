/*
 * Renders one private-message conversation row: the partner's avatar and name, the time of the
 * latest message, a preview of it and an unread badge. The preview depends on the latest message's
 * media type; non-text types are shown as fixed bracketed labels. Binding a row that has unread
 * messages from the partner also posts a MessageComeEvent on the EventBus. Tapping the row opens
 * the private letter screen for the partner.
 */
package com.calmevel.baob.moretype.card;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.MessageComeEvent;
import com.calmevel.baob.moretype.more.MoreViewType;
import com.calmevel.baob.network.response.model.Conversation;
import com.calmevel.baob.ui.function.im.PrivateLetterActivity;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.views.MyTextView;
import com.facebook.drawee.view.SimpleDraweeView;

public class ChatViewType implements MoreViewType<Conversation, ChatViewType.ChatViewHolder> {

    @Override
    public int getViewType() {
        return R.layout.item_view_chat;
    }

    @Override
    public ChatViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        final View layout = inflater.inflate(getViewType(), parent, false);
        return new ChatViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, Conversation conversation) {
        holder.bindData(conversation);
    }


    class ChatViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatar;
        private MyTextView name;
        private MyTextView time;
        private MyTextView content;
        private MyTextView unReadCount;

        ChatViewHolder(View itemView) {
            super(itemView);

            avatar = itemView.findViewById(R.id.chat_item_avatar);
            name = itemView.findViewById(R.id.chat_item_name);
            time = itemView.findViewById(R.id.chat_item_time);
            content = itemView.findViewById(R.id.chat_item_content);
            unReadCount = itemView.findViewById(R.id.chat_item_unread_count);
        }

        void bindData(final Conversation conversation) {
            avatar.setImageURI(conversation.partner.avatar.url + StringUtils.buildImageResize(avatar));
            name.setText(conversation.partner.username);
            // ts is read as seconds, possibly fractional, and multiplied by 1000 into milliseconds
            // before formatting; for example, 1600000000.25 becomes 1600000000250.
            time.setText(StringUtils.compTime((long) (Double.valueOf(conversation.top_message.ts) * 1000)));
            // The current user's stored id, used to tell whether the latest message is the user's
            // own.
            String userId = PreferencesStore.getInstance().getUserInfo().id;
            // The badge shows only when there are unread messages and the latest one came from
            // someone else. If the user's own message is last, the badge is hidden even with a
            // nonzero count.
            if (conversation.unread_count != 0 && !conversation.top_message.sender.id.equals(userId)) {
                unReadCount.setVisibility(View.VISIBLE);
                // Posted on every such bind, so rebinding the same conversation posts the event
                // again.
                EventBus.getDefault().post(new MessageComeEvent(false));
                // Above 99, the badge stays visible but shows no number: 120 gives an empty badge,
                // while 99 shows "99".
                if (conversation.unread_count > 99) {
                    unReadCount.setText(null);
                } else {
                    unReadCount.setText(String.valueOf(conversation.unread_count));
                }
            } else {
                unReadCount.setVisibility(View.GONE);
            }
            // A switch on a String throws NullPointerException when media_type is null. Any type
            // not listed gets the default label.
            switch (conversation.top_message.media_type) {
                case "text":
                    content.setText(conversation.top_message.text);
                    break;
                case "image":
                    content.setText("[图片]");
                    break;
                case "audio":
                    content.setText("[语音]");
                    break;
                case "video":
                    content.setText("[视频]");
                    break;
                case "location":
                    content.setText("[位置]");
                    break;
                default:
                    content.setText("[未知消息]");
                    break;
            }
            // Replaced on each bind, so the tap opens the chat with this row's partner, passed
            // whole as an extra.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(itemView.getContext(), PrivateLetterActivity.class);
                    intent.putExtra("intent_user", conversation.partner);
                    itemView.getContext().startActivity(intent);
                }
            });
        }
    }
}
