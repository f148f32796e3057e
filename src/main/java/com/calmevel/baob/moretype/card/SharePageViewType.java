/*
 * Shows one space (circle) in a RecyclerView list with its icon, name and description. The type
 * only displays data and sets no click handling on the row.
 */
package com.calmevel.baob.moretype.card;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.baob.R;
import com.calmevel.baob.moretype.more.MoreViewType;
import com.calmevel.baob.network.response.model.Space;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.views.MyTextView;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Info: 圈子
 */
public class SharePageViewType implements MoreViewType<Space, SharePageViewType.SharePageViewHolder> {

    @Override
    public int getViewType() {
        return R.layout.item_view_share_page;
    }

    @Override
    public SharePageViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View layout = inflater.inflate(getViewType(), parent, false);
        return new SharePageViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(SharePageViewHolder holder, Space space) {
        holder.bindData(space);
    }

    class SharePageViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView icon;
        private MyTextView name;
        private MyTextView desc;

        SharePageViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.space_icon);
            name = itemView.findViewById(R.id.space_name);
            desc = itemView.findViewById(R.id.space_desc);
        }

        void bindData(Space space) {
            // space.icon must be non-null; the resize suffix is appended to its URL for the sized
            // image request.
            icon.setImageURI(space.icon.url + StringUtils.buildImageResize(icon));
            name.setText(space.name);
            // An empty description falls back to the board_desc_null text, and both branches set
            // text, so a recycled row never keeps an earlier description.
            if (StringUtils.isEmpty(space.description)) {
                desc.setText(R.string.board_desc_null);
            } else {
                desc.setText(space.description);
            }
        }
    }
}
