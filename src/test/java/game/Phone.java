package game;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Test helper: runs the MIDlet in MicroEmulator, headless, inside the test's
// JVM; paints its frames and presses its keys as the emulator would.
final class Phone {
	/**
	 * These are key codes as the canvas receives them: negative for select and the arrows, the
	 * character itself for keypad keys.
	 */
	static final int SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, STAR = '*', POUND = '#';

	static GameMIDlet midlet;
	static MainCanvas canvas;
	static Graphics screen;

	static void start(String scoreServerUrl) throws Exception {
		File jad = File.createTempFile("casino", ".jad");
		jad.deleteOnExit();
		FileWriter out = new FileWriter(jad);
		// Score-Server-URL travels in the JAD, so each test class can point the game at its own
		// server.
		out.write("MIDlet-1: Casino, , game.GameMIDlet\nMIDlet-Name: Casino\nMIDlet-Vendor: Fugumobile\n"
				+ "MIDlet-Version: 1.0.0\nScore-Server-URL: " + scoreServerUrl + "\n");
		out.close();
		// The system class loader gives the MIDlet the test's own classes; without it the cast to
		// GameMIDlet below would fail.
		Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320",
				"--propertiesjad", jad.getPath(), "game.GameMIDlet" });
		// Waits up to ten seconds; if the MIDlet never starts, the lines after this fail.
		for (int i = 0; i < 100 && !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet); i++)
			Thread.sleep(100);
		midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		canvas = midlet.canvas;
		screen = Image.createImage(240, 320).getGraphics();
	}

	// Runs on the emulator's event thread, which also paints and delivers keys.
	static void ui(final Runnable task) {
		final CountDownLatch done = new CountDownLatch(1);
		// An array lets the anonymous class hand its failure back, and it is rethrown here so
		// JUnit sees it on the test thread.
		final Throwable[] failure = new Throwable[1];
		midlet.display.callSerially(new Runnable() {
			public void run() {
				try {
					task.run();
				} catch (Throwable t) {
					failure[0] = t;
				}
				done.countDown();
			}
		});
		try {
			// The ten-second bound turns a blocked event thread into a failed test instead of a
			// hung build.
			if (!done.await(10, TimeUnit.SECONDS))
				throw new AssertionError("event thread stuck");
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		if (failure[0] != null)
			throw new AssertionError(failure[0]);
	}

	static void frames(final int n) {
		ui(new Runnable() {
			public void run() {
				for (int i = 0; i < n; i++)
					canvas.paint(screen);
			}
		});
	}

	// Lets the game run for about ms milliseconds, a frame every 20.
	static void play(int ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			frames(1);
			Thread.sleep(20);
		}
	}

	static void press(final int... keys) {
		ui(new Runnable() {
			public void run() {
				for (int key : keys) {
					// Each key is pressed and released in the same event, so the game sees one
					// keystroke per key.
					canvas.keyPressed(key);
					canvas.keyReleased(key);
				}
			}
		});
	}

	// Lets the game run, a frame every 20 ms, until the condition holds.
	static void until(BooleanSupplier condition, int ms) throws InterruptedException {
		// The condition is checked before every 20 ms slice; the error is thrown only once the
		// deadline has passed with it still false.
		for (long end = System.currentTimeMillis() + ms; !condition.getAsBoolean();) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			play(20);
		}
	}

	// Empties the time bar until the game is over and its results show; a
	// match on the settling board may add time back meanwhile.
	static void runOutOfTime() throws InterruptedException {
		until(() -> {
			ui(() -> {
				// Only while the game runs (status > 0); zeroing on every check undoes time a
				// match adds back. State 11 shows the results.
				if (canvas.controller.status > 0)
					canvas.controller.timeRemaining = 0;
			});
			return canvas.state == 11;
		}, 10000);
	}

	// From the loading bar to the main menu, as a player goes; or back to it.
	static void mainMenu() {
		// stateScreen stays null until the menu has been reached once; before that, frames are
		// painted through the loading bar (up to 500) and select is pressed.
		if (canvas.stateScreen == null) {
			for (int i = 0; i < 500 && canvas.state != 0; i++)
				frames(1);
			press(SELECT);
		} else {
			ui(new Runnable() {
				public void run() {
					canvas.stateScreen.enter(0);
				}
			});
		}
		frames(1);
	}

	static String[] menu() {
		return canvas.resources.menuItems;
	}

	static String highlighted() {
		return menu()[canvas.stateScreen.selected];
	}

	// Moves the highlight to the item and selects it.
	static void choose(String item) {
		// At most one pass through the menu; the check after it catches an item the menu lacks.
		for (int i = 0; i < menu().length && !item.equals(highlighted()); i++)
			press(DOWN);
		if (!item.equals(highlighted()))
			throw new AssertionError("no menu item " + item);
		press(SELECT);
	}
}
