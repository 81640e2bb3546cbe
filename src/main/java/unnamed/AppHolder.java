/*
 * Starts the game on the host's first startApp and stops the loop when the host destroys the
 * MIDlet.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the host starts.
 */
public final class AppHolder extends MIDlet {
  public static MIDlet midlet;

  protected void startApp() {
    // The host calls startApp again after a pause, and this check keeps the game from starting a
    // second time.
    if (midlet == null) {
      midlet = this;
      Game.start();
      GameLoop.initDisplay(this);
      GameLoop.start();
      new Thread(new GameLoop()).start();
    }
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
    GameLoop.stop();
    GameLoop.running = false;
  }
}
