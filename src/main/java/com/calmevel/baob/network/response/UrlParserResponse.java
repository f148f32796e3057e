/*
 * Holds a parsed link card along with a status and a code.
 */
package com.calmevel.baob.network.response;

import com.calmevel.baob.network.response.model.UrlCard;

import java.io.Serializable;

public class UrlParserResponse extends BaseResponse implements Serializable {
    public int status;
    public String code;
    public UrlCard card;




    /**
     * After parsing, lets the card work out its own type; card must be set before this runs.
     */
    @Override
    public void onResponseFinish() {
        super.onResponseFinish();
        card.setCardType();
    }
}
