/*
 * Lists boards with a Meta object; unlike BannerResponse, the list defaults to null.
 */
package com.calmevel.baob.network.response;

import com.calmevel.baob.network.response.model.Board;
import com.calmevel.baob.network.response.model.Meta;

import java.util.List;

public class BoardsResponse extends BaseResponse {
    public  List<Board> boards;
    public  Meta meta;

  
}
