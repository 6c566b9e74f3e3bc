// Stand-in for the autobahn WebSocket client library: a WebSocket handed on to Java-WebSocket's client.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;

public class WebSocketConnection implements WebSocket {

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private WebSocketClient mClient;

	@Override
	public void connect(String wsUri, final WebSocketConnectionHandler handler) throws WebSocketException {
		if (isConnected()) {
			throw new WebSocketException("already connected");
		}
		URI uri;
		try {
			uri = new URI(wsUri);
		} catch (URISyntaxException e) {
			throw new WebSocketException("bad address " + wsUri);
		}
		disconnect();
		WebSocketClient client = new WebSocketClient(uri) {
			@Override
			public void onOpen(ServerHandshake handshake) {
				post(this, new Runnable() {
					public void run() {
						handler.onOpen();
					}
				});
			}

			@Override
			public void onMessage(final String message) {
				post(this, new Runnable() {
					public void run() {
						handler.onTextMessage(message);
					}
				});
			}

			@Override
			public void onMessage(ByteBuffer bytes) {
				final byte[] payload = new byte[bytes.remaining()];
				bytes.get(payload);
				post(this, new Runnable() {
					public void run() {
						handler.onBinaryMessage(payload);
					}
				});
			}

			@Override
			public void onClose(final int code, final String reason, boolean remote) {
				post(this, new Runnable() {
					public void run() {
						handler.onClose(code, reason);
					}
				});
			}

			@Override
			public void onError(Exception e) {
				// Java-WebSocket follows a failure with onClose, which reaches the handler.
			}
		};
		client.setDaemon(true);
		mClient = client;
		client.connect();
	}

	/** Runs an event on the main thread, unless its client has been replaced or disconnected meanwhile. */
	private void post(final WebSocketClient from, final Runnable event) {
		mMainHandler.post(new Runnable() {
			public void run() {
				if (from == mClient) {
					event.run();
				}
			}
		});
	}

	@Override
	public boolean isConnected() {
		return mClient != null && mClient.isOpen();
	}

	@Override
	public void disconnect() {
		WebSocketClient client = mClient;
		mClient = null;
		if (client != null) {
			client.close();
		}
	}

	@Override
	public void sendTextMessage(String payload) {
		mClient.send(payload);
	}
}
