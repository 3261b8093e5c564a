/*
 * Tests the score features against a port that was found free and then closed, so nothing listens
 * there until the second test binds a slow server to it. Without a server the scorecard load fails
 * empty, but a submitted score still enters the top five. With the slow server the scorecard asks
 * only once.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class ScoreServerDownTest {
	static int port;

	@BeforeClass
	public static void startMidlet() throws Exception {
		// Port 0 lets the system pick a free port, and closing the socket releases it for the URL.
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		start("http://localhost:" + port + "/scores");
	}

	@Before
	public void backToMainMenu() {
		mainMenu();
	}

	@Test
	public void withoutTheServerTheScoreIsNotSentAndTheScorecardNotLoaded() throws Exception {
		choose("Global Scorecard");
		press(STAR);
		// State -4 shows the scorecard result, reached here on failure as well.
		until(() -> canvas.state == -4, 5000);
		assertTrue(canvas.loadScreen.failed);
		assertEquals(0, canvas.loadScreen.names.size());
		press(SELECT);

		ScoreForm form = new ScoreForm(midlet);
		form.setup(true, 700);
		form.save();
		assertEquals(-1, form.sendState);
		assertEquals("kept in the top five all the same", 700, midlet.topScores[0]);
	}

	// A server that answers each request a second late, while the please-wait
	// dots go round more than once.
	@Test
	public void aSlowServerIsAskedOnce() throws Exception {
		final HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		final AtomicInteger asked = new AtomicInteger();
		// Counts each request and answers after one second with a single name-tab-score line, the
		// format the scorecard reads.
		slow.createContext("/scores", exchange -> {
			asked.incrementAndGet();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			byte[] list = "Slow\t5\n".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, list.length);
			exchange.getResponseBody().write(list);
			exchange.close();
		});
		// A pooled executor serves a second request at once, so it would be counted, not queued.
		slow.setExecutor(Executors.newCachedThreadPool());
		slow.start();
		try {
			choose("Global Scorecard");
			press(STAR);
			until(() -> canvas.state == -4, 5000);
			assertEquals("Slow", canvas.loadScreen.names.elementAt(0));
			play(1500);
			assertEquals(1, asked.get());
			press(SELECT);
		} finally {
			slow.stop(0);
		}
	}
}
