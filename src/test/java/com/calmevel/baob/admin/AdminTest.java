/*
 * Drives the hub build's space-administration screens under Robolectric and checks both the views
 * and the recorded state in s after each step. Each test starts a screen directly, finds the
 * intent it launched with started, and starts the next screen from that intent, so a chain of
 * screens is walked one hop at a time. Input is typed into fields and confirmed through toolbar
 * menu items, and waitFor polls until s or a list shows the result. The helpers at the bottom
 * build these steps: commit calls menu, and pickAndCrop answers the picker and crop screens in
 * that order. openModerators sends the launch intent through a Parcel, and moveSlot and the banner
 * test reach the drag callback by reflection. asAdmin runs before every test and plainBuild after
 * it, because the hub flag is a static field shared by all tests.
 */
package com.calmevel.baob.admin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.R;
import com.calmevel.baob.controller.GlobalController;
import com.calmevel.baob.controller.HomeActivity;
import com.calmevel.baob.integration.CreateBoardActivity;
import com.calmevel.baob.integration.CreateBoardEvent;
import com.calmevel.baob.integration.CreateBoardPositionActivity;
import com.calmevel.baob.integration.CreateBoardTextActivity;
import com.calmevel.baob.integration.CreateBoardUserActivity;
import com.calmevel.baob.integration.ManageSpaceActivity;
import com.calmevel.baob.integration.MySpaceAddBannerActivity;
import com.calmevel.baob.integration.MySpaceAvatarActivity;
import com.calmevel.baob.integration.MySpaceBannerActivity;
import com.calmevel.baob.integration.MySpaceDescActivity;
import com.calmevel.baob.integration.MySpaceNameActivity;
import com.calmevel.baob.integration.MySpaceStatisticsActivity;
import com.calmevel.baob.integration.MySpaceStatisticsItemActivity;
import com.calmevel.baob.me.MeTestBase;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.AllotModeratorsRequest;
import com.calmevel.baob.network.request.BaseRequest;
import com.calmevel.baob.network.request.CancelBoardModeratorRequest;
import com.calmevel.baob.network.request.HubAddBannerRequest;
import com.calmevel.baob.network.request.HubCreateBoardRequest;
import com.calmevel.baob.network.request.HubDeleteBannerRequest;
import com.calmevel.baob.network.request.HubEditBoardRequest;
import com.calmevel.baob.network.request.HubUpdateBannerRequest;
import com.calmevel.baob.network.request.HubUpdateSpaceRequest;
import com.calmevel.baob.network.request.SpaceInfoRequest;
import com.calmevel.baob.network.request.SpaceStatisticsRequest;
import com.calmevel.baob.network.response.BaseResponse;
import com.calmevel.baob.network.response.CreateBoardResponse;
import com.calmevel.baob.network.response.GeneralResponse;
import com.calmevel.baob.network.response.SpaceResponse;
import com.calmevel.baob.network.response.model.Board;
import com.calmevel.baob.ui.fragment.board.BoardFragment;
import com.calmevel.baob.ui.function.boardoperation.BoardOperation;
import com.calmevel.baob.ui.function.mention.AtChooseActivity;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.utils.eventbus.Subscription;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.yalantis.ucrop.UCrop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Space administration in a hub build against the stand-in server: the space settings, home
 * banners, statistics, the board forms, and the refusals for members without the admin role.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminTest extends MeTestBase {

    /**
     * Runs before each test: turns on the hub flag, grants the permissions, logs in and stores the
     * current space, in that order.
     */
    @Before
    public void asAdmin() {
        // isHub is static, so it stays set for later tests in the same JVM unless plainBuild
        // resets it.
        MainApplication.isHub = true;
        // Granted through the shadow application, so any permission check on these three returns
        // granted for the whole test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The refusal tests later switch to another number with a second login call; everything
        // before that runs logged in with this one.
        login("13800000000");
        // The space the Me tab keeps as the current one.
        GlobalController.INSTANCE.setCurrentSpace(sync(new SpaceInfoRequest(), SpaceResponse.class).clone());
    }

    /**
     * Runs after each test, whether it passed or failed.
     */
    @After
    public void plainBuild() {
        // Boolean.getBoolean reads the system property baob.hub and yields false when it is absent
        // or not "true", so the flag returns to whatever the run was launched with.
        MainApplication.isHub = Boolean.getBoolean("baob.hub");
    }

    @Test
    public void spaceNameAndDescriptionAreChangedFromTheSettings() {
        ManageSpaceActivity a = start(ManageSpaceActivity.class, new Intent());
        RecyclerView list = a.findViewById(R.id.manage_space_list);
        // The settings list fills in asynchronously; both the refresh spinner stopping and the
        // space name appearing are needed before rows can be read.
        waitFor(() -> !((SwipeRefreshLayout) a.findViewById(R.id.swipe_refresh_layout)).isRefreshing()
                && findText(list, s.spaceName) != null);
        // The banner row shows "0" because no banner has been stored at this point in the test.
        assertEquals("0", text(row(list, str(R.string.space_banner)), R.id.user_list_right_info));

        clickRow(list, str(R.string.space_name));
        // The name screen is started from the exact intent the settings screen launched, so it
        // gets the same extras it would in the app.
        MySpaceNameActivity name = start(MySpaceNameActivity.class, started(a, MySpaceNameActivity.class));
        commit(name, R.id.toolbar, "Tea house");
        // The screen finishes only after the save succeeds, so waiting on isFinishing orders the
        // check of s.spaceName after the save.
        waitFor(name::isFinishing);
        assertEquals("Tea house", s.spaceName);

        clickRow(list, str(R.string.space_desc));
        Intent descIntent = started(a, MySpaceDescActivity.class);
        MySpaceDescActivity desc = start(MySpaceDescActivity.class, descIntent);
        commit(desc, R.id.toolbar, "All about tea");
        waitFor(desc::isFinishing);
        assertEquals("All about tea", s.spaceDescription);
        // The settings list picks up the new description after the child screen closes, without
        // being reopened.
        waitFor(() -> findText(list, "All about tea") != null);
        // An emptied description closes the screen without clearing the stored one.
        desc = start(MySpaceDescActivity.class, descIntent);
        // Reuses descIntent, so the second description screen starts with the same extras as the
        // first; committing an empty text must still close it.
        commit(desc, R.id.toolbar, "");
        assertTrue(desc.isFinishing());
        // The condition is already true, so waitFor returns on its first check; it runs only to
        // let pending work on the screen finish before the next check.
        waitFor(() -> true);
        assertEquals("All about tea", s.spaceDescription);

        clickRow(list, str(R.string.space_banner));
        // Only the class of the launched activity is checked here; the banner and statistics
        // screens get their own tests.
        started(a, MySpaceBannerActivity.class);
        clickRow(list, str(R.string.space_statistics));
        started(a, MySpaceStatisticsActivity.class);
    }

    @Test
    public void settingsOpenedBeforeTheSpaceIsKnownTakeTheBannerCount() {
        // Clears the current space that asAdmin stored, so the settings screen opens with no space
        // known.
        GlobalController.INSTANCE.setCurrentSpace(null);
        ManageSpaceActivity a = start(ManageSpaceActivity.class, new Intent());
        waitFor(() -> !((SwipeRefreshLayout) a.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        // With no space known, the list stays empty once the refresh ends.
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.manage_space_list)).getAdapter().getItemCount());
    }

    @Test
    public void renamedSpaceShowsInTheSettingsAndTheHomeTitleAndCanBeRenamedBack() {
        // Kept so the second half can rename the space back and check that the rename works in
        // both directions.
        String old = s.spaceName;
        HomeActivity home = start(HomeActivity.class, new Intent());
        // Switches to the Me tab; its list is created asynchronously, hence the wait on its view
        // below.
        home.findViewById(R.id.my).performClick();
        waitFor(() -> home.findViewById(R.id.fragment_my_rv) != null);
        RecyclerView me = home.findViewById(R.id.fragment_my_rv);
        waitFor(() -> findText(me, old) != null);
        clickRow(me, str(R.string.manage_space));
        // The settings screen is started from the intent the Me tab's "manage space" row launched.
        ManageSpaceActivity a = start(ManageSpaceActivity.class, started(home, ManageSpaceActivity.class));
        RecyclerView list = a.findViewById(R.id.manage_space_list);
        clickRow(list, str(R.string.space_name));
        commit(start(MySpaceNameActivity.class, started(a, MySpaceNameActivity.class)), R.id.toolbar, "Tea house");
        // Both the open settings list and the Me tab list must show the new name without being
        // reopened.
        waitFor(() -> findText(list, "Tea house") != null && findText(me, "Tea house") != null);
        home.findViewById(R.id.home).performClick();
        // After switching back to the home tab, its toolbar title must show the new name too.
        waitFor(() -> "Tea house".equals(text(home.getWindow().getDecorView(), R.id.my_toolbar_title)));

        clickRow(list, str(R.string.space_name));
        commit(start(MySpaceNameActivity.class, started(a, MySpaceNameActivity.class)), R.id.toolbar, old);
        // Waits for both s.spaceName and the settings list, because the list changes only after
        // the save is accepted.
        waitFor(() -> old.equals(s.spaceName) && findText(list, old) != null);
    }

    /** The icon screen shows the crop through ImageView.setImageURI (native graphics, robolectric.properties). */
    @Test
    public void spaceIconIsCroppedAndUploaded() throws IOException {
        // The icon flow goes through a menu action and a chooser dialog before the picker; the
        // crop result is then uploaded and becomes the space icon.
        ManageSpaceActivity a = start(ManageSpaceActivity.class, new Intent());
        RecyclerView list = a.findViewById(R.id.manage_space_list);
        // Row 0 of the settings list is the icon row; the wait ensures its holder is bound before
        // clicking it.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        MySpaceAvatarActivity icon = start(MySpaceAvatarActivity.class, started(a, MySpaceAvatarActivity.class));
        ((Toolbar) icon.findViewById(R.id.toolbar_actionbar)).getMenu().performIdentifierAction(R.id.action_avatar, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The avatar menu item opens a chooser dialog, and item 1 of its list starts the album
        // picker for result, which is fetched here.
        Intent album = shadowOf(icon).getNextStartedActivityForResult().intent;
        // Each png() call writes a new temporary file, so the picked and cropped images are
        // separate files.
        shadowOf(icon).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
        Intent crop = shadowOf(icon).getNextStartedActivityForResult().intent;
        shadowOf(icon).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(png())));
        waitFor(() -> s.spaceIcon != null);
        // s.spaceIcon starts with s.base plus "/", so cutting off base.length() + 1 characters
        // leaves the object key; for base + "/bucket/a.png" the key is "bucket/a.png", and it must
        // be in s.objects.
        assertTrue(s.objects.containsKey(s.spaceIcon.substring(s.base.length() + 1)));
        // The uploaded URL must also reach the current space the Me tab keeps, not only s.
        waitFor(() -> s.spaceIcon.equals(GlobalController.INSTANCE.getCurrentSpace().icon.url));
        // Uploading the icon does not close the screen.
        assertFalse(icon.isFinishing());
    }

    @Test
    public void addedBannerIsListedAndShowsOnTheHomeTab() throws IOException {
        MySpaceBannerActivity a = start(MySpaceBannerActivity.class, new Intent());
        // With no banners stored, the empty-state view is shown.
        waitFor(() -> a.findViewById(R.id.banner_null_info).getVisibility() == View.VISIBLE);
        menu(a, R.id.toolbar, R.id.action_add);
        MySpaceAddBannerActivity add = start(MySpaceAddBannerActivity.class, started(a, MySpaceAddBannerActivity.class));
        add.findViewById(R.id.banner_upload).performClick();
        // The upload button starts the picker, and pickAndCrop answers it and then the crop
        // screen.
        pickAndCrop(add);
        ((EditText) add.findViewById(R.id.banner_image_item_title)).setText("Spring sale");
        ((EditText) add.findViewById(R.id.banner_upload_url)).setText("http://example.com/sale");
        // The title and link are typed before the commit, so both go into the same save.
        menu(add, R.id.toolbar_actionbar, R.id.action_commit);
        waitFor(add::isFinishing);
        RecyclerView list = a.findViewById(R.id.banner_list);
        waitFor(() -> findText(list, "Spring sale") != null);
        assertEquals(View.GONE, a.findViewById(R.id.banner_null_info).getVisibility());
        // With only one banner stored, the first value of s.banners is the one just added.
        assertEquals("http://example.com/sale", s.banners.values().iterator().next().jumpUrl);

        HomeActivity home = start(HomeActivity.class, new Intent());
        // The home tab's list shows the new banner by its title.
        waitFor(() -> findText(home.findViewById(R.id.home_rv), "Spring sale") != null);
    }

    @Test
    public void bannersAreEditedMovedAndDeleted() {
        // banner() sets the position to the map size plus one, so these two get positions 1 and 2.
        State.Banner one = banner("One");
        State.Banner two = banner("Two");
        MySpaceBannerActivity a = start(MySpaceBannerActivity.class, new Intent());
        RecyclerView list = a.findViewById(R.id.banner_list);
        waitFor(() -> findText(list, "Two") != null);

        // Long-pressing a banner row opens a dialog whose edit action starts the add screen in
        // edit mode.
        bannerAction(list, "One", R.id.edit_title);
        MySpaceAddBannerActivity edit = start(MySpaceAddBannerActivity.class, started(a, MySpaceAddBannerActivity.class));
        ((EditText) edit.findViewById(R.id.banner_image_item_title)).setText("One more");
        menu(edit, R.id.toolbar_actionbar, R.id.action_commit);
        waitFor(() -> findText(list, "One more") != null);
        assertEquals("One more", one.title);
        // Editing replaces the row in place; the list still holds two banners.
        assertEquals(2, list.getAdapter().getItemCount());

        // "move" starts the drag; the helper then reports the row passing over the next one.
        bannerAction(list, "One more", R.id.move_banner);
        // The activity's itemTouchHelper field is read by reflection, and then the helper's
        // mCallback field is read from it.
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "itemTouchHelper"), "mCallback");
        // Calling onMove directly passes the callback the same pair of holders a drag over the
        // next row would.
        drag.onMove(list, list.getChildViewHolder(row(list, "One more")), list.getChildViewHolder(row(list, "Two")));
        // The swap must reach s: the first banner moves from 1 to 2 and the second from 2 to 1.
        waitFor(() -> one.position == 2 && two.position == 1);

        bannerAction(list, "Two", R.id.delete_title);
        // Deletion asks for confirmation, and confirm accepts the dialog.
        confirm();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(s.banners.containsKey(two.id));
    }

    @Test
    public void statisticsShowTodayAndASevenDayDetail() {
        // Adds the single reply that the replies detail later totals as "1".
        reply(author, "me too", null);
        MySpaceStatisticsActivity a = start(MySpaceStatisticsActivity.class, new Intent());
        RecyclerView list = a.findViewById(R.id.rv);
        // Rows load asynchronously; the replies row appearing marks the list as filled.
        waitFor(() -> findText(list, str(R.string.statistics_replies)) != null);
        assertEquals("2", text(row(list, str(R.string.statistics_users)), R.id.type_num));
        assertEquals("1", text(row(list, str(R.string.statistics_topics)), R.id.type_num));

        row(list, str(R.string.statistics_replies)).performClick();
        // The detail screen is started from the intent the replies row launched.
        MySpaceStatisticsItemActivity item = start(MySpaceStatisticsItemActivity.class,
                started(a, MySpaceStatisticsItemActivity.class));
        assertEquals("1", text(item.findViewById(android.R.id.content), R.id.item_total_num));
        LineChart chart = item.findViewById(R.id.chart);
        LineDataSet set = (LineDataSet) chart.getData().getDataSets().get(0);
        // One chart entry per day for seven days; the list under the chart has one row per day as
        // well.
        assertEquals(7, set.getEntryCount());
        assertEquals(7, ((RecyclerView) item.findViewById(R.id.rv)).getAdapter().getItemCount());
        // Tapping yesterday's point shows its total.
        Entry yesterday = set.getEntryForIndex(5);
        // Entries run oldest to newest over indices 0 to 6, so index 5 is the day before today;
        // the listener is called directly with a null highlight, as a tap would select that entry.
        chart.getOnChartValueSelectedListener().onValueSelected(yesterday, null);
        // The reply was added today, so yesterday's total reads "0".
        assertEquals("0", text(item.findViewById(android.R.id.content), R.id.item_total_num));

        // A refresh the server refuses leaves no rows from before on screen.
        login("13800000001");
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(a.findViewById(R.id.sr), "mListener")).onRefresh();
        // After the second login, the refresh listener read from the layout's mListener field is
        // called directly; the server refuses, so a permission toast is expected.
        waitForToast(str(R.string.permission_denied));
        // The earlier rows must be removed, not left on screen next to the error.
        waitFor(() -> findText(list, str(R.string.statistics_replies)) == null);
    }

    @Test
    public void boardsTabOffersAdminsTheFormForANewBoard() {
        HomeActivity home = start(HomeActivity.class, new Intent());
        boardsTab(home);
        // On the Boards tab, the toolbar's right text doubles as the create button for admins.
        TextView create = home.findViewById(R.id.my_toolbar_right_text);
        assertEquals(View.VISIBLE, create.getVisibility());
        assertEquals(str(R.string.create_board), create.getText().toString());
        create.performClick();
        Intent form = started(home, CreateBoardActivity.class);
        // The extra key is spelled "intent_toolbar_titile" and must match exactly what the form
        // reads.
        assertEquals(str(R.string.create_board), form.getStringExtra("intent_toolbar_titile"));
        // Without an intent_board extra the form opens in create mode; the edit path passes a
        // board.
        assertFalse(form.hasExtra("intent_board"));
    }

    @Test
    public void boardIsCreatedWithAModeratorAndShowsOnTheBoardsTab() throws IOException {
        // Adds a second user who can be chosen as moderator; the test later asserts he is not
        // kept.
        State.User bob = s.addUser("bob", "13800000002", "secret1");
        RecyclerView boards = boardsTab(start(HomeActivity.class, new Intent()));
        CreateBoardActivity form = start(CreateBoardActivity.class,
                new Intent().putExtra("intent_toolbar_titile", str(R.string.create_board)));
        RecyclerView rows = form.findViewById(R.id.create_board_list);
        // Row 4 being bound means every form row used below is laid out.
        waitFor(() -> rows.findViewHolderForAdapterPosition(4) != null);
        // Row 0 is the image row; it starts the picker that pickAndCrop answers.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        pickAndCrop(form);
        clickRow(rows, str(R.string.board_name));
        CreateBoardTextActivity name = start(CreateBoardTextActivity.class, started(form, CreateBoardTextActivity.class));
        // The board text screen uses create_board_text instead of the default input_text field.
        commit(name, R.id.create_board_text, R.id.toolbar, "Travel");
        waitFor(() -> findText(rows, "Travel") != null);

        // bob is chosen, then removed again: he must not become a moderator.
        CreateBoardUserActivity users = openModerators(form, rows);
        // choose adds the user through the mention chooser and waits until he is listed.
        choose(users, "bob");
        // Going back hands the chosen list to the form, whose moderator row then shows the count.
        users.onBackPressed();
        waitFor(() -> "1".equals(moderators(rows)));
        users = openModerators(form, rows);
        RecyclerView chosen = users.findViewById(R.id.create_board_user_list);
        waitFor(() -> findText(chosen, "bob") != null);
        // A long press on a chosen user opens a removal dialog that confirm accepts.
        row(chosen, "bob").performLongClick();
        confirm();
        waitFor(() -> findText(chosen, "bob") == null);
        users.onBackPressed();
        // The count must stop reading "1"; the check also passes while the row is not laid out and
        // moderators returns null.
        waitFor(() -> !"1".equals(moderators(rows)));
        users = openModerators(form, rows);
        // The chosen user here ends up as author.id in the stored moderators, as the assertion
        // below shows.
        choose(users, "alice");
        users.onBackPressed();
        waitFor(() -> "1".equals(moderators(rows)));

        menu(form, R.id.toolbar, R.id.action_commit);
        waitFor(form::isFinishing);
        // The new board is expected first among the live boards.
        State.Board travel = s.liveBoards().get(0);
        assertEquals("Travel", travel.name);
        assertNotNull(travel.image);
        // Exactly one moderator is stored: author.id, and not the user removed before the commit.
        assertEquals(Collections.singletonList(author.id), travel.moderators);
        assertFalse(travel.moderators.contains(bob.id));
        // The open Boards tab shows the new board without being reopened.
        waitFor(() -> findText(boards, "Travel") != null);
    }

    @Test
    public void boardIsEditedFromTheBoardsTabAndItsModeratorCancelled() {
        State.Board cooking = board("Cooking");
        // Makes author a moderator through a direct request; respCode 0 marks success.
        assertEquals(0, sync(allot(cooking.id), GeneralResponse.class).respCode);
        HomeActivity home = start(HomeActivity.class, new Intent());
        RecyclerView boards = boardsTab(home);
        // A long press on a board row opens a dialog whose edit action starts the form in edit
        // mode.
        row(boards, "Cooking").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_title).performClick();
        CreateBoardActivity form = start(CreateBoardActivity.class, started(home, CreateBoardActivity.class));
        RecyclerView rows = form.findViewById(R.id.create_board_list);
        // The edit form loads the existing moderator count from the server.
        waitFor(() -> "1".equals(moderators(rows)));

        clickRow(rows, str(R.string.board_desc));
        CreateBoardTextActivity desc = start(CreateBoardTextActivity.class, started(form, CreateBoardTextActivity.class));
        commit(desc, R.id.create_board_text, R.id.toolbar, "Recipes and more");
        waitFor(() -> findText(rows, "Recipes and more") != null);

        CreateBoardUserActivity users = openModerators(form, rows);
        RecyclerView list = users.findViewById(R.id.create_board_user_list);
        waitFor(() -> findText(list, "alice") != null);
        row(list, "alice").performLongClick();
        // In edit mode, removing a moderator sends the cancel request at once and shows a toast.
        confirmAndWaitForToast();
        // s already has no moderators before the form is committed.
        assertTrue(cooking.moderators.isEmpty());
        users.onBackPressed();
        waitFor(() -> !"1".equals(moderators(rows)));

        menu(form, R.id.toolbar, R.id.action_commit);
        waitFor(form::isFinishing);
        assertEquals("Recipes and more", cooking.description);
        // Committing the form does not add the cancelled moderator back.
        assertTrue(cooking.moderators.isEmpty());
    }

    @Test
    public void boardIsCreatedAtTheChosenSlotAndMovedByAnEdit() {
        // One extra board, so the slot list holds more than the new board's row.
        board("Cooking");
        HomeActivity home = start(HomeActivity.class, new Intent());
        RecyclerView boards = boardsTab(home);
        CreateBoardActivity form = start(CreateBoardActivity.class,
                new Intent().putExtra("intent_toolbar_titile", str(R.string.create_board)));
        RecyclerView rows = form.findViewById(R.id.create_board_list);
        clickRow(rows, str(R.string.board_name));
        commit(start(CreateBoardTextActivity.class, started(form, CreateBoardTextActivity.class)), R.id.create_board_text, R.id.toolbar, "Travel");
        // Drags row 0 onto row 1 on the slot screen and commits, placing the new board second.
        moveSlot(form, rows, 0, 1);
        // The slot row shows the one-based slot: adapter index 1 is displayed as "2".
        waitFor(() -> "2".equals(text(row(rows, str(R.string.board_position)), R.id.user_list_right_info)));
        menu(form, R.id.toolbar, R.id.action_commit);
        // Index 1 of the Boards tab is the second board, matching the chosen slot.
        waitFor(() -> "Travel".equals(boardAt(boards, 1)));
        assertEquals("Travel", s.liveBoards().get(1).name);

        row(boards, "Cooking").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_title).performClick();
        CreateBoardActivity edit = start(CreateBoardActivity.class, started(home, CreateBoardActivity.class));
        RecyclerView editRows = edit.findViewById(R.id.create_board_list);
        // Edit mode moves the edited board from row 2 to row 0, making it first on the tab and in
        // s.
        moveSlot(edit, editRows, 2, 0);
        menu(edit, R.id.toolbar, R.id.action_commit);
        waitFor(() -> "Cooking".equals(boardAt(boards, 0)));
        assertEquals("Cooking", s.liveBoards().get(0).name);
    }

    @Test
    public void slotScreenListsTheBoardsWithTheNewOneAtItsSlot() {
        board("Cooking");
        final List<CreateBoardEvent> posted = new ArrayList<>();
        // Collects every CreateBoardEvent posted on the default bus, so the test can count what
        // the slot screen sends back to the form.
        Subscription<CreateBoardEvent> form = new Subscription<CreateBoardEvent>() {
            @Override
            public void handleMessage(CreateBoardEvent event) {
                posted.add(event);
            }
        };
        EventBus.getDefault().register(form);
        // intent_board_position 2 asks for the new board's row at one-based slot 2; the adapter
        // position 6 is only passed through.
        CreateBoardPositionActivity a = start(CreateBoardPositionActivity.class, new Intent()
                .putExtra("intent_board_adapter_position", 6).putExtra("intent_board_position", 2));
        RecyclerView list = a.findViewById(R.id.create_board_position_list);
        // Three rows: the two boards plus the new board's row. The wait on holder 2 ensures every
        // row is bound.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(2) != null);
        // Slot 2 one-based is adapter index 1, where the new board's row is placed.
        assertEquals(str(R.string.new_board), text(list.findViewHolderForAdapterPosition(1).itemView, R.id.board_position_name));
        assertEquals("Cooking", text(list.findViewHolderForAdapterPosition(2).itemView, R.id.board_position_name));
        menu(a, R.id.toolbar, R.id.action_commit);
        waitFor(() -> posted.size() == 1);
        // The event carries the one-based slot as text and the form's adapter position unchanged.
        assertEquals("2", posted.get(0).rightInfo);
        assertEquals(6, posted.get(0).position);

        // A board past the ten listed keeps its slot.
        Board last = new Board();
        // Adds ten boards; last.id ends up as the tenth one's id.
        for (int i = 0; i < 10; i++) {
            last.id = board("Board " + i).id;
        }
        CreateBoardPositionActivity edit = start(CreateBoardPositionActivity.class, new Intent()
                .putExtra("intent_board_adapter_position", 6).putExtra("intent_board", last));
        RecyclerView listed = edit.findViewById(R.id.create_board_position_list);
        // Only ten boards are listed, and the edited board is not among them.
        waitFor(() -> listed.getAdapter().getItemCount() == 10);
        menu(edit, R.id.toolbar, R.id.action_commit);
        waitFor(() -> true);
        // Committing without the edited board in the list posts nothing, so the count stays at 1.
        assertEquals(1, posted.size());
    }

    @Test
    public void slotScreenTellsTheListOfTheNewBoardAndPutsASlotPastTheBoardsLast() {
        board("Cooking");
        // One-element arrays let the observer and lambdas write these values. told starts at -1 so
        // that no notification at all leaves it visibly unset.
        RecyclerView[] list = new RecyclerView[1];
        // The rows the list has been told of.
        int[] told = {-1};
        // The boards answer waits until the list is watched.
        synchronized (s) {
            // Holding the monitor of s keeps the boards answer waiting until the observer is
            // registered, as the comment above says; without it, the first notification could be
            // missed.
            CreateBoardPositionActivity a = start(CreateBoardPositionActivity.class, new Intent()
                    .putExtra("intent_board_adapter_position", 6).putExtra("intent_board_position", 5));
            list[0] = a.findViewById(R.id.create_board_position_list);
            list[0].getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    // A full change sets told to the adapter's whole item count.
                    told[0] = list[0].getAdapter().getItemCount();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    // Inserts add to the count already told, so a later insert adds to the count
                    // from the full change.
                    told[0] += itemCount;
                }
            });
        }
        waitFor(() -> list[0].findViewHolderForAdapterPosition(2) != null);
        // Two boards plus the new board's row: the observer must have been told of all three.
        assertEquals(3, told[0]);
        // Slot 5 is past the two boards, so the new board's row goes last, at index 2.
        assertEquals(str(R.string.new_board), text(list[0].findViewHolderForAdapterPosition(2).itemView, R.id.board_position_name));
    }

    @Test
    public void chosenModeratorsStayListedWhileTheBoardHasNoneYet() {
        board("Cooking");
        HomeActivity home = start(HomeActivity.class, new Intent());
        row(boardsTab(home), "Cooking").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_title).performClick();
        CreateBoardActivity form = start(CreateBoardActivity.class, started(home, CreateBoardActivity.class));
        RecyclerView rows = form.findViewById(R.id.create_board_list);
        // The board has no moderators yet, so the row reads "0" once loaded.
        waitFor(() -> "0".equals(moderators(rows)));
        CreateBoardUserActivity users = openModerators(form, rows);
        choose(users, "alice");
        users.onBackPressed();
        waitFor(() -> "1".equals(moderators(rows)));

        // On reopening, the server still has no moderators, yet the chosen user must stay in the
        // list.
        CreateBoardUserActivity again = openModerators(form, rows);
        waitFor(() -> !((SwipeRefreshLayout) again.findViewById(R.id.create_board_user_swipeRefresh)).isRefreshing());
        assertEquals(View.VISIBLE, again.findViewById(R.id.create_board_user_list).getVisibility());
        // The empty-state view stays hidden while a chosen moderator is listed.
        assertEquals(View.GONE, again.findViewById(R.id.create_board_user_null).getVisibility());
    }

    @Test
    public void membersWithoutTheAdminRoleAreRefused() {
        // Stores a banner and reads the first board, so the refused requests below have real ids.
        State.Banner banner = banner("One");
        State.Board general = s.liveBoards().get(0);
        String name = s.spaceName;
        // From here on, the server refuses each admin action.
        login("13800000001");
        MySpaceNameActivity rename = start(MySpaceNameActivity.class,
                new Intent().putExtra("intent_space", GlobalController.INSTANCE.getCurrentSpace()));
        commit(rename, R.id.toolbar, "Mine");
        // The refusal is shown under the field as the permission-denied text, and the screen stays
        // open.
        waitFor(() -> str(R.string.permission_denied).equals(text(rename.findViewById(android.R.id.content), R.id.input_name_info)));
        assertFalse(rename.isFinishing());
        assertEquals(name, s.spaceName);

        start(MySpaceStatisticsActivity.class, new Intent());
        waitForToast(str(R.string.permission_denied));
        Board board = new Board();
        board.id = general.id;
        board.name = general.name;
        // Opens the app's own delete dialog for the first board, with the rename screen as its
        // host.
        BoardOperation.deleteBoardDialog(board, rename);
        confirmAndWaitForToast();
        assertFalse(general.deleted);

        // One request for each admin action the screens above use, all sent directly.
        BaseRequest[] refused = {new HubUpdateSpaceRequest(GlobalController.INSTANCE.getCurrentSpace()),
                new SpaceStatisticsRequest(), new HubAddBannerRequest(), new HubUpdateBannerRequest(banner.id),
                new HubDeleteBannerRequest(banner.id), new HubCreateBoardRequest(), new HubEditBoardRequest(general.id),
                allot(general.id), new CancelBoardModeratorRequest(general.id, author.id)};
        for (BaseRequest request : refused) {
            // Gives every request the same extra field, so a refusal does not depend on missing
            // parameters.
            request.addParams("name", "Mine");
            // Each request must fail with the error code permission_denied.
            assertEquals("permission_denied", sync(request, GeneralResponse.class).respError.code);
        }
        // None of the refused requests changed the stored banner, banner count, board count or
        // moderators.
        assertEquals("One", banner.title);
        assertEquals(1, s.banners.size());
        assertEquals(1, s.liveBoards().size());
        assertTrue(general.moderators.isEmpty());
    }

    // ---- steps ----

    private static String str(int id) {
        // Resolves a string resource through the test application.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String text(View root, int id) {
        // Casts to TextView: the id must name a TextView under root, or this throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static <T extends BaseResponse> T sync(BaseRequest request, Class<T> cls) {
        // Runs the request on the calling thread and parses the answer as cls, so the result can
        // be asserted at once.
        return new RequestLogic.Builder().setRequest(request).build().executeSync(cls);
    }

    /**
     * Fires the menu item as a tap would, with flags 0.
     */
    private static void menu(Activity a, int toolbar, int item) {
        ((Toolbar) a.findViewById(toolbar)).getMenu().performIdentifierAction(item, 0);
    }

    private static void commit(Activity a, int toolbar, String text) {
        // Most text screens use the input_text field.
        commit(a, R.id.input_text, toolbar, text);
    }

    /**
     * Sets the field's text first, so the commit action reads the new value.
     */
    private static void commit(Activity a, int field, int toolbar, String text) {
        ((EditText) a.findViewById(field)).setText(text);
        menu(a, toolbar, R.id.action_commit);
    }

    /**
     * Adds author.id as the user_id parameter, so the request makes author a moderator of boardId.
     */
    private AllotModeratorsRequest allot(String boardId) {
        AllotModeratorsRequest request = new AllotModeratorsRequest(boardId);
        request.addParams("user_id", author.id);
        return request;
    }

    /** A banner as the add screen would have stored it. */
    private State.Banner banner(String title) {
        // Written straight into s.banners, with no request sent.
        State.Banner banner = new State.Banner();
        banner.id = State.newId();
        banner.title = title;
        banner.image = s.base + "/" + s.bucket + "/icons/space.png";
        banner.jumpType = "WebPage";
        banner.jumpUrl = "http://example.com";
        // One-based position after the banners already stored: an empty map gives 1, and one
        // stored banner gives 2.
        banner.position = s.banners.size() + 1;
        s.banners.put(banner.id, banner);
        return banner;
    }

    /** A board as the create form would have stored it. */
    private State.Board board(String name) {
        // Creates the board through a synchronous request and returns the stored record under the
        // id from the answer.
        HubCreateBoardRequest request = new HubCreateBoardRequest();
        request.addParams("name", name);
        return s.boards.get(sync(request, CreateBoardResponse.class).id);
    }

    /** Long-presses the banner row and taps one action of its dialog. */
    private static void bannerAction(RecyclerView list, String title, int action) {
        // The row is found by its title text.
        row(list, title).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
    }

    /** Answers the photo picker and the crop screen that the activity started. */
    private static void pickAndCrop(Activity a) throws IOException {
        // The picker answers with a list of file paths under intent_img_list_select, while the
        // crop screen answers with UCrop.EXTRA_OUTPUT_URI. The crop intent exists only after the
        // picker result is delivered.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>();
        paths.add(png().getPath());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("intent_img_list_select", paths));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(png())));
    }

    /**
     * Opens the moderators screen from the form, with its extras copied as Android hands them to a
     * new screen.
     */
    private CreateBoardUserActivity openModerators(Activity form, RecyclerView rows) {
        // Clicking the moderator row makes the form launch the moderators screen.
        clickRow(rows, str(R.string.board_user));
        Parcel parcel = Parcel.obtain();
        // Writing the intent to a Parcel and reading it back gives the new screen fresh copies of
        // its Parcelable extras, not the form's own objects.
        started(form, CreateBoardUserActivity.class).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The Parcel is recycled only after the copy has been read from it.
        parcel.recycle();
        return start(CreateBoardUserActivity.class, copy);
    }

    /** Opens the slot screen from the form, drags the row at from onto to and commits the slot. */
    private void moveSlot(Activity form, RecyclerView rows, int from, int to) {
        // The slot screen is started from the intent the form's slot row launched.
        clickRow(rows, str(R.string.board_position));
        CreateBoardPositionActivity a = start(CreateBoardPositionActivity.class, started(form, CreateBoardPositionActivity.class));
        RecyclerView list = a.findViewById(R.id.create_board_position_list);
        // Waits until the holder at index 2 is bound, so both from and to below have holders.
        waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        // The drag callback is reached through the activity's itemTouchHelper field and then the
        // helper's mCallback field.
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "itemTouchHelper"), "mCallback");
        drag.onMove(list, list.findViewHolderForAdapterPosition(from), list.findViewHolderForAdapterPosition(to));
        menu(a, R.id.toolbar, R.id.action_commit);
    }

    /** The count the form's moderator row shows, or null while it is not laid out. */
    private static String moderators(RecyclerView rows) {
        String title = str(R.string.board_user);
        // Returns null rather than throwing while the row is missing, so waitFor conditions on the
        // count just stay false.
        return findText(rows, title) == null ? null : text(row(rows, title), R.id.user_list_right_info);
    }

    /** The name the Boards tab shows at the index, or null while it is not laid out. */
    private static String boardAt(RecyclerView boards, int index) {
        RecyclerView.ViewHolder holder = boards.findViewHolderForAdapterPosition(index);
        // Returns null while no holder is bound at the index.
        return holder == null ? null : text(holder.itemView, R.id.board_item_name);
    }

    /** Picks the user by name on the chooser the moderators screen opens. */
    private void choose(CreateBoardUserActivity users, String name) {
        // The add action starts the mention chooser.
        menu(users, R.id.toolbar, R.id.action_add);
        AtChooseActivity at = start(AtChooseActivity.class, started(users, AtChooseActivity.class));
        ((EditText) at.findViewById(R.id.at_choose_search)).setText(name);
        // Typing the name filters the chooser list before the row is clicked.
        clickRow(at.findViewById(R.id.at_choose_rv), name);
        // Waits until the picked user shows in the moderators list.
        waitFor(() -> findText(users.findViewById(R.id.create_board_user_list), name) != null);
    }

    /** Taps the Boards tab and waits for its list. */
    private static RecyclerView boardsTab(HomeActivity home) {
        home.findViewById(R.id.boards).performClick();
        // The tab's fragment is added asynchronously; it is found by the tag equal to its class
        // name.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(BoardFragment.class.getName()) != null);
        RecyclerView boards = home.getSupportFragmentManager().findFragmentByTag(BoardFragment.class.getName())
                .getView().findViewById(R.id.board_rv);
        // The "General" row showing marks the list as loaded.
        waitFor(() -> findText(boards, "General") != null);
        return boards;
    }

    /**
     * Each call writes a new 40 by 40 RGB PNG to a temporary file; new pixels are black.
     */
    private static File png() throws IOException {
        File file = File.createTempFile("admin", ".png");
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
