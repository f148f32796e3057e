// Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served here): a shared web page. It only
// carries what the app sets.
package com.tencent.mm.sdk.modelmsg;

/**
 * A web page link in a WXMediaMessage.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
