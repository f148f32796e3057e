package com.calmevel.baob.persistence;

import com.calmevel.baob.network.response.model.UrlCard;

import java.io.Serializable;

/**
 * One block of a draft: type is text, img or card. content is the text or the image path;
 * aspect is the image's width / height.
 */
public class TopicDraftContent implements Serializable {
    public String type;
    public String content;
    public double aspect;
    public UrlCard card;
}
