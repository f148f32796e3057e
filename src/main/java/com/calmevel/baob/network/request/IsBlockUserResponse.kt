/*
 * Response type carrying a blocked flag, which is false until it is set.
 */
package com.calmevel.baob.network.request

import com.calmevel.baob.network.response.BaseResponse

class IsBlockUserResponse : BaseResponse() {
    var blocked = false
}
