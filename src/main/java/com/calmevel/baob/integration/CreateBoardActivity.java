/*
 * Runs one screen that both creates a new board and edits an existing one. Edit mode is chosen by
 * the "intent_board" extra, and the request is chosen by the toolbar title. The form is a fixed
 * list: header icon at 0, dividers at 1 and 5, name at 2, moderators at 3, description at 4 and
 * position at 6. Child screens opened from a row post a CreateBoardEvent with that row index, and
 * the subscription copies the value into the row and the matching field. Submitting sends a create
 * or edit request, then allots the chosen moderators on a background thread and closes the screen
 * if allow ends true.
 */
package com.calmevel.baob.integration;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseActivity;
import com.calmevel.baob.controller.CameraAlbumHelper;
import com.calmevel.baob.moretype.card.CreateBoardHeaderViewType;
import com.calmevel.baob.moretype.card.UserListItemViewType;
import com.calmevel.baob.moretype.more.MoreAdapter;
import com.calmevel.baob.moretype.more.MoreTypeAsserts;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.AllotModeratorsRequest;
import com.calmevel.baob.network.request.HubBoardModeratorsRequest;
import com.calmevel.baob.network.request.HubCreateBoardRequest;
import com.calmevel.baob.network.request.HubEditBoardRequest;
import com.calmevel.baob.network.response.AvatarResponse;
import com.calmevel.baob.network.response.BoardModeratorsResponse;
import com.calmevel.baob.network.response.CreateBoardResponse;
import com.calmevel.baob.network.response.GeneralResponse;
import com.calmevel.baob.network.response.SessionResponse;
import com.calmevel.baob.network.response.model.Board;
import com.calmevel.baob.network.response.model.Division;
import com.calmevel.baob.network.response.model.User;
import com.calmevel.baob.network.response.model.UserListItem;
import com.calmevel.baob.utils.DisplayMetricsTools;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.ImageUtil;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.utils.ToastUtil;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.utils.eventbus.Subscription;
import com.calmevel.baob.views.SoleToolbar;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.werb.pickphotoview.PickPhotoView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 创建版块
 */
public class CreateBoardActivity extends BaseActivity {

    /**
     * Avatar view of the header row, captured by iconClick so the crop result in onActivityResult
     * can show the new image; it is null until the icon is tapped.
     */
    private SimpleDraweeView icon;
    /**
     * Form values read by submit and the requests; seeded from the board in edit mode and updated
     * by the event subscription from rows 2, 4 and 6.
     */
    private String boardName;
    private String boardDesc;
    private String boardPosition;
    /**
     * Row indices 2, 3, 4 and 6 are hard-wired into the subscription's switch and getModerators,
     * so adding or reordering rows in initBoard must keep them in step.
     */
    private List<Object> dataList;
    /**
     * Toolbar title from the intent; submit compares it with the edit_board and create_board
     * strings to pick which request to send.
     */
    private String title;
    /**
     * Cropped avatar bytes; while null the requests send no image fields.
     */
    private byte[] avatarByte;
    /**
     * Outcome of the most recent create/edit response or moderator allotment; setModerators
     * finishes the activity only when it is true.
     */
    private boolean allow =true;
    /**
     * Board being edited, or null when creating; after a successful create it is replaced by the
     * created board so moderator allotment has an id.
     */
    private Board board;
    private MoreAdapter mAdapter;
    /**
     * Chosen moderators keyed by user id, since the keys are what allotModerators sends; it is
     * only set from a row-3 CreateBoardEvent, so it stays null until the moderator screen reports
     * back.
     */
    private Map<String,User> userMap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_board);
        // A non-null board means edit mode for the rows; the title read next separately decides
        // which request submit sends.
        board = (Board) getIntent().getSerializableExtra("intent_board");
        title = getIntent().getStringExtra("intent_toolbar_titile");

        //初始化数据容器
        dataList = new CopyOnWriteArrayList<>();

        SoleToolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setTitle(title);
        myToolbar.setNavigationIcon(R.mipmap.icon_close);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit();
            }
        });

        // The commit item submits the form; returning false leaves the click unconsumed.
        setMenu(myToolbar, R.menu.menu_commit, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                submit();
                return false;
            }
        });

        RecyclerView itemList  = findViewById(R.id.create_board_list);
        itemList.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        itemList.setLayoutManager(mLayoutManager);
        // assertAllRegistered in initBoard checks the rows against this adapter, so both row types
        // must be registered before initBoard runs.
        mAdapter = new MoreAdapter();
        mAdapter.useGlobalViewType();
        mAdapter.register(UserListItem.class,new UserListItemViewType(itemClick));
        mAdapter.register(SessionResponse.class,new CreateBoardHeaderViewType(iconClick));
        itemList.setAdapter(mAdapter);
        // The adapter receives the live list while it is still empty; initBoard then adds rows and
        // calls notifyDataSetChanged.
        mAdapter.setData(dataList);
        initBoard(board);
        // Runs after initBoard because its callback replaces row 3, which must already exist.
        getModerators(board);

        // Lets the child editing screens send their values back as CreateBoardEvent.
        EventBus.getDefault().register(createBoardEventSubscription);
    }

    /**
     * 退出前确认是否保存
     */
    private void exit(){
        AlertDialog.Builder builder = new AlertDialog.Builder(CreateBoardActivity.this,R.style.Theme_Custom_Dialog);
        builder.setMessage(R.string.exit_not_save);
        // Leaves without sending anything.
        builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                CreateBoardActivity.this.finish();
                dialog.dismiss();
            }
        });
        // Save-and-exit goes through submit, so the screen closes only after a successful request
        // and allotment, and stays open if the name is missing.
        builder.setNegativeButton(R.string.save_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submit();
            }
        });
        builder.create().show();
    }

    /**
     * 初始化板块
     */
    private void initBoard(Board board) {
        //创建or编辑板块
        if(board != null){
            // Edit mode: rows are pre-filled from the board; the moderator row starts with null
            // text until getModerators replaces it with a count.
            SessionResponse response = new SessionResponse();
            response.avatar = board.image;
            response.username = getString(R.string.board_icon);
            dataList.add(response);
            dataList.add(new Division(getResources().getDimension(R.dimen.margin_40dp),R.color.white));
            dataList.add(new UserListItem(getString(R.string.board_name), Gravity.START,true,board.name));
            dataList.add(new UserListItem(getString(R.string.board_user), Gravity.START,true,null));
            dataList.add(new UserListItem(getString(R.string.board_desc), Gravity.START,true,board.description));
            dataList.add(new Division(getResources().getDimension(R.dimen.margin_40dp),R.color.white));
            // Row 6, the board's slot; position is sent only once a slot is chosen.
            dataList.add(new UserListItem(getString(R.string.board_position), Gravity.START,true,String.valueOf(board.position)));
            // Seeding boardName lets an unchanged name pass submit's check.
            boardName = board.name;
            boardDesc = board.description;
        }else{
            // Create mode: empty avatar and please_input placeholders, which submit and the
            // requests treat as no value.
            SessionResponse response = new SessionResponse();
            response.avatar = new AvatarResponse();
            response.username = getString(R.string.board_icon);
            dataList.add(response);
            dataList.add(new Division(getResources().getDimension(R.dimen.margin_40dp),R.color.white));
            dataList.add(new UserListItem(getString(R.string.board_name), Gravity.START,true, getString(R.string.please_input)));
            dataList.add(new UserListItem(getString(R.string.board_user), Gravity.START,true, getString(R.string.please_input)));
            dataList.add(new UserListItem(getString(R.string.board_desc), Gravity.START,true, getString(R.string.please_input)));
            dataList.add(new Division(getResources().getDimension(R.dimen.margin_40dp),R.color.white));
            // Row 6, the slot: a new board goes first unless another slot is chosen.
            dataList.add(new UserListItem(getString(R.string.board_position), Gravity.START,true, "1"));
            boardPosition = "1";
        }
        // Fails fast if any row's class lacks a registered view type.
        MoreTypeAsserts.assertAllRegistered(mAdapter, dataList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化每一项点击事件
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The row model is stored on the view under icc_tag_user_item; rows are told apart by
            // comparing the title with string resources, so the titles must stay distinct.
            UserListItem item = (UserListItem) view.getTag(R.id.icc_tag_user_item);
              if(item.title.equals(getString(R.string.board_user))){
                  Intent intent = new Intent();
                  intent.setClass(CreateBoardActivity.this,CreateBoardUserActivity.class);
                  // The child screen echoes this adapter position in its CreateBoardEvent so the
                  // subscription updates the right row.
                  intent.putExtra("intent_board_adapter_position",item.position);
                  intent.putExtra("intent_board",board);
                  // The current selection, possibly null, is passed so the moderator screen can
                  // start from it.
                  intent.putExtra("intent_board_user",(Serializable)userMap);
                  startActivity(intent);
              }else if(item.title.equals(getString(R.string.board_desc))){
                  Intent intent = new Intent();
                  intent.setClass(CreateBoardActivity.this,CreateBoardTextActivity.class);
                  intent.putExtra("intent_toolbar_titile",item.title);
                  intent.putExtra("intent_board_adapter_position",item.position);
                  String rightInfo = item.rightInfo;
                  // Description can be null in edit mode, hence the emptiness check; the
                  // placeholder is never passed on as initial text.
                  if(!StringUtils.isEmpty(rightInfo)&&!rightInfo.equals(getString(R.string.please_input))){
                      intent.putExtra("intent_board_text",item.rightInfo);
                  }
                  startActivity(intent);
              }else if(item.title.equals(getString(R.string.board_name))){
                  Intent intent = new Intent();
                  intent.setClass(CreateBoardActivity.this,CreateBoardTextActivity.class);
                  intent.putExtra("intent_toolbar_titile",item.title);
                  intent.putExtra("intent_board_adapter_position",item.position);
                  // The placeholder is not passed on as initial text.
                  if(!item.rightInfo.equals(getString(R.string.please_input))){
                      intent.putExtra("intent_board_text",item.rightInfo);
                  }
                  startActivity(intent);
              }else if(item.title.equals(getString(R.string.board_position))){
                  Intent intent = new Intent();
                  intent.setClass(CreateBoardActivity.this,CreateBoardPositionActivity.class);
                  intent.putExtra("intent_board_adapter_position",item.position);
                  // A new board passes its current slot number, e.g. rightInfo "3" passes 3 and
                  // the default "1" passes 1; an existing board is passed whole instead.
                  if(board == null){
                      if(item.rightInfo.equals("1")){
                          intent.putExtra("intent_board_position",1);
                      }else{
                          intent.putExtra("intent_board_position",Integer.parseInt(item.rightInfo));
                      }
                  }else{
                      intent.putExtra("intent_board",board);
                  }
                  startActivity(intent);
              }
        }
    };

    private View.OnClickListener iconClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Remembers the tapped avatar view for the crop result.
            icon = (SimpleDraweeView) view.getTag(R.id.icc_tag_avatar);

            // Single-photo picker; its result arrives in onActivityResult with PICK_PHOTO_DATA.
            new PickPhotoView.Builder(CreateBoardActivity.this)
                    .setPickPhotoSize(1)
                    .setShowCamera(true)
                    .setSpanCount(4)
                    .setLightStatusBar(true)
                    .setStatusBarColor("#ffffff")
                    .setToolbarColor("#ffffff")
                    .setToolbarIconColor("#000000")
                    .setShowGif(false)
                    .start();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // ignore result if canceled
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // 选图返回
        if(requestCode == PickPhotoView.PICK_PHOTO_DATA){
            // Only one photo can be picked, so the first path is the selection.
            List<String> selectPhoto = (List<String>) data.getSerializableExtra("intent_img_list_select");
            String localFilePath = selectPhoto.get(0);

            if (!StringUtils.isEmpty(localFilePath)) {

                UCrop.Options options = new UCrop.Options();

                options.setToolbarColor(getResources().getColor(R.color.bg));

                // Below API 23 status bar icons cannot be made dark, so a black bar is used there.
                if (Build.VERSION.SDK_INT < 23) {
                    options.setStatusBarColor(getResources().getColor(R.color.black));
                } else {
                    options.setStatusBarColor(getResources().getColor(R.color.bg));
                }

                options.setToolbarWidgetColor(getResources().getColor(R.color.black));
                options.setActiveWidgetColor(getResources().getColor(R.color.focus));
                options.setShowCropGrid(true);

                // Crops to a square no larger than the screen into the helper's temp URI; the
                // result returns with UCrop.REQUEST_CROP.
                UCrop.of(Uri.fromFile(new File(localFilePath)), new CameraAlbumHelper(this).getCropTempUri())
                        .withAspectRatio(1, 1)
                        .withMaxResultSize(DisplayMetricsTools.getWidthPixels(), DisplayMetricsTools.getHeightPixels())
                        .withOptions(options)
                        .start(this);
            }
        }
        // Second stage: show the crop output in the header icon and keep compressed bytes for
        // upload.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            if (resultUri != null) {
                String path = resultUri.getPath();
                if (!StringUtils.isEmpty(path)) {
                    Uri imageUri = Uri.parse("file://" + path);

                    if (imageUri != null) {
                        //清除缓存
                        ImagePipeline imagePipeline = Fresco.getImagePipeline();
                        imagePipeline.evictFromMemoryCache(imageUri);
                        imagePipeline.evictFromDiskCache(imageUri);
                        imagePipeline.evictFromCache(imageUri);
                        icon.setImageURI(imageUri);
                        // Decodes the cropped file from disk and compresses it; these are the
                        // bytes the requests Base64-encode.
                        avatarByte = ImageUtil.compressImage(BitmapFactory.decodeFile(imageUri.getPath()), 100);
                    }
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            UCrop.getError(data);
            ToastUtil.show(R.string.cut_photo_error);
        }
    }
    /**
     * 提交信息
     */
    private void submit() {
        // Name is required; the please_input placeholder counts as empty.
        if(StringUtils.isEmpty(boardName)||boardName.equals(getString(R.string.please_input))){
            ToastUtil.show(R.string.board_name_null);
        }else{
            // The loading dialog is shown at once, and the request starts 500 ms later on this
            // thread's handler.
            loadingDialog.showDialog();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The title picks the request; edit sends the id of the board passed in.
                    if(title.equals(getString(R.string.edit_board))){
                        editBoardRequest(board.id);
                    }else if(title.equals(getString(R.string.create_board))){
                        createBoardRequest();
                    }
                }
            },500);
        }
    }

    private void createBoardRequest(){
        // Sends name and position, plus an optional description and an optional image as Base64
        // text with a random .jpg filename.
        HubCreateBoardRequest request = new HubCreateBoardRequest();
        request.addParams("name",boardName);
        request.addParams("position",boardPosition);
        // Description is left out when empty or still the placeholder.
        if(!StringUtils.isEmpty(boardDesc)&&!boardDesc.equals(getString(R.string.please_input))){
            request.addParams("description",boardDesc);
        }
        if( avatarByte != null){
            request.addParams("image[file]", Base64.encodeToString(avatarByte, Base64.DEFAULT));
            request.addParams("image[filename]",UUID.randomUUID().toString()+".jpg");
        }
            new RequestLogic.Builder().setTaskId("hub_create_space")
                    .setRequest(request)
                    .setListener(new KoalaTaskListener<CreateBoardResponse>() {
                        @Override
                        protected void onResponse(CreateBoardResponse result) {
                            // board is replaced before setModerators runs, because allotment reads
                            // board.id from it; the activity finishes later from setModerators.
                            if (result.respCode == 0) {
                                allow =true;
                                board = result.clone();
                                setModerators();
                                // Subscribers get their own clone of the created board.
                                EventBus.getDefault().post(new CreateBoardSucceedEvent(result.clone()));
                            } else {
                                // On failure the screen stays open for another attempt.
                                allow =false;
                                loadingDialog.dismissDialog();
                                ErrorInfo.showError(result.respError.code);
                            }
                        }
                    })
                    .build()
                    .execute();
    }

    private void editBoardRequest(String boardId){
        // Sends the same fields as a create plus the id, under the same task id as
        // createBoardRequest.
        HubEditBoardRequest request = new HubEditBoardRequest(boardId);
        request.addParams("id",boardId);
        request.addParams("name",boardName);
        request.addParams("position",boardPosition);
        if(!StringUtils.isEmpty(boardDesc)&&!boardDesc.equals(getString(R.string.please_input))){
            request.addParams("description",boardDesc);
        }
        if( avatarByte != null){
            request.addParams("image[file]", Base64.encodeToString(avatarByte, Base64.DEFAULT));
            request.addParams("image[filename]",UUID.randomUUID().toString()+".jpg");
        }
        new RequestLogic.Builder().setTaskId("hub_create_space")
                .setRequest(request)
                .setListener(new KoalaTaskListener<CreateBoardResponse>() {
                    @Override
                    protected void onResponse(CreateBoardResponse result) {
                        // board is not replaced here; allotment uses the id of the board being
                        // edited.
                        if (result.respCode == 0) {
                            allow =true;
                            EventBus.getDefault().post(new CreateBoardSucceedEvent(result.clone()));
                            setModerators();

                        } else {
                            allow =false;
                            loadingDialog.dismissDialog();
                            ErrorInfo.showError(result.respError.code);
                        }
                    }
                })
                .build()
                .execute();
    }
    Subscription<CreateBoardEvent> createBoardEventSubscription = new Subscription<CreateBoardEvent>() {

        @Override
        public void handleMessage(CreateBoardEvent event) {
            // The index the child screen received; it indexes dataList directly and the row is
            // cast to UserListItem.
            int position = event.position;
            UserListItem userListItem = (UserListItem)dataList.get(position);
            // Row 3 is the moderator row. "0" means none are chosen: the placeholder is shown. The
            // chosen users replace userMap either way, so removed ones are not allotted.
            if(position != 3){
                userListItem.rightInfo = event.rightInfo;
            }else{
                if(event.userMap != null){
                    userMap = event.userMap;
                }
                if(event.rightInfo.equals("0")){
                    userListItem.rightInfo = getString(R.string.please_input);
                }else{
                    userListItem.rightInfo = event.rightInfo;
                }
            }
            // Only rows 2, 4 and 6 feed submit; row 3's result lives in userMap. For example an
            // event ("Art", 2) sets both the name row text and boardName to "Art".
            switch (position){
                case 2:
                    boardName = event.rightInfo;
                    break;
                case 4:
                    boardDesc = event.rightInfo;
                    break;
                case 6:
                    boardPosition = event.rightInfo;
                    break;
                default:break;
            }
            // The same mutated object is put back at its index before the adapter rebinds that
            // row.
            dataList.remove(position);
            dataList.add(position,userListItem);
            mAdapter.notifyItemChanged(position);
        }
    };

    /**
     * 后台逐个分配版主，全部成功后关闭页面
     */
    private void setModerators(){
        // A background thread is needed because allotModerators blocks on executeSync for each
        // user.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(userMap != null){
                    // Users are allotted one at a time; each call sets allow, and the check below
                    // reads the value left by the last call.
                    for(String user:userMap.keySet()){
                        if(user != null){
                            allotModerators(board.id,user);
                        }
                    }
                }
                // Also reached when userMap is null, so a save without moderator changes still
                // closes the screen.
                loadingDialog.dismissDialog();
                if(allow){
                    CreateBoardActivity.this.finish();
                }
            }
        }).start();
    }

    /**
     * 同步设置单个版主
     */
    private void allotModerators(String boardId,String userId){
        // Blocks until the server replies, so it must not run on the main thread.
        AllotModeratorsRequest request = new AllotModeratorsRequest(boardId);
        request.addParams("board_id",boardId);
        request.addParams("user_id",userId);
        GeneralResponse result = new RequestLogic.Builder().setTaskId("moderator_"+userId)
                .setRequest(request)
                .build()
                .executeSync(GeneralResponse.class);
        // A failure shows the error, and the loop in setModerators goes on with the next user.
        if(result.respCode != 0){
            allow = false;
            loadingDialog.dismissDialog();
            ErrorInfo.showError(result.respError.code);
        }else{
            allow=true;
        }
    }

    /**
     * Edit mode only: shows on the moderator row how many moderators the board has.
     */
    private void getModerators(Board board){
        if(board != null){
            HubBoardModeratorsRequest request = new HubBoardModeratorsRequest(board.id);
            // Asks for the first page with 20 per page.
            request.addParams("page","1");
            request.addParams("per_page","20");
            new RequestLogic.Builder().setRequest(request)
                    .setTaskId("hub_get_board_moderators")
                    .setListener(new KoalaTaskListener<BoardModeratorsResponse>() {
                        @Override
                        protected void onResponse(BoardModeratorsResponse result) {
                            if(result.respCode == 0){
                                     // Row 3 is swapped for a new item whose text is the count,
                                     // e.g. three moderators gives "3"; userMap is not filled from
                                     // this response.
                                     dataList.remove(3);
                                     dataList.add(3,new UserListItem(getString(R.string.board_user), Gravity.START,true, "" + result.moderators.size()));
                                     mAdapter.notifyItemChanged(3);
                            }
                        }
                    })
                    .build()
                    .execute();
        }
    }
}
