package com.calmevel.baob.ui.fragment.me;

import com.calmevel.baob.utils.eventbus.IEvent;

/**
 * Posted after a draft was saved, published or deleted; subscribers read the drafts again from
 * TopicDatabase.
 */
public class DraftUpdateEvent implements IEvent {
}
