/*
 * Lists invitation codes in invitation_codes with a Meta object; both default to null.
 */
package com.calmevel.baob.network.response;

import com.calmevel.baob.network.response.model.Invitation;
import com.calmevel.baob.network.response.model.Meta;

import java.util.List;

public class GetMyInvitationResponse extends BaseResponse {
    public Meta meta;
    public List<Invitation> invitation_codes;

}
