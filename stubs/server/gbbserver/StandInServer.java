// Stand-in for the app's backend (not the real one): HTTP on loopback routed on the cid header, files by GET, chat pushes.
package gbbserver;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {
	private final Backend backend = new Backend(System.getProperty("gbb.version", "1.0"));
	private HttpServer http;
	private ExecutorService executor;
	private ImHub hub;

	/** Ports 8889 and 8890 unless given as arguments; the version is -Dgbb.version (default 1.0). */
	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer();
		server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8889, args.length > 1 ? Integer.parseInt(args[1]) : 8890);
		System.out.println("gbb stand-in server " + server.backend.version + ": http://127.0.0.1:" + server.getHttpPort()
				+ "/  ws://127.0.0.1:" + server.getWsPort() + ImHub.PATH);
	}

	/** 0 picks a free port. */
	public void start(int httpPort, int wsPort) throws Exception {
		// replies go out at once, not held back waiting for the client's ACK
		System.setProperty("sun.net.httpserver.nodelay", "true");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/", this::handle);
		executor = Executors.newCachedThreadPool();
		http.setExecutor(executor);
		backend.base = "http://127.0.0.1:" + getHttpPort() + "/";
		hub = new ImHub(wsPort);
		hub.begin();
		backend.hub = hub;
		http.start();
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	public int getWsPort() {
		return hub.getPort();
	}

	public void stop() throws InterruptedException {
		http.stop(0);
		executor.shutdownNow();
		hub.stop(1000);
	}

	/** POST: one protobuf request, routed on cid. GET /files/id: a stored file. */
	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if ("GET".equals(exchange.getRequestMethod())) {
				Backend.Stored file = path.startsWith("/files/") ? backend.file(path.substring(7)) : null;
				if (file != null)
					send(exchange, 200, file.type, file.data);
				else if (path.equals("/"))
					send(exchange, 200, "text/plain; charset=UTF-8", ("gbb " + backend.version + " (stand-in server)").getBytes(StandardCharsets.UTF_8));
				else
					send(exchange, 404, "text/plain; charset=UTF-8", "没有这个文件".getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] body = exchange.getRequestBody().readAllBytes();
			String cid = exchange.getRequestHeaders().getFirst("cid");
			Message reply = null;
			try {
				reply = cid == null ? null : backend.answer(Integer.parseInt(cid.trim()), body);
			} catch (InvalidProtocolBufferException | NumberFormatException e) {
				send(exchange, 400, "text/plain; charset=UTF-8", e.toString().getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (reply == null)
				send(exchange, 404, "text/plain; charset=UTF-8", ("unknown cid " + cid).getBytes(StandardCharsets.UTF_8));
			else
				send(exchange, 200, "binary/octet-stream", reply.toByteArray());
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}
}
