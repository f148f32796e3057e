/*
 * Reports through one flag whether a submitted code was verified.
 */
package com.calmevel.baob.network.response;

public class VerifyCodeResponse extends BaseResponse {
    public boolean verified;
}
