/*
 * Shows a board title row in a RecyclerView list and routes a tap by the board id. An id of "1"
 * does nothing, "0" opens TopicsContentActivity, and any other id opens BoardContentActivity. Both
 * activities receive the title as the toolbar title and the id as the board id.
 */
package com.calmevel.baob.moretype.card;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.baob.R;
import com.calmevel.baob.moretype.more.MoreViewType;
import com.calmevel.baob.network.response.model.TopicBoardTitle;
import com.calmevel.baob.ui.fragment.board.BoardContentActivity;
import com.calmevel.baob.ui.fragment.home.TopicsContentActivity;
import com.calmevel.baob.views.MyTextView;

public class TopicBoardTitleViewType implements MoreViewType<TopicBoardTitle, TopicBoardTitleViewType.TopicBoardTitleViewHolder> {

    @Override
    public int getViewType() {
        return R.layout.item_view_topic_board_title;
    }

    @Override
    public TopicBoardTitleViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View layout = inflater.inflate(getViewType(), parent, false);
        return new TopicBoardTitleViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(TopicBoardTitleViewHolder holder, TopicBoardTitle boardTitle) {
        holder.bindData(boardTitle);
    }

    class TopicBoardTitleViewHolder extends RecyclerView.ViewHolder {
        MyTextView title;

        TopicBoardTitleViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.topic_board_item_title);
        }

        void bindData(final TopicBoardTitle boardTitle) {
            // The click listener is rebuilt on each bind, so it always uses the TopicBoardTitle
            // currently shown.
            title.setText(boardTitle.title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The extras are added before the switch, so either destination activity
                    // receives them.
                    intent.putExtra("intent_toolbar_titile", boardTitle.title);
                    intent.putExtra("intent_board_id", boardTitle.id);
                    // A switch on a String compares with equals, and a null id throws when the row
                    // is tapped; for example, id "7" falls to the default case and opens
                    // BoardContentActivity.
                    switch (boardTitle.id) {
                        // A tap on a row with id "1" builds the intent but starts nothing.
                        case "1":
                            break;
                        case "0":
                            intent.setClass(itemView.getContext(), TopicsContentActivity.class);
                            itemView.getContext().startActivity(intent);
                            break;
                        default:
                            intent.setClass(itemView.getContext(), BoardContentActivity.class);
                            itemView.getContext().startActivity(intent);
                            break;
                    }
                }
            });
        }
    }
}
