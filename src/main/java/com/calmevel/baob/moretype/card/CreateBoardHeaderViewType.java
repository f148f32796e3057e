/*
 * Builds the header row of a MoreAdapter list from a SessionResponse, showing the user's name and
 * avatar. The layout id serves as the view type, onCreateViewHolder inflates that layout, and
 * onBindViewHolder passes the user to the holder. The click listener given to the constructor is
 * held by this type and attached to every row it binds, so one listener serves all rows.
 */
package com.calmevel.baob.moretype.card;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.baob.R;
import com.calmevel.baob.moretype.more.MoreViewType;
import com.calmevel.baob.network.response.SessionResponse;
import com.calmevel.baob.views.MyTextView;
import com.facebook.drawee.view.SimpleDraweeView;

public class CreateBoardHeaderViewType implements MoreViewType<SessionResponse,CreateBoardHeaderViewType.CreateBoardHeaderViewHolder> {
    public CreateBoardHeaderViewType(View.OnClickListener onClickListener){
        this.iconClick=onClickListener;
    }
    /**
     * The inner holder class reads this field directly, so every row bound by this instance shares
     * the same listener object.
     */
    private View.OnClickListener iconClick;

    @Override
    public int getViewType() {
        return R.layout.item_view_create_board_header;
    }

    @Override
    public CreateBoardHeaderViewType.CreateBoardHeaderViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view =inflater.inflate(getViewType(),parent,false);
        return new CreateBoardHeaderViewType.CreateBoardHeaderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CreateBoardHeaderViewHolder vh, SessionResponse user) {
        vh.bindData(user);
    }

    class CreateBoardHeaderViewHolder extends RecyclerView.ViewHolder{
        MyTextView title;
        SimpleDraweeView boardIcon;
        CreateBoardHeaderViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.user_list_title);
            boardIcon = view.findViewById(R.id.board_avatar);
        }
        void bindData(SessionResponse user){
            title.setText(user.username);
            // The avatar URL is loaded straight into the drawee view with no resize suffix.
            boardIcon.setImageURI(user.avatar.url);
            itemView.setOnClickListener(iconClick);
            // The avatar view is stored as a tag so the shared listener can reach the image of the
            // clicked row, not just the row itself.
            itemView.setTag(R.id.icc_tag_avatar,boardIcon);
        }

    }
}
