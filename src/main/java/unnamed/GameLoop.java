/*
 * Runs the game's frame loop and owns its shared static state: input, timing, screen size,
 * clipping and drawing helpers. A thread in run repeatedly calls step, which latches keys, runs
 * Game.prepare once, repaints synchronously and sleeps out the rest of the frame budget. paint
 * draws the game, the soft-key labels, an optional FPS readout and a timed message, then clears
 * updatePending so the next step may update again. Key presses arrive through onKey and releaseKey
 * as bit masks, and game code reads them through the was* and consume* methods against the
 * snapshot in lastKeyState.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameLoop implements Runnable {
	public static int width;
	public static int height;

	private static Canvas canvas;
	private static Graphics graphics;
	/**
	 * Set by setSize after it stores a size, so any later storeSize call is ignored until setSize
	 * is called again with different dimensions.
	 */
	private static boolean sizeLocked;

	/**
	 * Incremented once per painted frame; onKey uses it to space out soft-key events.
	 */
	private static int frameCount;
	/**
	 * Seeded with wall-clock time in run, then advanced only by small gaps measured while the
	 * canvas is shown.
	 */
	private static long elapsedMillis;

	/**
	 * Soft-key event bits (0x20000 and 0x40000) set by onKey; takeEvents returns them and clears
	 * them.
	 */
	private static int events;
	/**
	 * Masks of keys released since the last latch; they are removed from keyState only in
	 * latchKeys.
	 */
	private static int releasedKeys;
	private static int keyState;
	/**
	 * Bit i is set when option i is on; option 2 turns on the FPS readout in paintFrame.
	 */
	private static int toggledOptions;
	/**
	 * Counts how many entries of sequenceKeys have been matched in a row.
	 */
	private static int sequenceIndex;

	// key sequence (#, 2, 0, 0) that arms the option toggle
	private static final int[] sequenceKeys = { 0x10000, 0x80, 0x20, 0x20 };

	public static int lastContinueKeyFrame = 0;

	private static int viewX;
	private static int viewY;
	/**
	 * Up to 8 saved clip rectangles, each stored as left, top, exclusive right, exclusive bottom;
	 * nesting deeper than 8 throws ArrayIndexOutOfBoundsException.
	 */
	private static final int[][] clipStack = new int[8][4];
	/**
	 * -1 means the stack is empty; paintFrame resets it at the start of each paint.
	 */
	private static int clipDepth = -1;

	private static int fpsCountdown = 16;
	private static long lastTickMillis;
	private static long lastFpsMillis;

	private static int lastKeyState;
	private static long frameStart;
	private static long frameEnd;
	private static long sleepDuration;
	public static long frameTime;
	/**
	 * True from the game update in beginFrame until the next paint, so each update is followed by
	 * exactly one painted frame before another update runs.
	 */
	private static boolean updatePending;
	/**
	 * Number of paints left during which messageText stays on screen.
	 */
	private static int messageFrames;
	private static String messageText;
	private static String fpsText;

	public static final Font fontLarge = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
	public static final Font fontMediumBold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
			Font.SIZE_MEDIUM);
	public static final Font fontSmall = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	private static StringBuffer fpsBuffer;
	private static Font currentFont = fontSmall;

	/**
	 * Rows picked by softActionLeft and softActionRight; byte 2 of a row chooses between a text
	 * label and an item to draw.
	 */
	public static byte[][] softActions;
	public static boolean softKeysHidden;
	public static boolean softActionsSwapped;

	private static int softActionLeft = -1;
	private static int softActionRight = -1;

	public static final int MBOOSTER_MAX_INSTANCES = 0;

	private static Random random;

	public static volatile boolean started;
	public static volatile boolean running;

	/**
	 * Unlocks, stores and relocks, so once a size has been set here, plain storeSize calls can no
	 * longer change it.
	 */
	public static final void setSize(int newWidth, int newHeight) {
		if ((newWidth != width) || (newHeight != height)) {
			sizeLocked = false;
			storeSize(newWidth, newHeight);
			sizeLocked = true;
		}
	}

	public static final void storeSize(int newWidth, int newHeight) {
		if (!sizeLocked) {
			width = newWidth;
			height = newHeight;
		}
	}

	public static final void initDisplay(MIDlet midlet) {
		canvas = new GameCanvas();
		Display.getDisplay(midlet).setCurrent(canvas);
	}

	public static final void clearTextCache() {
		TextUtil.clearCache();
	}

	/**
	 * Must run once per update, before Game.prepare, so that the was*Pressed checks see a
	 * stable snapshot for the whole frame.
	 */
	private static final void latchKeys() {
		// The snapshot keeps every key pressed since the last latch, so a key pressed and released
		// between two frames is still seen for one frame.
		lastKeyState = keyState;
		// Keys released this frame are cleared from the live state, but they stay visible to this
		// frame through lastKeyState.
		keyState &= ~releasedKeys;
		releasedKeys = 0;
	}

	public static final void resetKeys() {
		events = 0;
		releasedKeys = 0;
		keyState = 0;
		lastKeyState = 0;
	}

	public static final int takeEvents() {
		int value = events;
		events = 0;
		return value;
	}

	/**
	 * Top of the soft-key strip: for example, a height of 320 with a 16 px font gives 302.
	 */
	public static final int getSoftKeyY() {
		return height - (2 + getFontHeight(currentFont));
	}

	/**
	 * Keeps target as the Graphics used by every draw helper that takes no Graphics argument.
	 */
	public static final void paint(Graphics target) {
		graphics = target;
		synchronized (target) {
			paintFrame();
		}
	}

	private static void paintFrame() {
		// Drops any clips left pushed, for example by an exception thrown inside Game.paint.
		clipDepth = -1;
		graphics.setClip(0, 0, width, height);
		graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
		// Errors from Game.paint are swallowed, so the overlays still draw and frameCount and
		// updatePending are still updated.
		try {
			// paint main view
			Game.paint(graphics);
		} catch (Throwable swallowed) {
		}

		if (!softKeysHidden) {
			paintSoftKeys();
		}

		long now = System.currentTimeMillis();

		if (isOptionOn(2)) {
			if (--fpsCountdown == 0) {
				fpsCountdown = 16;

				int deltaMillis = (int) (now - lastFpsMillis);
				lastFpsMillis = now;
				// The time is measured across 16 frames, so shifting right by 4 gives the average
				// frame time.
				int averageFrameMillis = deltaMillis >> 4;

				// Skips the division when 16 frames take less than 16 ms.
				if (averageFrameMillis > 0) {
					// Uses 10-bit fixed point with 512 added before the split; at 50 ms per frame
					// this gives 20480 + 512 = 20992, so the integer part is 20 and the decimal
					// part is (10 × 512) >> 10 = 5.
					int fpsFixed = (1024000 / averageFrameMillis) + 512;
					int fpsInt = fpsFixed >> 10;
					int fpsDecimal = (10 * (fpsFixed - (fpsInt << 10))) >> 10;
					if (fpsBuffer == null) {
						fpsBuffer = new StringBuffer();
					}
					fpsBuffer.setLength(0);
					fpsBuffer.append(fpsInt);
					fpsBuffer.append('.');
					fpsBuffer.append(fpsDecimal);
					fpsText = fpsBuffer.toString();
				}
			}

			if (fpsText != null) {
				graphics.setColor(0x000000);
				graphics.fillRect(0, 18, measureString(fpsText, fontSmall) + 4, getFontHeight(fontSmall) + 6);
				graphics.setColor(0xffffff);
				graphics.setFont(fontSmall);
				graphics.drawString(fpsText, 2, 20, Graphics.LEFT | Graphics.TOP);
			}
		}

		updateElapsed(now);

		if (messageFrames > 0) {
			graphics.setColor(0x000000);
			graphics.fillRect( 0, (height >> 1) - 2, width, fontSmall.getHeight() + 4);
			graphics.setColor(0xffffff);
			graphics.setFont(fontSmall);
			graphics.drawString(messageText, width >> 1, height >> 1, Graphics.HCENTER | Graphics.TOP);
			// Counting down once per paint, a message set by showMessage stays up for 30 paints.
			messageFrames--;
		}

		frameCount++;
		// Lets the next step run latchKeys and Game.prepare again.
		updatePending = false;
	}

	/**
	 * While the canvas is hidden, lastTickMillis is not moved, so the long gap seen when it is
	 * shown again is over 800 ms and is not counted.
	 */
	private static final void updateElapsed(long now) {
		boolean canvasVisible = canvas.isShown();
		if (canvasVisible) {
			// abs keeps a clock that steps backward from subtracting time.
			long delta = Math.abs(now - lastTickMillis);
			if (delta < 800) {
				elapsedMillis += delta;
			}
			lastTickMillis = now;
		}
	}

	/**
	 * An index of -1 draws nothing on that side. A negative byte 2 means the label is text read
	 * from field 0 of the row; any other value is drawn as an item id.
	 */
	private static void paintSoftKeys() {
		if (softActionLeft != -1) {
			byte menuMode = softActions[softActionLeft][0x2];
			if (menuMode < 0) {
				String label = ResourceMetrics.textOf(ResourceMetrics.valueAt(softActions[softActionLeft], 0));

				int color = 0xff000000;
				Font font = currentFont;
				if (Game.isAltTheme()) {
					color = 0xffa8c8e7;
					font = fontMediumBold;
				}

				drawTextOn(graphics, font, color, label, 3, height - 1, Graphics.BOTTOM | Graphics.LEFT);
			} else {
				drawItemFlag(menuMode, 3, height - 1, true, Graphics.BOTTOM | Graphics.LEFT);
			}
		}

		if (softActionRight != -1) {
			byte menuMode = softActions[softActionRight][0x2];
			if (menuMode < 0) {
				String label = ResourceMetrics.textOf(ResourceMetrics.valueAt(softActions[softActionRight], 0));

				int color = 0xff000000;
				Font font = currentFont;
				if (Game.isAltTheme()) {
					color = 0xffa8c8e7;
					font = fontMediumBold;
				}

				drawTextOn(graphics, font, color, label, width - 3, height - 1, Graphics.BOTTOM | Graphics.RIGHT);
			} else {
				drawItemFlag(menuMode, width - 3, height - 1, true, Graphics.BOTTOM | Graphics.RIGHT);
			}
		}
	}

	public static final boolean isOptionOn(int option) {
		return (toggledOptions & (1 << option)) != 0;
	}

	/**
	 * Ignored while a message is still showing. The synchronous repaint puts the message on screen
	 * at once.
	 */
	private static void showMessage(String text) {
		if (messageFrames <= 0) {
			messageText = text;
			messageFrames = 30;
			repaintNow();
			Thread.yield();
		}
	}

	public static final long getElapsed() {
		return elapsedMillis;
	}

	/**
	 * The budget is the scene's frame delay in Game.state 2 and 50 ms otherwise. frameTime is the
	 * time since the last sleep ended, so with a 50 ms budget and 12 ms of work it sleeps 38 ms;
	 * work over the budget still sleeps 2 ms.
	 */
	private static void step() {
		beginFrame();
		// If the canvas did not paint, for example while hidden, the flag stays set and beginFrame
		// skips game updates until a paint happens.
		if (updatePending) {
			repaintNow();
		}
		frameStart = System.currentTimeMillis();
		frameTime = Math.abs(frameStart - frameEnd);
		sleepDuration = Math.max(2, (Game.state == 2 ? Game.scene.getFrameDelay() : 50) - frameTime);
		sleep(sleepDuration);
		frameEnd = System.currentTimeMillis();
	}

	private static void beginFrame() {
		if (updatePending) {
			return;
		}
		try {
			latchKeys();
			Game.prepare();
		} catch (Throwable swallowed) {
		}
		updatePending = true;
	}

	/**
	 * serviceRepaints blocks until the pending paint has finished, so paintFrame has run when this
	 * returns.
	 */
	public static final void repaintNow() {
		canvas.repaint();
		canvas.serviceRepaints();
	}

	public static final void touchTime() {
		long now = System.currentTimeMillis();
		updateElapsed(now);
	}

	private static void sleep(long duration) {
		try {
			Thread.sleep(duration);
		} catch (InterruptedException ignore) {
		}
	}

	/**
	 * While Game.state is nonzero, keys are checked against sequenceKeys. After all four match,
	 * the next key is compared with the low 16 bits of column 0 of rows 0 to 7 of table 196; the
	 * first matching row's option is toggled, and the same key is then checked as a possible start
	 * of a new sequence.
	 */
	public static final void onKey(int keyCode) {
		int keyMask = toKeyMask(keyCode);
		if (Game.state != 0) {
			if (sequenceIndex == sequenceKeys.length) {
				for (int i = 0; i < 8; i++) {
					if (keyMask == (ResourceMetrics.valueAt(196, i, 0) & 0xffff)) {
						toggleOption(i);
						break;
					}
				}
				sequenceIndex = 0;
			}
			// A mismatch restarts at 0 even if the key is the first of the sequence, so #, 2, #
			// leaves the index at 0.
			sequenceIndex = sequenceKeys[sequenceIndex] == keyMask ? sequenceIndex + 1 : 0;
		}

		if (keyMask != 0) {
			keyState |= keyMask;
		} else {
			// Key code 0 is treated as the right soft key while the current page is of kind 3.
			if (keyCode == 0 && Game.pageKind(Game.current()) == 3) {
				keyCode = -7;
			}

			// -6 and -7 are the left and right soft keys
			if ((keyCode == -6 && !softActionsSwapped)
					|| (keyCode == -7 && softActionsSwapped)) {
				// A new 0x20000 event needs at least 4 frames since the last one; because the
				// field starts at 0, this key is ignored during frames 0 to 3.
				if (frameCount - lastContinueKeyFrame > 3) {
					events |= 0x20000;
					lastContinueKeyFrame = frameCount;
				}
			} else if ((keyCode == -6 && softActionsSwapped)
					|| (keyCode == -7 && !softActionsSwapped)) {
				events |= 0x40000;
			}
		}
	}

	/**
	 * Turning an option off clears its bit and picks text 50. Turning it on with a nonzero column
	 * 2 only calls Game.setFlag, leaving the bit clear and showing no message. Otherwise it calls
	 * Game.setFlag with column 3 when that is nonzero, then sets the bit and picks text 49. A
	 * message needs a row name id other than -1.
	 */
	private static void toggleOption(int option) {
		int optionValue = 1 << option;
		int messageSelector = -1;
		if ((toggledOptions & optionValue) != 0) {
			toggledOptions &= ~optionValue;
			messageSelector = 50;
		} else {
			int conditionLabel = ResourceMetrics.valueAt(196, option, 2);
			if (conditionLabel != 0) {
				Game.setFlag(conditionLabel, option);
			} else {
				int actionLabel = ResourceMetrics.valueAt(196, option, 3);
				if (actionLabel != 0) {
					Game.setFlag(actionLabel, option);
				}

				toggledOptions |= optionValue;
				messageSelector = 49;
			}
		}
		int optionNameId = ResourceMetrics.valueAt(196, option, 1);

		if (optionNameId != -1 && messageSelector != -1) {
			String msg = ResourceMetrics.textOf(optionNameId) + " " + ResourceMetrics.textOf(messageSelector);
			showMessage(msg);
			Game.clearView();
		}
	}

	/**
	 * Takes effect at the next latchKeys, so the current frame's snapshot still contains the key.
	 */
	public static final void releaseKey(int keyCode) {
		releasedKeys |= toKeyMask(keyCode);
	}

	private static boolean hasKeyState() {
		return keyState != 0;
	}

	/**
	 * Checks the live keyState rather than the snapshot, and on a hit clears all key state,
	 * including lastKeyState.
	 */
	public static final boolean wasAnyKeyPressed() {
		if (hasKeyState()) {
			resetKeys();
			return true;
		}

		if (takeEvents() != 0) {
			return true;
		}

		return false;
	}

	private static boolean wasPressed(int keyMask) {
		return (lastKeyState & keyMask) != 0;
	}

	/**
	 * Each direction mask joins a game action and a number key from this file's tables: here UP
	 * (0x1) with 2 (0x80). The same holds for left 0x208 = LEFT | 4, down 0x2004 = DOWN | 8, right
	 * 0x802 = RIGHT | 6 and action 0x410 = FIRE | 5.
	 */
	private static boolean wasUpPressed() {
		return (lastKeyState & 0x81) != 0;
	}

	public static final boolean wasLeftPressed() {
		return (lastKeyState & 0x208) != 0;
	}

	private static boolean wasDownPressed() {
		return (lastKeyState & 0x2004) != 0;
	}

	public static final boolean wasRightPressed() {
		return (lastKeyState & 0x802) != 0;
	}

	public static final boolean wasActionPressed() {
		return (lastKeyState & 0x410) != 0;
	}

	/**
	 * Tests the snapshot but clears only the live state. Calling it twice in one frame returns
	 * true both times, and the key is not seen next frame unless onKey reports it again.
	 */
	public static final boolean consumeKey(int keyMask) {
		if (wasPressed(keyMask)) {
			keyState &= ~keyMask;
			return true;
		}
		return false;
	}

	public static final boolean consumeUp() {
		if (wasUpPressed()) {
			keyState &= ~(0x81);
			return true;
		}
		return false;
	}

	public static final boolean consumeDown() {
		if (wasDownPressed()) {
			keyState &= ~(0x2004);
			return true;
		}
		return false;
	}

	public static final boolean consumeRight() {
		if (wasRightPressed()) {
			keyState &= ~(0x802);
			return true;
		}
		return false;
	}

	public static final boolean consumeLeft() {
		if (wasLeftPressed()) {
			keyState &= ~(0x208);
			return true;
		}
		return false;
	}

	public static final boolean consumeAction() {
		if (wasActionPressed()) {
			keyState &= ~(0x410);
			return true;
		}
		return false;
	}

	private static final int keyCodeToMask(int keyCode) {
		switch (keyCode) {
			case Canvas.KEY_NUM0: return 0x20;
			case Canvas.KEY_NUM1: return 0x40;
			case Canvas.KEY_NUM2: return 0x80;
			case Canvas.KEY_NUM3: return 0x100;
			case Canvas.KEY_NUM4: return 0x200;
			case Canvas.KEY_NUM5: return 0x400;
			case Canvas.KEY_NUM6: return 0x800;
			case Canvas.KEY_NUM7: return 0x1000;
			case Canvas.KEY_NUM8: return 0x2000;
			case Canvas.KEY_NUM9: return 0x4000;
			case Canvas.KEY_STAR: return 0x8000;
			case Canvas.KEY_POUND: return 0x10000;
			default: return 0;
		}
	}

	/**
	 * getGameAction may throw for a code with no game action; that case counts as action 0, giving
	 * no mask.
	 */
	private static final int gameActionToMask(int keyCode) {
		int action = 0;
		try {
			action = canvas.getGameAction(keyCode);
		} catch (Exception ignore) {
		}
		switch (action) {
			case Canvas.UP: return 0x1;
			case Canvas.LEFT: return 0x8;
			case Canvas.RIGHT: return 0x2;
			case Canvas.DOWN: return 0x4;
			case Canvas.FIRE: return 0x10;
			default: {
				return 0;
			}
		}
	}

	/**
	 * Number keys are tried first so that 2, 4, 5, 6 and 8 get their own bits even when the device
	 * also maps them to game actions. The soft keys never reach getGameAction.
	 */
	private static final int toKeyMask(int keyCode) {
		int mask = keyCodeToMask(keyCode);

		if (mask != 0) {
			return mask;
		} else if ((keyCode == -6) || (keyCode == -7)) {
			// soft keys carry no key mask
			return 0;
		}

		return gameActionToMask(keyCode);
	}

	/**
	 * Only clears started; the loop in run ends when running becomes false.
	 */
	public static final void stop() {
		try {
			Game.shutdown();
		} catch (Exception ignore) {
		}
		started = false;
	}

	public static final void start() {
		if (!started)
			started = true;
	}

	/**
	 * Once running is false the loop exits and the MIDlet is destroyed.
	 */
	public final void run() {
		running = true;

		long now = System.currentTimeMillis();
		frameEnd = now;
		lastTickMillis = now;
		elapsedMillis = now;

		while (running) {
			step();
		}

		if (!running) {
			AppHolder.midlet.notifyDestroyed();
		}
	}

	/**
	 * Each channel is stepped in 10-bit fixed point, one row per step from yStart to yEnd - 1;
	 * yEnd equal to yStart divides by zero. Going from 0 to 255 over 4 rows adds 65280 per row,
	 * giving 0, 63, 127 and 191.
	 */
	public static final void fillGradient(Graphics g, int x, int yStart, int xEnd, int yEnd, int colorTop,
			int colorBottom) {
		int steps = yEnd - yStart;
		int oR = (colorTop >> 16) & 0xFF, oG = (colorTop >> 8) & 0xFF, oB = (colorTop) & 0xFF;
		int eR = (colorBottom >> 16) & 0xFF, eG = (colorBottom >> 8) & 0xFF, eB = (colorBottom) & 0xFF;
		int colorR = oR << 10;
		int colorG = oG << 10;
		int colorB = oB << 10;

		int startR = oR << 10;
		int startG = oG << 10;
		int startB = oB << 10;
		int endR = eR << 10;
		int endG = eG << 10;
		int endB = eB << 10;

		int deltaR = (endR - startR) / steps;
		int deltaG = (endG - startG) / steps;
		int deltaB = (endB - startB) / steps;

		for (int y = yStart; y < yEnd; y++) {
			g.setColor(colorR >> 10, colorG >> 10, colorB >> 10);
			g.drawLine(x, y, xEnd, y);
			colorR += deltaR;
			colorG += deltaG;
			colorB += deltaB;
		}
	}

	public static final int getFontHeight(Font font) {
		return TextUtil.fontHeight(font);
	}

	public static final int measureWrapped(String text, int maxWidth, int lineHeight, Font font) {
		return TextUtil.measureWrapped(font, text, maxWidth, lineHeight);
	}

	public static final void drawText(String text, int x, int y, int anchor) {
		drawTextOn(graphics, fontSmall, 0, text, x, y, anchor);
	}

	public static final int getCharWidth(char ch, Font font) {
		return TextUtil.charWidth(font, ch);
	}

	public static final int measureTiny(String text) {
		return measureString(text, fontSmall);
	}

	public static final int measureString(String text, Font font) {
		return TextUtil.stringWidth(font, text);
	}

	public static final int measureStringId(int id, Font font) {
		return measureString(ResourceMetrics.textOf(id), font);
	}

	public static final void setSoftKeyItems(int left, int right) {
		softActionLeft = softActionsSwapped ? right : left;
		softActionRight = softActionsSwapped ? left : right;
	}

	public static final void drawItem(int item, int x, int y, int anchor) {
		drawItemOn(graphics, item, x, y, true, anchor);
	}

	public static final void drawItemFlag(int item, int x, int y, boolean processAlpha, int anchor) {
		drawItemOn(graphics, item, x, y, processAlpha, anchor);
	}

	/**
	 * Type 1 draws a ready image. Type 4 passes raw pixel data to ImageRenderer using the item
	 * width as scan length. Type 5, and any other type, draws nothing.
	 */
	private static void drawItemOn(Graphics g, int item, int x, int y, boolean processAlpha, int anchor) {
		int itemType = ResourceMetrics.typeOf(item);
		switch (itemType) {
			case 1:
				g.drawImage(ResourceMetrics.imageOf(item), x, y, anchor);
				break;
			case 4: {
				int itemWidth = ResourceMetrics.widthOf(item);
				ImageRenderer.draw(g, ResourceMetrics.sourceOf(item), x, y, itemWidth,
						ResourceMetrics.heightOf(item), itemWidth, processAlpha, anchor);
				break;
			}
			case 5:
				break;
		}
	}

	public static final void drawTextOn(Graphics target, Font font, int color, String text, int x, int y, int anchor) {
		TextUtil.draw(target, font, color, text, x, y, anchor);
	}

	public static final void drawSprite(int item, int x, int y, int frame) {
		drawSpriteOn(graphics, item, x, y, frame);
	}

	/**
	 * Row item of table 203 gives the image (column 0), the pivot (columns 2 and 3) and the frame
	 * height (column 4). Frames sit stacked vertically, so the clip is narrowed to one frame and
	 * the image is drawn frame × frameHeight higher: with height 16 and frame 2, image rows 32 to
	 * 47 show.
	 */
	private static void drawSpriteOn(Graphics g, int item, int x, int y, int frame) {
		int image = ResourceMetrics.valueAt(203, item, 0);
		int pivotX = ResourceMetrics.valueAt(203, item, 2);
		int pivotY = ResourceMetrics.valueAt(203, item, 3);
		int frameHeight = ResourceMetrics.valueAt(203, item, 4);

		int screenX;
		int screenY;
		int imageWidth = ResourceMetrics.widthOf(image);

		// Both branches share clipStack; the first works on the Graphics held from paint.
		if (g == graphics) {
			pushMainClip();

			screenX = x - pivotX;
			screenY = y - pivotY;

			if (clipIntersects(screenX, screenY, imageWidth, frameHeight)) {
				drawItem(image, screenX, screenY - (frame * frameHeight), Graphics.TOP | Graphics.LEFT);
			}

			popMainClip();
		} else {
			pushClip(g);

			screenX = x - pivotX;
			screenY = y - pivotY;

			if (clipTo(g, screenX, screenY, imageWidth, frameHeight)) {
				drawItemOn(g, image, screenX, screenY - (frame * frameHeight), true, Graphics.TOP | Graphics.LEFT);
			}

			popClip(g);
		}
	}

	public static final int getSpriteHeight(int item) {
		return ResourceMetrics.valueAt(203, item, 4);
	}

	/**
	 * Bitwise integer square root that rounds to nearest, then multiplied by 32. Because distance
	 * passes (dx² + dy²) >> 10, this gives about sqrt(dx² + dy²): dx 3000 and dy 4000 give 24414,
	 * root 156, result 4992.
	 */
	private static final int isqrt(int number) {
		int root = 0;
		int remainder = number;
		int bit = 0x40000000;
		do {
			int trial = root + bit;
			root >>= 1;
			if (trial <= remainder) {
				remainder -= trial;
				root += bit;
			}
		} while ((bit >>= 2) != 0);
		// A remainder above root means the value lies past (root + 0.5)², so the root is rounded
		// up.
		if (root < remainder)
			++root;
		return root << 5;
	}

	/**
	 * Same digit-by-digit method as isqrt on long values, starting from the same 2^30 bit and with
	 * the same ×32 scaling.
	 */
	public static final long lsqrt(long number) {
		long root = 0;
		long remainder = number;
		long bit = 0x40000000L;
		do {
			long trial = root + bit;
			root >>= 1;
			if (trial <= remainder) {
				remainder -= trial;
				root += bit;
			}
		} while ((bit >>= 2) != 0);
		if (root < remainder)
			++root;
		return root << 5;
	}

	private static int sqrt(int value) {
		return isqrt(value);
	}

	/**
	 * A full turn is 1024 units, and the table covers the first quarter (0 to 256); the other
	 * quarters mirror it and flip its sign. For angle 600 the phase is 600, so the result is
	 * -sineValue(10, 88).
	 */
	private static int lookupSin(int angle) {
		int phase;
		if ((phase = angle & 0x3ff) <= 256) {
			return ResourceMetrics.sineValue(10, phase);
		} else if (phase <= 512) {
			return ResourceMetrics.sineValue(10, 512 - phase);
		} else if (phase <= 768) {
			return -ResourceMetrics.sineValue(10, phase - 512);
		} else {
			return -ResourceMetrics.sineValue(10, 1024 - phase);
		}
	}

	public static final int cos(int angle) {
		return lookupSin(angle + 256);
	}

	/**
	 * For max greater than min, the result is in [min, max); equal bounds return min.
	 */
	public static final int randomRange(int min, int max) {
		int span;
		if (random == null) {
			random = new Random();
		}
		if ((span = (max - min)) != 0) {
			int r = random.nextInt();
			return min + (((r < 0 ? -r : r)) % span);
		}
		return min;
	}

	public static final int distance(int deltaX, int deltaY) {
		return sqrt((int) (((((long) deltaX * (long) deltaX) + (((long) deltaY * (long) deltaY)))) >> 10));
	}

	public static final int clamp(int value, int min, int max) {
		if (value < min) {
			return min;
		}
		if (value > max) {
			return max;
		}
		return value;
	}

	/**
	 * Seconds within the current minute: 125000 ms gives 5.
	 */
	public static final int getSeconds(int millis) {
		return (millis % 60000) / 1000;
	}

	public static final Canvas getCanvas() {
		return canvas;
	}

	public static final int getFrameCount() {
		return frameCount;
	}

	public static final int getWidth() {
		return width;
	}

	public static final int getHeight() {
		return height;
	}

	public static final void pushMainClip() {
		pushClip(graphics);
	}

	/**
	 * Saves the current clip; clipTo later intersects against this saved rectangle.
	 */
	public static final void pushClip(Graphics g) {
		int[] r;
		int x, y;

		r = clipStack[++clipDepth];
		x = g.getClipX();
		y = g.getClipY();

		r[0x0] = x;
		r[0x2] = x + g.getClipWidth();
		r[0x1] = y;
		r[0x3] = y + g.getClipHeight();
	}

	private static boolean clipIntersects(int x, int y, int w, int h) {
		return clipTo(graphics, x, y, w, h);
	}

	/**
	 * Intersects the rectangle with the top saved clip, not with the current one. If the overlap
	 * is empty, it returns false and leaves the clip unchanged; a clip of (0, 0) to (100, 100) and
	 * a 20-wide rectangle at x 90 set a clip 10 wide.
	 */
	public static final boolean clipTo(Graphics g, int x, int y, int w, int h) {
		int[] r = clipStack[clipDepth];
		int x0 = r[0x0];
		int y0 = r[0x1];
		int x1 = r[0x2];
		int y1 = r[0x3];
		int right = x + w;
		int bottom = y + h;

		x0 = x0 > x ? x0 : x;
		y0 = y0 > y ? y0 : y;
		x1 = x1 > right ? right : x1;
		y1 = y1 > bottom ? bottom : y1;

		if (x1 > x0 && y1 > y0) {
			g.setClip(x0, y0, x1 - x0, y1 - y0);
			return true;
		} else {
			return false;
		}
	}

	public static final void popMainClip() {
		popClip(graphics);
	}

	/**
	 * Restores and pops in one step; each call must pair with an earlier push.
	 */
	public static final void popClip(Graphics g) {
		restoreClip(g, clipStack[clipDepth--]);
	}

	private static void restoreClip(Graphics g, int[] r) {
		int x = r[0x0];
		int y = r[0x1];
		g.setClip(x, y, r[0x2] - x, r[0x3] - y);
	}

	public static final int getViewX() {
		return viewX;
	}

	public static final int getViewY() {
		return viewY;
	}
}
