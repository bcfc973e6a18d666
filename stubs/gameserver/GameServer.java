// A plain stand-in for the game server host, not the game server: it only serves files
// under a root directory (GET /fileserver/**) and stores posted orders in <root>/orders/
// (POST /tartarus/auth/turn_rep_post.jsp; 500 when they cannot be stored), so the client's
// own comms code can run here.
// No game logic, no mail, no report generation.
// Start: java stubs/gameserver/GameServer.java <root> [port]   (port 8080 by default)
// Point the client at it with -Djdk.net.hosts.file=stubs/gameserver/hosts

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Plain stand-in for the game server host: a file server plus an orders sink.
 */
public class GameServer {

	/**
	 * Starts the stand-in on 127.0.0.1 at the given port (0 picks a free one).
	 * @param root directory the files are served from and the orders stored under
	 * @param port port to listen on
	 * @return the running server; stop it with stop(0)
	 */
	public static HttpServer start(Path root, int port) throws IOException {
		Path base = root.toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/fileserver/", ex -> serveFile(ex, base));
		server.createContext("/tartarus/auth/turn_rep_post.jsp", ex -> storeOrders(ex, base));
		server.start();
		return server;
	}

	/* GET /fileserver/<path>: the file at <root>/<path>, or 404 */
	private static void serveFile(HttpExchange ex, Path base) throws IOException {
		String rel = ex.getRequestURI().getPath().substring("/fileserver/".length());
		Path file = base.resolve(rel).normalize();
		if (!file.startsWith(base) || !Files.isRegularFile(file))
			reply(ex, 404, "Not found\n".getBytes(StandardCharsets.US_ASCII));
		else
			reply(ex, 200, Files.readAllBytes(file));
	}

	/* POST orders=<urlencoded>: the decoded value goes to a new file under <root>/orders/ */
	private static void storeOrders(HttpExchange ex, Path base) throws IOException {
		// the client escapes single chars as %XX, so decode byte for char
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		String orders = null;
		for (String pair : body.split("&"))
			if (pair.startsWith("orders="))
				orders = URLDecoder.decode(pair.substring("orders=".length()), StandardCharsets.ISO_8859_1);
		if (orders == null) {
			reply(ex, 400, "No orders\n".getBytes(StandardCharsets.US_ASCII));
			return;
		}
		try {
			Path dir = Files.createDirectories(base.resolve("orders"));
			Path file = Files.createTempFile(dir, "orders-", ".txt");
			Files.write(file, orders.getBytes(StandardCharsets.ISO_8859_1));
			System.out.println("Stored orders in " + file);
		} catch (IOException e) {
			// e.g. <root>/orders is a file: the orders are refused
			reply(ex, 500, "Could not store orders\n".getBytes(StandardCharsets.US_ASCII));
			return;
		}
		reply(ex, 200, "Orders received\n".getBytes(StandardCharsets.US_ASCII));
	}

	/* sends the status and body with its Content-Length */
	private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * Runs the stand-in: java stubs/gameserver/GameServer.java <root> [port]
	 */
	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: java stubs/gameserver/GameServer.java <root> [port]");
			System.exit(2);
		}
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
		HttpServer server = start(Path.of(args[0]), port);
		System.out.println("Game server stand-in on http://127.0.0.1:" + server.getAddress().getPort()
			+ "/ serving " + Path.of(args[0]).toAbsolutePath().normalize());
	}
}
