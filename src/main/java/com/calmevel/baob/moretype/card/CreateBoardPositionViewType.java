/*
 * Renders one board in a MoreAdapter list as an icon and a name. The layout id returned by
 * getViewType is both the adapter's view type and the layout that onCreateViewHolder inflates.
 * Binding goes through the holder's bindData, which resets both views on every call so recycled
 * rows carry nothing over.
 */
package com.calmevel.baob.moretype.card;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.baob.R;
import com.calmevel.baob.moretype.more.MoreViewType;
import com.calmevel.baob.network.response.model.Board;
import com.calmevel.baob.views.MyTextView;
import com.facebook.drawee.view.SimpleDraweeView;

public class CreateBoardPositionViewType implements MoreViewType<Board,CreateBoardPositionViewType.CreateBoardPositionViewHolder> {
    @Override
    public int getViewType() {
        return R.layout.item_view_board_position;
    }

    @Override
    public CreateBoardPositionViewType.CreateBoardPositionViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(getViewType(), parent, false);
        return new CreateBoardPositionViewType.CreateBoardPositionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CreateBoardPositionViewType.CreateBoardPositionViewHolder vh, Board board) {
        vh.bindData(board);
    }

    class CreateBoardPositionViewHolder extends RecyclerView.ViewHolder{
        private SimpleDraweeView icon;
        private MyTextView name;
        CreateBoardPositionViewHolder(View view) {
            super(view);
            icon= view.findViewById(R.id.board_position_icon);
            name= view.findViewById(R.id.board_position_name);
        }
        /**
         * The icon is set only when board.image exists; a null image clears it.
         * The name is rebound on every call.
         */
        void bindData(Board board){
            if(board.image!=null){
                icon.setImageURI(board.image.url);
            }
            else {
                // The cast picks the String overload of setImageURI. Without this branch, a board
                // with no image would keep the icon of whatever board the recycled row showed
                // before.
                icon.setImageURI((String) null);
            }
            name.setText(board.name);
        }
    }
}
