/*
 * Builds one notification card in a RecyclerView from a merged group of notifications. The first
 * notification's kind picks the icon, title, time and content text, and decides which helpers run:
 * addThumbLayout for the square on the right, addText or addEmoji for the rows inside
 * customLayout, and contentClick and itemClick for the two tap targets. Holders are recycled, so
 * bindData clears customLayout first, and every kind it handles sets both listeners and the
 * content visibility again. A tap on the content opens the topic with the first notification. A
 * tap on the card opens the detail screen with a type string and the whole merged list.
 */
package com.calmevel.baob.moretype.card;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calmevel.baob.R;
import com.calmevel.baob.moretype.more.MoreViewType;
import com.calmevel.baob.network.response.NotificationResponse;
import com.calmevel.baob.network.response.model.Notification;
import com.calmevel.baob.ui.fragment.home.TopicDetailActivity;
import com.calmevel.baob.ui.fragment.message.InformDetailActivity;
import com.calmevel.baob.utils.DisplayMetricsTools;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.utils.SystemUtils;
import com.calmevel.baob.views.LabelClickText;
import com.calmevel.baob.views.MyTextView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.util.List;

/**
 * Card type for the MoreViewType list. It keeps no state of its own, so one instance can create
 * and bind every row of this kind.
 */
public class InformViewType implements MoreViewType<NotificationResponse.MergeNotification, InformViewType.InformViewHolder> {

    @Override
    public int getViewType() {
        // The layout resource id is also the view-type id. Each card type with its own layout
        // therefore gets its own id.
        return R.layout.item_view_inform;
    }

    @Override
    public InformViewHolder onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches the row itself. The parent is
        // still passed so the root's layout params are read.
        final View layout = layoutInflater.inflate(getViewType(), parent, false);
        return new InformViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(InformViewHolder viewHolder, NotificationResponse.MergeNotification item) {
        viewHolder.bindData(item);
    }

    /**
     * Holds the views of one card row. Because the row is reused for different groups, every
     * helper must set each view it owns and not rely on its earlier state.
     */
    class InformViewHolder extends RecyclerView.ViewHolder {

        /**
         * This is the item view's context. It is used for strings, inflation and starting
         * activities.
         */
        private Context context;
        private SimpleDraweeView typeImage, thumbImage;
        private MyTextView informTitle, informTime, informThumbName, informContentName;
        private LinearLayout customLayout;
        private FrameLayout thumbLayout;
        private RelativeLayout contentLayout;

        InformViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            typeImage = itemView.findViewById(R.id.inform_item_image);
            thumbImage = itemView.findViewById(R.id.inform_item_thumb_image);
            informTitle = itemView.findViewById(R.id.inform_item_inform_title);
            informTime = itemView.findViewById(R.id.inform_item_time);
            informThumbName = itemView.findViewById(R.id.inform_item_topic_thumb_name);
            informContentName = itemView.findViewById(R.id.inform_item_content_name);
            thumbLayout = itemView.findViewById(R.id.inform_item_inform_thumb_layout);
            customLayout = itemView.findViewById(R.id.inform_item_inform_custom_layout);
            contentLayout = itemView.findViewById(R.id.inform_item_inform_content_layout);
        }

        /**
         * Precondition: mergeList must hold at least one element, because index 0 is read before
         * any check. Every notification in the group is assumed to share the first one's kind. A
         * kind with no matching case changes nothing after customLayout is cleared, so texts,
         * images and listeners from the earlier bind stay.
         */
        void bindData(NotificationResponse.MergeNotification response) {
            customLayout.removeAllViews();
            String intent;
            List<Notification> mList = response.mergeList;
            // This is a switch on a String, so a null kind throws NullPointerException.
            switch (mList.get(0).kind) {
                case "mentioned_in_topic": //有人在话题被@
                    typeImage.setImageResource(R.mipmap.icon_notify_mention);
                    // The group size fills the format argument. For example, three merged mentions
                    // put 3 into the mention_in_topic string.
                    informTitle.setText(String.format(context.getString(R.string.mention_in_topic), mList.size()));
                    // Time shown is the first merged notification's ts, made relative by compTime.
                    // The same line repeats in every case.
                    informTime.setText(StringUtils.compTime(SystemUtils.getTime(Double.valueOf(mList.get(0).ts))));
                    informContentName.setText(response.mergeList.get(0).content.topic.title);
                    contentLayout.setVisibility(View.VISIBLE);
                    thumbLayout.setVisibility(View.GONE);
                    // The thumbnail is built from the first notification's topic. No reply rows
                    // are added here, so customLayout stays empty for this kind.
                    addThumbLayout(true, mList.get(0));
                    contentClick(true, mList.get(0));
                    // Tapping the card does nothing for this kind. Only the content area opens the
                    // topic.
                    itemClick(false, null, null);
                    break;

                case "mentioned_in_parent_reply": //有人在回复被@
                    typeImage.setImageResource(R.mipmap.icon_notify_mention);
                    // A single mention shows only the notifier's name. With more, the first
                    // notifier's name and the count are shown, for example the first name with 4.
                    if (mList.size() == 1) {
                        informTitle.setText(String.format(context.getString(R.string.mention_in_reply), mList.get(0).notifier.username));
                    } else {
                        informTitle.setText(String.format(context.getString(R.string.mention_in_reply_many), mList.get(0).notifier.username, mList.size()));
                    }
                    informTime.setText(StringUtils.compTime(SystemUtils.getTime(Double.valueOf(mList.get(0).ts))));
                    informContentName.setText(StringUtils.textFormat(response.mergeList.get(0).content.topic.title));
                    thumbLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    // isTopic true makes addText read each notification's content.reply.
                    addText(mList, true);
                    addThumbLayout(true, mList.get(0));
                    contentClick(true, mList.get(0));
                    intent = context.getString(R.string.intent_mention);
                    itemClick(true, intent, mList);
                    break;

                case "mentioned_in_child_reply": //有人在子回复被@
                    typeImage.setImageResource(R.mipmap.icon_notify_mention);
                    if (mList.size() == 1) {
                        informTitle.setText(String.format(context.getString(R.string.mention_in_reply), mList.get(0).notifier.username));
                    } else {
                        informTitle.setText(String.format(context.getString(R.string.mention_in_reply_many), mList.get(0).notifier.username, mList.size()));
                    }
                    informTime.setText(StringUtils.compTime(SystemUtils.getTime(Double.valueOf(mList.get(0).ts))));
                    // An attachment of a type other than "image" sets no text here.
                    // informContentName then keeps whatever the recycled row showed before.
                    if (response.mergeList.get(0).content.parent_reply.attachment != null) {
                        if (response.mergeList.get(0).content.parent_reply.attachment.type.equals("image")) {
                            // For image attachments, the image-reply label is placed before the
                            // parent reply's body.
                            informContentName.setText(context.getString(R.string.image_reply) + response.mergeList.get(0).content.parent_reply.body);
                        }
                    } else {
                        informContentName.setText(StringUtils.textFormat(response.mergeList.get(0).content.parent_reply.body));
                    }
                    thumbLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    // false makes addText read each notification's content.child_reply instead of
                    // content.reply.
                    addText(mList, false);
                    // There is no thumbnail for replies, and the content area is not clickable
                    // either.
                    addThumbLayout(false, mList.get(0));
                    contentClick(false, null);
                    intent = context.getString(R.string.intent_mention);
                    itemClick(true, intent, mList);
                    break;

                case "topic_replied": //有人评论话题
                    typeImage.setImageResource(R.mipmap.icon_notify_comment);
                    informTitle.setText(String.format(context.getString(R.string.topic_reply), mList.size()));
                    informTime.setText(StringUtils.compTime(SystemUtils.getTime(Double.valueOf(mList.get(0).ts))));
                    informContentName.setText(response.mergeList.get(0).content.topic.title);
                    // thumbLayout is not hidden here the way it is in the mention cases.
                    // addThumbLayout sets its visibility anyway.
                    contentLayout.setVisibility(View.VISIBLE);
                    // Lists up to two commenters with their reply text, then a "look more" row.
                    addText(mList, true);
                    addThumbLayout(true, mList.get(0));
                    contentClick(true, mList.get(0));
                    intent = context.getString(R.string.intent_comment);
                    itemClick(true, intent, mList);
                    break;

                case "reply_replied": //有人回复回复
                    typeImage.setImageResource(R.mipmap.icon_notify_reply);
                    informTitle.setText(String.format(context.getString(R.string.reply_reply), mList.size()));
                    informTime.setText(StringUtils.compTime(SystemUtils.getTime(Double.valueOf(mList.get(0).ts))));
                    if (response.mergeList.get(0).content.parent_reply.attachment != null) {
                        if (response.mergeList.get(0).content.parent_reply.attachment.type.equals("image")) {
                            // Same attachment rule as the child-reply mention: a non-image
                            // attachment leaves the old text in place.
                            informContentName.setText(context.getString(R.string.image_reply) + response.mergeList.get(0).content.parent_reply.body);
                        }
                    } else {
                        informContentName.setText(StringUtils.textFormat(response.mergeList.get(0).content.parent_reply.body));
                    }
                    contentLayout.setVisibility(View.VISIBLE);
                    addText(mList, false);
                    addThumbLayout(false, mList.get(0));
                    contentClick(false, null);
                    intent = context.getString(R.string.intent_reply);
                    itemClick(true, intent, mList);
                    break;

                case "topic_reacted": //有人在话题使用emoji气泡
                    typeImage.setImageResource(R.mipmap.icon_notify_emoji);
                    informTitle.setText(String.format(context.getString(R.string.topic_reaction), mList.size()));
                    informTime.setText(StringUtils.compTime(SystemUtils.getTime(Double.valueOf(mList.get(0).ts))));
                    informContentName.setText(mList.get(0).content.topic.title);
                    contentLayout.setVisibility(View.VISIBLE);
                    // Shows one count chip per reaction kind instead of text rows.
                    addEmoji(mList);
                    addThumbLayout(true, mList.get(0));
                    contentClick(true, mList.get(0));
                    intent = context.getString(R.string.intent_reacted);
                    itemClick(true, intent, mList);
                    break;

                case "topic_favorited": //有人收藏话题
                    typeImage.setImageResource(R.mipmap.icon_notify_favortie);
                    informTitle.setText(String.format(context.getString(R.string.topic_favorited), mList.size()));
                    informTime.setText(StringUtils.compTime(SystemUtils.getTime(Double.valueOf(mList.get(0).ts))));
                    informContentName.setText(mList.get(0).content.topic.title);
                    contentLayout.setVisibility(View.VISIBLE);
                    addThumbLayout(true, mList.get(0));
                    contentClick(true, mList.get(0));
                    intent = context.getString(R.string.intent_favorite);
                    // The click is turned off, so the intent string and mList passed here are never
                    // used.
                    itemClick(false, intent, mList);
                    break;

                case "topic_moved": //话题移动圈子
                    typeImage.setImageResource(R.mipmap.icon_notify_wraning);
                    // The title is filled with the name of the board the topic was moved to, not
                    // with a count.
                    informTitle.setText(String.format(context.getString(R.string.topic_move), mList.get(0).content.board.name));
                    informTime.setText(StringUtils.compTime(SystemUtils.getTime(Double.valueOf(mList.get(0).ts))));
                    informContentName.setText(mList.get(0).content.topic.title);
                    contentLayout.setVisibility(View.VISIBLE);
                    addThumbLayout(true, mList.get(0));
                    contentClick(true, mList.get(0));
                    itemClick(false, null, null);
                    break;

                case "user_banned": //封号
                    typeImage.setImageResource(R.mipmap.icon_notify_wraning);
                    informTime.setText(StringUtils.compTime(SystemUtils.getTime(Double.valueOf(mList.get(0).ts))));
                    informTitle.setText(context.getString(R.string.user_banned));
                    // The content line gives the ban span. It uses the two-argument compTime with
                    // the ban end time and the notification time. end_ts goes to getTime directly,
                    // while ts goes through Double.valueOf.
                    informContentName.setText(StringUtils.compTime(SystemUtils.getTime(mList.get(0).content.end_ts), SystemUtils.getTime(Double.valueOf(mList.get(0).ts))));
                    contentLayout.setVisibility(View.VISIBLE);
                    addThumbLayout(false, null);
                    contentClick(false, null);
                    itemClick(false, null, null);
                    break;

                case "user_unban": //解封
                    typeImage.setImageResource(R.mipmap.icon_notify_info);
                    informTime.setText(StringUtils.compTime(SystemUtils.getTime(Double.valueOf(mList.get(0).ts))));
                    informTitle.setText(context.getString(R.string.user_unbanned));
                    // The content area is hidden, so the content text left from an earlier bind is
                    // not seen.
                    contentLayout.setVisibility(View.GONE);
                    addThumbLayout(false, null);
                    contentClick(false, null);
                    itemClick(false, null, null);
                    break;

                case "topic_deleted": //话题被移出
                    typeImage.setImageResource(R.mipmap.icon_notify_wraning);
                    informTitle.setText(context.getString(R.string.topic_delete));
                    informTime.setText(StringUtils.compTime(SystemUtils.getTime(Double.valueOf(mList.get(0).ts))));
                    informContentName.setText(mList.get(0).content.topic.title);
                    contentLayout.setVisibility(View.VISIBLE);
                    addThumbLayout(true, mList.get(0));
                    // The deleted topic's thumbnail is still shown, but the content area cannot be
                    // tapped.
                    contentClick(false, null);
                    itemClick(false, null, null);
                    break;
                case "reply_deleted": //回复被移出
                    typeImage.setImageResource(R.mipmap.icon_notify_wraning);
                    informTitle.setText(context.getString(R.string.reply_delete));
                    informTime.setText(StringUtils.compTime(SystemUtils.getTime(Double.valueOf(mList.get(0).ts))));
                    // This reads content.reply, the deleted reply itself, not parent_reply as the
                    // reply cases do.
                    if (response.mergeList.get(0).content.reply.attachment != null) {
                        if (response.mergeList.get(0).content.reply.attachment.type.equals("image")) {
                            informContentName.setText(context.getString(R.string.image_reply) + mList.get(0).content.reply.body);
                        }
                    } else {
                        informContentName.setText(StringUtils.textFormat(response.mergeList.get(0).content.reply.body));
                    }
                    contentLayout.setVisibility(View.VISIBLE);
                    addThumbLayout(false, null);
                    contentClick(false, null);
                    itemClick(false, null, null);
                    break;
            }
        }

        /**
         * With isThumb true, notification and its content.topic must be present. With false,
         * notification is not read and may be null. A non-empty attachment_url shows the image;
         * otherwise the first character of the title is shown, so "Hello" shows "H". An empty
         * title makes subSequence(0, 1) throw IndexOutOfBoundsException.
         */
        void addThumbLayout(boolean isThumb, Notification notification) {
            if (isThumb) {
                if (!StringUtils.isEmpty(notification.content.topic.attachment_url)) {
                    thumbLayout.setVisibility(View.VISIBLE);
                    thumbImage.setVisibility(View.VISIBLE);
                    informThumbName.setVisibility(View.GONE);
                    // The resize suffix from buildImageResize is appended to the attachment URL,
                    // unless the URL already has an image-processing query.
                    thumbImage.setImageURI(StringUtils.resizeImageUrl(notification.content.topic.attachment_url, thumbImage));

                } else {
                    thumbLayout.setVisibility(View.VISIBLE);
                    thumbImage.setVisibility(View.GONE);
                    informThumbName.setVisibility(View.VISIBLE);
                    informThumbName.setText(notification.content.topic.title.subSequence(0, 1));
                }
            } else {
                thumbLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Adds one text row per notification, capped at three rows. Items at index 0 and 1 show
         * "name : text". The item at index 2 turns into a "look more" row, and the loop stops
         * there. Five items give two reply rows plus "look more", and so do three.
         */
        void addText(List<Notification> list, boolean isTopic) {
            // These rows are the only children, so the vertical orientation stacks them.
            customLayout.removeAllViews();
            customLayout.setOrientation(LinearLayout.VERTICAL);
            for (final Notification notification : list) {
                LabelClickText clickableTextView = new LabelClickText(context);
                // The view is added before its params are read. addView gives it default
                // LinearLayout.LayoutParams; before that, getLayoutParams returns null and the
                // cast and setMargins would fail.
                customLayout.addView(clickableTextView);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) clickableTextView.getLayoutParams();
                // 8dp below each row separates the stacked rows.
                layoutParams.setMargins(0, 0, 0, DisplayMetricsTools.dp2px(8));
                // indexOf finds the first element equal to the current one. The loop's position is
                // not used.
                if (list.indexOf(notification) >= 2) {
                    clickableTextView.append(StringUtils.textFormatNoti(context.getString(R.string.look_more)));
                    break;
                } else if (isTopic) {
                    clickableTextView.append(notification.notifier.username + " : ");
                    // A deleted reply shows only "name : " with no body.
                    if (!notification.content.reply.deleted) {
                        if (notification.content.reply.attachment != null) {
                            // A non-image attachment adds nothing after the name.
                            if (notification.content.reply.attachment.type.equals("image")) {
                                clickableTextView.append(StringUtils.textFormatNoti(context.getString(R.string.image_reply)));
                            }
                        } else {
                            clickableTextView.append(StringUtils.textFormatNoti(notification.content.reply.body));
                        }
                    }
                } else {
                    clickableTextView.append(notification.notifier.username + " : ");
                    // The non-topic branch reads content.child_reply, which is set for the
                    // reply-level kinds.
                    if (!notification.content.child_reply.deleted) {
                        clickableTextView.append(StringUtils.textFormatNoti(notification.content.child_reply.body));
                    }
                }
                // Without this movement method, the clickable spans in the appended text would not
                // react to taps.
                clickableTextView.setMovementMethod(LabelClickText.LocalLinkMovementMethod.getInstance());
            }

        }

        /**
         * Counts reactions across the group for five known names. Any other name is ignored, and a
         * null reaction throws from the String switch. One chip is added for each name with a
         * count of at least 1, always in the order thinking, scream, joy, thumbs down, thumbs up.
         * For example, [joy, joy, thumbsup] gives a joy chip with 2, then a thumbs-up chip with 1.
         */
        void addEmoji(List<Notification> list) {
            customLayout.removeAllViews();
            // Horizontal, so the chips sit in one row, each with an 8dp right margin.
            customLayout.setOrientation(LinearLayout.HORIZONTAL);
            int thinkingCount, screamCount, joyCount, thumbsDownCount, thumbsUpCount;
            thinkingCount = screamCount = joyCount = thumbsDownCount = thumbsUpCount = 0;
            for (Notification n : list) {
                switch (n.content.reaction) {
                    case "thinking_face":
                        thinkingCount++;
                        break;
                    case "scream":
                        screamCount++;
                        break;
                    case "joy":
                        joyCount++;
                        break;
                    case "thumbsdown":
                        thumbsDownCount++;
                        break;
                    case "thumbsup":
                        thumbsUpCount++;
                        break;
                }
            }
            if (thinkingCount >= 1) {
                // The chip is inflated without a parent, so it gets LinearLayout params only once
                // addView runs below. Only the icon for this reaction is made visible in the
                // shared chip layout.
                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_view_inform_emoji, null, false);
                linearLayout.findViewById(R.id.publish_detail_show_emoji_thinking).setVisibility(View.VISIBLE);
                MyTextView myTextView = linearLayout.findViewById(R.id.publish_detail_show_emoji_num);
                myTextView.setText(thinkingCount + "");
                customLayout.addView(linearLayout);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
                layoutParams.setMargins(0, 0, DisplayMetricsTools.dp2px(8), DisplayMetricsTools.dp2px(8));
            }
            if (screamCount >= 1) {
                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_view_inform_emoji, null, false);
                linearLayout.findViewById(R.id.publish_detail_show_emoji_scream).setVisibility(View.VISIBLE);
                MyTextView myTextView = linearLayout.findViewById(R.id.publish_detail_show_emoji_num);
                myTextView.setText(screamCount + "");
                customLayout.addView(linearLayout);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
                layoutParams.setMargins(0, 0, DisplayMetricsTools.dp2px(8), DisplayMetricsTools.dp2px(8));
            }
            if (joyCount >= 1) {
                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_view_inform_emoji, null, false);
                linearLayout.findViewById(R.id.publish_detail_show_emoji_joy).setVisibility(View.VISIBLE);
                MyTextView myTextView = linearLayout.findViewById(R.id.publish_detail_show_emoji_num);
                myTextView.setText(joyCount + "");
                customLayout.addView(linearLayout);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
                layoutParams.setMargins(0, 0, DisplayMetricsTools.dp2px(8), DisplayMetricsTools.dp2px(8));
            }
            if (thumbsDownCount >= 1) {
                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_view_inform_emoji, null, false);
                linearLayout.findViewById(R.id.publish_detail_show_emoji_thumbsdown).setVisibility(View.VISIBLE);
                MyTextView myTextView = linearLayout.findViewById(R.id.publish_detail_show_emoji_num);
                myTextView.setText(thumbsDownCount + "");
                customLayout.addView(linearLayout);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
                layoutParams.setMargins(0, 0, DisplayMetricsTools.dp2px(8), DisplayMetricsTools.dp2px(8));
            }
            if (thumbsUpCount >= 1) {
                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_view_inform_emoji, null, false);
                linearLayout.findViewById(R.id.publish_detail_show_emoji_thumbsup).setVisibility(View.VISIBLE);
                MyTextView myTextView = linearLayout.findViewById(R.id.publish_detail_show_emoji_num);
                myTextView.setText(thumbsUpCount + "");
                customLayout.addView(linearLayout);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
                layoutParams.setMargins(0, 0, DisplayMetricsTools.dp2px(8), DisplayMetricsTools.dp2px(8));
            }


        }

        /**
         * Opens the topic the notification points to. When turned off, it clears any listener left
         * by a previous bind of this recycled holder, and taps on the content reach the card.
         */
        void contentClick(boolean isClick, final Notification notification) {
            if (isClick) {
                // The listener holds the notification from this bind. A later bind replaces it, so
                // a recycled row never opens an older topic.
                contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(context, TopicDetailActivity.class);
                        // Sends the notification id, the topic id and the notification kind to the
                        // topic screen.
                        intent.putExtra("intent_notification_id", notification.id);
                        intent.putExtra("intent_topic_id", notification.content.topic.id);
                        intent.putExtra("intent_noti_reason", notification.kind);
                        context.startActivity(intent);
                    }
                });
            } else {
                contentLayout.setOnClickListener(null);
                // Setting a listener earlier also made the view clickable, so removing the
                // listener alone leaves it clickable.
                contentLayout.setClickable(false);
            }
        }

        /**
         * When turned on, a tap on the whole card opens the detail screen with the type string and
         * the merged list. When turned off, the listener is removed, so a recycled row does not
         * keep an old group's click.
         */
        void itemClick(boolean isClick, final String type, final List<Notification> list) {
            if (isClick) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(context, InformDetailActivity.class);
                        intent.putExtra("intent_invitation", type);
                        // The cast only succeeds if the runtime list class is Serializable.
                        // Otherwise the tap throws ClassCastException.
                        intent.putExtra("intent_invitation_list", (Serializable) list);
                        context.startActivity(intent);
                    }
                });
            } else {
                itemView.setOnClickListener(null);
            }
        }
    }

}
