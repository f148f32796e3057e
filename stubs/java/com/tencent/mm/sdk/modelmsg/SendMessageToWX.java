// Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served here): the share request of the
// topic screen. It only carries what the app sets.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Sharing a message through WeChat.
 */
public class SendMessageToWX {

    /**
     * Asks WeChat to send a message to a chat or to Moments.
     */
    public static class Req extends BaseReq {

        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        /** WXSceneSession or WXSceneTimeline. */
        public int scene;
    }
}
