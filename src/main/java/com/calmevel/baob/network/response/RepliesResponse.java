/*
 * Lists replies with a Meta object; both stay null until set.
 */
package com.calmevel.baob.network.response;

import com.calmevel.baob.network.response.model.Meta;
import com.calmevel.baob.network.response.model.Replies;

import java.util.List;

public class RepliesResponse extends BaseResponse {
    public Meta meta;
    public List<Replies> replies;
}
