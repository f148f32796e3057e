/*
 * Shows a special topic as an image and a name in a RecyclerView list. Tapping a row opens
 * BoardContentActivity with the topic's name as the toolbar title and its id as the board id, so a
 * special topic opens like a board.
 */
package com.calmevel.baob.moretype.card;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.baob.R;
import com.calmevel.baob.moretype.more.MoreViewType;
import com.calmevel.baob.network.response.model.SpecialTopic;
import com.calmevel.baob.ui.fragment.board.BoardContentActivity;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.views.MyTextView;
import com.facebook.drawee.view.SimpleDraweeView;

public class SpecialTopicViewType implements MoreViewType<SpecialTopic, SpecialTopicViewType.SpecialTopicViewHolder> {

    @Override
    public int getViewType() {
        return R.layout.item_view_special_topic;
    }

    @Override
    public SpecialTopicViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View layout = inflater.inflate(getViewType(), parent, false);
        return new SpecialTopicViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(SpecialTopicViewHolder holder, SpecialTopic specialTopic) {
        holder.bindData(specialTopic);
    }

    class SpecialTopicViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView image;
        private MyTextView name;

        SpecialTopicViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.special_topic_image);
            name = itemView.findViewById(R.id.special_topic_name);
        }

        void bindData(final SpecialTopic topic) {
            // With an empty URL the image is cleared, so a recycled view does not keep its
            // previous image. topic.image must be non-null.
            if (!StringUtils.isEmpty(topic.image.url)){
                // The resize suffix sized for this view is appended to the image URL.
                image.setImageURI(topic.image.url + StringUtils.buildImageResize(image));
            } else {
                image.setImageURI((String) null);
            }
            name.setText(topic.name);
            // A new listener is made on each bind and captures this topic, so a recycled row opens
            // the topic it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(itemView.getContext(), BoardContentActivity.class);
                    // These are the same extra keys that TopicBoardTitleViewType uses when opening
                    // BoardContentActivity.
                    intent.putExtra("intent_toolbar_titile", topic.name);
                    intent.putExtra("intent_board_id", topic.id);
                    itemView.getContext().startActivity(intent);
                }
            });
        }
    }
}
