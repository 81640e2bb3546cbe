/*
 * Runs the game under nolink.jad and checks the no-link page and then the exit; the method names
 * fix the order, because b_ destroys the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The game started with WAP-LINK NO in its JAD; the exit comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NoLinkTest extends Harness {
  @BeforeClass
  public static void startGame() {
    start("nolink.jad");
  }

  @Test
  public void a_noLinkPageHidesSoftKeysAndAnyKeyClosesIt() {
    choose(1);
    assertTrue(waitFor(() -> Game.current() == 2, 3000));
    // On the no-link page the soft keys are hidden until any key returns to the menu.
    assertTrue("soft keys hidden", GameLoop.softKeysHidden);
    press(KEY_7);
    assertTrue(waitFor(() -> Game.current() == 4, 3000));
    assertFalse(GameLoop.softKeysHidden);
  }

  @Test
  public void b_exitSavesAndDestroysTheMidlet() {
    Game.setFlag(20, 5);
    choose(5);
    assertTrue(waitFor(() -> MIDletBridge.getMIDletContext(AppHolder.midlet) == null, 3000));
    assertFalse(GameLoop.running);
    // values is cleared so that only the restore inside Game.start can bring back the saved 5.
    Arrays.fill(Game.values, 0);
    Game.start();
    assertEquals("saved at exit", 5, Game.getFlag(20));
  }
}
