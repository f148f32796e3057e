/*
 * Holds reaction counts and a my_reactions list that starts empty rather than null.
 */
package com.calmevel.baob.network.response;

import com.calmevel.baob.network.response.model.Reactions;

import java.util.ArrayList;
import java.util.List;

public class ReactionTopicIdResponse extends BaseResponse {
    public Reactions reactions_count;
    public List<String> my_reactions=new ArrayList<>();
}
