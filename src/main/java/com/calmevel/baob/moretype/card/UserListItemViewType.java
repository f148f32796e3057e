/*
 * Inflates and binds rows for UserListItem models: each row shows a title laid out with the item's
 * gravity and an optional right-hand text, black when it equals the bind string and gray
 * otherwise. One click listener passed at construction serves every row, which stores its item in
 * a view tag, and binding writes the row's adapter position back into the item.
 */
package com.calmevel.baob.moretype.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calmevel.baob.R;
import com.calmevel.baob.moretype.more.MoreViewType;
import com.calmevel.baob.network.response.model.UserListItem;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.views.MyTextView;

public class UserListItemViewType implements MoreViewType<UserListItem, UserListItemViewType.UserListItemViewHolder> {

    /**
     * Shared by all rows; each row stores its item under R.id.icc_tag_user_item so this one
     * listener can tell rows apart.
     */
    private View.OnClickListener onClickListener;

    public UserListItemViewType(View.OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    @Override
    public int getViewType() {
        return R.layout.item_view_user_list;
    }

    @Override
    public UserListItemViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View layout = inflater.inflate(getViewType(), parent, false);
        return new UserListItemViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(UserListItemViewHolder holder, UserListItem userListItem) {
        holder.bindData(userListItem);
    }

    class UserListItemViewHolder extends RecyclerView.ViewHolder {

        Context context;
        MyTextView title;
        MyTextView rightInfo;
        ImageView rightArrows;
        LinearLayout titleLayout;

        UserListItemViewHolder(View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            title = itemView.findViewById(R.id.user_list_title);
            rightInfo = itemView.findViewById(R.id.user_list_right_info);
            rightArrows = itemView.findViewById(R.id.user_list_right_arrows);
            titleLayout = itemView.findViewById(R.id.user_list_title_layout);
        }

        void bindData(UserListItem userListItem){
            // Binding mutates the model: position is overwritten with the holder's current adapter
            // position on every bind.
            userListItem.position = getAdapterPosition();
            titleLayout.setGravity(userListItem.gravity);
            title.setText(userListItem.title);
            // Both branches set visibility, so a recycled row that hid the text for an empty value
            // shows it again.
            if(StringUtils.isEmpty(userListItem.rightInfo)){
                rightInfo.setVisibility(View.GONE);
            }else {
                rightInfo.setText(userListItem.rightInfo);
                rightInfo.setVisibility(View.VISIBLE);
                // The displayed text is compared with the localized bind string, so the color
                // follows the text itself rather than a flag in the item.
                if(rightInfo.getText().equals(context.getString(R.string.bind))){
                    rightInfo.setTextColor(context.getResources().getColor(R.color.black));
                }else {
                    rightInfo.setTextColor(context.getResources().getColor(R.color.gray));
                }
            }

            itemView.setTag(R.id.icc_tag_user_item, userListItem);
            itemView.setOnClickListener(onClickListener);
        }
    }
}
