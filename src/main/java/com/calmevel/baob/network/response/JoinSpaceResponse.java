/*
 * Lists join requests of type JoinSpace in requests, alongside a Meta object.
 */
package com.calmevel.baob.network.response;

import com.calmevel.baob.network.response.model.JoinSpace;
import com.calmevel.baob.network.response.model.Meta;

import java.util.List;

public class JoinSpaceResponse extends BaseResponse{
    public Meta meta;
    public List<JoinSpace> requests;
}
