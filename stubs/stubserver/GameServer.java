/*
 * Stand-in for the game's server (not rebuilt), JDK only, on loopback. It answers the addresses
 * that StoveURL builds: the web token, the policy-usable answer and the funnel events.
 * Start: java stubs/stubserver/GameServer.java <port> <live_yn> <access token>...
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class GameServer {
	private final HttpServer server;
	private final Set<String> accessTokens;
	private final List<String> funnelEvents = Collections.synchronizedList(new ArrayList<>());

	/** Accepts the given players' access tokens; the management policy is live when liveYn says so. */
	public GameServer(int port, String liveYn, String... accessTokens) throws IOException {
		this.accessTokens = new HashSet<>(Arrays.asList(accessTokens));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/auth/v1/web_token", ex -> {
			if (signedIn(ex)) {
				reply(ex, 200, "{\"return_code\":0,\"token\":\"" + UUID.randomUUID() + "\"}");
			}
		});
		server.createContext("/policy/v1/management_usable", ex -> {
			if (signedIn(ex)) {
				reply(ex, 200, "{\"return_code\":0,\"policy_management_usable\":{\"live_yn\":\"" + liveYn + "\"}}");
			}
		});
		server.createContext("/analysis/v1/funnel", ex -> {
			funnelEvents.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			reply(ex, 200, "{\"return_code\":0}");
		});
		server.start();
	}

	/** The funnel events received, each as its JSON body. */
	public List<String> funnelEvents() {
		return funnelEvents;
	}

	public void stop() {
		server.stop(0);
	}

	/** No Authorization header: 401. A token this server does not know: return_code 1001. */
	private boolean signedIn(HttpExchange ex) throws IOException {
		String token = ex.getRequestHeaders().getFirst("Authorization");
		if (token == null || token.isEmpty()) {
			reply(ex, 401, "{\"return_code\":401,\"message\":\"no access token\"}");
			return false;
		}
		if (!accessTokens.contains(token)) {
			reply(ex, 200, "{\"return_code\":1001,\"message\":\"invalid access token\"}");
			return false;
		}
		return true;
	}

	private static void reply(HttpExchange ex, int status, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		new GameServer(Integer.parseInt(args[0]), args[1], Arrays.copyOfRange(args, 2, args.length));
		System.out.println("Game server stand-in on http://127.0.0.1:" + args[0]);
	}
}
