/*
 * Shows an empty-state row with a message and a picture, both taken from the EmptyState item.
 * Creating and binding follow the same layout-id-as-view-type pattern as the other MoreViewType
 * rows.
 */
package com.calmevel.baob.moretype.card;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calmevel.baob.R;
import com.calmevel.baob.moretype.more.MoreViewType;
import com.calmevel.baob.network.response.model.EmptyState;
import com.calmevel.baob.views.MyTextView;

public class EmptyStateViewType implements MoreViewType<EmptyState, EmptyStateViewType.EmptyStateViewHolder> {
    @Override
    public int getViewType() {
        return R.layout.item_view_empty_state;
    }

    @Override
    public EmptyStateViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(getViewType(), parent, false);
        return new EmptyStateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EmptyStateViewHolder vh, EmptyState emptyState) {
        vh.bindData(emptyState);
    }

    class EmptyStateViewHolder extends RecyclerView.ViewHolder{
        private ImageView icon;
        private MyTextView text;
        EmptyStateViewHolder(View itemView) {
            super(itemView);
            icon= itemView.findViewById(R.id.empty_image);
            text= itemView.findViewById(R.id.empty_text);
        }
        void bindData(EmptyState emptyState){
            text.setText(emptyState.emptyText);
            // emptyState.emptyIcon is used as a drawable resource id. It is applied as the
            // ImageView's background, not as its image source.
            icon.setBackgroundDrawable(itemView.getResources().getDrawable(emptyState.emptyIcon));
        }
    }
}
