package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ImageRenderer {
	/**
	 * Draws raw 0xAARRGGBB pixels with drawRGB, which takes only a top-left corner, so the anchor
	 * is applied here first.
	 */
	public static final void draw(Graphics g, int[] argb, int x, int y, int width, int height, int scanlength,
			boolean processAlpha, int anchor) {
		// RIGHT wins over HCENTER and BOTTOM over VCENTER. LEFT, TOP or 0 leave x and y as the
		// corner.
		if ((anchor & Graphics.RIGHT) != 0) {
			x -= width;
		} else if ((anchor & Graphics.HCENTER) != 0) {
			// For example, width 40 centred on 120 starts at 100.
			x -= width >> 1;
		}
		if ((anchor & Graphics.BOTTOM) != 0) {
			y -= height;
		} else if ((anchor & Graphics.VCENTER) != 0) {
			y -= height >> 1;
		}
		g.drawRGB(argb, 0, scanlength, x, y, width, height, processAlpha);
	}
}
