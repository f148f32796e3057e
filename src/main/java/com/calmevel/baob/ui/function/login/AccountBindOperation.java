package com.calmevel.baob.ui.function.login;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.GlobalController;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.ChangeMobileRequest;
import com.calmevel.baob.network.response.SessionResponse;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.ToastUtil;

/**
 * Changes to the login methods of the logged-in account.
 */
public class AccountBindOperation {

    /**
     * Moves the account to a number whose change_phone_number code was verified. The user info
     * the server answers is stored, which posts UpdateUserInfoEvent.
     */
    public static void changeMobile(String phoneNum) {
        ChangeMobileRequest request = new ChangeMobileRequest();
        request.addParams("phone_number", phoneNum);
        new RequestLogic.Builder().setTaskId("change_mobile").setRequest(request)
                .setListener(new KoalaTaskListener<SessionResponse>() {
                    @Override
                    protected void onResponse(SessionResponse result) {
                        if (result.respCode == 0) {
                            GlobalController.INSTANCE.setUserInfo(result);
                            ToastUtil.show(R.string.change_phone_success);
                        } else {
                            ErrorInfo.showError(result.respError.code);
                        }
                    }
                }).build().execute();
    }
}
