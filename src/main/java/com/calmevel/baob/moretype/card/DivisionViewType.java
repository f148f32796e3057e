/*
 * Draws a configurable divider row whose height, horizontal margin and background come from the
 * Division item. The holder resizes the divider inside the inflated layout on each bind instead of
 * inflating a new view.
 */
package com.calmevel.baob.moretype.card;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calmevel.baob.R;
import com.calmevel.baob.moretype.more.MoreViewType;
import com.calmevel.baob.network.response.model.Division;

public class DivisionViewType implements MoreViewType<Division,DivisionViewType.DivisionViewHolder> {
    @Override
    public int getViewType() {
        return R.layout.item_view_division;
    }

    @Override
    public DivisionViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view=inflater.inflate(getViewType(),parent,false);
        return new DivisionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DivisionViewHolder vh, Division division) {
        vh.bindData(division);
    }

    class DivisionViewHolder extends RecyclerView.ViewHolder{
        View divisionView;
        DivisionViewHolder(View view) {
            super(view);
            divisionView=view.findViewById(R.id.division_item_division);
        }
        void bindData(Division division){
            // The cast holds only while the divider's parent in item_view_division is a
            // LinearLayout. The params object is changed in place.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) divisionView.getLayoutParams();
            layoutParams.height=division.height;
            // Margins go on the left and right only. For example, margin 16 gives a 16 px inset on
            // both sides, and margin 0 falls to the else branch, which clears any inset left by an
            // earlier bind.
            if(division.margin!=0){
                layoutParams.setMargins(division.margin,0,division.margin,0);
            }
            else {
                layoutParams.setMargins(0,0,0,0);
            }
            // division.background is used as a resource id, so it must name a drawable or colour
            // resource.
            divisionView.setBackgroundResource(division.background);
        }
    }
}
