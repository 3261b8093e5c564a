/*
 * Fetches the Global Scorecard over HTTP from the Score-Server-URL application property and shows
 * it as a scrolling list. load blocks on the network and fills the parallel names and scores
 * vectors. It then sets the volatile loaded flag, so other threads see when it is done. draw shows
 * the rows starting at index first, or a failure message. handleKey moves first up or down inside
 * the list.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

import util.CasinoGame;

// The Global Scorecard: the list of names and scores, best first, from the
// score server.
final class LoadScreen {
	static final int ROW_HEIGHT = 17;

	final GameMIDlet midlet;
	final CasinoGame resources;
	final int top;
	final int rows;
	final Vector names = new Vector();
	final Vector scores = new Vector();
	volatile boolean loaded;
	boolean failed;
	int first;

	LoadScreen(GameMIDlet midlet, CasinoGame resources, int top) {
		this.midlet = midlet;
		this.resources = resources;
		this.top = top;
		// The visible frame runs from top down to y 280. For example, top 60 gives (280 - 60) / 17
		// = 12 rows.
		rows = (280 - top) / ROW_HEIGHT;
	}

	// Fetches the list: a line "name<TAB>score" for each entry.
	final void load() {
		HttpConnection connection = null;
		try {
			connection = (HttpConnection) Connector.open(midlet.getAppProperty("Score-Server-URL"));
			if (connection.getResponseCode() != HttpConnection.HTTP_OK)
				throw new Exception("HTTP " + connection.getResponseCode());
			InputStream in = connection.openInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int b;
			// The whole body is buffered before decoding, so a multi-byte UTF-8 character is never
			// split.
			while ((b = in.read()) != -1)
				bytes.write(b);
			in.close();
			String text = new String(bytes.toByteArray(), "UTF-8");
			int start = 0;
			while (start < text.length()) {
				int end = text.indexOf('\n', start);
				if (end < 0)
					end = text.length();
				// The tab search can find a tab on a later line; tab < end rejects it. tab > start
				// drops lines that have an empty name or no tab.
				int tab = text.indexOf('\t', start);
				if (tab > start && tab < end) {
					names.addElement(text.substring(start, tab));
					scores.addElement(text.substring(tab + 1, end));
				}
				start = end + 1;
			}
		} catch (Exception e) {
			System.out.println(e);
			failed = true;
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (Exception e) {
			}
		}
		// loaded is set after the catch as well, so it is true on failure too; failed tells the
		// two cases apart.
		loaded = true;
	}

	final void draw(Graphics g) {
		int middle = CasinoGame.screenWidth / 2;
		TextRenderer.drawString(g, "Global Scorecard", middle, top - 20, CasinoGame.logoImage);
		if (failed) {
			TextRenderer.drawString(g, "Could not load the scorecard", middle, top + 40, CasinoGame.logoImage);
			return;
		}
		// Only indices first to first + rows - 1 are drawn. The rank, name and score are centred
		// on x 35, 110 and 190.
		for (int i = first; i < names.size() && i < first + rows; i++) {
			int y = top + (i - first) * ROW_HEIGHT;
			TextRenderer.drawString(g, String.valueOf(i + 1), 35, y, CasinoGame.logoImage);
			TextRenderer.drawString(g, (String) names.elementAt(i), 110, y, CasinoGame.logoImage);
			TextRenderer.drawString(g, (String) scores.elementAt(i), 190, y, CasinoGame.logoImage);
		}
	}

	// Up and down scroll a list longer than the frame.
	final void handleKey(int keyCode) {
		// first stays between 0 and names.size() - rows. For example, with 20 entries and 12 rows,
		// it stops at 8, showing ranks 9 to 20.
		if ((keyCode == resources.upKey || keyCode == resources.upKeyAlt) && first > 0)
			first--;
		else if ((keyCode == resources.downKey || keyCode == resources.downKeyAlt)
				&& first + rows < names.size())
			first++;
	}
}
