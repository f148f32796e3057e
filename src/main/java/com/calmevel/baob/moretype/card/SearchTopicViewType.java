/*
 * Shows one topic from search results in a RecyclerView list. The holder fills in reply and view
 * counts, a search-formatted title and body, the author, the board name and a formatted time.
 * Tapping the row opens TopicDetailActivity with the board name as the toolbar title and the topic
 * id.
 */
package com.calmevel.baob.moretype.card;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.baob.R;
import com.calmevel.baob.moretype.more.MoreViewType;
import com.calmevel.baob.network.response.model.SearchTopic;
import com.calmevel.baob.ui.fragment.home.TopicDetailActivity;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.utils.SystemUtils;
import com.calmevel.baob.views.MyTextView;

public class SearchTopicViewType implements MoreViewType<SearchTopic, SearchTopicViewType.SearchTopicViewHolder> {

    @Override
    public int getViewType() {
        return R.layout.item_view_search_topic;
    }

    @Override
    public SearchTopicViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View layout = inflater.inflate(getViewType(), parent, false);
        return new SearchTopicViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(SearchTopicViewHolder holder, SearchTopic searchTopic) {
        holder.bindData(searchTopic);
    }

    class SearchTopicViewHolder extends RecyclerView.ViewHolder {
        private MyTextView author;
        private MyTextView boardName;
        private MyTextView title;
        private MyTextView ts;
        private MyTextView desc;
        private MyTextView commentAmount;
        private MyTextView viewAmount;

        SearchTopicViewHolder(View itemView) {
            super(itemView);
            author = itemView.findViewById(R.id.topic_user_name);
            boardName = itemView.findViewById(R.id.topic_board);
            title = itemView.findViewById(R.id.topic_item_title);
            ts = itemView.findViewById(R.id.topic_time);
            desc = itemView.findViewById(R.id.topic_item_desc);
            commentAmount = itemView.findViewById(R.id.topic_comment);
            viewAmount = itemView.findViewById(R.id.topic_views);
        }

        void bindData(final SearchTopic searchTopic) {
            // replies_count and views_count arrive as strings and are parsed with
            // Integer.parseInt; a null or non-numeric value throws before anything else is bound,
            // and collapseNum then formats the number.
            commentAmount.setText(StringUtils.collapseNum(Integer.parseInt(searchTopic.replies_count)));
            viewAmount.setText(StringUtils.collapseNum(Integer.parseInt(searchTopic.views_count)));
            // getSearchText builds the displayed text from the raw title using the item's context;
            // the body below goes through the same call.
            title.setText(StringUtils.getSearchText(itemView.getContext(), searchTopic.title));
            // An empty body hides the description, and the other branch makes it visible again,
            // because a recycled row may have been hidden.
            if (StringUtils.isEmpty(searchTopic.body)) {
                desc.setVisibility(View.GONE);
            } else {
                desc.setVisibility(View.VISIBLE);
                desc.setText(StringUtils.getSearchText(itemView.getContext(), searchTopic.body));
            }
            // With an empty username, the author text is cleared so a recycled row does not keep
            // an earlier topic's author.
            if (!StringUtils.isEmpty(searchTopic.user.username)) {
                author.setText(searchTopic.user.username);
            } else {
                author.setText("");
            }
            boardName.setText(searchTopic.board.name);
            // ts is parsed as a Double, converted by SystemUtils.getTime and formatted by
            // compTime; a null or non-numeric ts throws.
            ts.setText(StringUtils.compTime(SystemUtils.getTime(Double.valueOf(searchTopic.ts))));
            // A new listener is made on each bind and captures this searchTopic, so a recycled row
            // opens the topic it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(itemView.getContext(), TopicDetailActivity.class);
                    // These extra keys, spelling included, are the names the detail screen is
                    // opened with.
                    intent.putExtra("intent_toolbar_titile", searchTopic.board.name);
                    intent.putExtra("intent_topic_id", searchTopic.id);
                    itemView.getContext().startActivity(intent);
                }
            });
        }
    }
}
