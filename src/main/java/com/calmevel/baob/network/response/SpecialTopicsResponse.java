/*
 * Lists SpecialTopic items in special_topics with a Meta object; both are null by default.
 */
package com.calmevel.baob.network.response;

import com.calmevel.baob.network.response.model.Meta;
import com.calmevel.baob.network.response.model.SpecialTopic;

import java.util.List;

public class SpecialTopicsResponse extends BaseResponse {
    public  List<SpecialTopic> special_topics;
    public  Meta meta;
}
