// Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served here): the sign-in request the
// login screens send. It only carries what the app sets.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * WeChat sign-in.
 */
public class SendAuth {

    /**
     * Asks WeChat to authorise the app.
     */
    public static class Req extends BaseReq {

        public String scope;
        /** Returned unchanged with the response. */
        public String state;
    }
}
