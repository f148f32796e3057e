// Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served here): the shared post. It only
// carries what the app sets.
package com.sina.weibo.sdk.api;

/**
 * A Weibo post made of a text and a web page.
 */
public class WeiboMultiMessage {

    public TextObject textObject;
    public WebpageObject mediaObject;
}
