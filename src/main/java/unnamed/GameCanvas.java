/*
 * Passes the host's paint, key and size events on to GameLoop, which keeps the screen size.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas: the game draws its own soft-key labels.
 */
public final class GameCanvas extends Canvas {
  public GameCanvas() {
    // Full-screen mode is set before the size is read, so the stored size covers the whole screen.
    setFullScreenMode(true);
    GameLoop.storeSize(getWidth(), getHeight());
  }

  protected void paint(Graphics g) {
    GameLoop.paint(g);
  }

  protected void keyPressed(int keyCode) {
    GameLoop.onKey(keyCode);
  }

  protected void keyReleased(int keyCode) {
    GameLoop.releaseKey(keyCode);
  }

  protected void sizeChanged(int width, int height) {
    GameLoop.storeSize(width, height);
  }
}
