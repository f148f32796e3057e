/*
 * A class with no members whose only trait is implementing IEvent.
 */
package com.calmevel.baob.ui.fragment.me

import com.calmevel.baob.utils.eventbus.IEvent

class UserRolesEvent : IEvent
