/*
 * Event object that hands a single Banner to event-bus subscribers through its public field.
 */
package com.calmevel.baob.integration;

import com.calmevel.baob.network.response.model.Banner;
import com.calmevel.baob.utils.eventbus.IEvent;

public class AddBannerSuccessEvent implements IEvent {

    public Banner banner;

    public AddBannerSuccessEvent(Banner banner){
        this.banner = banner;
    }
}
