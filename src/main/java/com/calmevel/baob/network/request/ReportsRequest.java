/*
 * Builds a POST request to the reports path on the host NetworkConstants returns at construction
 * time.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class ReportsRequest extends BaseRequest {

    public ReportsRequest() {

        super(NetworkConstants.getInstance().getHost() + "/reports", KoalaRequestType.POST);
    }


}
