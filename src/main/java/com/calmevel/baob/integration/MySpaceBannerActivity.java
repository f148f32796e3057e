/*
 * Lists the space's online home banners, lets the user reorder them by dragging, sends each new
 * position to the server, and keeps the list in step with add and delete events. onCreate ties the
 * adapter to dataList and loads the first page, and the response fills dataList. The two event
 * subscriptions replace, insert or remove entries in that same list. The drag callback reorders
 * dataList and waits 750 ms on handler before sending the position; it shares moveBanner with
 * runnable, which sends the request. At 10 banners the toolbar swaps between two add menus, and
 * leaving by back or the navigation icon posts UpdateSpaceEvent.
 */
package com.calmevel.baob.integration;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MenuItem;
import android.view.View;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseActivity;
import com.calmevel.baob.moretype.card.CreateBannerViewType;
import com.calmevel.baob.moretype.more.MoreAdapter;
import com.calmevel.baob.moretype.more.MoreTypeAsserts;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.HubGetBannerRequest;
import com.calmevel.baob.network.request.HubUpdateBannerRequest;
import com.calmevel.baob.network.response.BannerResponse;
import com.calmevel.baob.network.response.HubAddBannerResponse;
import com.calmevel.baob.network.response.model.Banner;
import com.calmevel.baob.ui.function.spaceoperation.DeleteBannerEvent;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.ToastUtil;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.utils.eventbus.Subscription;
import com.calmevel.baob.views.MyTextView;
import com.calmevel.baob.views.SoleToolbar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MySpaceBannerActivity extends BaseActivity {
    private SoleToolbar myToolbar;
    private List<Object> dataList;
    private MoreAdapter mAdapter;
    private MyTextView bannerNullInfo;
    /**
     * Banner whose new position is waiting to be sent; onMove sets it and runnable sends it and
     * clears it.
     */
    private Banner moveBanner;

    private ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public boolean isLongPressDragEnabled() {
            // Long-press dragging is off, so a drag starts only through the itemTouchHelper that
            // is passed to CreateBannerViewType.
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only vertical drags are allowed, and the swipe flags are 0, so onSwiped is never
            // reached.
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // The cast holds because Banner is the only type registered on the adapter, so every
            // row uses CreateBannerViewType's holder.
            CreateBannerViewType.CreateBannerViewHolder draggedHolder = (CreateBannerViewType.CreateBannerViewHolder) viewHolder;
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            if (moveBanner != null && moveBanner != draggedHolder.banner) {
                // Another banner's move is still waiting, so it is sent now rather than lost.
                handler.removeCallbacks(runnable);
                updateBanner(moveBanner);
            }
            moveBanner = draggedHolder.banner;
            // Server positions are 1-based, so dropping a banner at adapter index 0 sends position
            // 1.
            moveBanner.position = toPosition + 1;
            // Adjacent swaps shift the rows in between rather than swapping the two ends. Moving
            // index 1 to 3 swaps (1,2) and then (2,3), so A B C D becomes A C D B.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(dataList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(dataList, i, i - 1);
                }
            }
            // dataList is already reordered here, so the adapter's move animation matches the
            // data.
            mAdapter.notifyItemMoved(fromPosition, toPosition);
            if (moveBanner != null) {
                updateBannerHandler();
            }
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {

        }
    });
    /**
     * Bound to the main looper, so runnable runs on the UI thread, the same thread as onMove, and
     * moveBanner is only touched there.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Sends the banner moved last. A banner dragged before it was already sent by onMove.
            updateBanner(moveBanner);
            // Clearing moveBanner makes the next onMove treat any banner as a fresh move rather
            // than a pending one.
            moveBanner = null;
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_space_banner);
        // The add subscription removes and inserts entries while looping over dataList.
        // Copy-on-write iterators walk a snapshot, so this does not throw
        // ConcurrentModificationException.
        dataList = new CopyOnWriteArrayList<>();
        bannerNullInfo = findViewById(R.id.banner_null_info);
        myToolbar = findViewById(R.id.toolbar);
        myToolbar.setTitle(R.string.manage_space_banner);
        myToolbar.setNavigationIcon(R.mipmap.icon_back);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        setMenu(myToolbar, R.menu.menu_add, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                startAddBanner();
                return false;
            }
        });
        RecyclerView itemList = findViewById(R.id.banner_list);
        itemTouchHelper.attachToRecyclerView(itemList);
        itemList.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        itemList.setLayoutManager(mLayoutManager);
        mAdapter = new MoreAdapter();
        mAdapter.useGlobalViewType();
        // The item view type gets the touch helper so its rows can start drags themselves.
        mAdapter.register(Banner.class, new CreateBannerViewType(itemTouchHelper));
        itemList.setAdapter(mAdapter);
        // The adapter gets dataList itself, and each later change to the list is followed by a
        // notify call.
        mAdapter.setData(dataList);
        // Only page 1 is requested, holding up to 100 online home banners.
        getBanner(1);
        EventBus.getDefault().register(addBannerSuccessEventSubscription);
        EventBus.getDefault().register(deleteBannerEventSubscription);
    }

    private Subscription<AddBannerSuccessEvent> addBannerSuccessEventSubscription = new Subscription<AddBannerSuccessEvent>() {
        @Override
        public void handleMessage(AddBannerSuccessEvent event) {
            // Banners are matched by id. A banner already in the list is replaced in place; an
            // unknown id is inserted at the top.
            String bannerId = event.banner.id;
            for (Object object : dataList) {
                if (object instanceof Banner && ((Banner) object).id.equals(bannerId)) {
                    // indexOf finds the same object the loop is on, so index is its current slot.
                    int index = dataList.indexOf(object);
                    dataList.remove(index);
                    dataList.add(index, event.banner);
                    mAdapter.notifyItemChanged(index);
                    return;
                }
            }
            dataList.add(0, event.banner);
            mAdapter.notifyDataSetChanged();
            if (!dataList.isEmpty() && bannerNullInfo.getVisibility() == View.VISIBLE) {
                bannerNullInfo.setVisibility(View.GONE);
            }
            // From 10 banners on, the add menu becomes menu_add_cancel. Its listener still calls
            // startAddBanner, which then only shows the limit toast.
            if (dataList.size() >= 10) {
                myToolbar.getMenu().clear();
                setMenu(myToolbar, R.menu.menu_add_cancel, new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        startAddBanner();
                        return false;
                    }
                });
            }
        }
    };

    private Subscription<DeleteBannerEvent> deleteBannerEventSubscription = new Subscription<DeleteBannerEvent>() {
        @Override
        public void handleMessage(DeleteBannerEvent event) {
            // The entry is found with equals, so the event must carry a banner equal to one in the
            // list.
            int index = dataList.indexOf(event.banner);
            dataList.remove(index);
            mAdapter.notifyItemRemoved(index);
            // Dropping below 10 restores the plain add menu, undoing the swap the add handler and
            // the load make at 10.
            if (dataList.size() < 10) {
                myToolbar.getMenu().clear();
                setMenu(myToolbar, R.menu.menu_add, new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        startAddBanner();
                        return false;
                    }
                });
            }
            if (dataList.isEmpty() && bannerNullInfo.getVisibility() == View.GONE) {
                bannerNullInfo.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onBackPressed() {
        exit();
    }

    private void exit() {
        // The event is posted before finish so subscribers can refresh the space with the new
        // banners.
        EventBus.getDefault().post(new UpdateSpaceEvent());
        finish();
    }

    private void startAddBanner() {
        // Uses the same 10-banner limit as the menu swaps.
        if (dataList.size() >= 10) {
            ToastUtil.show(R.string.add_banner_limit);
        } else {
            Intent intent = new Intent();
            intent.setClass(this, MySpaceAddBannerActivity.class);
            intent.putExtra("intent_toolbar_titile", getString(R.string.upload_space_banner));
            startActivity(intent);
        }
    }

    private void loadData(Object result) {
        // An ArrayList result is appended whole, and any other object is appended as a single row.
        // The assert then checks that every item class in dataList has a registered view type.
        if (result instanceof ArrayList) {
            dataList.addAll((Collection<?>) result);
        } else {
            dataList.add(result);
        }
        MoreTypeAsserts.assertAllRegistered(mAdapter, dataList);
    }

    private void getBanner(int pageNum) {
        HubGetBannerRequest request = new HubGetBannerRequest();
        request.addParams("page", String.valueOf(pageNum));
        request.addParams("per_page", "100");
        request.addParams("status", "online");
        request.addParams("banner_type", "home");
        new RequestLogic.Builder()
                .setRequest(request)
                .setTaskId("hub_get_banner")
                .setListener(new KoalaTaskListener<BannerResponse>() {
                    @Override
                    protected void onResponse(BannerResponse result) {
                        // A respCode of 0 means success. An empty banner list and a failed request
                        // both show the empty-state text.
                        if (result.respCode == 0) {
                            if (result.banners.isEmpty()) {
                                bannerNullInfo.setVisibility(View.VISIBLE);
                            } else {
                                bannerNullInfo.setVisibility(View.GONE);
                                loadData(result.banners);
                            }
                        } else {
                            bannerNullInfo.setVisibility(View.VISIBLE);
                            ErrorInfo.showError(result.respError.code);
                        }
                        // One full refresh covers all three branches, including the case where
                        // dataList is unchanged.
                        mAdapter.notifyDataSetChanged();
                        if (dataList.size() >= 10) {
                            myToolbar.getMenu().clear();
                            setMenu(myToolbar, R.menu.menu_add_cancel, new Toolbar.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    startAddBanner();
                                    return false;
                                }
                            });
                        }
                    }
                }).build().execute();
    }

    private void updateBannerHandler() {
        handler.removeCallbacks(runnable);
        // Each move cancels the pending send and restarts the 750 ms wait. A drag across several
        // rows therefore sends one request with the final position.
        handler.postDelayed(runnable, 750);
    }

    private void updateBanner(Banner banner) {
        // The banner id goes both into the request constructor and into the id parameter.
        HubUpdateBannerRequest request = new HubUpdateBannerRequest(banner.id);
        request.addParams("id", banner.id);
        request.addParams("position", String.valueOf(banner.position));
        request.addParams("banner_type", "home");
        new RequestLogic.Builder()
                .setRequest(request)
                .setTaskId("hub_update_banner")
                .setListener(new KoalaTaskListener<HubAddBannerResponse>() {
                    @Override
                    protected void onResponse(HubAddBannerResponse result) {
                        if (result.respCode != 0) {
                            ErrorInfo.showError(result.respError.code);
                        }
                    }
                }).build().execute();
    }
}
