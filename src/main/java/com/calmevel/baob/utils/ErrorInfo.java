/*
 * Turns error codes into user-facing messages and shows them as toasts. A static map is filled
 * once when the class loads and links each error code to a string resource of the application.
 * showError and getErrorByCode both look codes up in that map and fall back to the NETWORK_ERROR
 * text for any code it lacks. showError also checks connectivity first and calls UnLoginUtils for
 * two codes. On permission_denied it starts a role request whose successful result is handed to
 * GlobalController.
 */
package com.calmevel.baob.utils;

import android.content.Context;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.R;
import com.calmevel.baob.controller.GlobalController;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.GetUserRolesRequest;
import com.calmevel.baob.network.response.UserRolesResponse;

import java.util.HashMap;
import java.util.Map;

public class ErrorInfo {

    /**
     * Taken from MainApplication.getApp() when the class loads, so the class must not be touched
     * before that returns the application; the static block below calls getString on it right
     * away.
     */
    public static Context context = MainApplication.getApp();

    /**
     * Keys are error codes and values are already-resolved text; because the text is read once, a
     * language change made after the class loads is not reflected here.
     */
    public static Map<String,String> errorMap = new HashMap<>();

    static {

        // These four upper-case keys sit beside the response codes; showError itself uses
        // NO_NETWORK_ERROR and NETWORK_ERROR as its offline and unknown-code messages.
        errorMap.put("PARSER_ERROR",context.getString(R.string.parser_error));
        errorMap.put("NO_RESPONSE",context.getString(R.string.no_response));
        errorMap.put("NETWORK_ERROR",context.getString(R.string.error_internal));
        errorMap.put("NO_NETWORK_ERROR",context.getString(R.string.no_error_internal));

        errorMap.put("not_yet_verified_phone_number",context.getString(R.string.not_yet_verified_phone_number));
        errorMap.put("not_yet_verified_code",context.getString(R.string.not_yet_verified_code));
        errorMap.put("already_registered",context.getString(R.string.already_registered));
        errorMap.put("username_already_used",context.getString(R.string.username_already_used));
        errorMap.put("already_used",context.getString(R.string.already_used));
        errorMap.put("username_too_short",context.getString(R.string.username_too_short));
        errorMap.put("username_blank",context.getString(R.string.username_blank));
        errorMap.put("username_too_long",context.getString(R.string.username_too_long));
        errorMap.put("username_invalid",context.getString(R.string.username_invalid));
        errorMap.put("invalid_phone_number",context.getString(R.string.invalid_phone_number));
        errorMap.put("unbound_account",context.getString(R.string.unbound_account));
        errorMap.put("wrong_phone_number",context.getString(R.string.wrong_phone_number));
        errorMap.put("wrong_password",context.getString(R.string.wrong_password));
        errorMap.put("wrong_current_password",context.getString(R.string.wrong_current_password));
        errorMap.put("not_support_password",context.getString(R.string.not_support_password));
        errorMap.put("not_support_phone_number",context.getString(R.string.not_support_phone_number));
        errorMap.put("already_bound",context.getString(R.string.already_bound));
        errorMap.put("unbound",context.getString(R.string.unbound));
        errorMap.put("no_other_login_methods",context.getString(R.string.no_other_login_methods));
        errorMap.put("invalid_username",context.getString(R.string.invalid_username));
        errorMap.put("invalid_bio",context.getString(R.string.invalid_bio));
        errorMap.put("invalid_end_time",context.getString(R.string.invalid_end_time));
        errorMap.put("permission_denied",context.getString(R.string.permission_denied));
        errorMap.put("not_found",context.getString(R.string.not_found));
        errorMap.put("not_found_board",context.getString(R.string.not_found_board));
        errorMap.put("not_found_new_board",context.getString(R.string.not_found_new_board));
        errorMap.put("not_found_user",context.getString(R.string.not_found_user));
        errorMap.put("topic_author_permission_denied",context.getString(R.string.topic_author_permission_denied));
        errorMap.put("not_found_topic",context.getString(R.string.not_found_topic));
        errorMap.put("user_was_banned",context.getString(R.string.user_was_banned));
        errorMap.put("channel_not_found",context.getString(R.string.channel_not_found));
        errorMap.put("no_text",context.getString(R.string.no_text));
        errorMap.put("text_too_long",context.getString(R.string.text_too_long));
        errorMap.put("not_found_reply",context.getString(R.string.not_found_reply));
        errorMap.put("no_text_reason",context.getString(R.string.no_text_reason));
        errorMap.put("text_reason_too_long",context.getString(R.string.text_reason_too_long));
        errorMap.put("not_found_reportable",context.getString(R.string.not_found_reportable));
        errorMap.put("not_found_special_topic",context.getString(R.string.not_found_special_topic));
        errorMap.put("already_favorited",context.getString(R.string.already_favorited));
        errorMap.put("not_yet_favorited",context.getString(R.string.not_yet_favorited));
        errorMap.put("already_exists",context.getString(R.string.already_exists));
        errorMap.put("no_attachment_url",context.getString(R.string.no_attachment_url));
        errorMap.put("invalid_attachment",context.getString(R.string.invalid_attachment));
        errorMap.put("invalid_location",context.getString(R.string.invalid_location));
        errorMap.put("topic_was_closed",context.getString(R.string.topic_was_closed));
        // These two codes map to resources with other names (no_login and server_request_null), so
        // search by resource name when changing their text.
        errorMap.put("unauthorized",context.getString(R.string.no_login));
        errorMap.put("rate_limit_exceeded",context.getString(R.string.server_request_null));
        errorMap.put("invalid_param",context.getString(R.string.invalid_param));
        errorMap.put("invalid",context.getString(R.string.invalid));
        errorMap.put("not_enabled",context.getString(R.string.not_enabled));
        errorMap.put("invalid_invitation_code",context.getString(R.string.invalid_invitation_code));
        errorMap.put("invitation_code_used",context.getString(R.string.invitation_code_used));
        errorMap.put("cannot_banned",context.getString(R.string.cannot_banned));
        errorMap.put("user_was_blocked",context.getString(R.string.user_was_blocked));
        errorMap.put("not_found_space",context.getString(R.string.not_found_space));
        errorMap.put("moderators_count_exceeded",context.getString(R.string.moderators_count_exceeded));
    }

    /**
     * Order matters: the role refresh starts first, then the offline check, then the lookup.
     * Offline, every code shows the NO_NETWORK_ERROR text and nothing else, not even the
     * UnLoginUtils call below. Example: showError("foo") while online finds no key and shows the
     * NETWORK_ERROR text.
     */
    public static void showError(String error){

        // Runs before the network check, so the role request is sent even when the toast that
        // follows is the offline one.
        if(error.equals("permission_denied")){
            getUserRole();
        }

        if(!SystemUtils.isNetworkAvailable(context)){
            ToastUtil.show( errorMap.get("NO_NETWORK_ERROR"));
            return;
        }

        if(errorMap.containsKey(error)){
            // Only these two codes call UnLoginUtils.UserRegisterActivity(null), and that call
            // comes before the toast.
            if ("unauthorized".equals(error)||"not_found_space".equals(error)){
                UnLoginUtils.UserRegisterActivity(null);
            }
            ToastUtil.show( errorMap.get(error));
        }else {
            ToastUtil.show( errorMap.get("NETWORK_ERROR"));
        }
    }

    /**
     * Same lookup as showError without toasts, network checks or side effects; a code missing from
     * the map yields the NETWORK_ERROR text, and so does null, since no null key is ever put.
     */
    public static String getErrorByCode(String error){
        if(errorMap.containsKey(error)){
            return errorMap.get(error);
        }else {
            return errorMap.get("NETWORK_ERROR");
        }
    }
    /**
     * Sends a GetUserRolesRequest under task id user_roles; only a respCode of 0 stores the
     * response in GlobalController, and any other code leaves the current roles untouched.
     */
    private static void getUserRole(){
        GetUserRolesRequest request = new GetUserRolesRequest();
        new RequestLogic.Builder()
                .setTaskId("user_roles")
                .setRequest(request)
                .setListener(new KoalaTaskListener<UserRolesResponse>() {
                    @Override
                    protected void onResponse(UserRolesResponse response) {
                        if(response.respCode == 0){
                            GlobalController.INSTANCE.setUserRoles(response);
                        }
                    }
                }).build().execute();
    }


}
