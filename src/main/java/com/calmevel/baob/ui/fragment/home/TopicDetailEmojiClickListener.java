package com.calmevel.baob.ui.fragment.home;

/**
 * Reaction taps in the topic footer; emoji is one of the Constants.EM_* names.
 */
public interface TopicDetailEmojiClickListener {

    void emojiPublishReaction(String emoji);

    void emojiDeleteReaction(String emoji);
}
