/*
 * Lists SearchTopic results from a topic search, with a Meta object.
 */
package com.calmevel.baob.network.response;

import com.calmevel.baob.network.response.model.Meta;
import com.calmevel.baob.network.response.model.SearchTopic;

import java.util.List;

public class SearchTopicResponse extends BaseResponse {
    public Meta meta;
    public List<SearchTopic> topics;
}
