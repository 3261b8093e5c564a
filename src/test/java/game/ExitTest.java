/*
 * Starts the MIDlet, chooses Exit from the main menu and polls for up to five seconds until the
 * emulator no longer holds that MIDlet.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void exitEndsTheMidlet() throws Exception {
		start("http://localhost:1/scores");
		mainMenu();
		choose("Exit");
		for (int i = 0; i < 50 && MIDletBridge.getCurrentMIDlet() == midlet; i++)
			Thread.sleep(100);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
