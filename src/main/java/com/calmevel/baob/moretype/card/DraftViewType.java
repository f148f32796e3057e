/*
 * Shows saved topic drafts as list rows with title, description and relative time. Tapping a row
 * reopens the draft in PublishBoardContentActivity. A long-click listener given to the constructor
 * is wired up only when it is non-null, and the draft and its position are passed to it through
 * view tags.
 */
package com.calmevel.baob.moretype.card;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.baob.R;
import com.calmevel.baob.moretype.more.MoreViewType;
import com.calmevel.baob.persistence.TopicDraft;
import com.calmevel.baob.ui.function.publishtopic.PublishBoardContentActivity;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.utils.SystemUtils;
import com.calmevel.baob.views.MyTextView;

public class DraftViewType implements MoreViewType<TopicDraft, DraftViewType.DraftViewHolder>{

    /**
     * This field may be null. In that case bindData sets no long-click tags or listener.
     */
    private View.OnLongClickListener onLongClickListener;

    public DraftViewType(View.OnLongClickListener onLongClickListener){
        this.onLongClickListener = onLongClickListener;
    }

    @Override
    public int getViewType() {
        return R.layout.item_view_draft;
    }

    @Override
    public DraftViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(getViewType(), parent, false);
        return new DraftViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DraftViewHolder vh, TopicDraft draft) {
        vh.bindData(draft);
    }

    class DraftViewHolder extends RecyclerView.ViewHolder{
        private MyTextView title;
        private MyTextView time;
        private MyTextView desc;

        DraftViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.topic_item_title);
            time = itemView.findViewById(R.id.topic_time);
            desc = itemView.findViewById(R.id.topic_item_desc);
        }
        void bindData(final TopicDraft draft){
            // An empty title falls back to a placeholder string resource, so the row never shows a
            // blank title.
            if(StringUtils.isEmpty(draft.title)){
                title.setText(R.string.topic_no_title);
            }
            else {
                title.setText(draft.title);
            }
            if(StringUtils.isEmpty(draft.desc)){
                // The description is cleared explicitly so that a recycled row does not keep the
                // previous draft's text.
                desc.setText("");
            }
            else {
                desc.setText(draft.desc);
            }
            // Double.valueOf parses draft.date and throws NumberFormatException if the value is
            // not numeric. SystemUtils.getTime converts the result, and StringUtils.compTime
            // formats it for display.
            time.setText(StringUtils.compTime(SystemUtils.getTime(Double.valueOf(draft.date))));
            // The activity receives the draft under "intent_draft", with "intent_draft_status" set
            // to true.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("intent_draft",draft);
                    intent.putExtra("intent_draft_status",true);
                    intent.setClass(itemView.getContext(), PublishBoardContentActivity.class);
                    itemView.getContext().startActivity(intent);
                }
            });
            if (onLongClickListener != null){
                itemView.setTag(R.id.icc_tag_draft, draft);
                // getAdapterPosition is read when the row is bound, so the tag holds the row's
                // position as of this bind.
                itemView.setTag(R.id.icc_tag_position, getAdapterPosition());
                itemView.setOnLongClickListener(onLongClickListener);
            }

        }
    }

}
