/*
 * Wraps a UrlCard in an IEvent so it can travel over the app's EventBus.
 */
package com.calmevel.baob.ui.function.publishtopic;

import com.calmevel.baob.network.response.model.UrlCard;
import com.calmevel.baob.utils.eventbus.IEvent;

public class UrlParserEvent implements IEvent {

    public UrlCard card;

    public UrlParserEvent(UrlCard card) {
        this.card = card;
    }
}
