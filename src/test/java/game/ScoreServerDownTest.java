package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.Test;

public class ScoreServerDownTest {
	@Test
	public void withoutTheServerTheScoreIsNotSentAndTheScorecardNotLoaded() throws Exception {
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		start("http://localhost:" + port + "/scores");
		mainMenu();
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
}
