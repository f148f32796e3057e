package com.calmevel.baob.moretype.more;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calmevel.baob.network.response.model.Footer;

import java.util.List;

/**
 * Asks for the next page when the list is scrolled down to its last row.
 */
public abstract class OnLoadMoreListener extends RecyclerView.OnScrollListener {

    /**
     * True while a footer is shown and its page is being asked for; no further page is asked for
     * until it is reset.
     */
    public boolean isShowFooter;

    public abstract boolean isHasMore();

    /**
     * @param view the RecyclerView
     */
    public abstract void showFooter(View view);

    /**
     * @param view the RecyclerView
     */
    public abstract void onLoadMore(View view);

    /**
     * Called on every scroll state change.
     */
    public void doOnScrollStateChanged() {
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        doOnScrollStateChanged();
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (dy > 0 && !isShowFooter && isHasMore() && manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= manager.getItemCount() - 1) {
            showFooter(recyclerView);
            onLoadMore(recyclerView);
        }
    }

    /**
     * Removes every Footer row from the list; the caller notifies its adapter.
     */
    public void removeFooter(List<?> list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) instanceof Footer) {
                list.remove(i);
            }
        }
    }
}
