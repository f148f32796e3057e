/*
 * Renders a comment notification: the author's avatar, name and badge, the text or deleted notice,
 * the time, the floor number, an optional image, up to two child replies and a "more replies" row.
 * One click listener given to the constructor serves the row, the quick-reply button, each child
 * reply and the "more" row. The listener tells them apart by the icc_rv_reply_click_type tag: 0,
 * -1, 1 and 2. Every one of these views carries the parent Replies object under
 * icc_tag_commit_reply. The allowEnter flag decides whether tapping the avatar opens the author's
 * profile.
 */
package com.calmevel.baob.moretype.card;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calmevel.baob.R;
import com.calmevel.baob.moretype.more.MoreViewType;
import com.calmevel.baob.network.response.model.MetaData;
import com.calmevel.baob.network.response.model.Replies;
import com.calmevel.baob.utils.AvatarClickUtils;
import com.calmevel.baob.utils.DisplayMetricsTools;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.utils.SystemUtils;
import com.calmevel.baob.utils.media.ImageStyle;
import com.calmevel.baob.views.LabelClickText;
import com.calmevel.baob.views.MyTextView;
import com.facebook.drawee.view.SimpleDraweeView;

public class InformCommentViewType implements MoreViewType<Replies, InformCommentViewType.InformCommentViewHolder> {
    /**
     * The row and quick-reply listener calls inside bindData skip this field when it is null, but
     * the child-reply and "more" rows are given it without a check.
     */
    private View.OnClickListener clickListener;
    /**
     * This flag is read on each bind to decide whether the avatar gets a profile-opening listener.
     */
    private boolean allowEnter;
    public InformCommentViewType(View.OnClickListener clickListener, boolean canClick){
        this.clickListener=clickListener;
        allowEnter=canClick;
    }
    @Override
    public int getViewType() {
        return R.layout.item_view_inform_comment;
    }

    @Override
    public InformCommentViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view=inflater.inflate(getViewType(),parent,false);
        return new InformCommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InformCommentViewHolder vh, Replies replies) {
        vh.bindData(replies);
    }

    class InformCommentViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private SimpleDraweeView icon;
        private MyTextView author;
        private LabelClickText content;
        private MyTextView time;
        private SimpleDraweeView image;
        private RelativeLayout floorLayout;
        private MyTextView floor;
        private LinearLayout childReplyContainer;
        private RelativeLayout quickReplyLayout;
        private ImageView status;
        InformCommentViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            icon= itemView.findViewById(R.id.inform_comment_avatar);
            author= itemView.findViewById(R.id.inform_comment_author);
            content = itemView.findViewById(R.id.inform_comment_content);
            time= itemView.findViewById(R.id.inform_comment_publish_time);
            image = itemView.findViewById(R.id.inform_comment_image);
            floorLayout= itemView.findViewById(R.id.inform_comment_floor_layout);
            floor= itemView.findViewById(R.id.inform_comment_floor_no);
            childReplyContainer= itemView.findViewById(R.id.inform_comment_reply_container);
            quickReplyLayout= itemView.findViewById(R.id.quick_reply_layout);
            status= itemView.findViewById(R.id.user_status);
        }
        void bindData(final Replies replies){
            // The resize suffix is built from the icon view, so the requested image fits that
            // view.
            icon.setImageURI(replies.user.avatar.url+ StringUtils.buildImageResize(icon));
            this.author.setText(replies.user.username);

            // A deleted reply shows the formatted delete notice. A reply that is not deleted but
            // has an empty body leaves the text unchanged here, and that text is dealt with by the
            // visibility rules further down.
            if(replies.deleted){
                content.setText(StringUtils.textFormatNoti(itemView.getContext().getString(R.string.inform_delete)));
            }
            else if(!StringUtils.isEmpty(replies.body)){
                //评论内容
                content.setText(StringUtils.textFormat(replies.body));
            }
            // This movement method lets the clickable spans from StringUtils.textFormat receive
            // taps.
            content.setMovementMethod(LabelClickText.LocalLinkMovementMethod.getInstance());

            //发布时间
            time.setText(StringUtils.compTime(SystemUtils.getTime(Double.valueOf(replies.ts))));

            //点击头像进个人中心
            if(allowEnter){
                // This listener is attached only when allowEnter is true. When it is false, this
                // bind sets no avatar listener.
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AvatarClickUtils.clickToMyProfile(itemView.getContext(),replies.user);
                    }
                });

            }

            // compUserBadge reduces the badge list to a single key. Only the admin and moderator
            // keys show an icon, and any other key hides the status view.
            switch (StringUtils.compUserBadge(replies.user.badges)){
                case "user_badge_admin":
                    status.setVisibility(View.VISIBLE);
                    status.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.icon_admin));
                    break;
                case "user_badge_moderator":
                    status.setVisibility(View.VISIBLE);
                    status.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.icon_moderator));
                    break;
                default:
                    status.setVisibility(View.GONE);
                    break;
            }

            //回复楼数
            if(StringUtils.isEmpty(replies.floor_no)){
                floorLayout.setVisibility(View.GONE);
            }
            else {
                floorLayout.setVisibility(View.VISIBLE);
                // Integer.parseInt throws on a non-numeric floor_no. For example, "1234" becomes
                // collapseNum(1234) before it is shown.
                floor.setText(StringUtils.collapseNum(Integer.parseInt(replies.floor_no)));
            }
            //回复文字内容
            if(StringUtils.isEmpty(replies.body)){
                // Content is hidden for an empty body here. The no-attachment branch below makes
                // it visible again, so in the end content is hidden only when the body is empty
                // and an image is present.
                content.setVisibility(View.GONE);
            }
            else {
                content.setVisibility(View.VISIBLE);
            }
            //回复图片内容
            if(replies.attachment!=null){
                image.setVisibility(View.VISIBLE);
                // The image view is resized before its URL is set. The same size is passed to the
                // zoom view, which keeps the zoom's proportions in step with the resized view.
                ImageStyle.Size reSize=setImgSize(replies.attachment.meta);
                image.setImageURI(replies.attachment.url+StringUtils.buildImageResize(image));
                //回复图片的点击放大功能
                if(!StringUtils.isEmpty(replies.attachment.url)) {
                    AvatarClickUtils.clickToZoom(image, replies.attachment.url+StringUtils.buildImageResize(image), reSize.width, reSize.height);
                }
            }
            else {
                image.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
            }

            // Tag 0 marks a tap on the row body and -1 marks the quick-reply button, so the shared
            // listener can tell the two apart.
            if(clickListener!=null) {
                //点击回复body
                itemView.setTag(R.id.icc_tag_commit_reply,replies);
                itemView.setTag(R.id.icc_rv_reply_click_type, 0);
                itemView.setOnClickListener(clickListener);
                //点击快速回复按钮
                quickReplyLayout.setTag(R.id.icc_tag_commit_reply, replies);
                quickReplyLayout.setTag(R.id.icc_rv_reply_click_type, -1);
                quickReplyLayout.setOnClickListener(clickListener);
            }

            //显示回复内容，最多两条
            childReplyContainer.removeAllViews();
            // The loop stops at whichever is smaller, the list size or 2. For example, five child
            // replies show only the first two.
            for(int i=0; i<replies.replies.size()&&i<2; i++){
                final Replies rep=replies.replies.get(i);
                // The view is inflated with no parent, so its layout params come from the addView
                // call below. Tag 1 marks a tap on a child reply, though the object passed along
                // is still the parent Replies.
                View view = LayoutInflater.from(context).inflate(R.layout.item_view_inform_sub_reply, null, false);
                view.setTag(R.id.icc_rv_reply_click_type, 1);
                view.setTag(R.id.icc_tag_commit_reply, replies);
                view.setOnClickListener(clickListener);
                LabelClickText author= view.findViewById(R.id.publish_detail_sub_reply_name);
                // The username is put into the colon string resource and combined with the child's
                // body into a single LabelClickText.
                StringUtils.getRepliesText(String.format(context.getString(R.string.colon),rep.user.username),rep.body,author);
                //子回复append
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                // Only the first child has no top margin. Each later child gets a 10dp gap from
                // the one above it.
                if(i==0){
                    layoutParams.topMargin= 0;
                }
                else {
                    layoutParams.topMargin=(int) context.getResources().getDimension(R.dimen.margin_10dp);
                }
                layoutParams.leftMargin=(int)context.getResources().getDimension(R.dimen.margin_9dp);
                layoutParams.rightMargin=(int)context.getResources().getDimension(R.dimen.margin_25dp);
                childReplyContainer.addView(view,layoutParams);
            }
            //更多回复
            if(replies.replies_count>2){
                View view = LayoutInflater.from(context).inflate(R.layout.item_view_inform_sub_reply, null, false);
                view.setTag(R.id.icc_rv_reply_click_type, 2);
                view.setTag(R.id.icc_tag_commit_reply,replies);
                view.setOnClickListener(clickListener);
                view.setBackgroundColor(context.getResources().getColor(R.color.bg));
                LabelClickText title= view.findViewById(R.id.publish_detail_sub_reply_name);
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.text_size_14dp));
                title.setTypeface(Typeface.DEFAULT_BOLD);
                title.setText(String.format(context.getString(R.string.num_reply),replies.replies_count));
                // The view was inflated without a parent, so it has no params until addView adds
                // it to this LinearLayout. That is why the params are read back only after
                // addView, and it is also why the cast to LinearLayout.LayoutParams holds.
                childReplyContainer.addView(view);
                LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) view.getLayoutParams();
                // The "more" row gets a fixed width of 150dp, converted to pixels.
                layoutParams.width= DisplayMetricsTools.dp2px(150);
                layoutParams.topMargin=(int)context.getResources().getDimension(R.dimen.margin_10dp);
                layoutParams.leftMargin=(int)context.getResources().getDimension(R.dimen.margin_9dp);
                layoutParams.rightMargin=(int)context.getResources().getDimension(R.dimen.margin_25dp);
            }

            //没有子回复时隐藏回复列表
            if(replies.replies.size()==0){
                childReplyContainer.setVisibility(View.GONE);
            }
            else {
                childReplyContainer.setVisibility(View.VISIBLE);
            }
        }
        /**
         * Turns meta w and h into Doubles and has ImageStyle.getReplyImageSize work out the
         * display size. It then writes that size into the image view's RelativeLayout params and
         * returns it so bindData can reuse it for the zoom view.
         */
        ImageStyle.Size setImgSize(MetaData metaData) {
            ImageStyle.Size reSize = ImageStyle.getReplyImageSize(Double.valueOf(metaData.w), Double.valueOf(metaData.h));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
            params.width = reSize.width;
            params.height = reSize.height;
            image.setLayoutParams(params);
            return reSize;
        }
    }
}
