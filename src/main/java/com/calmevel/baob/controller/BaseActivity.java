package com.calmevel.baob.controller;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.calmevel.baob.R;
import com.calmevel.baob.network.response.UserRolesResponse;
import com.calmevel.baob.ui.fragment.home.MenuSetEvent;
import com.calmevel.baob.utils.DisplayMetricsTools;
import com.calmevel.baob.utils.PermissionUtils;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.views.LoadingDialog;

/**
 * Base of every screen: a loading dialog, menus and the colours of the login screens.
 */
public class BaseActivity extends AppCompatActivity {

    protected LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(this);
    }

    /**
     * Puts the menu into the toolbar (replacing what it held) and sets its listener.
     */
    protected void setMenu(Toolbar toolbar, int menuRes, Toolbar.OnMenuItemClickListener listener) {
        toolbar.getMenu().clear();
        toolbar.inflateMenu(menuRes);
        toolbar.setOnMenuItemClickListener(listener);
    }

    /**
     * Puts a topic's menu into the popup (replacing what it held), showing only the actions that
     * fit the topic's state and the user's roles on its board, and sets its listener.
     */
    protected void setMenu(PopupMenu popupMenu, int menuRes, MenuSetEvent state,
                           PopupMenu.OnMenuItemClickListener listener) {
        Menu menu = popupMenu.getMenu();
        menu.clear();
        popupMenu.getMenuInflater().inflate(menuRes, menu);
        UserRolesResponse roles = PreferencesStore.getInstance().getUserRoles();
        String boardId = state.boardId;
        boolean own = state.userId != null
                && state.userId.equals(PreferencesStore.getInstance().getUserInfo().id);
        menu.findItem(R.id.action_starred).setVisible(!state.favorited);
        menu.findItem(R.id.action_unstarred).setVisible(state.favorited);
        menu.findItem(R.id.action_open).setVisible(state.closed
                && PermissionUtils.checkPermission(boardId, roles.open_topic));
        menu.findItem(R.id.action_close).setVisible(!state.closed
                && PermissionUtils.checkPermission(boardId, roles.close_topic));
        menu.findItem(R.id.action_edit).setVisible(PermissionUtils.checkPermission(boardId, roles.update_topic)
                || own && PermissionUtils.checkPermission(boardId, roles.update_own_topic));
        menu.findItem(R.id.action_move).setVisible(PermissionUtils.checkPermission(boardId, roles.move_topic));
        menu.findItem(R.id.action_delete).setVisible(PermissionUtils.checkPermission(boardId, roles.destroy_topic)
                || own && PermissionUtils.checkPermission(boardId, roles.destroy_own_topic));
        popupMenu.setOnMenuItemClickListener(listener);
    }

    /**
     * Accent colour of the login screens.
     */
    protected int currentColor() {
        return getResources().getColor(R.color.focus);
    }

    /**
     * Background of the login screens' buttons: a rounded rectangle in currentColor().
     */
    protected Drawable currentBtnBg() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(currentColor());
        background.setCornerRadius(DisplayMetricsTools.dp2px(4));
        return background;
    }

    /**
     * Whether the login screens show the logo.
     */
    protected boolean currentLogo() {
        return true;
    }
}
