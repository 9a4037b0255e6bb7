// Stand-in for Autobahn|Android (de.tavendo.autobahn): a text WebSocket over Java-WebSocket with callbacks on the main thread.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;

public class WebSocketConnection {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebSocketClient client;

    public void connect(String wsUri, final WebSocketHandler handler) throws WebSocketException {
        URI uri;
        try {
            uri = new URI(wsUri);
        } catch (URISyntaxException e) {
            throw new WebSocketException("invalid uri: " + wsUri);
        }
        // 还在连接中的旧连接作废,它的回调不再送出
        if (client != null) {
            client.close();
        }
        client = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                post(this, new Runnable() {
                    @Override
                    public void run() {
                        handler.onOpen();
                    }
                });
            }

            @Override
            public void onMessage(final String message) {
                post(this, new Runnable() {
                    @Override
                    public void run() {
                        handler.onTextMessage(message);
                    }
                });
            }

            @Override
            public void onClose(final int code, final String reason, boolean remote) {
                post(this, new Runnable() {
                    @Override
                    public void run() {
                        // Passes the WebSocket close status, such as 1000 or 1006, unlike
                        // Autobahn, which reports its own codes such as CLOSE_NORMAL (1).
                        handler.onClose(code, reason);
                    }
                });
            }

            // 出错后 Java-WebSocket 会再调用 onClose
            @Override
            public void onError(Exception ex) {
            }
        };
        client.connect();
    }

    private void post(final WebSocketClient from, final Runnable r) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (from == client) {
                    r.run();
                }
            }
        });
    }

    public boolean isConnected() {
        return client != null && client.isOpen();
    }

    public void sendTextMessage(String payload) {
        client.send(payload);
    }

    public void disconnect() {
        client.close();
    }
}
