/*
 * Builds the "me" page as one RecyclerView list whose positions are fixed. A Space header sits at
 * index 0 and the user header (a SessionResponse) at index 1, followed by MyCell rows; the starred
 * and drafts rows sit at 2 and 3 only when a user id is stored. Network responses and event-bus
 * messages replace items in place by those indices or append rows at the end, so the order set up
 * by onViewCreated and initUserInfo must hold for them to hit the right item. A cell click opens
 * an activity chosen by matching the cell title against string resources. Invitation state and
 * user info are fetched again each time the fragment is shown again, and the user info can lead to
 * a prompt to bind a mobile number.
 */
package com.calmevel.baob.ui.fragment.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseFragment;
import com.calmevel.baob.controller.GlobalController;
import com.calmevel.baob.controller.HomeActivity;
import com.calmevel.baob.integration.ManageSpaceActivity;
import com.calmevel.baob.integration.UpdateSpaceEvent;
import com.calmevel.baob.moretype.card.MyCellViewType;
import com.calmevel.baob.moretype.card.MySpacePageViewType;
import com.calmevel.baob.moretype.card.MyUserHeaderViewType;
import com.calmevel.baob.moretype.more.MoreAdapter;
import com.calmevel.baob.moretype.more.MoreTypeAsserts;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.GetMyInvitationRequest;
import com.calmevel.baob.network.request.GetUserInfoRequest;
import com.calmevel.baob.network.request.InvitationRequest;
import com.calmevel.baob.network.request.SpaceInfoRequest;
import com.calmevel.baob.network.response.GetMyInvitationResponse;
import com.calmevel.baob.network.response.InvitationResponse;
import com.calmevel.baob.network.response.SessionResponse;
import com.calmevel.baob.network.response.SpaceResponse;
import com.calmevel.baob.network.response.UserRolesResponse;
import com.calmevel.baob.network.response.model.MyCell;
import com.calmevel.baob.network.response.model.Space;
import com.calmevel.baob.persistence.TopicDatabase;
import com.calmevel.baob.ui.function.login.BindMobileActivity;
import com.calmevel.baob.ui.function.login.SessionEvent;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.utils.ToastUtil;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.utils.eventbus.Subscription;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MyFragment extends BaseFragment {
    private MoreAdapter mAdapter;
    private List<Object> dataList;
    /**
     * Result of the last invitation check. It is false after an error response.
     */
    private boolean isInvitation = false;

    /**
     * Creates the adapter and the empty list here, before onViewCreated fills them. The event
     * handlers return early if mAdapter is still null.
     */
    @Nullable @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        mAdapter = new MoreAdapter();
        mAdapter.useGlobalViewType();
        dataList = new CopyOnWriteArrayList<>();
        RecyclerView recyclerView = view.findViewById(R.id.fragment_my_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A change duration of zero makes notifyItemChanged on the header rows swap content at
        // once, with no cross-fade.
        recyclerView.getItemAnimator().setChangeDuration(0);
        mAdapter.register(Space.class, new MySpacePageViewType());
        mAdapter.register(SessionResponse.class, new MyUserHeaderViewType());
        mAdapter.register(MyCell.class, new MyCellViewType(myCellClick));
        mAdapter.setData(dataList);
        initView();
        return view;
    }

    /**
     * The cell is matched by comparing its title with localized strings, so a cell must be built
     * from the same resource to open anything. A title that matches none of them does nothing.
     */
    private View.OnClickListener myCellClick = new View.OnClickListener() {
        @Override public void onClick(View v) {
            MyCell myCell = (MyCell) v.getTag(R.id.icc_tag_user_item);
            if (myCell.title.equals(getString(R.string.starred))) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), FavTopicActivity.class);
                startActivity(intent);
            } else if (myCell.title.equals(getString(R.string.drafts))) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), DraftsActivity.class);
                startActivity(intent);
            } else if (myCell.title.equals(getString(R.string.setting))) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SettingActivity.class);
                startActivity(intent);
            } else if (myCell.title.equals(getString(R.string.invitation))) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MyInvitationActivity.class);
                startActivity(intent);
            } else if (myCell.title.equals(getString(R.string.manage_space))) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ManageSpaceActivity.class);
                startActivity(intent);
            }
        }
    };

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        EventBus.getDefault().register(sessionEventSubscription);
        EventBus.getDefault().register(updateUserInfoEventSubscription);
        EventBus.getDefault().register(draftUpdateEventSubscription);
        EventBus.getDefault().register(userRolesEventSubscription);
        EventBus.getDefault().register(updateSpaceEventSubscription);
        // The order matters. The Space placeholder must sit at index 0 before getSpaceInfo, so its
        // response has an item to replace. initUserInfo must put the user header at index 1 before
        // getUserInfo replaces it.
        loadData(new Space());
        getSpaceInfo();
        initUserInfo();
        checkInvitation();
        getUserInfo();
    }

    /**
     * Each time the fragment is shown again, this hides the toolbar and refreshes the invitation
     * row and the user header. The space header and the other cells are not rebuilt.
     */
    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initView();
            checkInvitation();
            getUserInfo();
        }
    }

    private void initView() {
        // The host must be a HomeActivity. For any other host the cast throws ClassCastException.
        HomeActivity activity = (HomeActivity) getActivity();
        activity.getMyToolbar().setVisibility(View.GONE);
    }

    /**
     * An ArrayList is appended element by element. Anything else is appended as a single item.
     */
    private void loadData(Object data) {
        if (data instanceof ArrayList) {
            dataList.addAll((Collection<?>) data);
        } else {
            dataList.add(data);
        }
        MoreTypeAsserts.assertAllRegistered(mAdapter, dataList);
    }

    /**
     * Example: a stored user id with admin roles gives [Space, user, starred, drafts, setting,
     * manage_space] at indices 0 to 5. With no user id the list is [Space, user, setting].
     */
    private void initUserInfo() {
        SessionResponse userInfo = PreferencesStore.getInstance().getUserInfo();
        loadData(userInfo);
        if (!StringUtils.isEmpty(userInfo.id)) {
            loadData(new MyCell(getString(R.string.starred), false));
            loadData(new MyCell(getString(R.string.drafts), TopicDatabase.isHasMore()));
        }
        loadData(new MyCell(getString(R.string.setting), false));
        if (!StringUtils.isEmpty(userInfo.id)) {
            UserRolesResponse response = PreferencesStore.getInstance().getUserRoles();
            // The manage-space row is added only when the stored roles grant admin access.
            if (response.access_admin) {
                loadData(new MyCell(getString(R.string.manage_space), false));
            }
        }
        // One full notify runs after all rows are appended.
        mAdapter.notifyDataSetChanged();
    }

    private void getSpaceInfo() {
        SpaceInfoRequest spaceInfoRequest = new SpaceInfoRequest();
        new RequestLogic.Builder()
                .setRequest(spaceInfoRequest)
                .setTaskId("space_info")
                .setListener(new KoalaTaskListener<SpaceResponse>() {
                    @Override protected void onResponse(SpaceResponse result) {
                        if (result.respCode == 0) {
                            // The response is stored as the current space and also replaces the
                            // placeholder at index 0. Only that row is redrawn.
                            GlobalController.INSTANCE.setCurrentSpace(result.clone());
                            dataList.remove(0);
                            dataList.add(0, result.clone());
                            mAdapter.notifyItemChanged(0);
                        } else {
                            ToastUtil.show(result.respError.code);
                        }
                    }
                })
                .build()
                .execute();
    }

    /**
     * Prompts only when the stored user has no bound mobile and the stored session has an access
     * token. The dialog passes that session on to BindMobileActivity.
     */
    private void checkIsBindPhone() {
        //判断是否绑定了手机
        SessionResponse userInfo = PreferencesStore.getInstance().getUserInfo();
        if (!userInfo.isBindMobile()) {
            SessionResponse sessionResponse = PreferencesStore.getInstance().getSessionResponse();
            if (sessionResponse.access_token != null) {
                unBindDialog(sessionResponse);
            }
        }
    }

    private void checkInvitation() {
        // With no session, no request is sent and the list is only redrawn.
        if (PreferencesStore.getInstance().getSession() != null) {
            InvitationRequest invitationRequest = new InvitationRequest();
            new RequestLogic.Builder()
                    .setRequest(invitationRequest)
                    .setTaskId("invitation")
                    .setListener(new KoalaTaskListener<InvitationResponse>() {
                        @Override protected void onResponse(InvitationResponse result) {
                            if (result.respCode == 0) {
                                PreferencesStore.getInstance().saveMyAppUrl(result.myapp_url);
                                isInvitation = result.enable_invitation_code;
                            } else {
                                isInvitation = false;
                            }
                            // When invitations are enabled, an invitation row at the end is
                            // removed first and getMyInvitation appends a new one, so repeated
                            // checks leave a single row. When they are disabled, the list is not
                            // touched.
                            if (isInvitation) {
                                // The last item is cast to MyCell. This holds for the lists
                                // initUserInfo builds, because they end with a cell.
                                MyCell myCell = (MyCell) dataList.get(dataList.size() - 1);
                                if (myCell.title.equals(getString(R.string.invitation))) {
                                    dataList.remove(myCell);
                                    // Example: with 6 items and the invitation row at index 5, the
                                    // removal leaves size 5, and notifyItemRemoved(5) reports the
                                    // old position.
                                    mAdapter.notifyItemRemoved(dataList.size());
                                }
                                getMyInvitation();
                            }
                        }
                    })
                    .build()
                    .execute();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void getMyInvitation() {
        GetMyInvitationRequest getMyInvitationRequest = new GetMyInvitationRequest();
        getMyInvitationRequest.addParams("category", "all");
        getMyInvitationRequest.addParams("page", String.valueOf(1));
        getMyInvitationRequest.addParams("per_page", String.valueOf(10));
        new RequestLogic.Builder()
                .setRequest(getMyInvitationRequest)
                .setTaskId("getMyInvitation")
                .setListener(new KoalaTaskListener<GetMyInvitationResponse>() {
                    @Override protected void onResponse(GetMyInvitationResponse result) {
                        if (result.respCode == 0) {
                            // Any remaining value other than the exact string "0" marks the new
                            // row's flag true.
                            boolean canInvitation = !result.meta.remaining.equals("0");
                            loadData(new MyCell(getString(R.string.invitation), canInvitation));
                            if (!dataList.isEmpty()) {
                                // The invitation row was just appended, so the last index is the
                                // one inserted. The emptiness check keeps the index from being
                                // -1.
                                mAdapter.notifyItemInserted(dataList.size() - 1);
                            }
                        }
                    }
                })
                .build()
                .execute();
    }

    private void getUserInfo() {
        GetUserInfoRequest request = new GetUserInfoRequest();
        new RequestLogic.Builder()
                .setTaskId("GetUserInfo")
                .setRequest(request)
                .setListener(new KoalaTaskListener<SessionResponse>() {
                    @Override protected void onResponse(SessionResponse result) {
                        if (result.respCode == 0) {
                            GlobalController.INSTANCE.setUserInfo(result);
                            // The fetched user replaces the header at index 1, and only after that
                            // is the mobile binding checked.
                            dataList.remove(1);
                            dataList.add(1, result);
                            mAdapter.notifyItemChanged(1);
                            checkIsBindPhone();
                        }
                    }
                })
                .build()
                .execute();
    }

    private Subscription<SessionEvent> sessionEventSubscription = new Subscription<SessionEvent>() {
        @Override
        public void handleMessage(SessionEvent event) {
            // Returns early when the fragment is detached or its view was never created, because
            // the list and adapter may not exist yet.
            if (getActivity() == null) {
                return;
            }
            if (mAdapter == null) {
                return;
            }
            // A session change rebuilds the list from scratch: clear it, add the placeholder,
            // fetch the space, and rebuild the cells. The invitation row is not fetched again
            // here.
            dataList.clear();
            loadData(new Space());
            getSpaceInfo();
            initUserInfo();
        }
    };

    private Subscription<UpdateUserInfoEvent> updateUserInfoEventSubscription = new Subscription<UpdateUserInfoEvent>() {
        @Override
        public void handleMessage(UpdateUserInfoEvent event) {
            if (getActivity() == null) {
                return;
            }
            if (mAdapter == null) {
                return;
            }
            // The header is swapped from the stored user info without a network request.
            dataList.remove(1);
            dataList.add(1, PreferencesStore.getInstance().getUserInfo());
            mAdapter.notifyItemChanged(1);
        }
    };

    private Subscription<DraftUpdateEvent> draftUpdateEventSubscription = new Subscription<DraftUpdateEvent>() {
        @Override
        public void handleMessage(DraftUpdateEvent event) {
            // Index 3 is the drafts row only in the logged-in layout; logged out there is none.
            if (dataList.isEmpty() || StringUtils.isEmpty(PreferencesStore.getInstance().getUserInfo().id)) {
                return;
            }
            // The drafts row is rebuilt with the current TopicDatabase.isHasMore value and redrawn
            // in place.
            dataList.remove(3);
            dataList.add(3, new MyCell(getString(R.string.drafts), TopicDatabase.isHasMore()));
            mAdapter.notifyItemChanged(3);
        }
    };

    /**
     * A space edit replaced the current space; the header at index 0 is redrawn from it.
     */
    private Subscription<UpdateSpaceEvent> updateSpaceEventSubscription = new Subscription<UpdateSpaceEvent>() {
        @Override
        public void handleMessage(UpdateSpaceEvent event) {
            dataList.remove(0);
            dataList.add(0, GlobalController.INSTANCE.getCurrentSpace());
            mAdapter.notifyItemChanged(0);
        }
    };

    /**
     * Only ever adds the row. A result without admin access leaves the list as it is.
     */
    private Subscription<UserRolesEvent> userRolesEventSubscription = new Subscription<UserRolesEvent>() {
        @Override
        public void handleMessage(UserRolesEvent event) {
            UserRolesResponse response = PreferencesStore.getInstance().getUserRoles();
            if (response.access_admin) {
                // The row is appended at the end, so it lands after any invitation row already
                // shown. A row that initUserInfo or an earlier event added is kept as the only one.
                for (Object item : dataList) {
                    if (item instanceof MyCell && ((MyCell) item).title.equals(getString(R.string.manage_space))) {
                        return;
                    }
                }
                loadData(new MyCell(getString(R.string.manage_space), false));
                // Reports the appended row at the last index.
                mAdapter.notifyItemInserted(dataList.size() - 1);
            }
        }
    };

    /**
     * The positive button opens BindMobileActivity with the session in the "intent_session" extra.
     * The negative button only closes the dialog.
     */
    private void unBindDialog(final SessionResponse response) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.unbind_phone);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.putExtra("intent_session", response);
                intent.setClass(getContext(), BindMobileActivity.class);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setIcon(R.mipmap.ic_launcher);
        builder.show();
    }
}
