/*
 * Builds the profile header row of a RecyclerView list from a user's SessionResponse. getViewType
 * returns the layout that onCreateViewHolder inflates, and onBindViewHolder passes the response to
 * the holder. The holder fills in the avatar (with tap-to-zoom), the bio, a badge or level label,
 * and either the message button or the edit button depending on whose profile it is. The click
 * listener given to the constructor is attached to the header button on every bind.
 */
package com.calmevel.baob.moretype.card;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevel.baob.R;
import com.calmevel.baob.moretype.more.MoreViewType;
import com.calmevel.baob.network.response.SessionResponse;
import com.calmevel.baob.utils.AvatarClickUtils;
import com.calmevel.baob.utils.DisplayMetricsTools;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.views.MyTextView;
import com.facebook.drawee.view.SimpleDraweeView;

public class ProfileHeaderViewType implements MoreViewType<SessionResponse, ProfileHeaderViewType.ProfileHeaderViewHolder> {

    /**
     * Shared by every holder this type creates and attached to btn at each bind; if it is null,
     * the button gets no listener.
     */
    private View.OnClickListener onClickListener;

    public ProfileHeaderViewType(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public int getViewType() {
        return R.layout.item_view_profile_header;
    }

    @Override
    public ProfileHeaderViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the item view itself; parent is
        // still passed so the layout's XML layout params are applied.
        View layout = inflater.inflate(getViewType(), parent, false);
        return new ProfileHeaderViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(ProfileHeaderViewHolder holder, SessionResponse sessionResponse) {
        holder.bindData(sessionResponse);
    }

    class ProfileHeaderViewHolder extends RecyclerView.ViewHolder {

        private Context context;

        private SimpleDraweeView avatar;// 头像

        private ImageView status;// 用户状态

        private ImageView message;// 消息按钮

        private TextView level;// 用户等级

        private MyTextView bio;// 个人简介

        private MyTextView edit;// 编辑个人信息

        private RelativeLayout btn;

        private FrameLayout levelLayout;

        ProfileHeaderViewHolder(View itemView) {
            super(itemView);
            // Kept for resource and string lookups in bindData.
            context = itemView.getContext();
            avatar = itemView.findViewById(R.id.space_info);
            status = itemView.findViewById(R.id.user_status);
            message = itemView.findViewById(R.id.user_message);
            level = itemView.findViewById(R.id.user_level);
            bio = itemView.findViewById(R.id.user_bio);
            edit = itemView.findViewById(R.id.user_edit);
            btn = itemView.findViewById(R.id.profile_btn);
            levelLayout = itemView.findViewById(R.id.user_level_layout);
        }

        void bindData(SessionResponse response) {
            // The resize suffix from buildImageResize is appended to the avatar URL, and the same
            // URL is passed to the zoom helper with the screen width as both dimensions;
            // response.avatar must be non-null.
            avatar.setImageURI(response.avatar.url + StringUtils.buildImageResize(avatar));
            AvatarClickUtils.clickToZoom(avatar, response.avatar.url + StringUtils.buildImageResize(avatar), DisplayMetricsTools.getWidthPixels(), DisplayMetricsTools.getWidthPixels());
            // Both branches set the text, so a recycled holder never keeps an earlier user's bio.
            if (StringUtils.isEmpty(response.bio)) {
                bio.setText(R.string.no_bio);
            } else {
                bio.setText(response.bio);
            }
            // Compares with the stored logged-in user: on your own profile the edit view shows and
            // the message button hides, and on anyone else's it is the reverse; response.id must
            // be non-null.
            if (response.id.equals(PreferencesStore.getInstance().getUserInfo().id)) {
                message.setVisibility(View.GONE);
                edit.setVisibility(View.VISIBLE);
            } else {
                message.setVisibility(View.VISIBLE);
                edit.setVisibility(View.GONE);
            }
            // compUserBadge reduces the badge list to one key. Admin and moderator show the status
            // icon and a plain role label with no level background. Every other key hides the icon
            // and shows the formatted level in italics on the level background. Each branch resets
            // the typeface and background because holders are reused.
            switch (StringUtils.compUserBadge(response.badges)) {
                case "user_badge_admin":
                    status.setVisibility(View.VISIBLE);
                    status.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.icon_admin));
                    levelLayout.setBackgroundDrawable(null);
                    level.setTypeface(Typeface.DEFAULT);
                    level.setText(R.string.admin);
                    break;
                case "user_badge_moderator":
                    status.setVisibility(View.VISIBLE);
                    status.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.icon_moderator));
                    levelLayout.setBackgroundDrawable(null);
                    level.setTypeface(Typeface.DEFAULT);
                    level.setText(R.string.moderator);
                    break;
                default:
                    status.setVisibility(View.GONE);
                    level.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                    levelLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.widget_view_level));
                    level.setText(String.format(context.getString(R.string.level), response.level));
                    break;
            }
            // Reattached on each bind, so rebinding a recycled holder keeps the same listener.
            btn.setOnClickListener(onClickListener);
        }
    }
}
