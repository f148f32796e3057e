/*
 * Superclass of each other response class shown, holding per-call data that transient keeps out of
 * serialization.
 */
package com.calmevel.baob.network.response;

import com.calmevel.baob.network.koalahttp.KoalaError;
import com.calmevel.baob.network.request.BaseRequest;

import java.io.Serializable;

import okhttp3.Headers;

public class BaseResponse implements Serializable{
    public transient Headers headers;
    public transient BaseRequest baseRequest;
    /**
     * Starts as a fresh object, so it is non-null unless reassigned.
     */
    public transient KoalaError respError=new KoalaError();
    public transient int respCode;

    /**
     * Empty hook that subclasses override to post-process their fields, as UrlParserResponse does.
     */
    public void onResponseFinish(){

    }

}
