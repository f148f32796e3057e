/*
 * Reports through one flag whether a checked invitation is available.
 */
package com.calmevel.baob.network.response;

public class CheckInvitationResponse extends BaseResponse {
    public boolean available;
}
