package com.calmevel.baob.moretype.more;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Renders one kind of row. The view type id is the row's layout id.
 */
public interface MoreViewType<T, VH extends RecyclerView.ViewHolder> {

    int getViewType();

    VH onCreateViewHolder(LayoutInflater inflater, ViewGroup parent);

    void onBindViewHolder(VH holder, T item);
}
