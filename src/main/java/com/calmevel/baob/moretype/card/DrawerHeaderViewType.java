/*
 * Renders a single text header for a drawer list. The bound item is the String that is shown, and
 * the holder puts it into one text view.
 */
package com.calmevel.baob.moretype.card;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.baob.R;
import com.calmevel.baob.moretype.more.MoreViewType;
import com.calmevel.baob.views.MyTextView;

public class DrawerHeaderViewType implements MoreViewType<String,DrawerHeaderViewType.DrawerHeaderViewHolder>{
    @Override
    public int getViewType() {
        return R.layout.item_view_drawer_header;
    }

    @Override
    public DrawerHeaderViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(getViewType(), parent, false);
        return new DrawerHeaderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DrawerHeaderViewHolder vh, String header) {
        vh.bindData(header);
    }

    class DrawerHeaderViewHolder extends RecyclerView.ViewHolder{
        MyTextView headerType;
        DrawerHeaderViewHolder(View itemView) {
            super(itemView);
            headerType= itemView.findViewById(R.id.drawer_header_type);
        }
        void bindData(String type){
            // The text is replaced on every bind, so recycled headers always show the current
            // string.
            headerType.setText(type);
        }
    }
}
