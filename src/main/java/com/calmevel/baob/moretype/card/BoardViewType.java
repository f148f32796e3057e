/*
 * Renders a board row in a list, with click behaviour set up on each bind. If a listener was
 * passed to the constructor, it handles every row tap, and the row carries the board id as a view
 * tag so that listener can tell which board was tapped. Without one, a tap opens the board's
 * content screen with the whole Board. When the current user's roles grant admin access, a long
 * press opens a centred dialog to edit the board or to delete it through BoardOperation.
 */
package com.calmevel.baob.moretype.card;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.GlobalController;
import com.calmevel.baob.integration.CreateBoardActivity;
import com.calmevel.baob.moretype.more.MoreViewType;
import com.calmevel.baob.network.response.UserRolesResponse;
import com.calmevel.baob.network.response.model.Board;
import com.calmevel.baob.ui.fragment.board.BoardContentActivity;
import com.calmevel.baob.ui.function.boardoperation.BoardOperation;
import com.calmevel.baob.utils.DisplayMetricsTools;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.views.MyTextView;
import com.facebook.drawee.view.SimpleDraweeView;

public class BoardViewType implements MoreViewType<Board, BoardViewType.BoardViewHolder> {

    /**
     * Shared by every holder this view type creates; null selects the default open-board
     * behaviour.
     */
    private View.OnClickListener moveClick;

    public BoardViewType(View.OnClickListener onClickListener) {
        moveClick = onClickListener;
    }

    @Override
    public int getViewType() {
        return R.layout.item_view_board;
    }

    @Override
    public BoardViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        final View layout = inflater.inflate(getViewType(), parent, false);
        return new BoardViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(BoardViewHolder holder, Board board) {
        holder.bindData(board);
    }


    class BoardViewHolder extends RecyclerView.ViewHolder {
        Context context;
        private SimpleDraweeView image;
        private MyTextView boardName;
        private MyTextView topicCount;
        private MyTextView boardDesc;
        private MyTextView todayCount;
        private MyTextView replyCount;

        BoardViewHolder(View itemView) {
            super(itemView);
            // Kept from the item view; editClick uses it to build the dialog and to start the edit
            // screen.
            context = itemView.getContext();
            image = itemView.findViewById(R.id.board_item_image);
            boardName = itemView.findViewById(R.id.board_item_name);
            todayCount = itemView.findViewById(R.id.board_item_topic_today_count);
            topicCount = itemView.findViewById(R.id.board_item_topic_count);
            boardDesc = itemView.findViewById(R.id.board_item_desc);
        }

        void bindData(final Board board) {
            image.setImageURI(board.image.url + StringUtils.buildImageResize(image));
            boardName.setText(board.name);
            topicCount.setText(String.valueOf(board.topics_count));
            // The tag under icc_rv_click_id lets a shared click listener read the board id from
            // the clicked view.
            itemView.setTag(R.id.icc_rv_click_id, board.id);

            // The unread badge appears only for a nonzero count. Zero hides it, so a reused holder
            // does not show a stale number.
            if (board.today_unread != 0) {
                todayCount.setVisibility(View.VISIBLE);
                todayCount.setText(String.valueOf(board.today_unread));
            } else {
                todayCount.setVisibility(View.GONE);
            }

            if (!StringUtils.isEmpty(board.description)) {
                boardDesc.setText(board.description);
            } else {
                boardDesc.setText(R.string.board_desc_null);
            }

            // A constructor-supplied listener replaces the default for every row. The default is
            // created per bind so it captures this row's board.
            if (moveClick != null) {
                itemView.setOnClickListener(moveClick);
            } else {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(itemView.getContext(), BoardContentActivity.class);
                        intent.putExtra("intent_board", board);
                        itemView.getContext().startActivity(intent);
                    }
                });
            }

            // The roles may be null, for example before they have been loaded; in that case no
            // long-press handler is attached.
            UserRolesResponse response = GlobalController.INSTANCE.getUserRoles();
            if (response != null && response.access_admin) {
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        editClick(board);
                        return true;
                    }
                });
            }
        }

        void editClick(final Board board) {
            // The dialog is shown first, and only afterwards is the window's content view set and
            // its attributes applied. These replace the dialog's default content and size.
            final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.DialogStyle).create();
            alertDialog.show();
            Window window = alertDialog.getWindow();
            window.setContentView(R.layout.widget_view_edit_dialog);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Width is the screen width minus 80 dp: where 80 dp is 240 px, a 1080 px screen gives
            // an 840 px dialog. dimAmount 0.5 darkens the screen behind it by half.
            lp.width = DisplayMetricsTools.getWidthPixels() - DisplayMetricsTools.dp2px(80);
            lp.dimAmount = 0.5f;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
            FrameLayout edit = window.findViewById(R.id.edit_title);
            FrameLayout delete = window.findViewById(R.id.delete_title);

            // Edit reuses the board creation screen, passing the board and the edit_board title.
            // The menu is dismissed after the screen is started.
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, CreateBoardActivity.class);
                    intent.putExtra("intent_board", board);
                    intent.putExtra("intent_toolbar_titile", context.getString(R.string.edit_board));
                    context.startActivity(intent);
                    alertDialog.dismiss();
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion is handed to BoardOperation.deleteBoardDialog with this board and
                    // context. The menu dialog is dismissed right after that call returns.
                    BoardOperation.deleteBoardDialog(board, context);
                    alertDialog.dismiss();
                }
            });
        }
    }
}
