/*
 * Supplies a fixed footer row whose look comes entirely from item_view_footer. The Footer item
 * only marks where the footer goes in the list.
 */
package com.calmevel.baob.moretype.card;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.baob.R;
import com.calmevel.baob.moretype.more.MoreViewType;
import com.calmevel.baob.network.response.model.Footer;

public class FooterViewType implements MoreViewType<Footer, FooterViewType.FootViewHolder> {
    @Override
    public int getViewType() {
        return R.layout.item_view_footer;
    }

    @Override
    public FootViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(getViewType(), parent, false);
        return new FootViewHolder(view);
    }

    /**
     * The method is empty on purpose: the holder has no views to fill, so the Footer's fields are
     * never read.
     */
    @Override
    public void onBindViewHolder(FootViewHolder vh, Footer footer) {
    }



    class FootViewHolder extends RecyclerView.ViewHolder {

        public FootViewHolder(View itemView) {
            super(itemView);
        }

    }
}
