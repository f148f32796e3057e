// Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served here): a shared web page. It only
// carries what the app sets.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/**
 * A web page link in a Weibo post.
 */
public class WebpageObject {

    /** Unique id of this object. */
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public String defaultText;
    public Bitmap thumbImage;

    public void setThumbImage(Bitmap bitmap) {
        this.thumbImage = bitmap;
    }
}
