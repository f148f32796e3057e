/*
 * Describes one banner returned when a banner is added, and converts it into a Banner model.
 */
package com.calmevel.baob.network.response;

import com.calmevel.baob.network.response.model.Banner;
import com.calmevel.baob.network.response.model.Jumpable;

public class HubAddBannerResponse  extends BaseResponse {
    public String id;
    public String banner_type;
    public String title;
    public String subtitle;
    public AvatarResponse image;
    public Jumpable jumpable;
    public boolean ad;

    /**
     * Copies all seven fields into a new Banner; image and jumpable are shared references, not
     * duplicates.
     */
    public Banner cloneBanner(){
        Banner banner=new Banner();
        banner.id=id;
        banner.banner_type=banner_type;
        banner.title=title;
        banner.subtitle=subtitle;
        banner.image=image;
        banner.jumpable=jumpable;
        banner.ad=ad;
        return banner;
    }
}
