/*
 * Shows a user row with avatar and name in a RecyclerView list. The constructor that is used
 * decides whether rows get a click listener, a long-click listener or neither. Each bind stores
 * the User as the item view's tag under R.id.icc_rv_click_id, so one shared listener can tell
 * which user the row holds.
 */
package com.calmevel.baob.moretype.card;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.baob.R;
import com.calmevel.baob.moretype.more.MoreViewType;
import com.calmevel.baob.network.response.AvatarResponse;
import com.calmevel.baob.network.response.model.User;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.views.MyTextView;
import com.facebook.drawee.view.SimpleDraweeView;

public class SearchUserViewType implements MoreViewType<User, SearchUserViewType.SearchUserViewHolder> {

    /**
     * At most one of the two listeners is set, one per constructor; the no-argument constructor
     * leaves both null.
     */
    private View.OnClickListener clickListener;

    private View.OnLongClickListener longClickListener;

    public SearchUserViewType() {
    }

    public SearchUserViewType(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public SearchUserViewType(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getViewType() {
        return R.layout.item_view_search_user;
    }

    @Override
    public SearchUserViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View layout = inflater.inflate(getViewType(), parent, false);
        return new SearchUserViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(SearchUserViewHolder holder, User user) {
        holder.bindData(user);
    }

    class SearchUserViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView icon;
        private MyTextView name;

        SearchUserViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.search_user_item_avatar);
            name = itemView.findViewById(R.id.search_user_item_name);
        }

        void bindData(User user) {
            // When avatar_url is present, user.avatar is replaced with a new AvatarResponse
            // holding that URL, which changes the passed User; otherwise user.avatar must already
            // be non-null.
            if (!StringUtils.isEmpty(user.avatar_url)) {
                user.avatar = new AvatarResponse();
                user.avatar.url = user.avatar_url;
            }
            icon.setImageURI(user.avatar.url + StringUtils.buildImageResize(icon));
            name.setText(user.username);
            itemView.setTag(R.id.icc_rv_click_id, user);
            // Listeners are only ever set, never cleared, which is consistent because an instance
            // holds at most one of them.
            if (clickListener != null) {
                itemView.setOnClickListener(clickListener);
            } else if (longClickListener != null) {
                itemView.setOnLongClickListener(longClickListener);
            }
        }
    }
}
