/*
 * Puts each MyCell of the "me" tab into a row. The holder looks up the title and dot views once.
 * Each bind sets the title and the dot's visibility, then attaches the cell under the
 * icc_tag_user_item tag together with the one shared listener, which tells the rows apart only
 * through that tag.
 */
package com.calmevel.baob.moretype.card;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calmevel.baob.R;
import com.calmevel.baob.moretype.more.MoreViewType;
import com.calmevel.baob.network.response.model.MyCell;
import com.calmevel.baob.views.MyTextView;

/**
 * A row of the "me" tab: its title, a red dot when something new is behind it, and an arrow.
 * Every row shares one click listener, which finds its MyCell through the view tag.
 */
public class MyCellViewType implements MoreViewType<MyCell, MyCellViewType.MyCellViewHolder> {

    /**
     * This listener comes from the constructor and is shared by every row. It has to read the
     * MyCell from the view's tag to know which row was tapped.
     */
    private View.OnClickListener onClickListener;

    public MyCellViewType(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public int getViewType() {
        return R.layout.item_view_my_cell;
    }

    @Override
    public MyCellViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View layout = inflater.inflate(getViewType(), parent, false);
        return new MyCellViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(MyCellViewHolder holder, MyCell myCell) {
        holder.bindData(myCell);
    }

    class MyCellViewHolder extends RecyclerView.ViewHolder {

        private MyTextView title;
        private ImageView dot;

        MyCellViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.my_cell_title);
            dot = itemView.findViewById(R.id.my_cell_dot);
        }

        void bindData(MyCell myCell) {
            title.setText(myCell.title);
            // Visibility is set on both branches every time, so a recycled row never keeps the dot
            // from the cell it showed before.
            dot.setVisibility(myCell.showDot ? View.VISIBLE : View.GONE);
            // The tag is replaced on every bind because holders are reused for other cells, and
            // the listener relies on it being current.
            itemView.setTag(R.id.icc_tag_user_item, myCell);
            itemView.setOnClickListener(onClickListener);
        }
    }
}
