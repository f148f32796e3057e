/*
 * Keeps at most one socket, tied to the session token that opened it. connect() replaces the
 * socket when the token has changed or the old socket is closing or closed; disconnect() drops it.
 * On opening, each Socket checks whether it is still the one the singleton holds, and closes
 * itself if not. That is how a socket dropped while still connecting gets closed. A current socket
 * fetches the user's subscriptions over HTTP with its own token, sends one /meta/subscribe frame
 * per subscription, then hands each incoming message with a media type and a sender to
 * IMController.
 */
package com.calmevel.baob.network.im;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaGson;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.SubscriptionRequest;
import com.calmevel.baob.network.response.SubscriptionResponse;
import com.calmevel.baob.network.response.model.ConversationMessage;
import com.calmevel.baob.network.response.model.Token;
import com.calmevel.baob.ui.function.im.IMController;
import com.calmevel.baob.utils.Logger;
import com.calmevel.baob.utils.PreferencesStore;

import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * The live message socket of the logged-in user (NetworkConstants.getSocketHost()). Once open it
 * subscribes to the user's channels; each message pushed to it goes to
 * IMController.downloadMedia(message, true).
 */
public class WebSocketClient {

    /**
     * Created lazily under the class lock.
     */
    private static WebSocketClient instance;
    /**
     * The current session's socket; null when logged out or after disconnect.
     */
    private Socket socket;

    public static synchronized WebSocketClient getInstance() {
        if (instance == null) {
            instance = new WebSocketClient();
        }
        return instance;
    }

    /**
     * Opens the socket with the stored session; does nothing when logged out or already open for
     * that session.
     */
    public synchronized void connect() {
        Token session = PreferencesStore.getInstance().getSession();
        if (session == null || session.token == null) {
            return;
        }
        if (socket != null) {
            // Same token and not shutting down: the live or still-connecting socket is kept, so no
            // second one is opened.
            if (socket.token.equals(session.token) && !socket.isClosing() && !socket.isClosed()) {
                return;
            }
            // A changed token or a closing socket is dropped before a fresh socket is opened.
            disconnect();
        }
        socket = new Socket(session.token);
        socket.connect();
    }

    /**
     * Closes the socket; one that is still connecting is closed as soon as it opens (onOpen).
     */
    public synchronized void disconnect() {
        if (socket != null) {
            // Only an open socket is closed here. A connecting one is just forgotten; its onOpen
            // sees it is no longer current and closes itself.
            if (socket.isOpen()) {
                socket.close();
            }
            socket = null;
        }
    }

    private synchronized boolean isCurrent(Socket s) {
        return socket == s;
    }

    private static class Socket extends org.java_websocket.client.WebSocketClient {
        /**
         * The token this socket was opened with; connect compares it with the stored session's
         * token.
         */
        final String token;

        Socket(String token) {
            // The url is read from getSocketHost when the socket is built, and the token goes in
            // the handshake's Authorization header.
            super(URI.create(NetworkConstants.getInstance().getSocketHost()), headers(token));
            this.token = token;
        }

        private static Map<String, String> headers(String token) {
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "token " + token);
            return headers;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            Logger.i("WebSocketClient", "open");
            // A socket replaced or dropped while connecting closes here instead of subscribing.
            if (!getInstance().isCurrent(this)) {
                close();
                return;
            }
            subscribe();
        }

        /**
         * Asks for the user's channels and subscribes to each of them.
         */
        private void subscribe() {
            SubscriptionRequest request = new SubscriptionRequest();
            // An explicit Authorization header stops RequestLogic from adding the stored session's
            // token. The subscriptions asked for therefore belong to the token this socket opened
            // with.
            request.addHeaders("Authorization", "token " + token);
            // With task id "subscriptions", RequestLogic drops a second subscribe while one is
            // still running.
            new RequestLogic.Builder().setRequest(request).setTaskId("subscriptions")
                    .setListener(new KoalaTaskListener<SubscriptionResponse>(KoalaTaskListener.MODE.BACKGROUND) {
                        @Override
                        protected void onResponse(SubscriptionResponse result) {
                            // In BACKGROUND mode this runs on OkHttp's callback thread. Frames are
                            // sent only when the request succeeded and the socket is still open.
                            if (result.respCode == 0 && isOpen()) {
                                for (String subscription : result.subscriptions) {
                                    Map<String, String> frame = new HashMap<>();
                                    frame.put("channel", "/meta/subscribe");
                                    frame.put("subscription", subscription);
                                    send(KoalaGson.toJson(frame));
                                }
                            }
                        }
                    }).build().execute();
        }

        @Override
        public void onMessage(String text) {
            // fromJson returns null for empty or unparsable text. Such messages, and those without
            // a media type or sender, are dropped.
            ConversationMessage message = KoalaGson.fromJson(ConversationMessage.class, text);
            if (message != null && message.media_type != null && message.sender != null) {
                IMController.getInstance().downloadMedia(message, true);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            Logger.i("WebSocketClient", "closed " + code);
        }

        @Override
        public void onError(Exception ex) {
            Logger.i("WebSocketClient", "error " + ex);
        }
    }
}
