/*
 * Carries whether invitation codes are enabled, plus a URL string.
 */
package com.calmevel.baob.network.response;

public class InvitationResponse extends BaseResponse {
    public boolean enable_invitation_code;
    public String myapp_url;
}
