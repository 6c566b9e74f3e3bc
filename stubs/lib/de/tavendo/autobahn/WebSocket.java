// Stand-in for the autobahn WebSocket client library: the connection as the app holds it.
package de.tavendo.autobahn;

public interface WebSocket {

	/** Opens a connection to wsUri; the handler hears its events on the main thread. */
	void connect(String wsUri, WebSocketConnectionHandler handler) throws WebSocketException;

	boolean isConnected();

	/** Closes the connection; its handler hears nothing more. */
	void disconnect();

	void sendTextMessage(String payload);
}
