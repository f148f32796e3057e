// Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served here): the text part of a share.
// It only carries what the app sets.
package com.sina.weibo.sdk.api;

/**
 * The text of a Weibo post.
 */
public class TextObject {

    public String text;
}
