package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Pages that an overlay paints and answers for in place of the engine (WapLinkScene).
 */
public interface Overlay {
  void load();

  /**
   * Returns 255 when it drew the whole page, so the engine paints nothing beneath it.
   */
  int paint(Graphics graphics, int page);

  boolean handlesPage(int page);

  /**
   * 2 means any key closes the page back to the menu.
   */
  int getTransition(int page);

  void onStateChanged(int newPage, int oldPage);

  boolean onCommand(int command);
}
