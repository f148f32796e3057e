/*
 * Renders a full-width banner carousel row from a BannerResponse using a RecyclerGallery, and
 * turns a banner tap into navigation. The view type keeps the last holder it created so the host
 * can forward resume and pause to that holder's gallery. A tap is routed by the banner's jumpable
 * type to a board screen, a topic screen or a web page. Web links under the share host's /post/
 * path are opened as topics inside the app.
 */
package com.calmevel.baob.moretype.card;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.R;
import com.calmevel.baob.moretype.more.MoreViewType;
import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.response.BannerResponse;
import com.calmevel.baob.network.response.model.Banner;
import com.calmevel.baob.ui.fragment.board.BoardContentActivity;
import com.calmevel.baob.ui.fragment.home.TopicDetailActivity;
import com.calmevel.baob.ui.function.web.WebViewCallback;
import com.calmevel.baob.utils.DisplayMetricsTools;
import com.calmevel.baob.views.RecyclerGallery;

public class BannerViewType implements MoreViewType<BannerResponse,BannerViewType.BannerViewHolder> {

    /**
     * Only the most recently created holder, so resume and pause reach just that one. It stays
     * null until onCreateViewHolder has run.
     */
    private BannerViewHolder holder;

    @Override
    public int getViewType() {
        return R.layout.item_view_banner;
    }

    @Override
    public  BannerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        final View layout = inflater.inflate(getViewType(), parent,false);
        holder = new BannerViewHolder(layout);
        return holder;
    }

    @Override
    public void onBindViewHolder(BannerViewHolder holder, BannerResponse bannerResponse) {
        holder.bindData(bannerResponse);
    }

    /**
     * Does nothing until a holder has been created; otherwise it hands the call to that holder's
     * gallery.
     */
    public void resume() {
        if (holder != null) {
            holder.resume();
        }
    }

    public void pause() {
        if (holder != null) {
            holder.pause();
        }
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        private RecyclerGallery bannerGallery;

        public void resume() {
            if (bannerGallery != null) {
                bannerGallery.resume();
            }
        }

        public void pause() {
            if (bannerGallery != null) {
                bannerGallery.pause();
            }
        }

        BannerViewHolder(View itemView) {
            super(itemView);
            // The listener field is already set at this point, because field initializers run
            // after super() and before the rest of this constructor.
            bannerGallery = itemView.findViewById(R.id.banner_item_banner);
            bannerGallery.setListener(listener);
            // The params exist because inflating with a parent and attachToRoot false gives the
            // view params from that parent. Width is set to the screen width and height to 16:9:
            // for example, 1080 px wide gives 1080*9/16 = 9720/16 = 607 px, with the .5 dropped.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = DisplayMetricsTools.getWidthPixels();
            layoutParams.height = layoutParams.width * 9 / 16;
        }

        RecyclerGallery.OnBannerClickListener listener = new RecyclerGallery.OnBannerClickListener() {
            @Override
            public void onBannerClick(Banner banner) {
                // The destination is chosen from jumpable.type. Any other type matches no case,
                // and the tap does nothing. "Board" and "Topic" pass the banner title and jumpable
                // id to the target screen.
                switch (banner.jumpable.type) {
                    case "Board":
                        Intent intent = new Intent();
                        intent.setClass(itemView.getContext(), BoardContentActivity.class);
                        intent.putExtra("intent_toolbar_titile",banner.title);
                        intent.putExtra("intent_board_id", banner.jumpable.id);
                        itemView.getContext().startActivity(intent);
                        break;
                    case "Topic":
                        Intent intent1 = new Intent();
                        intent1.setClass(itemView.getContext(), TopicDetailActivity.class);
                        intent1.putExtra("intent_toolbar_titile",banner.title);
                        intent1.putExtra("intent_topic_id", banner.jumpable.id);
                        itemView.getContext().startActivity(intent1);
                        break;
                    case "WebPage":
                        String url = banner.jumpable.url;
                        // A link under the share host's /post/ is treated as a topic: the prefix
                        // is removed and the rest becomes the topic id, so host + "/post/42" gives
                        // "42". replace removes every occurrence of the prefix, not only the
                        // leading one.
                        if (url.startsWith(NetworkConstants.getInstance().getShareHost() + "/post/")) {
                            url = url.replace(NetworkConstants.getInstance().getShareHost() + "/post/", "");
                            Intent intent2 = new Intent();
                            // Started from the application context rather than from the item's
                            // context. Android allows this only with FLAG_ACTIVITY_NEW_TASK set.
                            intent2.setClass(MainApplication.getApp(), TopicDetailActivity.class);
                            intent2.putExtra("intent_topic_id",url);
                            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            MainApplication.getApp().startActivity(intent2);
                        } else {
                            // Any other URL opens through the custom tab manager with the
                            // original, unmodified URL.
                            MainApplication.getCustomTabMan().launchUrl(Uri.parse(banner.jumpable.url),new WebViewCallback());
                        }
                        break;
                }
            }
        };

        /**
         * Rebinding hands the whole response to the gallery, which renders the banners from it.
         */
        void bindData(BannerResponse bannerResponse) {
            bannerGallery.setData(bannerResponse);
        }
    }
}
