// Stand-in for the app's chat push end point (not the real one): one WebSocket per user, binary pushes to it.
package gbbserver;

import com.quaronix.gbb.vo.ImVo;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

class ImHub extends WebSocketServer {
	static final String PATH = "/weist/sendmessage";
	private final Map<Long, WebSocket> connections = new ConcurrentHashMap<Long, WebSocket>();
	private final CountDownLatch started = new CountDownLatch(1);
	private Exception failure;

	ImHub(int port) {
		super(new InetSocketAddress("127.0.0.1", port));
		setReuseAddr(true);
	}

	/** Starts and waits until the port is bound. */
	void begin() throws Exception {
		start();
		started.await();
		if (failure != null)
			throw failure;
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	/** Keyed by userid; a login from another udid tells the older connection (msg_type 1). */
	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		URI uri = URI.create(handshake.getResourceDescriptor());
		Map<String, String> query = new HashMap<String, String>();
		if (uri.getRawQuery() != null)
			for (String pair : uri.getRawQuery().split("&"))
				query.put(pair.split("=", 2)[0], pair.contains("=") ? pair.split("=", 2)[1] : "");
		long user;
		try {
			user = Long.parseLong(query.get("userid"));
		} catch (NumberFormatException e) {
			user = 0;
		}
		if (!PATH.equals(uri.getPath()) || user == 0) {
			conn.close(CloseFrame.POLICY_VALIDATION, "unknown path or user");
			return;
		}
		String udid = query.containsKey("udid") ? query.get("udid") : "";
		conn.setAttachment(udid);
		WebSocket older = connections.put(user, conn);
		if (older != null && older.isOpen() && !udid.equals(older.getAttachment()))
			older.send(ImVo.CmdPushExternalInfo.newBuilder().setMsgType(1).build().toByteArray());
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		connections.values().remove(conn);
	}

	/** The app only sends a greeting; nothing to answer. */
	@Override
	public void onMessage(WebSocket conn, String message) {
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		if (conn == null) {
			failure = ex;
			started.countDown();
		}
	}

	/** Tells the receiver that sender has a new message for him (cid 6004). */
	void push(long receiver, long sender) {
		WebSocket conn = connections.get(receiver);
		if (conn != null && conn.isOpen())
			conn.send(ImVo.CmdPushInfo.newBuilder().setCid(6004)
					.setSendInfo(ImVo.TargetInfo.newBuilder().setUserId(sender)).build().toByteArray());
	}
}
