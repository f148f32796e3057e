/*
 * Builds a fixed list of SettingItem rows from the session state once in onCreate and routes every
 * row tap through settingClick. settingClick tells rows apart by comparing titles with string
 * resources and, for account rows, by tag. Account rows lead to binding a phone, or to an unbind
 * confirmation and request. Cache clearing wipes the SDCardUtil cache folder and Fresco's caches,
 * and exit asks the server to log out before posting LogoutEvent. A successful unbind edits the
 * stored user info, saves it through GlobalController and redraws the list.
 */
package com.calmevel.baob.ui.fragment.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseActivity;
import com.calmevel.baob.controller.GlobalController;
import com.calmevel.baob.controller.LogoutEvent;
import com.calmevel.baob.moretype.card.SettingItemViewType;
import com.calmevel.baob.moretype.more.MoreAdapter;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.BaseRequest;
import com.calmevel.baob.network.request.UnBindMobileRequest;
import com.calmevel.baob.network.request.UnBindWeChatRequest;
import com.calmevel.baob.network.request.UnBindWeiBoRequest;
import com.calmevel.baob.network.request.UserExitRequest;
import com.calmevel.baob.network.response.GeneralResponse;
import com.calmevel.baob.network.response.SessionResponse;
import com.calmevel.baob.network.response.model.SettingItem;
import com.calmevel.baob.ui.function.login.BindMobileActivity;
import com.calmevel.baob.ui.function.login.MobileSettingActivity;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.utils.SDCardUtil;
import com.calmevel.baob.utils.ToastUtil;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.views.SoleToolbar;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings: the bound phone, WeChat and Weibo (tap a bound one to unbind it), do-not-disturb,
 * the cache size and clearing, and log out. Signed out, only do-not-disturb and the cache remain.
 */
public class SettingActivity extends BaseActivity {

    private MoreAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        SoleToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.setting);
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A stored session is the only sign-in check; it decides which rows exist, and they stay
        // fixed until the activity is recreated.
        boolean login = PreferencesStore.getInstance().getSession() != null;
        List<Object> dataList = new ArrayList<>();
        if (login) {
            // The tags mobile, wechat and weibo given here are what the bind and unbind code
            // switch on.
            dataList.add(item(R.string.action_mobile, "mobile", false));
            dataList.add(item(R.string.login_wx, "wechat", false));
            dataList.add(item(R.string.login_wb, "weibo", false));
        }
        // The do-not-disturb row keeps the stored disturb switch in isBind and has no tag, so
        // settingClick takes no branch for it.
        dataList.add(item(R.string.disturb, null, PreferencesStore.getInstance().getIsDisturb()));
        dataList.add(item(R.string.clean_cache, null, false));
        if (login) {
            dataList.add(item(R.string.exit, null, false));
        }
        RecyclerView recyclerView = findViewById(R.id.setting_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MoreAdapter();
        mAdapter.register(SettingItem.class, new SettingItemViewType(settingClick));
        mAdapter.setData(dataList);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Rows are redrawn on return, so a phone bound meanwhile shows as bound.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The title is stored as resolved text, which settingClick later compares with getString to
     * tell rows apart.
     */
    private SettingItem item(int title, String tag, boolean isBind) {
        SettingItem item = new SettingItem();
        item.title = getString(title);
        item.tag = tag;
        item.isBind = isBind;
        return item;
    }

    private View.OnClickListener settingClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row's SettingItem is read from the tapped view's own tag.
            SettingItem item = (SettingItem) v.getTag();
            // Rows are matched by title text, so any row whose title equals the exit or
            // clean_cache string takes that branch.
            if (item.title.equals(getString(R.string.exit))) {
                logout();
            } else if (item.title.equals(getString(R.string.clean_cache))) {
                // The cache folder and Fresco's image caches are both cleared before the toast,
                // and the rows are redrawn afterwards.
                SDCardUtil.deleteFile(SDCardUtil.getCache());
                Fresco.getImagePipeline().clearCaches();
                ToastUtil.show(R.string.clean_cache_success);
                mAdapter.notifyDataSetChanged();
            } else if (item.tag != null) {
                if (item.isBind) {
                    unbindAsk(item);
                } else if (item.tag.equals("mobile")) {
                    Intent intent = new Intent(SettingActivity.this, BindMobileActivity.class);
                    intent.putExtra("intent_session", PreferencesStore.getInstance().getSessionResponse());
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Asks before unbinding; a bound phone can also be changed from here.
     */
    private void unbindAsk(final SettingItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // unbind_ask is formatted with the row's title text.
        builder.setMessage(String.format(getString(R.string.unbind_ask), item.title));
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                unbind(item.tag);
            }
        });
        builder.setNegativeButton(R.string.back, null);
        // Only the phone row gets the neutral button, which opens MobileSettingActivity without
        // unbinding.
        if (item.tag.equals("mobile")) {
            builder.setNeutralButton(R.string.action_update_phone, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(SettingActivity.this, MobileSettingActivity.class));
                }
            });
        }
        builder.show();
    }

    /**
     * On success the login method leaves the stored user info, which posts UpdateUserInfoEvent.
     */
    private void unbind(final String tag) {
        BaseRequest request;
        // Any tag other than mobile or wechat sends the Weibo request, so callers must pass one of
        // the three account tags.
        if (tag.equals("mobile")) {
            request = new UnBindMobileRequest();
        } else if (tag.equals("wechat")) {
            request = new UnBindWeChatRequest();
        } else {
            request = new UnBindWeiBoRequest();
        }
        new RequestLogic.Builder().setTaskId("unbind_" + tag).setRequest(request)
                .setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse result) {
                        if (result.respCode == 0) {
                            // The stored user info is edited locally instead of fetched again: the
                            // tag is dropped from login_methods and the whole object is saved
                            // back.
                            SessionResponse userInfo = PreferencesStore.getInstance().getUserInfo();
                            userInfo.login_methods.remove(tag);
                            GlobalController.INSTANCE.setUserInfo(userInfo);
                            ToastUtil.show(R.string.success);
                            // Redraws the rows so the account row reflects the removed method.
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ErrorInfo.showError(result.respError.code);
                        }
                    }
                }).build().execute();
    }

    /**
     * Ends the session on the server; HomeActivity then clears it here and opens log in.
     */
    private void logout() {
        new RequestLogic.Builder().setTaskId("user_exit").setRequest(new UserExitRequest())
                .setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse result) {
                        if (result.respCode == 0) {
                            // LogoutEvent is posted only after the server confirms; on error the
                            // user stays signed in and this screen stays open.
                            EventBus.getDefault().post(new LogoutEvent());
                            finish();
                        } else {
                            ErrorInfo.showError(result.respError.code);
                        }
                    }
                }).build().execute();
    }
}
