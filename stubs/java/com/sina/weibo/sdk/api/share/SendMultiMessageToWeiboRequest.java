// Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served here): the share request of the
// topic screen. It only carries what the app sets.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Asks Weibo to publish a post.
 */
public class SendMultiMessageToWeiboRequest extends BaseRequest {

    public WeiboMultiMessage multiMessage;
}
