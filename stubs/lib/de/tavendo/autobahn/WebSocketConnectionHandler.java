// Stand-in for the autobahn WebSocket client library: the events of a connection, each called on the main thread.
package de.tavendo.autobahn;

public class WebSocketConnectionHandler {

	public void onOpen() {
	}

	public void onTextMessage(String payload) {
	}

	public void onBinaryMessage(byte[] payload) {
	}

	/** Also called when the connection could not be opened at all. */
	public void onClose(int code, String reason) {
	}
}
