/*
 * Runs the MIDlet against an in-process score server and covers both answers to Submit your score,
 * the global scorecard list and top-five insertion. finishGame reaches the submit page with a
 * chosen score. serverList and post talk to the server directly over HTTP to read and seed its
 * entries.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import scoreserver.ScoreServer;

public class ScoreTest {
	static HttpServer server;
	static String url;

	@BeforeClass
	public static void startServerAndMidlet() throws Exception {
		server = ScoreServer.start(0);
		// Port 0 lets the system choose, so the URL is built from the port actually bound.
		url = "http://localhost:" + server.getAddress().getPort() + "/scores";
		start(url);
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Before
	public void backToMainMenu() {
		mainMenu();
	}

	// Plays ARCADE until the time runs out with the given score, then goes on
	// to "Submit your score".
	static void finishGame(final int score) throws InterruptedException {
		choose("Start Game");
		choose("ARCADE");
		until(() -> canvas.controller.gameState == 2, 10000);
		runOutOfTime();
		// The score is set after the time runs out, so points scored while the board settles
		// cannot change it.
		ui(() -> canvas.controller.score = score);
		press(SELECT);
		assertEquals(7, canvas.stateScreen.screenId);
	}

	static String serverList() throws Exception {
		InputStream in = new URL(url).openStream();
		// The \A delimiter makes the whole body one token, and an empty body gives an empty
		// string.
		Scanner all = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String text = all.hasNext() ? all.next() : "";
		in.close();
		return text;
	}

	static void post(String name, int score) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write((name + "\n" + score + "\n").getBytes("UTF-8"));
		out.close();
		assertEquals(200, connection.getResponseCode());
	}

	@Test
	public void noKeepsTheScoreInTheStoredTopFive() throws Exception {
		finishGame(4321);
		// '#' answers No: the score goes into the top five and the record store but is not posted.
		press(POUND);
		assertEquals(0, canvas.stateScreen.screenId);
		assertEquals(4321, midlet.topScores[0]);
		// Zeroing the entry and reloading shows the value came from storage, not memory.
		midlet.topScores[0] = 0;
		midlet.loadScores();
		assertEquals("read back from the record store", 4321, midlet.topScores[0]);
		assertFalse(serverList().contains("4321"));
	}

	@Test
	public void yesSendsTheNameAndScoreAndSaysSo() throws Exception {
		finishGame(1234);
		press(STAR);
		frames(1);
		until(() -> midlet.display.getCurrent() == canvas.scoreForm, 3000);
		final ScoreForm form = canvas.scoreForm;
		ui(() -> {
			form.nameField.setString("Ann");
			// Calls the OK handler on the event thread as the form's command would; sending then
			// runs on its own thread.
			form.commandAction(null, form);
		});
		until(() -> form.sendState != 0, 5000);
		assertEquals(1, form.sendState);
		assertSame(canvas, midlet.display.getCurrent());
		assertTrue(serverList().contains("Ann\t1234\n"));
		assertTrue(Arrays.toString(midlet.topScores).contains("1234"));
		press(SELECT);
		assertEquals(0, canvas.stateScreen.screenId);

		// A second game checks the form is prefilled with the stored player name.
		finishGame(10);
		press(STAR);
		frames(1);
		assertEquals("the last name is filled in", "Ann", canvas.scoreForm.nameField.getString());
	}

	@Test
	public void globalScorecardListsTheServersScoresBestFirstAndScrolls() throws Exception {
		for (int i = 1; i <= 12; i++)
			post("P" + i, i * 100);
		choose("Global Scorecard");
		assertEquals(4, canvas.stateScreen.screenId);
		// '*' loads the list: state 12 while loading, -4 once shown.
		press(STAR);
		assertEquals(12, canvas.state);
		until(() -> canvas.state == -4, 5000);
		LoadScreen list = canvas.loadScreen;
		assertFalse(list.failed);
		assertEquals("P12", list.names.elementAt(0));
		assertEquals("1200", list.scores.elementAt(0));
		assertTrue(list.names.indexOf("P11") < list.names.indexOf("P10"));
		press(UP);
		assertEquals(0, list.first);
		for (int i = 0; i < 20; i++)
			press(DOWN);
		// DOWN stops at the last full page, where first = size − rows, and '2' scrolls one row
		// back up.
		assertEquals("scrolled to the last row", list.names.size() - list.rows, list.first);
		press('2');
		assertEquals(list.names.size() - list.rows - 1, list.first);
		press(SELECT);
		assertEquals(0, canvas.stateScreen.screenId);

		choose("Global Scorecard");
		press(POUND);
		assertEquals(0, canvas.stateScreen.screenId);
	}

	@Test
	public void aBetterScoreGoesInItsPlaceAndPushesTheLastOut() {
		// 350 goes in before 300, shifting 300 and 200 down and dropping 100. 600 then goes first.
		// A later 300 only ties the last entry, which is not strictly higher, so nothing changes.
		midlet.topScores = new int[] { 500, 400, 300, 200, 100 };
		ScoreForm form = new ScoreForm(midlet);
		form.setup(false, 350);
		form.save();
		assertArrayEquals(new int[] { 500, 400, 350, 300, 200 }, midlet.topScores);
		form.setup(false, 600);
		form.save();
		assertArrayEquals(new int[] { 600, 500, 400, 350, 300 }, midlet.topScores);
		form.setup(false, 300);
		form.save();
		assertArrayEquals(new int[] { 600, 500, 400, 350, 300 }, midlet.topScores);
	}
}
