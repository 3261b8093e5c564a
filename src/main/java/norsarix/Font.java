/*
 * Loads a pixel font from a resource and draws strings with it one pixel at a time. load is the
 * only way to build a TextFont. Glyphs are stored by char code below 128. setStyle picks the
 * palette row that gives each pixel value its colour. drawText moves the start point by the
 * anchor, then draws each glyph and advances by its width plus a gap.
 */
package norsarix;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class Font {

	// A pixel font read from a .fnt resource: a byte for the glyph height, a
	// byte for the glyph count, then for each glyph its char, a byte for its
	// width and height*width pixel bytes (0 clear, 1 and 2 the two colours of
	// the style).
	public static final class TextFont {
		final int height;
		/**
		 * Both arrays are indexed by char code, so only codes 0 to 127 can hold a glyph.
		 */
		final int[] widths = new int[128];
		final byte[][] glyphs = new byte[128][];
		final int[][] palette;
		int style;

		private TextFont(int height, int[][] palette) {
			this.height = height;
			this.palette = palette;
		}

		public static TextFont load(String name, int[][] palette) throws IOException {
			InputStream in = TextFont.class.getResourceAsStream(name);
			if (in == null)
				throw new IOException("no font " + name);
			DataInputStream data = new DataInputStream(in);
			try {
				TextFont font = new TextFont(data.readUnsignedByte(), palette);
				// The count is one unsigned byte, so at most 255 glyphs. Pixels of chars 128 and
				// above are still read, which keeps the stream aligned for the next glyph.
				for (int count = data.readUnsignedByte(); count > 0; count--) {
					char c = data.readChar();
					int width = data.readUnsignedByte();
					byte[] pixels = new byte[width * font.height];
					data.readFully(pixels);
					if (c < 128) {
						font.widths[c] = width;
						font.glyphs[c] = pixels;
					}
				}
				return font;
			} finally {
				// Closing data also closes the resource stream, whether or not loading succeeds.
				data.close();
			}
		}

		public final void setStyle(int style) {
			this.style = style;
		}

		final int advance(char c) {
			// A char with no glyph takes half the height. For example, height 10 gives 5 + 1 = 6
			// pixels.
			return (c < 128 && glyphs[c] != null ? widths[c] : height / 2) + 1;
		}

		final int stringWidth(String s) {
			int w = 0;
			for (int i = 0; i < s.length(); i++)
				w += advance(s.charAt(i));
			return w;
		}

		public final void drawText(Graphics g, String s, int x, int y, int anchor) {
			if (s == null)
				return;
			// For example, HCENTER with a string 31 pixels wide moves x left by 15.
			if ((anchor & Graphics.HCENTER) != 0)
				x -= stringWidth(s) / 2;
			else if ((anchor & Graphics.RIGHT) != 0)
				x -= stringWidth(s);
			if ((anchor & Graphics.VCENTER) != 0)
				y -= height / 2;
			else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0)
				y -= height;
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c < 128 && glyphs[c] != null) {
					byte[] pixels = glyphs[c];
					for (int p = 0; p < pixels.length; p++) {
						if (pixels[p] != 0) {
							g.setColor(palette[style][pixels[p] - 1]);
							// Pixels are stored row by row. For example, width 5 and p = 12 give
							// column 2, row 2.
							g.fillRect(x + p % widths[c], y + p / widths[c], 1, 1);
						}
					}
				}
				x += advance(c);
			}
		}
	}
}
