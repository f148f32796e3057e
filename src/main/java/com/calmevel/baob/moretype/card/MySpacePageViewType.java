/*
 * Binds a Space into the header of the "me" tab. Whether space.icon is null decides between the
 * placeholder and a loaded space. The placeholder gets no icon and no click. A loaded space gets
 * its resized icon and a click listener that starts QRCodeActivity with the Space itself passed as
 * the Intent_SHARE_SPACE extra.
 */
package com.calmevel.baob.moretype.card;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.baob.R;
import com.calmevel.baob.moretype.more.MoreViewType;
import com.calmevel.baob.network.response.model.Space;
import com.calmevel.baob.ui.fragment.me.QRCodeActivity;
import com.calmevel.baob.utils.Constants;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.views.MyTextView;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The space header at the top of the "me" tab. Until the space has loaded it is bound to an empty
 * placeholder Space and shows nothing. A tap on a loaded space opens its QR code.
 */
public class MySpacePageViewType implements MoreViewType<Space, MySpacePageViewType.MySpacePageViewHolder> {

    @Override
    public int getViewType() {
        return R.layout.item_view_my_space_page;
    }

    @Override
    public MySpacePageViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View layout = inflater.inflate(getViewType(), parent, false);
        return new MySpacePageViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(MySpacePageViewHolder holder, Space space) {
        holder.bindData(space);
    }

    class MySpacePageViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView icon;
        private MyTextView name;
        private MyTextView desc;

        MySpacePageViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.my_space_icon);
            name = itemView.findViewById(R.id.my_space_name);
            desc = itemView.findViewById(R.id.my_space_desc);
        }

        void bindData(final Space space) {
            // The name and description are set before the icon check, so they are applied in both
            // cases, placeholder included.
            name.setText(space.name);
            desc.setText(space.description);
            // Only a null icon marks the placeholder, so a loaded space with no icon is also shown
            // without a click.
            if (space.icon == null) {
                // The placeholder: no icon and no click.
                icon.setImageURI((String) null);
                // The listener is cleared because holders are recycled. A holder that showed a
                // loaded space before would otherwise still open that space's QR code.
                itemView.setOnClickListener(null);
                return;
            }
            icon.setImageURI(space.icon.url + StringUtils.buildImageResize(icon));
            // The listener captures the space from this bind, so a tap always opens the space the
            // row shows now.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), QRCodeActivity.class);
                    intent.putExtra(Constants.Intent_SHARE_SPACE, space);
                    v.getContext().startActivity(intent);
                }
            });
        }
    }
}
