/*
 * Event type for the app's event bus that has no fields and carries no data.
 */
package com.calmevel.baob.ui.function.web;

import com.calmevel.baob.utils.eventbus.IEvent;

public class WebViewLoadEvent implements IEvent {

    public WebViewLoadEvent() {
    }
}
