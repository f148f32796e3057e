/*
 * Binds the session into the user header of the "me" tab. An empty id, as judged by
 * StringUtils.isEmpty, selects the signed-out branch. Any other id uses the avatar, username and
 * bio. Each branch sets the avatar, name, bio and a click listener, so a recycled holder keeps
 * nothing from the other state.
 */
package com.calmevel.baob.moretype.card;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.baob.R;
import com.calmevel.baob.moretype.more.MoreViewType;
import com.calmevel.baob.network.response.SessionResponse;
import com.calmevel.baob.ui.fragment.me.MyProfileActivity;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.utils.UnLoginUtils;
import com.calmevel.baob.views.MyTextView;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The user header of the "me" tab. Signed in, it shows the avatar, name and bio and opens the
 * user's own profile; signed out (an empty id) it offers log in / sign up.
 */
public class MyUserHeaderViewType implements MoreViewType<SessionResponse, MyUserHeaderViewType.MyUserHeaderViewHolder> {

    @Override
    public int getViewType() {
        return R.layout.item_view_my_user_header;
    }

    @Override
    public MyUserHeaderViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View layout = inflater.inflate(getViewType(), parent, false);
        return new MyUserHeaderViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(MyUserHeaderViewHolder holder, SessionResponse sessionResponse) {
        holder.bindData(sessionResponse);
    }

    class MyUserHeaderViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatar;
        private MyTextView name;
        private MyTextView bio;

        MyUserHeaderViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.my_user_avatar);
            name = itemView.findViewById(R.id.my_user_name);
            bio = itemView.findViewById(R.id.my_user_bio);
        }

        void bindData(SessionResponse user) {
            // For example, an id of "" clears the avatar, shows login_register with an empty bio,
            // and makes a tap start the registration flow through UnLoginUtils.
            if (StringUtils.isEmpty(user.id)) {
                avatar.setImageURI((String) null);
                name.setText(R.string.login_register);
                bio.setText("");
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The view's context is cast to Activity, so this row must live in an
                        // Activity; any other kind of context throws ClassCastException on tap.
                        UnLoginUtils.UserRegisterActivity((Activity) v.getContext());
                    }
                });
                return;
            }
            // When signed in, the avatar must be non-null, because its url is read without a
            // check.
            avatar.setImageURI(user.avatar.url + StringUtils.buildImageResize(avatar));
            name.setText(user.username);
            // A bio that StringUtils.isEmpty counts as empty shows the no_bio text in its place.
            if (StringUtils.isEmpty(user.bio)) {
                bio.setText(R.string.no_bio);
            } else {
                bio.setText(user.bio);
            }
            // No extras: MyProfileActivity then shows the signed-in user.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.getContext().startActivity(new Intent(v.getContext(), MyProfileActivity.class));
                }
            });
        }
    }
}
