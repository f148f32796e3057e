/*
 * Turns a horizontal RecyclerView into a paged banner carousel. PagerSnapHelper settles each swipe
 * on one page, and the inner adapter binds each Banner to a full-size item. Auto-play is a
 * Runnable that posts itself again, guarded by the playing flag. resume() starts it after one
 * delay, and pause() clears the flag and removes the pending post, so callers pair the two with
 * the screen's lifecycle. setData swaps in a new list and returns to the first banner.
 */
package com.calmevel.baob.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.baob.R;
import com.calmevel.baob.network.response.BannerResponse;
import com.calmevel.baob.network.response.model.Banner;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Home banner carousel: one banner per page, swiped a page at a time and turned every few
 * seconds between resume() and pause(); a tap reports the banner to the listener.
 */
public class RecyclerGallery extends RecyclerView {

    /**
     * Milliseconds between page turns, used both for the first post in resume() and for each
     * repost.
     */
    private static final long AUTO_PLAY_DELAY = 3000;

    /**
     * Starts empty, so the adapter counts zero items before setData; setData then replaces this
     * reference with the response's own list.
     */
    private List<Banner> banners = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private OnBannerClickListener listener;
    /**
     * Read by autoPlay, so a run that finds it false neither scrolls nor reposts, which ends the
     * loop.
     */
    private boolean playing;

    public RecyclerGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        new PagerSnapHelper().attachToRecyclerView(this);
        setAdapter(new GalleryAdapter());
    }

    public void setListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the response's banners from the first one.
     */
    public void setData(BannerResponse bannerResponse) {
        banners = bannerResponse.banners;
        getAdapter().notifyDataSetChanged();
        scrollToPosition(0);
    }

    /**
     * Starts turning the pages.
     */
    public void resume() {
        playing = true;
        // Removing any pending post first means calling resume() twice keeps a single loop instead
        // of two turning pages at double speed.
        removeCallbacks(autoPlay);
        postDelayed(autoPlay, AUTO_PLAY_DELAY);
    }

    /**
     * Stops turning the pages.
     */
    public void pause() {
        playing = false;
        removeCallbacks(autoPlay);
    }

    private Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            int count = banners.size();
            // Skips the turn while the user drags or a scroll is settling, and with one banner or
            // none (which also keeps the modulo below from dividing by zero), but still reposts so
            // the loop goes on.
            if (count > 1 && getScrollState() == SCROLL_STATE_IDLE) {
                // After the last banner the gallery jumps back to the first.
                int next = (layoutManager.findFirstVisibleItemPosition() + 1) % count;
                // With 4 banners: from position 3, (3 + 1) % 4 = 0, so it jumps to the start; from
                // position 1 it smooth-scrolls to 2.
                if (next == 0) {
                    // An instant jump, so the return does not scroll back across every page.
                    scrollToPosition(0);
                } else {
                    smoothScrollToPosition(next);
                }
            }
            postDelayed(this, AUTO_PLAY_DELAY);
        }
    };

    private class GalleryAdapter extends Adapter<BannerHolder> {

        @Override
        public BannerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_create_banner, parent, false);
            // Forces each item to fill the gallery whatever the item layout declares, so one
            // banner is one snap page.
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return new BannerHolder(view);
        }

        @Override
        public void onBindViewHolder(BannerHolder holder, int position) {
            holder.bindData(banners.get(position));
        }

        @Override
        public int getItemCount() {
            return banners.size();
        }
    }

    private class BannerHolder extends ViewHolder {
        private SimpleDraweeView image;
        private MyTextView ad;
        private MyTextView title;
        private MyTextView subtitle;

        BannerHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.banner_image_item_image);
            ad = itemView.findViewById(R.id.banner_ad);
            title = itemView.findViewById(R.id.banner_image_item_title);
            subtitle = itemView.findViewById(R.id.banner_image_item_subtitle);
        }

        void bindData(final Banner banner) {
            image.setImageURI(banner.image.url);
            ad.setVisibility(banner.ad ? VISIBLE : GONE);
            title.setText(banner.title);
            subtitle.setText(banner.subtitle);
            // Set on every bind because holders are reused, and the closure must capture the
            // banner now at this position; the listener is read at tap time, so one set later
            // still applies.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBannerClick(banner);
                    }
                }
            });
        }
    }

    public interface OnBannerClickListener {
        void onBannerClick(Banner banner);
    }
}
