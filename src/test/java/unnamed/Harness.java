package unnamed;

import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Starts the game once a test JVM as the host does (MicroEmulator's Headless, system class loader,
 * 240 x 320) with the given JAD's properties, and presses keys as a player would.
 */
abstract class Harness {
  static final int KEY_2 = '2', KEY_3 = '3', KEY_5 = '5', KEY_7 = '7', KEY_8 = '8', KEY_0 = '0', KEY_POUND = '#';
  static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

  // returns the page that shows right after the start
  static int start(String jad) {
    // Runs the MIDlet in this JVM, with AppHolder as the class to start.
    Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "unnamed.AppHolder",
        "--propertiesjad", "src/test/resources/" + jad});
    // Read at once, while the start page's delay still runs.
    int first = Game.current();
    // The result is not checked here; each test's own wait on the menu catches a failed start.
    waitFor(() -> Game.current() == 4, 20000);
    return first;
  }

  // held down for two frames, then released, and two frames more before the next press
  static void press(int keyCode) {
    GameLoop.onKey(keyCode);
    frames(2);
    GameLoop.releaseKey(keyCode);
    frames(2);
  }

  static void frames(int count) {
    int frame = GameLoop.getFrameCount();
    waitFor(() -> GameLoop.getFrameCount() >= frame + count, 2000);
  }

  static boolean waitFor(BooleanSupplier condition, long millis) {
    long end = System.currentTimeMillis() + millis;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        return false;
      }
      sleep(20);
    }
    return true;
  }

  static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  // from the main menu: moves the cursor to the item and chooses it with fire
  static void choose(int item) {
    // The cursor stops at 0, so eight ups reach the top of any menu up to nine items long.
    for (int i = 0; i < 8; i++) {
      press(KEY_2);
    }
    for (int i = 0; i < item; i++) {
      press(KEY_8);
    }
    // Key 5 is fire.
    press(KEY_5);
  }

  // fire, again and again, until the stage's result screen has taken one and opened the menu
  static boolean playToResult(long millis) {
    // Each poll presses fire, which takes about four frames, until the menu shows.
    return waitFor(() -> {
      press(KEY_5);
      return Game.current() == 4;
    }, millis);
  }
}
