package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ScoreServerDownTest {
	static int port;

	@BeforeClass
	public static void startMidlet() throws Exception {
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
		final ServerSocket slow = new ServerSocket(port);
		final AtomicInteger asked = new AtomicInteger();
		new Thread(() -> {
			try {
				while (true) {
					final Socket client = slow.accept();
					asked.incrementAndGet();
					new Thread(() -> {
						try {
							BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
							while (!in.readLine().isEmpty())
								;
							Thread.sleep(1000);
							OutputStream out = client.getOutputStream();
							out.write("HTTP/1.0 200 OK\r\n\r\nSlow\t5\n".getBytes("UTF-8"));
							client.close();
						} catch (Exception e) {
						}
					}).start();
				}
			} catch (Exception e) {
			}
		}).start();
		try {
			choose("Global Scorecard");
			press(STAR);
			until(() -> canvas.state == -4, 5000);
			assertEquals("Slow", canvas.loadScreen.names.elementAt(0));
			play(1500);
			assertEquals(1, asked.get());
			press(SELECT);
		} finally {
			slow.close();
		}
	}
}
