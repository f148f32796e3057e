/*
 * Builds a POST request to a token path under user on the NetworkConstants host, adding no
 * parameters itself.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class STSRequest extends BaseRequest {
    public STSRequest() {
        super(NetworkConstants.getInstance().getHost() + "/user/aliyun_sts_token", KoalaRequestType.POST);
    }
}
