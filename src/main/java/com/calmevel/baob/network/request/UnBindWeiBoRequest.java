/*
 * Builds a DELETE request to the user unbind_weibo path on the host NetworkConstants returns at
 * construction.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class UnBindWeiBoRequest extends BaseRequest {

    public UnBindWeiBoRequest() {
        super(NetworkConstants.getInstance().getHost() + "/user/unbind_weibo", KoalaRequestType.DELETE);
    }
}
