/*
 * Runs the game once under the headless emulator, started with link.jad, and checks it from the
 * main menu. The tests cover the page flow, the four stages played to their results, the score
 * tables and their saving, the hidden frame-rate sequence, the link page, stage cues, keys, size
 * changes and word wrapping. Every test shares the one running game and its saved state, so each
 * one has to leave the game on the menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;

/**
 * The game started with a WAP-LINK value in its JAD.
 */
public class GameTest extends Harness {
  private static int firstPage;
  private static final Vector messages = new Vector();

  @BeforeClass
  public static void startGame() {
    // Each message the emulator reports is kept, so the link test can find the opened URL among
    // them.
    Message.addListener((level, title, text, error) -> messages.addElement(text));
    firstPage = start("link.jad");
  }

  @Before
  public void onMenu() {
    // If a test leaves another page open, the next test fails here after three seconds.
    assertTrue(waitFor(() -> Game.current() == 4, 3000));
  }

  private static void play(int item, int variant) {
    choose(item);
    assertTrue(waitFor(() -> Game.current() == 3, 3000));
    // Menu items and stage variants do not match one to one: item 1 is the link page, so items 2
    // to 4 play variants 1 to 3.
    assertEquals(variant, ((MainScene) Game.scene).getStageIndex());
    assertTrue("no result screen took fire", playToResult(240000));
  }

  @Test
  public void startPageThenMenuWhereTheCursorMoves() {
    // start returns the page that shows right after launch, which is the start page before its
    // delay runs out.
    assertEquals(0, firstPage);
    assertEquals(4, Game.current());
    choose(1);
    assertTrue("the second item, the link page", waitFor(() -> Game.current() == 1, 3000));
    // The right soft key closes the link page so that the next test finds the menu.
    press(SOFT_RIGHT);
  }

  @Test
  public void skiJumpToResultThenMenu() {
    play(0, 0);
  }

  @Test
  public void catchGameToResult() {
    play(2, 1);
    assertTrue("ten catches score", Game.scores[1][0] > 0);
  }

  @Test
  public void pillarJumpToResult() {
    play(3, 2);
  }

  @Test
  public void launchAndGlideToResult() {
    play(4, 3);
  }

  @Test
  public void rankAgainstScoresSavedOverANewStart() {
    ScrollList stage = new SkiJumpCanvas();
    // best is above every value in table 0, so it ranks 0 and best - 1 ranks 1.
    int best = Game.scores[0][0] + 1000;
    stage.configure(0, best);
    assertEquals(0, Game.currentRank());
    stage.configure(0, best - 1);
    assertEquals(1, Game.currentRank());
    // The two results are saved and wiped from memory, then Game.start reads them back, so best -
    // 2 ranks 2, behind them.
    Game.shutdown();
    Arrays.fill(Game.scores[0], 0);
    Game.start();
    assertTrue(waitFor(() -> Game.current() == 4, 20000));
    stage.configure(0, best - 2);
    assertEquals("ranks below the two saved results", 2, Game.currentRank());
  }

  @Test
  public void fiveBestKeptHighestFirst() {
    int low = Game.scores[2][0] + 100;
    int[] entered = {low + 5, low + 1, low + 3, low + 2, low + 4};
    // Trace of the places: low+5 enters at 0, low+1 at 1, low+3 passes low+1 at 1, low+2 at 2, and
    // low+4 passes low+3 at 1.
    int[] places = {0, 1, 1, 2, 1};
    for (int i = 0; i < entered.length; i++) {
      assertTrue(Game.enterScore(2, entered[i], null, 1));
      assertEquals(places[i], Game.currentRank());
    }
    assertFalse("below all five", Game.enterScore(2, low, null, 1));
    // enterScore needs a strictly greater value, so a tie with the lowest entry stays out.
    assertFalse("equal to the lowest", Game.enterScore(2, low + 1, null, 1));
    assertEquals(Arrays.toString(new int[] {low + 5, low + 4, low + 3, low + 2, low + 1}),
        Arrays.toString(Game.scores[2]));
  }

  @Test
  public void leftSoftKeyInAGameReturnsToMenuAndNothingIsBought() {
    choose(4);
    assertTrue(waitFor(() -> Game.current() == 3, 3000));
    assertFalse(Game.isPlayable());
    assertEquals("a stage played unbought is marked", 1, Game.getFlag(10));
    assertEquals(0, Game.getFlag(27));
    // On the game page the left soft key leads back to the menu.
    press(SOFT_LEFT);
    assertTrue(waitFor(() -> Game.current() == 4, 3000));
  }

  private static String message() throws Exception {
    // messageText is private, so the test reads the last shown message through reflection.
    java.lang.reflect.Field text = GameLoop.class.getDeclaredField("messageText");
    text.setAccessible(true);
    return (String) text.get(null);
  }

  private static void toggle(int... keys) {
    sleep(2000); // the message before has gone
    for (int i = 0; i < keys.length; i++) {
      press(keys[i]);
    }
  }

  @Test
  public void hiddenFrameRateToggle() throws Exception {
    toggle(KEY_POUND, KEY_2, KEY_0, KEY_0, KEY_3);
    assertTrue(GameLoop.isOptionOn(2));
    assertEquals("Frame rate on", message());
    toggle(KEY_POUND, KEY_2, KEY_0, KEY_0, KEY_3);
    assertFalse(GameLoop.isOptionOn(2));
    assertEquals("Frame rate off", message());
    // Here the 5 comes where a 0 is expected, which breaks the sequence, so the option stays off.
    toggle(KEY_POUND, KEY_2, KEY_5, KEY_0, KEY_0, KEY_3);
    assertFalse("a wrong key starts the sequence over", GameLoop.isOptionOn(2));
  }

  @Test
  public void linkEntryOpensItsPageAndTheUrl() {
    choose(1);
    assertTrue(waitFor(() -> Game.current() == 1, 3000));
    press(SOFT_LEFT);
    // The URL reaches the emulator's message listener, so the wait looks for it there.
    assertTrue(waitFor(() -> messages.toString().contains("http://wap.example.com/games"), 3000));
    press(SOFT_RIGHT);
    assertTrue(waitFor(() -> Game.current() == 4, 3000));
  }

  @Test
  public void stageCuesPlayOnlyWhereTheStageAllowsThem() {
    ScrollList skiJump = new SkiJumpCanvas();
    int played = TestMixer.started.size();
    // Only cues that the stage allows reach TestMixer: 198 adds no start and 199 adds one.
    skiJump.playCue(198);
    assertEquals("198 is not a ski jump cue", played, TestMixer.started.size());
    skiJump.playCue(199);
    assertEquals(played + 1, TestMixer.started.size());
  }

  @Test
  public void keyFourIsLeftAndKeySixRight() {
    // The key goes straight to GameLoop, and two frames let the loop see the press before the
    // check.
    GameLoop.onKey('4');
    frames(2);
    assertTrue(GameLoop.wasLeftPressed());
    assertFalse(GameLoop.wasRightPressed());
    GameLoop.releaseKey('4');
    frames(2);
    GameLoop.onKey('6');
    frames(2);
    assertTrue(GameLoop.wasRightPressed());
    assertFalse(GameLoop.wasLeftPressed());
    GameLoop.releaseKey('6');
    frames(2);
  }

  @Test
  public void aSecondSetSizeChangesTheSize() {
    GameLoop.setSize(200, 300);
    // The later size has to replace the earlier one, so it is the size that is read back.
    GameLoop.setSize(240, 320);
    assertEquals(240, GameLoop.getWidth());
    assertEquals(320, GameLoop.getHeight());
  }

  @Test
  public void textWrapsAtWordsWithinTheWidth() {
    Vector lines = new Vector();
    // The width fits exactly "one two", so "three" starts a new line and the long word stands on
    // its own.
    int width = GameLoop.measureTiny("one two");
    Game.wrapInto(lines, GameLoop.fontSmall, "one two three extraordinarily", width, false);
    assertEquals("[one two, three, extraordinarily]", lines.toString());
    int lineHeight = GameLoop.getFontHeight(GameLoop.fontSmall);
    assertEquals(3 * lineHeight, GameLoop.measureWrapped("one two three extraordinarily", width, lineHeight,
        GameLoop.fontSmall));
    // An empty text gives no line, because only a non-empty last line is added, so the height is
    // 0.
    assertEquals(0, GameLoop.measureWrapped("", width, lineHeight, GameLoop.fontSmall));
  }
}
