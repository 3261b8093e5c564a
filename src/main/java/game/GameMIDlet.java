/*
 * Runs the MIDlet lifecycle and keeps the five top scores. The first startApp call gets the
 * display, loads the stored scores, builds the shared CasinoGame resources and the MainCanvas.
 * Every call then shows that canvas. loadScores and saveScores share topScores, which is stored as
 * one record of five ints. exitGame calls destroyApp, which stops the music, before
 * notifyDestroyed.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import util.CasinoGame;

public final class GameMIDlet extends MIDlet {
	static final String SCORE_STORE = "topScores";

	public Display display;
	public int[] topScores = new int[5];
	CasinoGame resources;
	MainCanvas canvas;

	protected void startApp() {
		// Setup runs once; a resume after pauseApp only shows the canvas it already built.
		if (canvas == null) {
			display = Display.getDisplay(this);
			loadScores();
			resources = new CasinoGame();
			resources.setDeviceType("N240_320");
			canvas = new MainCanvas(this, resources);
		}
		display.setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		if (resources != null)
			resources.stopMusic();
	}

	public final void exitGame() {
		destroyApp(true);
		notifyDestroyed();
	}

	// Reads the top five scores kept in the record store.
	final void loadScores() {
		try {
			RecordStore store = RecordStore.openRecordStore(SCORE_STORE, true);
			// On a first run the store is empty and topScores stays all zeros. Record 1 holds five
			// big-endian ints, 20 bytes in all.
			if (store.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				for (int i = 0; i < topScores.length; i++)
					topScores[i] = in.readInt();
			}
			store.closeRecordStore();
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	// Keeps the top five scores in the record store.
	final void saveScores() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int i = 0; i < topScores.length; i++)
				out.writeInt(topScores[i]);
			byte[] record = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(SCORE_STORE, true);
			// Record ids start at 1, so the first addRecord creates the record that loadScores
			// reads and later saves overwrite.
			if (store.getNumRecords() > 0)
				store.setRecord(1, record, 0, record.length);
			else
				store.addRecord(record, 0, record.length);
			store.closeRecordStore();
		} catch (Exception e) {
			System.out.println(e);
		}
	}
}
