/*
 * Shows one share target, an icon and a title, in a RecyclerView list. Each row stores its
 * ShareItem as the view tag and uses the single listener given to the constructor, which can read
 * the tag to know which target was tapped.
 */
package com.calmevel.baob.moretype.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calmevel.baob.R;
import com.calmevel.baob.moretype.more.MoreViewType;
import com.calmevel.baob.network.response.model.ShareItem;
import com.calmevel.baob.views.MyTextView;

public class ShareItemViewType implements MoreViewType<ShareItem, ShareItemViewType.ShareItemViewHolder> {

    /**
     * Shared by all rows; with null, rows get no click listener.
     */
    private View.OnClickListener clickListener;

    public ShareItemViewType(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getViewType() {
        return R.layout.item_view_share_item;
    }

    @Override
    public ShareItemViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View layout = inflater.inflate(getViewType(), parent, false);
        return new ShareItemViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(ShareItemViewHolder holder, ShareItem shareItem) {
        holder.bindData(shareItem);
    }

    class ShareItemViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private ImageView icon;
        private MyTextView title;

        ShareItemViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            icon = itemView.findViewById(R.id.share_icon);
            title = itemView.findViewById(R.id.share_title);
        }

        void bindData(ShareItem item) {
            // item.icon is a drawable resource id and is set as the ImageView's background rather
            // than its image.
            icon.setBackgroundDrawable(context.getResources().getDrawable(item.icon));
            title.setText(item.title);
            // Stored so the shared clickListener can find which item was tapped.
            itemView.setTag(item);
            itemView.setOnClickListener(clickListener);
        }
    }
}
