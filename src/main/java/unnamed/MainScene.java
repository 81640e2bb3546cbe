/*
 * Holds one stage object, chosen by command, and passes paint and the per-frame update on to it
 * over a scrolling gradient-and-skyline backdrop. Commands 9 to 12 put a new stage in place and
 * then record a per-stage flag through checkUnlock. Command 13 records the flag for the current
 * stage. enter and exit reset the frame counter and call the stage's init and prepare. The static
 * hasCue tests a stage's bit mask against a fixed cue table.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MainScene implements Scene {

  /**
   * While false, gaining focus sets soft key items; updateScene clears it once a paint has
   * happened.
   */
  private boolean started;
  public int frameCount;
  /**
   * Set by paint and cleared by exit, so updateScene can tell whether a frame was drawn since the
   * last exit.
   */
  private boolean painted;
  private ScrollList stage;
  /**
   * Skyline offset; paintBackground keeps it between minus the sprite width and 0.
   */
  private int scrollX = 0;



  /**
   * Returns -1 with no stage, otherwise the variant that unlockStage maps to flags.
   */
  public final int getStageIndex() {
    if (stage == null) {
      return -1;
    }

    return stage.variant;

  }

  public final boolean isOpaque() {
    return true;
  }

  public final void paint(Graphics graphics) {
    if (stage != null) {
      stage.paint(graphics);
    }

    this.painted = true;
    drawCredit(graphics);

  }

  public final boolean consumesKey(int key) {
    return false;
  }

  public final void updateScene() {
    if (started && painted) {
      started = false;
    }

    advance();

  }

  private void advance() {
    ++this.frameCount;
    if (stage != null) {
      stage.update();
    }
  }

  public final void release() {
  }

  /**
   * With announce set, the work sits under banner 57; the inner exit call is given false so
   * no second banner is opened.
   */
  public final void enter(boolean announce) {
    if (announce) {
      Game.showBanner(57);
    }

    Game.clearView();
    if (stage != null) {
      stage.init();
    }
    // init runs before this, so the stage is prepared after it is initialised, and frameCount and
    // painted are reset too.
    exit(false);
    if (announce) {
      Game.hideBanner();
    }
  }

  public final void exit(boolean announce) {
    if (announce) {
      Game.showBanner(57);
    }

    frameCount = 0;
    if (stage != null) {
      stage.prepare();
    }

    this.painted = false;
    if (announce) {
      Game.hideBanner();
    }
  }

  public final void setFocus(boolean focused) {
    // Losing focus marks the stage clean; gaining focus resets its dirty state instead.
    if (!focused) {
      if (stage != null) {
        stage.markClean();
      }
    } else {
      if (!started) {
        GameLoop.setSoftKeyItems(6, -1);
      }
      if (stage != null) {
        stage.resetDirty();
      }
    }

  }

  /**
   * These are the four stage flags that unlockStage sets.
   */
  public final void clearFlags() {
    Game.setFlag(7, 0);
    Game.setFlag(8, 0);
    Game.setFlag(9, 0);
    Game.setFlag(10, 0);
  }

  // Marks the current stage's flag as done the first time; returns whether it was newly set.
  private boolean unlockStage() {
    int stageFlag = 0;
    int matchingFlag = 0;

    // For example, variant 2 picks stage flag 9 and matching flag 14. A variant outside 0 to 3
    // leaves both at 0.
    switch (stage.variant) {

      case 0:
        stageFlag = 7;
        matchingFlag = 12;
        break;

      case 1:
        stageFlag = 8;
        matchingFlag = 13;
        break;

      case 2:
        stageFlag = 9;
        matchingFlag = 14;
        break;

      case 3:
        stageFlag = 10;
        matchingFlag = 15;
        break;
    }

    // Only the first call for a stage clears its matching flag and returns true; later calls
    // change nothing.
    if (Game.getFlag(stageFlag) == 0) {
      Game.setFlag(matchingFlag, false);
      Game.setFlag(stageFlag, 1);
      return true;
    }

    return false;
  }

  private void checkUnlock() {
    // When playable, flag 27 is set and no unlock happens; otherwise cue 8 plays only for a stage
    // unlocked before.
    if (Game.isPlayable()) {
      Game.setFlag(27, true);
    } else if (!unlockStage()) {
      Game.playCue(8);
    }

  }

  public final boolean onCommand(int command) {
    // Flag 6 is set on every command, even on ones this method does not handle.
    if (Game.getFlag(6) == 0) {
      Game.setFlag(6, 1);
    }

    switch (command) {
      case 9:
        // The stage is replaced before checkUnlock, so unlockStage reads the new stage's variant.
        stage = new SkiJumpCanvas();
        checkUnlock();
        return true;

      case 10:
        stage = new SlotGame();
        checkUnlock();
        return true;

      case 11:
        stage = new ScrollingLevel();
        checkUnlock();
        return true;

      case 12:
        stage = new RacePhysicsScreen();
        checkUnlock();
        return true;

      case 13:
        Game.showBanner(58);
        Game.resetCursor();
        Game.rebuildMenu();

        // Unlocks the current stage without the isPlayable check that checkUnlock makes.
        if (!unlockStage()) {
          Game.playCue(8);
        }
        return true;

      default:
        return false;
    }
  }

  public final void onStateChanged(int state, int page) {
    if (state == 0) {
      // Only state 0 sets a delay; other states leave it alone.
      Game.setDelay(180);
    }

  }

  public final int getResult() {
    return 0;
  }

  public final void paintBackground(Graphics graphics, int layer) {
    // Draws only in state 1: a top-half gradient from colorTop to colorMid, then colorMid to
    // colorBottom below.
    if (Game.state == 1) {
      int width = GameLoop.getWidth();
      int height = GameLoop.getHeight();

      int colorTop = 0x7188A9;
      int colorMid = 0xB2D5FF;
      int colorBottom = 0xDFEDFA;

      GameLoop.fillGradient(graphics, 0, 0, width, height >> 1, colorTop, colorMid);
      GameLoop.fillGradient(graphics, 0, height >> 1, width, height, colorMid, colorBottom);

      // Scroll the skyline sprite left and tile it across the screen width
      --this.scrollX;
      int spriteWidth = ResourceMetrics.widthOf(15);

      // With a 40-pixel sprite, scrollX of -41 becomes -1, so the shift wraps without a jump.
      if (this.scrollX < -spriteWidth) {
        this.scrollX += spriteWidth;
      }

      GameLoop.drawItem(15, scrollX, height, Graphics.BOTTOM | Graphics.LEFT);

      // A second copy fills the right side: on a 176-wide screen with a 100-wide sprite, scrollX
      // -30 ends at 70, so a copy is drawn at 70.
      if (this.scrollX + spriteWidth < width) {
        GameLoop.drawItem(15, (scrollX + spriteWidth), height, Graphics.BOTTOM | Graphics.LEFT);
      }

      if (layer == 0) {
        GameLoop.drawItem(14, (width >> 1), 0, Graphics.HCENTER | Graphics.TOP);
      }
    }

  }

  public final int paintOverlay(Graphics graphics, int layer) {
    return 0;
  }

  /**
   * Any index outside 0 to 3 gives 0, so hasCue then returns false.
   */
  private static final int getCueMask(int stageIndex) {
    switch (stageIndex) {
      case 0:
        return 14;

      case 1:
        // 25 is binary 11001, so stages 1 and 2 own cues 198, 202 and 201.
        return 25;

      case 2:
        return 25;

      case 3:
        return 12;
    }
    return 0;
  }

  public static final boolean hasCue(int stageIndex, int cueId) {
    // Looks up cueId's bit in cueTable and tests it against the stage's mask.
    int cueMask = getCueMask(stageIndex);

    int mask = 0;
    // The last matching row wins; an id not in the table leaves the mask at 0 and the result
    // false. For stage 0, mask 14 is binary 1110, so cue 198 (mask 1) gives false and cue 199
    // (mask 2) gives true.
    for (int i = 0; i < cueTable.length; ++i) {
      if (cueId == cueTable[i][1]) {
        mask = cueTable[i][0];
      }
    }

    return (cueMask & mask) != 0;
  }

  // Pairs of {bit mask, cue id}
  private static final int[][] cueTable = {{1, 198}, {2, 199}, {4, 200}, {8, 202}, {16, 201}};

  public final int consumesKeyCode() {
    return 198;
  }

  public final long getFrameDelay() {
    // Frame delay in milliseconds.
    return 50L;
  }

  public final int getTransition(int state) {
    return 0;
  }

  private static final void drawCredit(Graphics graphics) {
    // When option 7 is on, draws the label in white on a black box as wide as the text plus 2 and
    // as tall as the small font.
    if (GameLoop.isOptionOn(7)) {
      graphics.setFont(GameLoop.fontSmall);
      graphics.setColor(0);
      graphics.fillRect(0, 0, GameLoop.measureTiny("Game-Designer") + 2, GameLoop.fontSmall.getHeight());
      // setColor uses only the low 24 bits, so -1 gives white.
      graphics.setColor(-1);
      graphics.drawString("Game-Designer", 1, 0, 0);
    }
  }

}
