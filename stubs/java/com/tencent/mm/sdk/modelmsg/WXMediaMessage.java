// Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served here): the shared message. It only
// carries what the app sets.
package com.tencent.mm.sdk.modelmsg;

/**
 * A message shared to WeChat: a media object with its title, description and thumbnail.
 */
public class WXMediaMessage {

    /**
     * What a message shows, e.g. a web page.
     */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(IMediaObject object) {
        this.mediaObject = object;
    }
}
