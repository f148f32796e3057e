/*
 * Holds two mutable flags, banned and blocked, both false by default.
 */
package com.calmevel.baob.ui.fragment.me

class UserMenu {
    var banned = false
    var blocked = false
}
