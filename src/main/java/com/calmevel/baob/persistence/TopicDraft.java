package com.calmevel.baob.persistence;

import java.io.Serializable;
import java.util.List;

/**
 * A topic saved as a draft. id keys it in TopicDatabase; date is seconds as text. body is HTML,
 * and when it is empty the editor is rebuilt from contents.
 */
public class TopicDraft implements Serializable {
    public String id;
    public String title;
    public String body;
    public String desc;
    public String date;
    public List<TopicDraftContent> contents;
}
