package com.calmevel.baob.ui.fragment.me;

import com.calmevel.baob.utils.eventbus.IEvent;

/**
 * Posted after the stored user info changed; subscribers read it again from PreferencesStore.
 */
public class UpdateUserInfoEvent implements IEvent {
}
