/*
 * Gson target for the push payload. Top-level fields mirror the JSON keys, and extras holds the
 * routing data MyPushReceiver switches on.
 */
package com.calmevel.baob.controller;

import java.io.Serializable;

public class NotificationReceiverContent implements Serializable {

    public String alert;
    public String title;
    public String sound;
    public String badge;
    public String category;

    public Extras extras;

    public class Extras implements Serializable {
        public String type;
        public String space_identifier;
        public String channel;
        public String topic_id;
    }
}
