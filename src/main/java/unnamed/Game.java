package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The engine that joins the scene (MainScene), the overlay (WapLinkScene) and GameLoop: pages, the
 * main menu, soft keys, the busy banner, numbered values, score tables, sounds and the host's
 * settings. Pages: 0 start, 1 link, 2 no link, 3 game, 4 main menu. There is no store to buy
 * the full game from here, so isPlayable answers not bought.
 */
public final class Game {
  // tables of the data file
  private static final int PAGES = 192; // rows {kind, left soft action, right soft action}
  private static final int SOFT_ACTIONS = 193; // rows {text id, item or -1 for a text, command}
  private static final int MAIN_MENU = 194; // rows {text id, kind, command or page, extra}

  // the engine's own commands; the others go to the scene, then to the overlay
  private static final int CHOOSE = 1;
  private static final int BACK = 2;
  private static final int EXIT = 3;
  // a menu item of this kind opens a page; the others carry a command
  private static final int KIND_PAGE = 5;

  private static final String STORE = "unnamed";

  public static Scene scene;
  private static Overlay overlay;
  // 0 on the start page, 2 on the game page, 1 on the others
  public static int state;
  /**
   * -1 until the first changeScreen, so the first call sees no old page.
   */
  private static int page = -1;
  private static int delay;
  private static final Vector menu = new Vector();
  private static int cursor;
  private static String banner;
  private static boolean cleared;
  static final int[] values = new int[32];
  // five best values a stage variant, highest first
  static final int[][] scores = new int[4][5];
  private static int rank;
  // only a test sets it
  static boolean bought;
  private static Player player;

  public static void start() {
    int rows = ResourceMetrics.rowCount(SOFT_ACTIONS);
    GameLoop.softActions = new byte[rows][];
    for (int i = 0; i < rows; i++) {
      int text = ResourceMetrics.valueAt(SOFT_ACTIONS, i, 0);
      // The text id is split into two bytes, high first, for ResourceMetrics.valueAt(byte[], int);
      // the item and the command keep only their low byte.
      GameLoop.softActions[i] = new byte[] {(byte) (text >> 8), (byte) text,
          (byte) ResourceMetrics.valueAt(SOFT_ACTIONS, i, 1), (byte) ResourceMetrics.valueAt(SOFT_ACTIONS, i, 2)};
    }
    // Emptied first so that a second start, as after a restore, does not add the menu rows twice.
    menu.removeAllElements();
    for (int i = 0; i < ResourceMetrics.rowCount(MAIN_MENU); i++) {
      addMenuItem(0, i, ResourceMetrics.valueAt(MAIN_MENU, i, 0), ResourceMetrics.valueAt(MAIN_MENU, i, 1),
          ResourceMetrics.valueAt(MAIN_MENU, i, 2), ResourceMetrics.valueAt(MAIN_MENU, i, 3));
    }
    scene = new MainScene();
    overlay = new WapLinkScene();
    overlay.load();
    // Saved values and scores are read before the first page is shown.
    restore();
    changeScreen(0, false);
  }

  public static int current() {
    return page;
  }

  public static int pageKind(int page) {
    return ResourceMetrics.valueAt(PAGES, page, 0);
  }

  public static void setDelay(int frames) {
    delay = frames;
  }

  public static void changeScreen(int newPage, boolean announce) {
    int oldPage = page;
    // The scene loses focus before any other page is set up.
    if (oldPage == 3) {
      scene.setFocus(false);
    }
    // The stage is set up while the old page still shows, under the scene's busy banner.
    if (newPage == 3) {
      scene.enter(announce);
    }
    banner = null;
    page = newPage;
    // Page 0 gives state 0, page 3 gives 2, and every other page gives 1.
    state = newPage == 0 ? 0 : newPage == 3 ? 2 : 1;
    scene.onStateChanged(state, newPage);
    if (newPage == 3) {
      scene.setFocus(true);
    } else {
      GameLoop.setSoftKeyItems(ResourceMetrics.valueAt(PAGES, newPage, 1), ResourceMetrics.valueAt(PAGES, newPage, 2));
    }
    overlay.onStateChanged(newPage, oldPage);
    // Cached widths are dropped, and the next paint starts from a cleared screen.
    GameLoop.clearTextCache();
    clearView();
  }

  public static void addMenuItem(int menuId, int position, int text, int kind, int target, int extra) {
    // There is one menu, the main menu (0).
    menu.insertElementAt(new int[] {text, kind, target, extra}, position);
  }

  public static void resetCursor() {
    cursor = 0;
  }

  public static void rebuildMenu() {
    changeScreen(4, false);
  }

  public static void prepare() {
    if (page == 0) {
      // Counts frames down on the start page; a delay of 0 or less opens the menu on the first
      // frame.
      if (--delay <= 0) {
        changeScreen(4, false);
      }
      return;
    }
    // A page that the overlay closes with transition 2 waits for any key and then returns to the
    // menu; soft keys are not read there.
    if (overlay.handlesPage(page) && overlay.getTransition(page) == 2) {
      if (GameLoop.wasAnyKeyPressed()) {
        changeScreen(4, false);
      }
      return;
    }
    int events = GameLoop.takeEvents();
    // Bit 0x20000 is the left soft key and 0x40000 the right one; when both are set, only the left
    // one counts.
    if ((events & 0x20000) != 0) {
      softKey(1);
    } else if ((events & 0x40000) != 0) {
      softKey(2);
    }
    if (page == 4) {
      if (GameLoop.consumeUp()) {
        cursor = GameLoop.clamp(cursor - 1, 0, menu.size() - 1);
      }
      if (GameLoop.consumeDown()) {
        cursor = GameLoop.clamp(cursor + 1, 0, menu.size() - 1);
      }
      if (GameLoop.consumeAction()) {
        choose();
      }
    } else if (page == 3) {
      scene.updateScene();
    }
  }

  // column 1 of the pages table is the left soft key's row, column 2 the right one's
  private static void softKey(int column) {
    int row = ResourceMetrics.valueAt(PAGES, page, column);
    if (row != -1) {
      command(ResourceMetrics.valueAt(SOFT_ACTIONS, row, 2));
    }
  }

  private static void choose() {
    int[] item = (int[]) menu.elementAt(cursor);
    // A kind 5 item opens the page in its third field. Any other item sends that field as a
    // command, and the game page opens, announced, only if the scene took it.
    if (item[1] == KIND_PAGE) {
      changeScreen(item[2], false);
    } else if (command(item[2])) {
      changeScreen(3, true);
    }
  }

  // Returns whether the scene took the command.
  private static boolean command(int command) {
    // The engine's own commands never report as taken, so they never open the game page
    // themselves.
    switch (command) {
      case CHOOSE:
        choose();
        return false;
      case BACK:
        changeScreen(4, false);
        return false;
      case EXIT:
        GameLoop.stop();
        GameLoop.running = false;
        return false;
    }
    if (scene.onCommand(command)) {
      return true;
    }
    // The overlay gets what the scene declined, and its answer is not used.
    overlay.onCommand(command);
    return false;
  }

  public static void paint(Graphics g) {
    int width = GameLoop.getWidth();
    int height = GameLoop.getHeight();
    // The white fill happens once after clearView, not on every frame.
    if (cleared) {
      cleared = false;
      g.setColor(0xffffff);
      g.fillRect(0, 0, width, height);
      if (page == 3) {
        // the stage draws its bar again
        scene.setFocus(true);
      }
    }
    // 255 means the overlay covered the page, so nothing is drawn under it. The banner is still
    // drawn on top.
    if (overlay.paint(g, page) != 255) {
      if (page == 3) {
        scene.paint(g);
      } else if (page == 4) {
        paintMenu(g, width, height);
      } else {
        // Pages the overlay leaves to the engine show text 0, centred on white.
        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);
        GameLoop.drawTextOn(g, GameLoop.fontLarge, 0xff000000, ResourceMetrics.textOf(0), width >> 1, height >> 1,
            Graphics.HCENTER | Graphics.VCENTER);
      }
    }
    if (banner != null) {
      g.setColor(0x000000);
      // The strip starts 2 pixels above the centre and is the small font's height plus 4 tall, so
      // the text's top sits at the centre.
      g.fillRect(0, (height >> 1) - 2, width, GameLoop.getFontHeight(GameLoop.fontSmall) + 4);
      GameLoop.drawTextOn(g, GameLoop.fontSmall, 0xffffffff, banner, width >> 1, height >> 1,
          Graphics.HCENTER | Graphics.TOP);
    }
  }

  private static void paintMenu(Graphics g, int width, int height) {
    scene.paintBackground(g, 0);
    Font font = GameLoop.fontMediumBold;
    int lineHeight = GameLoop.getFontHeight(font) + 6;
    int y = (height - lineHeight * menu.size()) >> 1;
    for (int i = 0; i < menu.size(); i++, y += lineHeight) {
      int color = 0xff000000;
      if (i == cursor) {
        g.setColor(0x2a4a7a);
        g.fillRect(0, y, width, lineHeight);
        color = 0xffffffff;
      }
      GameLoop.drawTextOn(g, font, color, ResourceMetrics.textOf(((int[]) menu.elementAt(i))[0]), width >> 1, y + 3,
          Graphics.HCENTER | Graphics.TOP);
    }
  }

  public static boolean isAltTheme() {
    return page == 3;
  }

  /**
   * Paints at once, so the banner shows before the work that follows; changeScreen removes it.
   */
  public static void showBanner(int textId) {
    banner = ResourceMetrics.textOf(textId);
    GameLoop.repaintNow();
  }

  public static void hideBanner() {
    banner = null;
  }

  // The next paint redraws the whole page from a cleared screen.
  public static void clearView() {
    cleared = true;
  }

  public static void setFlag(int id, int value) {
    values[id] = value;
  }

  public static void setFlag(int id, boolean value) {
    values[id] = value ? 1 : 0;
  }

  public static int getFlag(int id) {
    return values[id];
  }

  public static boolean isPlayable() {
    return bought;
  }

  // One sound at a time: a new cue closes the one before.
  public static void playCue(int id) {
    // Any failure, such as a missing /id.wav, is ignored, and the earlier cue is already closed by
    // then.
    try {
      if (player != null) {
        player.close();
      }
      player = Manager.createPlayer(Game.class.getResourceAsStream("/" + id + ".wav"), "audio/x-wav");
      player.start();
    } catch (Exception e) {
    }
  }

  /**
   * Table 0 to 3 keeps the five best values of a stage variant, highest first. A value that enters
   * pushes the lower ones down, and its place is kept for currentRank.
   */
  public static boolean enterScore(int table, int value, String name, int order) {
    // table must be 0 to 3.
    int[] best = scores[table];
    for (int i = 0; i < best.length; i++) {
      // Strictly greater, so an equal value ranks below the one already there. For example, 35
      // into [50,40,30,20,10] gives [50,40,35,30,20] and rank 2, and the lowest value drops off.
      if (value > best[i]) {
        System.arraycopy(best, i, best, i + 1, best.length - 1 - i);
        best[i] = value;
        rank = i;
        return true;
      }
    }
    // rank keeps its last value when nothing enters.
    return false;
  }

  public static int currentRank() {
    return rank;
  }

  // Saves the values and the score tables in the record store.
  public static void shutdown() {
    try {
      // The record holds the 32 values, then the four tables of five, as 52 ints of 4 bytes each
      // (208 bytes), high byte first.
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      for (int i = 0; i < values.length; i++) {
        out.writeInt(values[i]);
      }
      for (int t = 0; t < scores.length; t++) {
        for (int i = 0; i < scores[t].length; i++) {
          out.writeInt(scores[t][i]);
        }
      }
      byte[] data = bytes.toByteArray();
      RecordStore store = RecordStore.openRecordStore(STORE, true);
      // A new store's first record gets id 1, which later saves write over.
      if (store.getNumRecords() == 0) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(1, data, 0, data.length);
      }
      store.closeRecordStore();
    } catch (Exception e) {
    }
  }

  private static void restore() {
    try {
      RecordStore store = RecordStore.openRecordStore(STORE, true);
      // Without a record, values and scores keep what they have. A short record stops the reads
      // midway, and the values not yet read stay as they were.
      byte[] data = store.getNumRecords() == 0 ? null : store.getRecord(1);
      store.closeRecordStore();
      if (data == null) {
        return;
      }
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
      for (int i = 0; i < values.length; i++) {
        values[i] = in.readInt();
      }
      for (int t = 0; t < scores.length; t++) {
        for (int i = 0; i < scores[t].length; i++) {
          scores[t][i] = in.readInt();
        }
      }
    } catch (Exception e) {
    }
  }

  /**
   * Word-wraps text into lines no wider than width; a word wider than that stands on a line of
   * its own.
   */
  public static void wrapInto(Vector lines, Font font, String text, int width, boolean clear) {
    if (clear) {
      lines.removeAllElements();
    }
    String line = "";
    // The bound is <= so the word after the last space is read too. Empty text yields one empty
    // word and so no line.
    for (int start = 0; start <= text.length();) {
      int end = text.indexOf(' ', start);
      if (end < 0) {
        end = text.length();
      }
      String word = text.substring(start, end);
      String joined = line.length() == 0 ? word : line + " " + word;
      // A word wider than width joins only an empty line, so it stands alone.
      if (line.length() > 0 && GameLoop.measureString(joined, font) > width) {
        lines.addElement(line);
        line = word;
      } else {
        line = joined;
      }
      start = end + 1;
    }
    if (line.length() > 0) {
      lines.addElement(line);
    }
  }

  public static String getSetting(String name) {
    // Returns null when the JAD or manifest has no such attribute.
    return AppHolder.midlet.getAppProperty(name);
  }

  public static void openUrl(String url) {
    try {
      // If the host cannot open the URL, nothing happens.
      AppHolder.midlet.platformRequest(url);
    } catch (ConnectionNotFoundException e) {
    }
  }
}
