/*
 * Picks a row kind for each list item. getItemViewType(int) takes the item's link class (the
 * PolyLink's answer when one is set, else the item's runtime class) and asks the LinkManager for
 * the view type registered to it. RecyclerView later passes that id back, and the same
 * MoreViewType creates and binds the holder. Registrations must exist before rows are laid out: an
 * item whose class has none makes getItemViewType throw ViewTypeNotFoundException. A null list
 * counts as empty.
 */
package com.calmevel.baob.moretype.more;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmevel.baob.moretype.exception.ViewTypeNotFoundException;
import com.calmevel.baob.moretype.link.GlobalLinkManager;
import com.calmevel.baob.moretype.link.LinkManager;

import java.util.List;

/**
 * Adapter whose rows are drawn by the view type registered for each item's class (or for the
 * class a PolyLink picks). It keeps the list given to setData; callers change that list and notify.
 */
public class MoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MoreLink {

    /**
     * Every lookup, by class or by view type id, goes through this one LinkManager.
     */
    private final LinkManager linkManager = new LinkManager();
    private List<?> data;
    private PolyLink polyLink;

    public void setData(List<?> data) {
        this.data = data;
    }

    public void setPolyLink(PolyLink polyLink) {
        this.polyLink = polyLink;
    }

    /**
     * Also draws the rows registered for the whole app (GlobalViewType: Division, Footer).
     */
    public void useGlobalViewType() {
        // Copies each global class-to-view-type pair into this adapter's own LinkManager.
        SparseArrayCompat<Class<?>> globalLinks = GlobalLinkManager.getLinkMap();
        for (int i = 0; i < globalLinks.size(); i++) {
            register(globalLinks.valueAt(i), GlobalLinkManager.getViewTypeMap().get(globalLinks.keyAt(i)));
        }
    }

    @Override
    public void register(Class<?> clazz, MoreViewType type) {
        linkManager.register(clazz, type);
    }

    /**
     * The class an item is looked up by.
     */
    Class<?> linkClass(Object item) {
        // With a PolyLink set, every item is looked up by its answer, so it must return a
        // registered class for each item.
        return polyLink != null ? polyLink.onPolyLinkClass(item) : item.getClass();
    }

    @Override
    public int getItemViewType(Class<?> clazz) throws ViewTypeNotFoundException {
        return linkManager.getItemViewType(clazz);
    }

    @Override
    public MoreViewType getViewHolderByType(int viewType) {
        return linkManager.getViewHolderByType(viewType);
    }

    @Override
    public MoreViewType getViewHolderByItem(Class<?> clazz) {
        return linkManager.getViewHolderByItem(clazz);
    }

    @Override
    public SparseArrayCompat<Class<?>> getLinkMap() {
        return linkManager.getLinkMap();
    }

    @Override
    public SparseArrayCompat<MoreViewType> getViewTypeMap() {
        return linkManager.getViewTypeMap();
    }

    @Override
    public int getItemViewType(int position) {
        // Item, then link class, then view type id, which RecyclerView passes back to
        // onCreateViewHolder.
        return getItemViewType(linkClass(data.get(position)));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return getViewHolderByType(viewType).onCreateViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's own view type picks the binder, so holder and item are handled by the same
        // MoreViewType. The raw type makes the call unchecked.
        getViewHolderByType(holder.getItemViewType()).onBindViewHolder(holder, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }
}
