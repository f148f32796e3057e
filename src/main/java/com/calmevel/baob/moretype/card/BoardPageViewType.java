/*
 * Renders a board's header card: icon, name, description, topic and reply counts, and a row of
 * moderator avatars. The holder finds its views once in the constructor, and bindData fills them
 * for each board. The moderator row is rebuilt on every bind, so a reused holder shows only the
 * current board's moderators. Tapping the moderator area opens a moderator list screen with the
 * board's moderators passed as an extra; the area is hidden when the board has none.
 */
package com.calmevel.baob.moretype.card;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calmevel.baob.R;
import com.calmevel.baob.moretype.more.MoreViewType;
import com.calmevel.baob.network.response.model.Board;
import com.calmevel.baob.network.response.model.User;
import com.calmevel.baob.ui.fragment.board.BoardModeratorActivity;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.views.MyTextView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;

public class BoardPageViewType implements MoreViewType<Board, BoardPageViewType.BoardPageViewHolder> {

    @Override
    public int getViewType() {
        return R.layout.item_view_board_page;
    }

    @Override
    public BoardPageViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        final View layout = inflater.inflate(getViewType(), parent,false);
        return new BoardPageViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(BoardPageViewHolder holder, Board board) {
        holder.bindData(board);
    }


    class BoardPageViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView boardIcon;
        private MyTextView boardName;
        private MyTextView boardDesc;
        private MyTextView boardTopicCount;
        private MyTextView boardReplyCount;
        private RelativeLayout web_master_layout;
        private LinearLayout boardMasterLayout;

        BoardPageViewHolder(View itemView) {
            super(itemView);
            boardIcon = itemView.findViewById(R.id.board_item_image);
            boardName = itemView.findViewById(R.id.board_item_name);
            boardDesc = itemView.findViewById(R.id.board_item_desc);
            boardTopicCount = itemView.findViewById(R.id.board_item_topic_count);
            boardReplyCount = itemView.findViewById(R.id.board_item_reply_count);
            boardMasterLayout = itemView.findViewById(R.id.board_web_master_list);
            web_master_layout = itemView.findViewById(R.id.web_master_layout);
        }

        void bindData(final Board board) {
            // The image URL is board.image.url with a suffix appended, built from the target view
            // by StringUtils.buildImageResize.
            boardIcon.setImageURI(board.image.url + StringUtils.buildImageResize(boardIcon));
            boardName.setText(board.name);
            boardTopicCount.setText(String.valueOf(board.topics_count));
            boardReplyCount.setText(String.valueOf(board.replies_count));
            // An empty description falls back to the board_desc_null string resource. Because both
            // branches set text, a reused holder never keeps the previous board's description.
            if (!StringUtils.isEmpty(board.description)) {
                boardDesc.setText(board.description);
            } else {
                boardDesc.setText(R.string.board_desc_null);
            }

            // A null list and an empty list both hide the moderator section.
            if (board.moderators != null && !board.moderators.isEmpty()) {
                web_master_layout.setVisibility(View.VISIBLE);
                // Clears the avatars of an earlier bind. Without this, a reused holder would
                // append to the previous board's avatars.
                boardMasterLayout.removeAllViews();
                for (User user : board.moderators) {
                    // Inflated against the container without attaching, so it gets the container's
                    // layout params; addView then attaches it. One avatar view is added per
                    // moderator, in list order.
                    LinearLayout masterView = (LinearLayout) LayoutInflater.from(itemView.getContext()).inflate(R.layout.widget_view_board_master, boardMasterLayout, false);
                    SimpleDraweeView masterIcon = masterView.findViewById(R.id.board_user);
                    masterIcon.setImageURI(user.avatar.url + StringUtils.buildImageResize(masterIcon));
                    boardMasterLayout.addView(masterView);
                }

                // The listener is replaced on each bind, so it captures the current board's
                // moderators.
                web_master_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(itemView.getContext(), BoardModeratorActivity.class);
                        // The cast needs the runtime list type to implement Serializable; if it
                        // does not, the tap throws ClassCastException.
                        intent.putExtra("intent_board_moderator", (Serializable) board.moderators);
                        itemView.getContext().startActivity(intent);
                    }
                });
            } else {
                web_master_layout.setVisibility(View.GONE);
            }
        }
    }
}
