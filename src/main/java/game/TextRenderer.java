package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Bitmap font text: the font image is a strip of equal glyph cells, one for
// each printable ASCII character from ' ' to '~', in that order.
public final class TextRenderer {
	static final char FIRST = ' ';
	static final int GLYPHS = '~' - ' ' + 1;

	// Draws s centred on x, its top at y.
	public static void drawString(Graphics g, String s, int x, int y, Image font) {
		if (s == null || font == null)
			return;
		int w = font.getWidth() / GLYPHS;
		int h = font.getHeight();
		int left = x - s.length() * w / 2;
		for (int i = 0; i < s.length(); i++) {
			int glyph = s.charAt(i) - FIRST;
			if (glyph > 0 && glyph < GLYPHS)
				g.drawRegion(font, glyph * w, 0, w, h, 0, left + i * w, y,
						Graphics.TOP | Graphics.LEFT);
		}
	}
}
