/*
 * Wraps one image URL; other responses reuse it for images and icons.
 */
package com.calmevel.baob.network.response;

import java.io.Serializable;

public class AvatarResponse extends BaseResponse implements Serializable{
    public String url;

}
