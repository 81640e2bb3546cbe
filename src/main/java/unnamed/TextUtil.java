package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextUtil {
	// measured widths, one table a font
	private static final Hashtable widths = new Hashtable();

	public static final int fontHeight(Font font) {
		return font.getHeight();
	}

	public static final int charWidth(Font font, char ch) {
		return font.charWidth(ch);
	}

	public static final int stringWidth(Font font, String text) {
		// One table for each font; it grows with every distinct string until clearCache.
		Hashtable known = (Hashtable) widths.get(font);
		if (known == null) {
			known = new Hashtable();
			widths.put(font, known);
		}
		Integer width = (Integer) known.get(text);
		if (width == null) {
			width = new Integer(font.stringWidth(text));
			known.put(text, width);
		}
		return width.intValue();
	}

	public static final void clearCache() {
		widths.clear();
	}

	public static final int measureWrapped(Font font, String text, int maxWidth, int lineHeight) {
		Vector lines = new Vector();
		Game.wrapInto(lines, font, text, maxWidth, false);
		// Empty text gives no lines and so 0.
		return lines.size() * lineHeight;
	}

	/**
	 * Colours come as 0xAARRGGBB; Graphics takes only the RGB part. drawString has no VCENTER
	 * anchor, so a vertically centred text is moved up by half its height and drawn from its top.
	 */
	public static final void draw(Graphics g, Font font, int argb, String text, int x, int y, int anchor) {
		if ((anchor & Graphics.VCENTER) != 0) {
			anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
			// For example, a 16 pixel font centred on y 160 is drawn from 152.
			y -= font.getHeight() >> 1;
		}
		if (anchor == 0) {
			anchor = Graphics.TOP | Graphics.LEFT;
		}
		g.setFont(font);
		g.setColor(argb & 0xffffff);
		g.drawString(text, x, y, anchor);
	}
}
