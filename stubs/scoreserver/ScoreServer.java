/*
 * Stand-in for the game's score server, which is not rebuilt: a plain HTTP
 * server on the JDK's own HttpServer, on this machine's loopback address.
 * POST /scores with a body of two lines, name and score, keeps the entry in
 * memory; GET /scores answers every entry, best first, a line
 * "name<TAB>score" each. Run: java stubs/scoreserver/ScoreServer.java [port]
 */
package scoreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public final class ScoreServer {
	static final class Entry {
		final String name;
		final int score;

		Entry(String name, int score) {
			this.name = name;
			this.score = score;
		}
	}

	private final List<Entry> entries = new ArrayList<Entry>();

	public static HttpServer start(int port) throws IOException {
		final ScoreServer scores = new ScoreServer();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/scores", exchange -> scores.handle(exchange));
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		StringBuilder answer = new StringBuilder();
		if ("POST".equals(exchange.getRequestMethod())) {
			BufferedReader body = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), "UTF-8"));
			String name = body.readLine();
			String score = body.readLine();
			try {
				add(new Entry(name.trim(), Integer.parseInt(score.trim())));
				answer.append("OK\n");
			} catch (RuntimeException e) {
				status = 400;
				answer.append("expected two lines: name, score\n");
			}
		} else {
			synchronized (entries) {
				for (Entry e : entries)
					answer.append(e.name).append('\t').append(e.score).append('\n');
			}
		}
		byte[] bytes = answer.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	// Inserts the entry after every entry with a score at least as high.
	private void add(Entry entry) {
		synchronized (entries) {
			int i = 0;
			while (i < entries.size() && entries.get(i).score >= entry.score)
				i++;
			entries.add(i, entry);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
		start(port);
		System.out.println("score server on http://localhost:" + port + "/scores");
	}
}
