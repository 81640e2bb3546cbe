package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WapLinkScene implements Overlay {
  private String linkUrl;
  private Image linkImage;
  private String imagePath;

  /**
   * Pages 1 and 2 return 255 and others 0; with no image, only the white fill is drawn.
   */
  public final int paint(Graphics graphics, int page) {
    switch (page) {

      case 1:
      case 2:
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, GameLoop.getWidth(), GameLoop.getHeight());
        if (linkImage != null) {
          graphics.drawImage(linkImage, GameLoop.getWidth() >> 1, GameLoop.getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
        return 255;


      default:
        return 0;
    }
  }

  public final int getResult() {
    return 0;
  }

  public final void load() {
    this.linkUrl = Game.getSetting("WAP-LINK");
    if (linkUrl == null) {
      // A missing setting adds no menu item and leaves imagePath unset.
      return;
    }

    if (linkUrl.equals("NO")) {
      imagePath = "/NoWapLink1.png";
      try {
        linkImage = Image.createImage(imagePath);
      } catch (IOException e) {
      }
      // The "NO" and link cases differ only in the fifth argument, 2 here and 1 below.
      Game.addMenuItem(0, 1, 103, 5, 2, 0);

    } else {
      // Any value other than "NO" is treated as a host and gets the scheme prefixed.
      linkUrl = "http://" + linkUrl;
      imagePath = "/WapLink1.png";
      try {
        linkImage = Image.createImage(imagePath);
      } catch (IOException e) {
      }
      Game.addMenuItem(0, 1, 103, 5, 1, 0);
    }
    // The image is always dropped after load, so it stays null until a change into page 1 or 2
    // loads it again.
    linkImage = null;
  }

  public final boolean handlesPage(int page) {
    switch (page) {

      case 1:
      case 2:
        return true;


      default:
        return false;
    }
  }

  public final void onStateChanged(int newPage, int oldPage) {
    // Soft keys stay hidden only while page 2 is shown and come back on leaving it.
    if (newPage == 2) {
      GameLoop.softKeysHidden = true;
    }
    if (oldPage == 2) {
      GameLoop.softKeysHidden = false;
    }
    // Leaving page 1 or 2 frees the image; it is reloaded only on entering either page while it
    // is null.
    if (oldPage == 1 || oldPage == 2) {
      linkImage = null;
    } else if ((newPage == 1 || newPage == 2) && linkImage == null) {
      try {
        linkImage = Image.createImage(imagePath);
      } catch (IOException e) {
      }
    }
  }

  public final boolean onCommand(int command) {
    switch (command) {

      case 74:
        // Command 74 is the only one handled; all others return false.
        Game.openUrl(linkUrl);
        return true;
    }
    return false;
  }

  public final int getTransition(int page) {
    switch (page) {

      case 2:
        // Only page 2 asks for transition 2.
        return 2;


      default:
        return 0;
    }
  }
}
