/*
 * Keeps app-wide session state: the selected space, a debug flag, and the user's session and
 * roles. User info and roles are cached in memory over PreferencesStore: each setter keeps the
 * value and saves it, and each getter falls back to the saved copy while the field is null.
 */
package com.calmevel.baob.controller

import com.calmevel.baob.network.response.SessionResponse
import com.calmevel.baob.network.response.UserRolesResponse
import com.calmevel.baob.network.response.model.Space
import com.calmevel.baob.utils.Logger
import com.calmevel.baob.utils.PreferencesStore

object GlobalController {
    var currentSpace: Space? = null
        set(value) {
            field = value
            Logger.d("SpaceController", field?.name)
        }
        get() {
            return field
        }

    var DEBUG = false

    var userInfo: SessionResponse? = null
        get() {
            // The value read from the store is not written back to the field, so every read goes
            // to the store again until the setter is called.
            return if (field == null) PreferencesStore.getInstance()
                .getUserInfo() else field
        }
        set(value) {
            field = value
            PreferencesStore.getInstance().saveUserInfo(value)
        }

    var userRoles: UserRolesResponse? = null
        get() {
            return if (field == null) PreferencesStore.getInstance()
                .getUserRoles() else field
        }
        set(value) {
            field = value
            PreferencesStore.getInstance().saveUserRoles(value)
        }
}
