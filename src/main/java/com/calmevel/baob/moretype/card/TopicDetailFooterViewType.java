/*
 * Draws the topic's reaction row. Three parallel tables give, index by index, each reaction's key,
 * its label string and its chip view, and each bind fills one chip per index. Every bind resets a
 * chip's text, colour and click handler from the bound topic, so a recycled holder keeps nothing
 * of an earlier topic. Taps go to the listener given at construction. A logged-out tap instead
 * shows a toast and opens registration from context, so context must be an Activity.
 */
package com.calmevel.baob.moretype.card;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.baob.R;
import com.calmevel.baob.moretype.more.MoreViewType;
import com.calmevel.baob.network.response.TopicDetailResponse;
import com.calmevel.baob.network.response.model.Reactions;
import com.calmevel.baob.ui.fragment.home.TopicDetailEmojiClickListener;
import com.calmevel.baob.utils.Constants;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.utils.ToastUtil;
import com.calmevel.baob.utils.UnLoginUtils;
import com.calmevel.baob.views.MyTextView;

/**
 * Topic reactions: one chip per reaction with its count, in the focus colour when it is the
 * user's own. Tapping a chip adds the reaction, or removes it when it is the user's own.
 */
public class TopicDetailFooterViewType implements MoreViewType<TopicDetailResponse, TopicDetailFooterViewType.FooterViewHolder> {

    /**
     * EMOJIS, LABELS and CHIPS are read by the same index, so they must keep the same length and
     * order. bindData builds its counts array in this order too.
     */
    private static final String[] EMOJIS = {Constants.EM_THUMBSUP, Constants.EM_JOY, Constants.EM_SCREAM,
            Constants.EM_THINKING_FACE, Constants.EM_THUMBSDOWN};
    private static final int[] LABELS = {R.string.emoji_thumbsup, R.string.emoji_joy, R.string.emoji_scream,
            R.string.emoji_thinking, R.string.emoji_thumbsdown};
    private static final int[] CHIPS = {R.id.topic_detail_emoji_thumbsup, R.id.topic_detail_emoji_joy,
            R.id.topic_detail_emoji_scream, R.id.topic_detail_emoji_thinking, R.id.topic_detail_emoji_thumbsdown};

    /**
     * Used for label and colour lookups, and cast to Activity when a logged-out user taps a chip.
     */
    private Context context;
    private TopicDetailEmojiClickListener listener;

    /**
     * context is the topic screen; logged-out taps open registration from it.
     */
    public TopicDetailFooterViewType(Context context, TopicDetailEmojiClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getViewType() {
        return R.layout.item_view_topic_detail_footer;
    }

    @Override
    public FooterViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new FooterViewHolder(inflater.inflate(getViewType(), parent, false));
    }

    @Override
    public void onBindViewHolder(FooterViewHolder holder, TopicDetailResponse topic) {
        holder.bindData(topic);
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        /**
         * One chip per CHIPS entry, in the same order, found once when the holder is created.
         */
        private MyTextView[] chips = new MyTextView[CHIPS.length];

        FooterViewHolder(View itemView) {
            super(itemView);
            for (int i = 0; i < CHIPS.length; i++) {
                chips[i] = itemView.findViewById(CHIPS[i]);
            }
        }

        void bindData(TopicDetailResponse topic) {
            Reactions r = topic.reactions_count;
            // With no reaction counts, every count is 0 and every chip shows its bare label.
            int[] counts = r == null ? new int[EMOJIS.length]
                    : new int[]{r.thumbsup, r.joy, r.scream, r.thinking_face, r.thumbsdown};
            for (int i = 0; i < EMOJIS.length; i++) {
                final String emoji = EMOJIS[i];
                // mine is fixed at bind time, so a tap acts on the user's reactions as they were
                // at the last bind.
                final boolean mine = topic.my_reactions != null && topic.my_reactions.contains(emoji);
                String label = context.getString(LABELS[i]);
                // A count of 3 shows as the label followed by " 3"; a count of 0 shows only the
                // label.
                chips[i].setText(counts[i] > 0 ? label + " " + counts[i] : label);
                chips[i].setTextColor(context.getResources().getColor(mine ? R.color.focus : R.color.black));
                // A new handler replaces the one set for whatever topic this recycled holder
                // showed before.
                chips[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The session is checked when the chip is tapped, not when it is bound.
                        if (PreferencesStore.getInstance().getSession() == null) {
                            ToastUtil.show(R.string.no_login);
                            UnLoginUtils.UserRegisterActivity((Activity) context);
                        } else if (mine) {
                            listener.emojiDeleteReaction(emoji);
                        } else {
                            listener.emojiPublishReaction(emoji);
                        }
                    }
                });
            }
        }
    }
}
