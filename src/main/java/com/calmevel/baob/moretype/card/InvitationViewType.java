/*
 * Shows invitation codes in a list, one row per code. Unused codes get a share button wired to a
 * listener supplied by the owner, with the code stored as a tag on the button text. Codes that
 * already have an invitee show a used label and no listener. Each bind sets every affected view,
 * so recycled rows do not keep the other state.
 */
package com.calmevel.baob.moretype.card;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calmevel.baob.R;
import com.calmevel.baob.moretype.more.MoreViewType;
import com.calmevel.baob.network.response.model.Invitation;
import com.calmevel.baob.views.MyTextView;

public class InvitationViewType implements MoreViewType<Invitation, InvitationViewType.InvitationViewHolder> {

    /**
     * The same listener instance is attached to the button layout of every unused row.
     */
    private View.OnClickListener shareClick;

    public InvitationViewType(View.OnClickListener shareClick) {
        this.shareClick = shareClick;
    }

    @Override
    public int getViewType() {
        return R.layout.item_view_invitation;
    }

    @Override
    public InvitationViewHolder onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        final View layout = layoutInflater.inflate(getViewType(), parent, false);
        return new InvitationViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(InvitationViewHolder viewHolder, Invitation item) {
        viewHolder.bindData(item);
    }

    class InvitationViewHolder extends RecyclerView.ViewHolder {

        public MyTextView code, sure;
        private FrameLayout sureLayout;

        InvitationViewHolder(View itemView) {
            super(itemView);
            code = itemView.findViewById(R.id.invitation_item_code);
            sure = itemView.findViewById(R.id.invitation_item_sure);
            sureLayout = itemView.findViewById(R.id.sure_layout);
        }

        void bindData(Invitation invitation) {
            // A null invitee marks the code as unused and shareable.
            if (invitation.invitee == null) {
                code.setText(invitation.code);
                sure.setText(R.string.share);
                Drawable drawable = itemView.getContext().getResources().getDrawable(R.drawable.btn_invitation_bg);
                sure.setBackgroundDrawable(drawable);
                // The code is stored under a tag key on the text view, while the listener is set
                // on the surrounding layout.
                sure.setTag(R.id.icc_tag_invitation_code, invitation.code);
                sureLayout.setOnClickListener(shareClick);
            } else {
                sure.setText(R.string.share_code_used);
                code.setText(invitation.code);
                Drawable drawable = itemView.getContext().getResources().getDrawable(R.drawable.btn_invitation_use_bg);
                sure.setBackgroundDrawable(drawable);
                // The listener is cleared so a row recycled from an unused code cannot share a
                // used one.
                sureLayout.setOnClickListener(null);
            }
        }

    }

}
