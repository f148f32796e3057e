package com.calmevel.baob.network;

import java.net.URI;

/**
 * Hosts of the app's services. All of them come from the system property "baob.server"
 * (default http://127.0.0.1:8765), read on every call; none ends with a slash.
 */
public class NetworkConstants {

    private static final String SERVER_PROPERTY = "baob.server";
    private static final String DEFAULT_SERVER = "http://127.0.0.1:8765";

    private static final NetworkConstants instance = new NetworkConstants();

    public static NetworkConstants getInstance() {
        return instance;
    }

    /**
     * Base url of the REST API.
     */
    public String getHost() {
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    /**
     * Base url of the hub service; its paths start with /hub.
     */
    public String getHubHost() {
        return getHost();
    }

    /**
     * Base url of the public web pages; a topic's link is getShareHost() + "/post/" + id.
     */
    public String getShareHost() {
        return getHost() + "/share";
    }

    public String getPrivacyUrl() {
        return getHost() + "/privacy";
    }

    /**
     * Address of the live message socket: the API's host on the next port.
     */
    public String getSocketHost() {
        URI uri = URI.create(getHost());
        int port = uri.getPort() != -1 ? uri.getPort() : 80;
        return "ws://" + uri.getHost() + ":" + (port + 1) + "/";
    }
}
