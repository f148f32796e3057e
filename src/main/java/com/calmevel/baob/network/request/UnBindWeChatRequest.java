/*
 * Builds a DELETE request to the user unbind_wechat path; it differs from the other unbind
 * requests only by path.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class UnBindWeChatRequest extends BaseRequest {

    public UnBindWeChatRequest() {
        super(NetworkConstants.getInstance().getHost() + "/user/unbind_wechat", KoalaRequestType.DELETE);
    }
}
