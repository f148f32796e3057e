/*
 * Adds nothing to BaseResponse, so only its per-call fields are available.
 */
package com.calmevel.baob.network.response;

public class GeneralResponse extends BaseResponse {

}
