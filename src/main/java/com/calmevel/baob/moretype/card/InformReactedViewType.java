/*
 * Puts one topic_reacted notification into a list row. The layout resource id serves as the view
 * type, onCreateViewHolder inflates that same layout, and the holder looks up its four views once
 * so that each bind only fills them. bindData loads the notifier's avatar and opens their profile
 * on tap, then sets the name, the relative time and an emoji label chosen from the reaction name.
 */
package com.calmevel.baob.moretype.card;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.baob.R;
import com.calmevel.baob.moretype.more.MoreViewType;
import com.calmevel.baob.network.response.model.Notification;
import com.calmevel.baob.utils.AvatarClickUtils;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.utils.SystemUtils;
import com.calmevel.baob.views.MyTextView;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * One topic_reacted notification: who reacted, with which emoji, and when.
 */
public class InformReactedViewType implements MoreViewType<Notification, InformReactedViewType.InformReactedViewHolder> {

    /**
     * The layout id doubles as the view type number, so this method and onCreateViewHolder always
     * refer to the same resource.
     */
    @Override
    public int getViewType() {
        return R.layout.item_view_inform_reacted;
    }

    @Override
    public InformReactedViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new InformReactedViewHolder(inflater.inflate(getViewType(), parent, false));
    }

    @Override
    public void onBindViewHolder(InformReactedViewHolder holder, Notification notification) {
        holder.bindData(notification);
    }

    class InformReactedViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatar;
        private MyTextView name;
        private MyTextView emoji;
        private MyTextView time;

        InformReactedViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.inform_reacted_avatar);
            name = itemView.findViewById(R.id.inform_reacted_name);
            emoji = itemView.findViewById(R.id.inform_reacted_emoji);
            time = itemView.findViewById(R.id.inform_reacted_time);
        }

        void bindData(final Notification notification) {
            // The notifier and its avatar must be non-null here. The URL is the avatar url with
            // the resize suffix that StringUtils builds for this view appended to it.
            avatar.setImageURI(notification.notifier.avatar.url + StringUtils.buildImageResize(avatar));
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AvatarClickUtils.clickToMyProfile(itemView.getContext(), notification.notifier);
                }
            });
            name.setText(notification.notifier.username);
            // ts is a string parsed with Double.valueOf, so it must hold a number: any other text
            // throws NumberFormatException, and null throws NullPointerException.
            time.setText(StringUtils.compTime(SystemUtils.getTime(Double.valueOf(notification.ts))));
            emoji.setText(emojiName(notification.content.reaction));
        }

        /**
         * Turns a reaction name into a string resource id. For example, "joy" gives
         * R.string.emoji_joy, and any name not listed falls through to emoji_thumbsup. Switching
         * on a null string throws NullPointerException.
         */
        private int emojiName(String reaction) {
            switch (reaction) {
                case "thinking_face":
                    return R.string.emoji_thinking;
                case "scream":
                    return R.string.emoji_scream;
                case "joy":
                    return R.string.emoji_joy;
                case "thumbsdown":
                    return R.string.emoji_thumbsdown;
                default:
                    return R.string.emoji_thumbsup;
            }
        }
    }
}
