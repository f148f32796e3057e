/*
 * Binds each Board into a row of the publish screen's board choice. The holder looks up its image,
 * name and radio once. Each bind loads the image or clears it, sets the name, checks the radio
 * from board.select, and attaches the Board under the icc_tag_board tag with the shared listener.
 * The row only shows the selection: moving the choice means changing select on the Board objects
 * and binding again.
 */
package com.calmevel.baob.moretype.card;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.calmevel.baob.R;
import com.calmevel.baob.moretype.more.MoreViewType;
import com.calmevel.baob.network.response.model.Board;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.views.MyTextView;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Board row of the publish screen's board choice. The row carries its Board in the tag
 * icc_tag_board for the click listener, and board.select marks the chosen one.
 */
public class TopicBoardViewType implements MoreViewType<Board, TopicBoardViewType.TopicBoardViewHolder> {

    /**
     * This listener comes from the constructor and serves every row. It finds the tapped Board
     * through the view tag.
     */
    private View.OnClickListener selectClick;

    public TopicBoardViewType(View.OnClickListener selectClick) {
        this.selectClick = selectClick;
    }

    @Override
    public int getViewType() {
        return R.layout.item_view_topic_board;
    }

    @Override
    public TopicBoardViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new TopicBoardViewHolder(inflater.inflate(getViewType(), parent, false));
    }

    @Override
    public void onBindViewHolder(TopicBoardViewHolder holder, Board board) {
        holder.bindData(board);
    }

    class TopicBoardViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView image;
        private MyTextView name;
        private RadioButton select;

        TopicBoardViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.topic_board_image);
            name = itemView.findViewById(R.id.topic_board_name);
            select = itemView.findViewById(R.id.topic_board_select);
        }

        void bindData(Board board) {
            // An image is loaded only when the board has an image with a non-empty url. Otherwise
            // a null URI clears the view, so a recycled row shows no image from the board it held
            // before.
            if (board.image != null && !StringUtils.isEmpty(board.image.url)) {
                image.setImageURI(board.image.url + StringUtils.buildImageResize(image));
            } else {
                image.setImageURI((String) null);
            }
            name.setText(board.name);
            // The radio state comes from board.select on every bind, so it follows the data rather
            // than any earlier tap on a reused view.
            select.setChecked(board.select);
            // The tag is replaced on every bind so the shared listener always gets the board this
            // row shows now.
            itemView.setTag(R.id.icc_tag_board, board);
            itemView.setOnClickListener(selectClick);
        }
    }
}
