/*
 * Hosts the main screen. On creation it registers its event-bus subscriptions, binds the tab bar
 * and toolbar, fetches the user's roles, sets up push from the stored push_id, and shows the
 * fragment named in the launch intent. switchToIndex keeps every fragment it adds in the fragment
 * manager under its class name and records the visible one in currentFragment. Bus events drive
 * the rest: tab events switch fragments or open the publish screen, message, notify and IM events
 * toggle the tab bar's unread badge, logout clears the session and opens login, and session events
 * refetch roles and redo push setup. Each resume checks storage, camera and audio permissions, and
 * a denial closes the activity.
 */
package com.calmevel.baob.controller;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.R;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.GetUserRolesRequest;
import com.calmevel.baob.network.response.UserRolesResponse;
import com.calmevel.baob.persistence.ConversationDatabase;
import com.calmevel.baob.ui.fragment.home.HomeFragment;
import com.calmevel.baob.ui.fragment.me.UserRolesEvent;
import com.calmevel.baob.ui.function.im.IMController;
import com.calmevel.baob.ui.function.im.IMServerEvent;
import com.calmevel.baob.ui.function.login.LoginMobileActivity;
import com.calmevel.baob.ui.function.login.SessionEvent;
import com.calmevel.baob.ui.function.publishtopic.PublishBoardContentActivity;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.PermissionsChecker;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.utils.ToastUtil;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.utils.eventbus.Subscription;
import com.calmevel.baob.views.MainTabBar;
import com.calmevel.baob.views.MyToolbar;

public class HomeActivity extends BaseActivity {

    /**
     * Passed to PermissionsActivity and matched in onActivityResult, so only that activity's
     * result can close this screen.
     */
    private static final int REQUEST_CODE = 0;

    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };
    private PermissionsChecker mPermissionsChecker; // 权限检测器

    private MyToolbar myToolbar;

    private MainTabBar tabBar;

    /**
     * The fragment last shown by switchToIndex. onCreate's first switch sets it, and a later
     * switch hides it before showing the next one.
     */
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout exists. Each handler touches tabBar, which is assigned a
        // few lines below.
        initEventbus();
        MainApplication.clearActivities();
        setContentView(R.layout.activity_home);
        mPermissionsChecker = new PermissionsChecker(this);
        tabBar = findViewById(R.id.main_tab_bar);
        myToolbar = findViewById(R.id.my_toolbar);

        getUserRoles();
        initPush();
        // The extra holds a fully qualified Fragment class name. When it is absent, getStringExtra
        // returns null and HomeFragment is shown.
        switchToIndex(getIntent().getStringExtra("intent_key_fragment_name"));
    }

    private void initEventbus() {
        EventBus.getDefault().register(notifyComeEventSubscription);
        EventBus.getDefault().register(messageComeEventSubscription);
        EventBus.getDefault().register(imServerEventSubscription);
        EventBus.getDefault().register(logoutEventSubscription);
        EventBus.getDefault().register(pushSubscription);
        EventBus.getDefault().register(tabBarEventSubscription);
    }

    /**
     * Fetching the toolbar also makes it visible, so a fragment that asks for it always gets a
     * shown toolbar.
     */
    public MyToolbar getMyToolbar() {
        myToolbar.setVisibility(View.VISIBLE);
        return myToolbar;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, not only at creation, so permissions revoked while the app was
        // in the background are asked for again.
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            startPermissionsActivity();
        }
    }

    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 权限被拒绝时关闭页面
        if (requestCode == REQUEST_CODE && resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
            finish();
        }
    }


    /**
     * 注册推送
     */
    private void initPush() {
        // An empty push_id in the stored user info unbinds this installation from push. Any other
        // value binds the installation to that id.
        if (StringUtils.isEmpty(PreferencesStore.getInstance().getUserInfo().push_id)) {//不注册推送
            PushController.getInstance().logoutPush();
        } else {//注册推送
            PushController.getInstance().registerPush();
        }
    }

    /**
     * Adds the fragment under a tag equal to its class name if the manager lacks it, then shows
     * it. The null branch does not hide anything. The other branch hides currentFragment when one
     * is showing. commitAllowingStateLoss lets an event-driven switch run after state is saved
     * without throwing.
     */
    private synchronized void switchToIndex(String cls) {
        // A null name means HomeFragment, tagged with its class name so later lookups find the
        // same instance.
        if (cls == null) {
            Fragment fragment;
            if (getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName()) == null) {
                // Fragment.instantiate needs a Fragment subclass with a public no-argument
                // constructor and throws when the name cannot be instantiated.
                fragment = Fragment.instantiate(MainApplication.getApp(), HomeFragment.class.getName());
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, fragment, HomeFragment.class.getName()).commitAllowingStateLoss();
            } else {
                fragment = getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
            }
            // The add above and this show are two separate commits. They run in the order they
            // were committed.
            getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
            currentFragment = fragment;
        } else {
            Fragment fragment;
            // Lookup by tag reuses an instance already added. Example: with HomeFragment current
            // and cls naming fragment X, X is created, added under tag X, Home is hidden and X is
            // shown. A second event for X finds it by tag and shows the same instance with its
            // state.
            if (getSupportFragmentManager().findFragmentByTag(cls) == null) {
                fragment = Fragment.instantiate(MainApplication.getApp(), cls);
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, fragment, cls).commitAllowingStateLoss();
            } else {
                fragment = getSupportFragmentManager().findFragmentByTag(cls);
            }
            // Hide and show go in one transaction, so the swap is applied as a single step.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.show(fragment).commitAllowingStateLoss();
            currentFragment = fragment;
        }
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * isNoti resets the home and notify icon tints and tints notify black. The other tab icons are
     * left as they are.
     */
    public Subscription<TabBarEvent> tabBarEventSubscription = new Subscription<TabBarEvent>() {

        @Override
        public void handleMessage(TabBarEvent message) {
            if (message.isNoti) {
                tabBar.home.clearColorFilter();
                tabBar.notify.clearColorFilter();
                tabBar.notify.setColorFilter(getResources().getColor(R.color.black));
            }
            // fragmentName must be non-null because equals is called on it. Naming the publish
            // activity starts that activity instead of switching fragments, and the current
            // fragment stays shown.
            if (message.fragmentName.equals(PublishBoardContentActivity.class.getName())) {
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, PublishBoardContentActivity.class);
                startActivity(intent);
            } else {
                switchToIndex(message.fragmentName);
            }
        }
    };

    Subscription<MessageComeEvent> messageComeEventSubscription = new Subscription<MessageComeEvent>() {
        @Override
        public void handleMessage(MessageComeEvent message) {
            // The badge follows isRead directly: read hides it, unread shows it.
            if (message.isRead) {
                tabBar.noti_tag.setVisibility(View.GONE);
            } else {
                tabBar.noti_tag.setVisibility(View.VISIBLE);
            }
        }
    };

    Subscription<NotifyComeEvent> notifyComeEventSubscription = new Subscription<NotifyComeEvent>() {
        @Override
        public void handleMessage(NotifyComeEvent message) {
            // The return value is discarded. The call is made just before the static unReadCount
            // is read.
            ConversationDatabase.getAllConversation();
            // The badge changes only when no conversation is unread. While unread chats remain, a
            // read notification leaves the badge as it is.
            if (ConversationDatabase.unReadCount <= 0) {
                if (message.isRead) {
                    tabBar.noti_tag.setVisibility(View.GONE);
                } else {
                    tabBar.noti_tag.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private Subscription<IMServerEvent> imServerEventSubscription = new Subscription<IMServerEvent>() {
        @Override
        public void handleMessage(IMServerEvent message) {
            // Skips events with no message, and messages the user sent. This handler only ever
            // shows the badge, never hides it.
            if ((message.message != null && !message.message.sender.id.equals(PreferencesStore.getInstance().getUserInfo().id))) {
                // Same as the notify handler: unReadCount is read right after this call.
                ConversationDatabase.getAllConversation();
                // Any non-zero count shows the badge. An already visible badge is left untouched.
                if (ConversationDatabase.unReadCount != 0 && !(tabBar.noti_tag.getVisibility() == View.VISIBLE))
                    tabBar.noti_tag.setVisibility(View.VISIBLE);
            }
        }
    };

    Subscription<LogoutEvent> logoutEventSubscription = new Subscription<LogoutEvent>() {

        @Override
        public void handleMessage(LogoutEvent message) {
            // The session is cleared before login opens, so the login screen starts without the
            // old session.
            PreferencesStore.getInstance().clearSession();
            ToastUtil.show(R.string.user_logout);
            Intent intent = new Intent();
            intent.setClass(HomeActivity.this, LoginMobileActivity.class);
            startActivity(intent);
        }
    };

    private Subscription<SessionEvent> pushSubscription = new Subscription<SessionEvent>() {

        @Override
        public void handleMessage(SessionEvent message) {
            // A session change can bring new roles and a new push_id, so both steps are run again.
            getUserRoles();
            initPush();
        }
    };

    private void getUserRoles() {
        GetUserRolesRequest request = new GetUserRolesRequest();
        // The request goes out with task id "user_roles", and onResponse handles the result.
        new RequestLogic.Builder().setTaskId("user_roles").setRequest(request)
                .setListener(new KoalaTaskListener<UserRolesResponse>() {
                    @Override
                    protected void onResponse(UserRolesResponse response) {
                        // respCode 0 means success. Roles are stored first, so switchIM and
                        // subscribers to UserRolesEvent can read the new roles. Any other code
                        // shows the error for respError.code.
                        if (response.respCode == 0) {
                            System.out.println(response.toString());
                            GlobalController.INSTANCE.setUserRoles(response);
                            IMController.getInstance().switchIM();
                            EventBus.getDefault().post(new UserRolesEvent());
                        } else {
                            ErrorInfo.showError(response.respError.code);
                        }
                    }
                }).build().execute();
    }
}
