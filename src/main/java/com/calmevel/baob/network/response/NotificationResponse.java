/*
 * Holds a page of notifications and groups them. merge walks the list once in order and skips any
 * notification that isDelete flags. Each remaining one joins the last group when isMerge matches
 * it with that group's first item; otherwise it opens a new group. Only adjacent runs merge, so
 * two replies on topic X separated by one on topic Y give three groups.
 */
package com.calmevel.baob.network.response;

import com.calmevel.baob.network.response.model.Meta;
import com.calmevel.baob.network.response.model.Notification;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotificationResponse extends BaseResponse {
    public Meta meta;
    public List<Notification> notifications;
    /**
     * One group: its first item is the reference for matching, and each group holds at least one
     * item.
     */
    public class MergeNotification {
        public List<Notification> mergeList;

    }
    /**
     * Requires notifications to be non-null. Example: topic_replied on topic 7, topic_replied on
     * 7, then topic_favorited on 7 gives two groups, because the third differs in kind.
     */
    public List<MergeNotification> merge(){
        List<MergeNotification> merges=new CopyOnWriteArrayList<>();
        for (int i = 0; i < notifications.size(); i++) {
            if(merges.size()>0){
                Notification notiCurrent=notifications.get(i);
                // A skipped notification leaves the groups unchanged, so items on both sides of it
                // can still merge.
                if(this.isDelete(notiCurrent)){

                }else{
                    MergeNotification mergeNotification=merges.get(merges.size()-1);
                    // Matching uses the group's first item; every member shares its kind and
                    // compared id, so any member would give the same result.
                    Notification notiMerge=mergeNotification.mergeList.get(0);

                    if(this.isMerge(notiCurrent,notiMerge)){
                        merges.get(merges.size()-1).mergeList.add(notiCurrent);
                    }else{
                        MergeNotification mergeNotificationNew=new MergeNotification();
                        mergeNotificationNew.mergeList=new CopyOnWriteArrayList<>();
                        mergeNotificationNew.mergeList.add(notifications.get(i));
                        merges.add(mergeNotificationNew);
                    }
                }
            }else{
                if(this.isDelete(notifications.get(i))){

                }else{
                    MergeNotification mergeNotification=new MergeNotification();
                    mergeNotification.mergeList=new CopyOnWriteArrayList<>();
                    mergeNotification.mergeList.add(notifications.get(i));
                    merges.add(mergeNotification);
                }
            }
        }
        return merges;
    }

    /**
     * Merges only notifications of equal kind that share the topic id, or the parent_reply id for
     * reply-level kinds; other kinds never merge. The content fields it reads must be present for
     * the listed kinds.
     */
    private  boolean isMerge(Notification notiCurrent, Notification notiMerge){
        boolean isMerge=false;
        if(notiCurrent.kind.equals(notiMerge.kind)){
            switch (notiCurrent.kind){
                case "topic_replied":
                case "mentioned_in_parent_reply":
                    if(notiCurrent.content.topic.id.equals(notiMerge.content.topic.id))
                        return true;
                    break;
                case "reply_replied":
                case "mentioned_in_child_reply":
                    if(notiCurrent.content.parent_reply.id.equals(notiMerge.content.parent_reply.id))
                        return true;
                    break;
                case "mentioned_in_topic":
                case "topic_favorited":
                case "topic_reacted":
                    if(notiCurrent.content.topic.id.equals(notiMerge.content.topic.id))
                        return true;
                    break;
                default:
                    break;
            }
        }


        return isMerge;
    }

    /**
     * For topic-level reply kinds, deleted means the topic or the reply; for reply-level kinds,
     * the parent or child reply; for the other three kinds, the topic alone. Unknown kinds are
     * kept and, since they never merge, each forms its own group.
     */
    private boolean isDelete(Notification notiCurrent){
        boolean isDelete=false;
        switch (notiCurrent.kind) {
            case "topic_replied":
            case "mentioned_in_parent_reply":
                if(notiCurrent.content.topic.deleted){
                    return true;
                }else{
                    return notiCurrent.content.reply.deleted;
                }
            case "reply_replied":
            case "mentioned_in_child_reply":
                if(notiCurrent.content.parent_reply.deleted){
                    return true;
                }else{
                    return notiCurrent.content.child_reply.deleted;
                }
            case "mentioned_in_topic":
            case "topic_favorited":
            case "topic_reacted":
                if(notiCurrent.content.topic.deleted){
                    return true;
                }
                break;
            default:
                break;
        }


        return isDelete;
    }
}
