/*
 * Builds a DELETE request to the user unbind_mobile path on the NetworkConstants host, taking no
 * arguments.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class UnBindMobileRequest extends BaseRequest {
    public UnBindMobileRequest() {
        super(NetworkConstants.getInstance().getHost() + "/user/unbind_mobile", KoalaRequestType.DELETE);
    }
}
