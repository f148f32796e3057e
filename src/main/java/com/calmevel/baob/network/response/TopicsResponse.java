/*
 * Lists topics with a Meta object; both default to null.
 */
package com.calmevel.baob.network.response;

import com.calmevel.baob.network.response.model.Meta;
import com.calmevel.baob.network.response.model.Topic;

import java.util.List;

public class TopicsResponse  extends BaseResponse {
    public  Meta meta;
    public  List<Topic> topics;

}
