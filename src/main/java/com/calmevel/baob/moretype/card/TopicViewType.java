/*
 * Supplies the list row for topics: each bind fills in author, board, time, counts, thumbnail and
 * avatar, then splits the title across two text lines according to how much width the thumbnail
 * leaves. The read state from TopicReadDatabase picks gray or black text. Tapping a row opens
 * TopicDetailActivity, marks the topic read and posts a TopicReadEvent. An optional long-click
 * listener gets the topic and its adapter position through view tags, and the topicType given at
 * construction hides the board label for board lists.
 */
package com.calmevel.baob.moretype.card;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calmevel.baob.R;
import com.calmevel.baob.moretype.more.MoreViewType;
import com.calmevel.baob.network.response.model.Topic;
import com.calmevel.baob.persistence.TopicReadDatabase;
import com.calmevel.baob.ui.fragment.home.TopicDetailActivity;
import com.calmevel.baob.ui.fragment.home.TopicReadEvent;
import com.calmevel.baob.utils.DisplayMetricsTools;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.utils.SystemUtils;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.views.MyTextView;
import com.facebook.drawee.view.SimpleDraweeView;

public class TopicViewType implements MoreViewType<Topic, TopicViewType.TopicViewHolder> {

    /**
     * Accepted values for topicType; any other value leaves every view as bound, the same as
     * FEED_TOPIC.
     */
    public static final String FEED_TOPIC = "feed_topic";
    public static final String BOARD_TOPIC = "board_topic";

    /**
     * Switched on in every bind, so it must not be null, since a switch on a null String throws
     * NullPointerException.
     */
    private String topicType;

    /**
     * May be null; then rows get no long-click listener and no tags.
     */
    private View.OnLongClickListener longClickListener;

    public TopicViewType(String topicType, View.OnLongClickListener onLongClickListener) {
        this.topicType = topicType;
        this.longClickListener = onLongClickListener;
    }

    @Override
    public int getViewType() {
        // The layout resource id doubles as the view type key, so LinkManager.register rejects a
        // second view type that returns this same layout.
        return R.layout.item_view_pop_topic;
    }

    @Override
    public TopicViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // so the layout params are resolved against it.
        View layout = inflater.inflate(getViewType(), parent, false);
        return new TopicViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(TopicViewHolder holder, Topic topic) {
        holder.bindData(topic);
    }

    class TopicViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView avatar;
        private SimpleDraweeView thumb;
        private MyTextView author;
        private MyTextView boardName;
        private MyTextView title;
        private MyTextView ts;
        private MyTextView desc;
        private MyTextView commentAmount;

        private MyTextView viewAmount;
        private ImageView topicTo;

        TopicViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.topic_user_icon);
            thumb = itemView.findViewById(R.id.topic_item_thumb_image);

            author = itemView.findViewById(R.id.topic_user_name);//TODO 昵称选择展示固定宽度，超过走...
            boardName = itemView.findViewById(R.id.topic_board);//TODO 昵称选择展示固定宽度，超过走...
            title = itemView.findViewById(R.id.topic_item_title);//TODO 根据显示内容换行
            ts = itemView.findViewById(R.id.topic_time);
            desc = itemView.findViewById(R.id.topic_item_desc);//TODO 居中展示，内容少的时候单行
            commentAmount = itemView.findViewById(R.id.topic_comment);
            viewAmount = itemView.findViewById(R.id.topic_views);
            topicTo = itemView.findViewById(R.id.topic_to);
        }

        void bindData(final Topic topic) {
            // Read once per bind; the click handler below marks the topic read but does not
            // recolor this row, so the gray text appears on the next bind.
            boolean isTopicRead = TopicReadDatabase.selectIsTopicRead(topic);
            // The counts arrive as strings and are parsed to int before collapseNum shortens them;
            // a non-numeric value throws NumberFormatException.
            commentAmount.setText(StringUtils.collapseNum(Integer.parseInt(topic.replies_count)));
            viewAmount.setText(StringUtils.collapseNum(Integer.parseInt(topic.views_count)));

            // Visibility is set in both branches because the holder is recycled and may have
            // hidden the view for an earlier topic.
            if (!StringUtils.isEmpty(topic.user.username)) {
                author.setVisibility(View.VISIBLE);
                author.setText(topic.user.username);
            } else {
                author.setVisibility(View.GONE);
            }
            boardName.setText(topic.board.name);
            // ts is parsed from its string form with Double.valueOf before getTime and compTime
            // format it.
            ts.setText(StringUtils.compTime(SystemUtils.getTime(Double.valueOf(topic.ts))));

            // Thumbnail visibility has to be settled here, before the width calculation below
            // reads it.
            if (!StringUtils.isEmpty(topic.attachment_url)){
                thumb.setVisibility(View.VISIBLE);
                // A URL that already contains this query is loaded unchanged; otherwise the suffix
                // from buildImageResize(thumb) is appended.
                if (topic.attachment_url.contains("?x-oss-process=image")){
                    thumb.setImageURI(topic.attachment_url);
                }else {
                    thumb.setImageURI(topic.attachment_url + StringUtils.buildImageResize(thumb));
                }
            }else {
                thumb.setVisibility(View.GONE);

            }

            if (topic.user.avatar != null) {
                avatar.setVisibility(View.VISIBLE);
                avatar.setImageURI(topic.user.avatar.url, StringUtils.buildImageResize(avatar));
            } else {
                avatar.setVisibility(View.GONE);
            }

            String titleStr = topic.title;
            int titleLength = titleStr.length();//标题的长度

            int imageAreaW;//图片区域宽度
            int imgNeedW;//图片需要的总宽度（default）

            // The title gets the screen width minus a reserved margin: 30 dp without a thumbnail,
            // 153 dp (71 + 12 + 70) with one, so a thumbnail row leaves the title 123 dp less.
            if (thumb.getVisibility() == View.GONE) {
                imgNeedW = DisplayMetricsTools.dp2px(30);
                imageAreaW = DisplayMetricsTools.getWidthPixels() - imgNeedW;
            } else {
                imgNeedW = DisplayMetricsTools.dp2px(71+12+70);//12是中间空隙
                imageAreaW = DisplayMetricsTools.getWidthPixels() - imgNeedW;
            }

            // index is used as the character position at which the title is cut into its first and
            // second line.
            int index = DisplayMetricsTools.getTextWidth(title,titleStr,imageAreaW);
            // For a 20-character title, index 25 or 0 keeps it whole with the excerpt below, while
            // index 12 puts characters 0 to 11 in title and 12 to 19 in desc; index 20 takes the
            // split branch and leaves desc empty.
            if (titleLength < index || index==0 ){
                title.setText(titleStr);//第一行放完整标题

                //第二行放摘要
                desc.setText(topic.excerpt);

                // desc is restyled on every bind because the split branch enlarges it to 16 dp and
                // may darken it, and a recycled row would keep that style.
                desc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                desc.setTextColor(itemView.getResources().getColor(R.color.gray));

                if (isTopicRead) {//该topic是否为已读topic
                    title.setTextColor(itemView.getResources().getColor(R.color.gray));
                } else {
                    title.setTextColor(itemView.getResources().getColor(R.color.black));
                }
            }else {
                //第一行显示效果
                title.setText(titleStr.substring(0, index));
                //第二行显示效果
                desc.setText(titleStr.substring(index, titleStr.length()));
                // 字体大小需要可控
                desc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                //根据读与未读设置颜色
                if (isTopicRead) {//该topic是否为已读topic
                    desc.setTextColor(itemView.getResources().getColor(R.color.gray));
                    title.setTextColor(itemView.getResources().getColor(R.color.gray));
                } else {
                    desc.setTextColor(itemView.getResources().getColor(R.color.black));
                    title.setTextColor(itemView.getResources().getColor(R.color.black));
                }
            }

            // A new listener is made per bind so it captures this bind's topic.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(itemView.getContext(), TopicDetailActivity.class);
                    // The extra keys are read by name on the receiving side, so they must match
                    // exactly as written.
                    intent.putExtra("intent_toolbar_titile", topic.board.name);
                    intent.putExtra("intent_topic_id", topic.id);
                    // The thumb extra is added only when there is an attachment, so the detail
                    // screen may get no value under that key.
                    if (!StringUtils.isEmpty(topic.attachment_url)){
                        // As for the thumb, a URL that already has an image-processing query is
                        // passed as is.
                        intent.putExtra("intent_topic_thumb", StringUtils.resizeImageUrl(topic.attachment_url, thumb));
                    }
                    // The read mark and the TopicReadEvent follow every tap, including repeated
                    // taps on a topic already read.
                    itemView.getContext().startActivity(intent);
                    // 向本地数据库增加浏览过的topic
                    TopicReadDatabase.addTopicRead(topic);
                    EventBus.getDefault().post(new TopicReadEvent(topic));//通知刷新

                }
            });

            // Tags let one shared listener find which topic and row was long-pressed; the position
            // is the one current at bind time and stays until the row is bound again.
            if (longClickListener != null) {
                itemView.setTag(R.id.icc_tag_topic, topic);
                itemView.setTag(R.id.icc_tag_position, getAdapterPosition());
                itemView.setOnLongClickListener(longClickListener);
            }


            // Only BOARD_TOPIC changes anything, hiding the board name and the topicTo icon;
            // nothing here makes them visible again.
            switch (topicType) {
                case FEED_TOPIC:
                    break;
                case BOARD_TOPIC:
                    boardName.setVisibility(View.GONE);
                    topicTo.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
