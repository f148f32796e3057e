package com.calmevel.baob.moretype.card;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.baob.R;
import com.calmevel.baob.moretype.more.MoreViewType;
import com.calmevel.baob.network.response.TopicDetailResponse;
import com.calmevel.baob.views.MoreWebView;

/**
 * Topic body: its HTML in a MoreWebView, which posts WebViewLoadEvent once the page has loaded.
 */
public class TopicDetailBodyViewType implements MoreViewType<TopicDetailResponse, TopicDetailBodyViewType.BodyViewHolder> {

    @Override
    public int getViewType() {
        return R.layout.item_view_topic_detail_body;
    }

    @Override
    public BodyViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new BodyViewHolder(inflater.inflate(getViewType(), parent, false));
    }

    @Override
    public void onBindViewHolder(BodyViewHolder holder, TopicDetailResponse topic) {
        holder.bindData(topic);
    }

    class BodyViewHolder extends RecyclerView.ViewHolder {
        private MoreWebView webView;
        /**
         * The body now shown; the list is refreshed often and an unchanged body is not loaded
         * again.
         */
        private String shownBody;

        BodyViewHolder(View itemView) {
            super(itemView);
            webView = itemView.findViewById(R.id.topic_detail_web);
        }

        void bindData(TopicDetailResponse topic) {
            String body = topic.body == null ? "" : topic.body;
            if (!body.equals(shownBody)) {
                shownBody = body;
                webView.setData(body, itemView.getContext());
            }
        }
    }
}
