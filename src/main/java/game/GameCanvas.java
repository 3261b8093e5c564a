package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The text box of the help, about and scorecard pages.
public final class GameCanvas {
	final int width;
	final Vector lines = new Vector();

	public GameCanvas(int width, int height) {
		this.width = width;
	}

	// Breaks text into lines of at most n characters at spaces.
	public final void setText(String text, int n) {
		lines.removeAllElements();
		StringBuffer line = new StringBuffer();
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf(' ', start);
			if (end < 0)
				end = text.length();
			String word = text.substring(start, end);
			start = end + 1;
			if (word.length() == 0)
				continue;
			if (line.length() > 0 && line.length() + 1 + word.length() > n) {
				lines.addElement(line.toString());
				line.setLength(0);
			}
			while (word.length() > n) {
				lines.addElement(word.substring(0, n));
				word = word.substring(n);
			}
			if (line.length() > 0)
				line.append(' ');
			line.append(word);
		}
		if (line.length() > 0)
			lines.addElement(line.toString());
	}

	// Draws the lines from y down, lineStep apart, centred on the screen.
	public final void drawText(Graphics g, int y, int lineStep, Image font) {
		for (int i = 0; i < lines.size(); i++)
			TextRenderer.drawString(g, (String) lines.elementAt(i), width / 2,
					y + i * lineStep, font);
	}
}
