package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The game's main scene as the engine and the loop drive it (MainScene).
 */
public interface Scene {
  long getFrameDelay();

  /**
   * state is 0 on the start page, 2 on the game page and 1 elsewhere.
   */
  void onStateChanged(int state, int page);

  /**
   * Runs before the page changes, while the old page still shows.
   */
  void enter(boolean announce);

  void setFocus(boolean focused);

  boolean onCommand(int command);

  void updateScene();

  void paint(Graphics graphics);

  void paintBackground(Graphics graphics, int layer);
}
