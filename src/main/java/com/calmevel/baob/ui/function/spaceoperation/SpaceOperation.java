/*
 * Asks the user to confirm deleting a banner and, only after Sure is tapped, sends the delete
 * request. A zero respCode posts DeleteBannerEvent through EventBus with the same Banner object,
 * and any other code shows the server's error code instead. deleteBannerDialog is the public entry
 * point; deleteBanner is private and runs only from the positive button.
 */
package com.calmevel.baob.ui.function.spaceoperation;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.calmevel.baob.R;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.HubDeleteBannerRequest;
import com.calmevel.baob.network.response.GeneralResponse;
import com.calmevel.baob.network.response.model.Banner;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.eventbus.EventBus;

public class SpaceOperation {

    public static void deleteBannerDialog(final Banner banner, Context context){
        // The dialog uses the custom dialog theme, and the title is resolved from the given
        // context's resources.
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.Theme_Custom_Dialog);
        builder.setTitle(context.getString(R.string.banner_delete));
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteBanner(banner);
            }
        });
        // Back has an empty listener, so the dialog just closes and no request is sent.
        builder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private static void deleteBanner(final Banner banner){
        // The banner id goes into the request constructor and is also added as an "id" parameter.
        HubDeleteBannerRequest request = new HubDeleteBannerRequest(banner.id);
        request.addParams("id",banner.id);
        // The task id is the fixed "hub_delete_banner" and does not include the banner id.
        new RequestLogic.Builder()
                .setTaskId("hub_delete_banner")
                .setRequest(request)
                .setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse result) {
                        // Zero means success. Any other code reads respError.code, so a failed
                        // response relies on respError being set.
                        if(result.respCode == 0){
                            EventBus.getDefault().post(new DeleteBannerEvent(banner));
                        }else {
                            ErrorInfo.showError(result.respError.code);
                        }
                    }
                })
                .build()
                .execute();
    }

}
