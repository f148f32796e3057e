/*
 * Event carrying the Banner that SpaceOperation posts after the server confirms its deletion.
 */
package com.calmevel.baob.ui.function.spaceoperation;

import com.calmevel.baob.network.response.model.Banner;
import com.calmevel.baob.utils.eventbus.IEvent;

public class DeleteBannerEvent implements IEvent {
    /**
     * The same Banner object passed to deleteBannerDialog, not a copy made here.
     */
    public Banner banner;

    public DeleteBannerEvent(Banner banner) {
        this.banner=banner;
    }
}
