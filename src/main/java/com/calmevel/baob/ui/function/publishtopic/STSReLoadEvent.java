/*
 * Event type with no fields; it carries no data and signals only by being posted.
 */
package com.calmevel.baob.ui.function.publishtopic;

import com.calmevel.baob.utils.eventbus.IEvent;

public class STSReLoadEvent implements IEvent {
}
