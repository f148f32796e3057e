/*
 * Shows the current space's settings as a list of rows (icon header, name, description, banner
 * count, statistics) and sends row taps to the matching edit screens. onCreate builds the adapter
 * and fills the rows from GlobalController's current space via getSpaceInfo. It then starts
 * getBannerList, whose response rewrites the banner row with a count. That callback writes into
 * the list the adapter displays, so getSpaceInfo must have laid out the rows before the count can
 * be placed. An UpdateSpaceEvent repeats both steps, while a pull to refresh reloads only the
 * banner count.
 */
package com.calmevel.baob.integration;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseActivity;
import com.calmevel.baob.controller.GlobalController;
import com.calmevel.baob.moretype.card.CreateBoardHeaderViewType;
import com.calmevel.baob.moretype.card.UserListItemViewType;
import com.calmevel.baob.moretype.more.MoreAdapter;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.HubGetBannerRequest;
import com.calmevel.baob.network.response.BannerResponse;
import com.calmevel.baob.network.response.SessionResponse;
import com.calmevel.baob.network.response.model.Division;
import com.calmevel.baob.network.response.model.Space;
import com.calmevel.baob.network.response.model.UserListItem;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.utils.eventbus.Subscription;
import com.calmevel.baob.views.KoalaSwipeRefreshLayout;
import com.calmevel.baob.views.SoleToolbar;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ManageSpaceActivity extends BaseActivity {

  /**
   * Spinner that is turned on before each banner load and turned off when its response arrives.
   */
  private KoalaSwipeRefreshLayout refreshLayout;
  private MoreAdapter mAdapter;
  /**
   * Copy-on-write list backing the adapter; iterators work on a snapshot, so the adapter can walk
   * it while the banner row is swapped.
   */
  private List<Object> dataList;
  /**
   * Space the rows were built from; re-read from GlobalController on each UpdateSpaceEvent and
   * passed to the edit screens.
   */
  private Space space;


  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_manage_space);
    space = GlobalController.INSTANCE.getCurrentSpace();
    dataList = new CopyOnWriteArrayList<>();
    SoleToolbar myToolbar = findViewById(R.id.toolbar_actionbar);
    myToolbar.setTitle(R.string.manage_space);
    myToolbar.setNavigationIcon(R.mipmap.icon_close);
    myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });


    refreshLayout = findViewById(R.id.swipe_refresh_layout);
    refreshLayout.setColorSchemeColors(getResources().getColor(R.color.focus));
    RecyclerView itemList = findViewById(R.id.manage_space_list);
    itemList.setHasFixedSize(true);

    LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
    itemList.setLayoutManager(mLayoutManager);

    mAdapter = new MoreAdapter();
    mAdapter.useGlobalViewType();
    // Rows are bound by their model class: UserListItem rows use cellClick, and the
    // SessionResponse header row uses headerClick.
    mAdapter.register(UserListItem.class, new UserListItemViewType(cellClick));
    mAdapter.register(SessionResponse.class, new CreateBoardHeaderViewType(headerClick));
    itemList.setAdapter(mAdapter);
    // Returning true while refreshing consumes touches, so rows cannot be tapped until the banner
    // load ends.
    itemList.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return refreshLayout.isRefreshing();
      }
    });
    // The adapter gets the list before getSpaceInfo fills it, so the notifyDataSetChanged call in
    // getSpaceInfo shows the new rows.
    mAdapter.setData(dataList);
    refreshLayout.setRefreshing(true);
    getSpaceInfo(space);
    getBannerList();
    // A swipe only refetches the banner count; the other rows stay as last built.
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        getBannerList();
      }
    });
    EventBus.getDefault().register(updateSpaceEventSubscription);
  }

  /**
   * An UpdateSpaceEvent (posted after a space edit) redraws the rows from the current space and
   * reloads the banner count, with the spinner on.
   */
  Subscription<UpdateSpaceEvent> updateSpaceEventSubscription = new Subscription<UpdateSpaceEvent>() {
    @Override
    public void handleMessage(UpdateSpaceEvent event) {
      space = GlobalController.INSTANCE.getCurrentSpace();
      getSpaceInfo(space);
      refreshLayout.setRefreshing(true);
      getBannerList();
    }
  };

  /**
   * Rebuilds all seven rows, and a null space leaves the list untouched. The row order is 0 icon
   * header, 1 spacer, 2 name, 3 description, 4 spacer, 5 banner, 6 statistics, and getBannerList
   * relies on it when it writes index 5.
   */
  private void getSpaceInfo(Space space) {
    if (space != null) {
      dataList.clear();
      // 头像
      SessionResponse session = new SessionResponse();
      session.avatar = space.icon;
      session.username = getString(R.string.space_icon);
      dataList.add(session);
      dataList.add(new Division(getResources().getDimension(R.dimen.margin_40dp), R.color.bg));
      // 名称
      dataList.add(new UserListItem(getString(R.string.space_name), Gravity.START, true, space.name));
      // 简介
      dataList.add(new UserListItem(getString(R.string.space_desc), Gravity.START, true, space.description));
      dataList.add(new Division(getResources().getDimension(R.dimen.margin_40dp), R.color.bg));
      // banner
      dataList.add(new UserListItem(getString(R.string.space_banner), Gravity.START, true, ""));

      // 统计数据
      dataList.add(new UserListItem(getString(R.string.space_statistics), Gravity.START, true, ""));
      mAdapter.notifyDataSetChanged();
    }
  }

  /**
   * A header tap opens the icon editor in hub mode; otherwise a dialog says the action is not
   * supported.
   */
  private View.OnClickListener headerClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (MainApplication.isHub) {
        Intent intent = new Intent();
        intent.setClass(ManageSpaceActivity.this, MySpaceAvatarActivity.class);
        startActivity(intent);
      } else {
        AlertDialog.Builder builder = new AlertDialog.Builder(ManageSpaceActivity.this, R.style.Theme_Custom_Dialog);
        builder.setMessage(R.string.not_support_doing);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
          }
        });
        AlertDialog alert = builder.create();
        alert.show();
      }
    }
  };

  /**
   * Reads the row's model from the view tag and matches it by title text. Name and description
   * open their editors only in hub mode, while banner and statistics open in either mode. Any
   * other row, including name and description outside hub mode, shows the not-supported dialog.
   */
  private View.OnClickListener cellClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      UserListItem item = (UserListItem) v.getTag(R.id.icc_tag_user_item);
      if (MainApplication.isHub) {
        if (item.title.equals(getString(R.string.space_desc))) {
          Intent intent = new Intent();
          intent.setClass(ManageSpaceActivity.this, MySpaceDescActivity.class);
          intent.putExtra("intent_space",space);
          startActivity(intent);
          // The return keeps a hub-mode match from also reaching the dialog branch below.
          return;
        } else if (item.title.equals(getString(R.string.space_name))) {
          Intent intent = new Intent();
          intent.setClass(ManageSpaceActivity.this, MySpaceNameActivity.class);
          intent.putExtra("intent_space",space);
          startActivity(intent);
          return;
        }
      }
      if (item.title.equals(getString(R.string.space_banner))) {
        Intent intent = new Intent();
        intent.setClass(ManageSpaceActivity.this, MySpaceBannerActivity.class);
        startActivity(intent);
      } else if (item.title.equals(getString(R.string.space_statistics))) {
        Intent intent = new Intent();
        intent.setClass(ManageSpaceActivity.this, MySpaceStatisticsActivity.class);
        intent.putExtra("intent_space", space);
        startActivity(intent);
      } else {
        AlertDialog.Builder builder = new AlertDialog.Builder(ManageSpaceActivity.this, R.style.Theme_Custom_Dialog);
        builder.setMessage(R.string.not_support_doing);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
          }
        });
        AlertDialog alert = builder.create();
        alert.show();
      }

    }
  };


  /**
   * Requests the first page of up to 100 online home banners and shows how many came back in the
   * banner row. For example, 3 banners turn the row value into "3".
   */
  private void getBannerList() {
    HubGetBannerRequest request = new HubGetBannerRequest();
    request.addParams("page", "1");
    request.addParams("per_page", "100");
    request.addParams("status", "online");
    request.addParams("banner_type", "home");
    new RequestLogic.Builder()
        .setTaskId("hub_banner")
        .setRequest(request)
        .setListener(new KoalaTaskListener<BannerResponse>() {
          @Override
          protected void onResponse(final BannerResponse result) {
            if (result.respCode == 0 && !dataList.isEmpty()) {
              // Replaces the banner row in place and redraws only that row. The index must match
              // the banner row's position in getSpaceInfo; without a space there are no rows.
              dataList.remove(5);
              dataList.add(5, new UserListItem(getString(R.string.space_banner), Gravity.START, true,
                  "" + result.banners.size()));
              mAdapter.notifyItemChanged(5);
            }
            // The spinner stops whatever the response code, so a failed load does not leave the
            // list locked by the touch listener.
            refreshLayout.setRefreshing(false);
          }
        })
        .build()
        .execute();
  }


}
