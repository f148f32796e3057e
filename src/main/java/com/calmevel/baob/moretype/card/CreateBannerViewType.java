/*
 * Renders one banner in an editable list: full width at 16:9, with an optional ad marker, a title
 * and a subtitle. A long press opens a centred dialog with edit, delete and move actions. Edit
 * opens the add-banner screen with the banner, and delete goes through SpaceOperation. Move starts
 * a drag of this row through the ItemTouchHelper given to the constructor. The holder is public
 * and exposes its bound banner, so code that holds the view holder can read which banner the row
 * shows.
 */
package com.calmevel.baob.moretype.card;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.calmevel.baob.R;
import com.calmevel.baob.integration.MySpaceAddBannerActivity;
import com.calmevel.baob.moretype.more.MoreViewType;
import com.calmevel.baob.network.response.model.Banner;
import com.calmevel.baob.ui.function.spaceoperation.SpaceOperation;
import com.calmevel.baob.utils.DisplayMetricsTools;
import com.calmevel.baob.utils.ToastUtil;
import com.calmevel.baob.views.MyTextView;
import com.facebook.drawee.view.SimpleDraweeView;

public class CreateBannerViewType implements MoreViewType<Banner, CreateBannerViewType.CreateBannerViewHolder> {

    /**
     * Used only by the move action, to start dragging the long-pressed row.
     */
    private ItemTouchHelper itemTouchHelper;

    public CreateBannerViewType(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    @Override
    public int getViewType() {
        return R.layout.item_view_create_banner;
    }

    @Override
    public CreateBannerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        final View layout = inflater.inflate(getViewType(), parent, false);
        return new CreateBannerViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(CreateBannerViewHolder holder, Banner banner) {
        holder.bindData(banner);
    }


    public class CreateBannerViewHolder extends RecyclerView.ViewHolder {
        Context context;
        SimpleDraweeView bannerImage;
        MyTextView ad;
        MyTextView title;
        MyTextView subtitle;
        /**
         * Set on every bind, so it always holds the banner of the holder's latest bind.
         */
        public Banner banner;

        CreateBannerViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            bannerImage = itemView.findViewById(R.id.banner_image_item_image);
            ad = itemView.findViewById(R.id.banner_ad);
            title = itemView.findViewById(R.id.banner_image_item_title);
            subtitle = itemView.findViewById(R.id.banner_image_item_subtitle);
            // Height is computed as width/16*9 with the division done first. For 1080 px: 1080/16
            // = 67, and 67*9 = 603 px, a little under an exact 16:9.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = DisplayMetricsTools.getWidthPixels();
            layoutParams.height = DisplayMetricsTools.getWidthPixels() / 16 * 9;
        }

        void bindData(final Banner banner) {
            this.banner = banner;
            // The URL is used as is, with no resize suffix added.
            bannerImage.setImageURI(banner.image.url);
            // The ad flag sets the marker in both directions, so a reused holder does not keep the
            // previous banner's marker.
            if (banner.ad) {
                ad.setVisibility(View.VISIBLE);
            } else {
                ad.setVisibility(View.GONE);
            }
            title.setText(banner.title);
            subtitle.setText(banner.subtitle);

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    editClick(banner);
                    return true;
                }
            });
        }


        void editClick(final Banner banner) {

            // Shown first, then the window gets its content, a width of the screen minus 80 dp, a
            // 0.5 dim and centred gravity.
            final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.DialogStyle).create();
            alertDialog.show();
            Window window = alertDialog.getWindow();
            window.setContentView(R.layout.widget_view_edit_dialog);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = DisplayMetricsTools.getWidthPixels() - DisplayMetricsTools.dp2px(80);
            lp.dimAmount = 0.5f;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
            FrameLayout edit = window.findViewById(R.id.edit_title);
            FrameLayout delete = window.findViewById(R.id.delete_title);
            // The move action and its view are made visible for banners; the board edit dialog
            // uses the same layout and does not touch them.
            FrameLayout move = window.findViewById(R.id.move_banner);
            move.setVisibility(View.VISIBLE);
            View moveView = window.findViewById(R.id.move_view);
            moveView.setVisibility(View.VISIBLE);

            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, MySpaceAddBannerActivity.class);
                    intent.putExtra("intent_banner", banner);
                    intent.putExtra("intent_toolbar_titile", context.getString(R.string.edit_space_banner));
                    context.startActivity(intent);
                    alertDialog.dismiss();
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion is delegated to SpaceOperation.deleteBannerDialog, and the menu
                    // closes right after that call returns.
                    SpaceOperation.deleteBannerDialog(banner, context);
                    alertDialog.dismiss();
                }
            });
            move.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the move hint, then passes this holder to the ItemTouchHelper to begin
                    // the drag. The reorder itself is left to the callback the helper was built
                    // with.
                    ToastUtil.show(R.string.move_banner);
                    itemTouchHelper.startDrag(CreateBannerViewHolder.this);
                    alertDialog.dismiss();
                }
            });
        }
    }
}
