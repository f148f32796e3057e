/*
 * Returns a validate flag and a code string for a nickname check.
 */
package com.calmevel.baob.network.response;

public class NicknameResponse extends BaseResponse {
    public boolean validate;
    public String code;
}
