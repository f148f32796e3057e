/*
 * Embeds a horizontally scrolling list of special topics as one row of an outer MoreAdapter list.
 * Each holder owns a nested RecyclerView with its own MoreAdapter, which is set up once when the
 * holder is created. Binding only swaps the nested adapter's data to the special_topics list of
 * the bound response.
 */
package com.calmevel.baob.moretype.card;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.baob.R;
import com.calmevel.baob.moretype.more.MoreAdapter;
import com.calmevel.baob.moretype.more.MoreViewType;
import com.calmevel.baob.network.response.SpecialTopicsResponse;
import com.calmevel.baob.network.response.model.SpecialTopic;

public class HorizontalScrollViewType implements MoreViewType<SpecialTopicsResponse,HorizontalScrollViewType.HorizontalScrollViewHolder>{

    @Override
    public int getViewType() {
        return R.layout.item_view_horizontal_scroll;
    }

    @Override
    public HorizontalScrollViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(getViewType(), parent, false);
        return new HorizontalScrollViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HorizontalScrollViewType.HorizontalScrollViewHolder vh, SpecialTopicsResponse specialTopicsResponse) {
        vh.bindData(specialTopicsResponse);
    }

    class HorizontalScrollViewHolder extends RecyclerView.ViewHolder{
        private RecyclerView recyclerView;
        private MoreAdapter adapter;

        /**
         * The layout manager and adapter are built once per holder, so a recycled holder reuses
         * them and bindData only has to replace the data.
         */
        HorizontalScrollViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.horizontal_scroll_list);
            LinearLayoutManager manager = new LinearLayoutManager(itemView.getContext());
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(manager);
            adapter = new MoreAdapter();
            // SpecialTopic is the only class registered with the nested adapter, so the
            // special_topics list must contain SpecialTopic items.
            adapter.register(SpecialTopic.class, new SpecialTopicViewType());
            recyclerView.setAdapter(adapter);
        }

        void bindData(SpecialTopicsResponse specialTopicsResponse){
            adapter.setData(specialTopicsResponse.special_topics);
            // The whole inner list is refreshed on every bind, so a recycled holder shows the new
            // topics and none of the old ones.
            adapter.notifyDataSetChanged();
        }
    }
}
