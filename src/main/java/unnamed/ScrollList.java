/*
 * Draws a framed result panel whose labels drop into place and bounce, over a scrolling
 * gradient-and-ground backdrop, for screens whose subclasses supply prepare, update and
 * paintContent. init must run first: it reads font and screen sizes, builds the gradient and the
 * parallax layers, and prerenders the framed panel image that paintLabels and drawValueBoxes
 * reuse. configure records the value and rank and computes the panel's resting height. scroll then
 * moves the labels in 10-bit fixed point each frame and, once they settle, leaves the screen on
 * input. scheduleCue and flushPending share lastTime and the pending cue to space sound cues
 * apart.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ScrollList {
   /**
    * Selects the unit suffix, the icon in drawIcons and which cues playCue lets through.
    */
   public int variant;
   /**
    * Set once the bottom bar has been drawn, so paint draws it again only after resetDirty or
    * markClean.
    */
   public boolean dirty;
   private int value;
   /**
    * Current top of the labels, speed its per-frame change, and targetY its resting top, all
    * shifted left by 10 bits.
    */
   private int offset;
   private int speed;
   private int targetY;
   private int rank;
   /**
    * 0 while the labels are falling or bouncing, 1 once they have settled and startTime is
    * recorded.
    */
   private int phase;
   private long startTime;
   /**
    * One row per parallax layer, indexed by the four static column indices below.
    */
   private int[][] stripes;
   private static int xIndex;
   private static int yIndex;
   private static int stepIndex;
   private static int kindIndex;
   private long lastTime;
   /**
    * -1 means no cue is waiting for flushPending.
    */
   private int pendingCue = -1;
   private int pendingDelay;
   private Image listImage = null;
   /**
    * Lines the panel image must hold for the widest rank text, while lineCount counts only the
    * chosen one.
    */
   private int rowCount = 4;
   private int lineCount;
   private Image background = null;
   public int height;
   public int lineHeight;
   public int bottomY;
   public int textY;
   /**
    * Scratch list reused by every wrap, and cleared before each use.
    */
   private Vector textLines = new Vector();

   static {
      // Stripe columns: x position, vertical offset from groundY, divisor that slows the layer,
      // and the item drawn.
      xIndex = 0;
      yIndex = 1;
      stepIndex = 2;
      kindIndex = 3;
   }

   public ScrollList(int variant) {
      this.variant = variant;
   }

   public void init() {
      this.lineHeight = GameLoop.getFontHeight(GameLoop.fontSmall);
      this.bottomY = 8 + this.lineHeight + 1;
      // Content area stops 20 pixels above the bottom, and paint clips paintContent to it.
      this.height = GameLoop.getHeight() - 20;
      this.textY = 4;
      this.dirty = false;
      // Both steps read height and lineHeight, so they must follow the assignments above.
      this.initBackdrop();
      this.buildListImage();
   }

   public abstract void prepare();

   public abstract void paintContent(Graphics graphics);

   public abstract void update();

   public final void paint(Graphics graphics) {
      GameLoop.pushMainClip();
      // The full-screen clip lets the bottom bar, which lies below height, be drawn before the
      // content clip narrows it.
      graphics.setClip(0, 0, GameLoop.getWidth(), GameLoop.getHeight());
      if(!this.dirty) {
         this.drawBottomBar();
      }

      graphics.clipRect(0, 0, GameLoop.getWidth(), this.height);
      this.paintContent(graphics);
      GameLoop.popMainClip();
   }

   public final void resetDirty() {
      this.dirty = false;
   }

   public final void markClean() {
      this.dirty = false;
   }

   public final int getRowHeight() {
      return ResourceMetrics.widthOf(16);
   }

   public static void drawIndicator(int x, int y, int angle, int anchor) {
      // The angle is clamped to 0..1024 and divided by 44, giving item 16 through 39; for example,
      // an angle of 512 gives 512 / 44 = 11, so item 27.
      GameLoop.drawItem(16 + GameLoop.clamp(angle, 0, 1024) / 44, x, y, anchor);
   }

   public final void drawScaled(int x, int y, int dx, int dy, int anchor) {
      int length;
      // A zero length is forced to 1 so the divisions below cannot fail; with dx and dy both 0,
      // both scaled components are 0.
      if((length = GameLoop.distance(dx, dy)) == 0) {
         length = 1;
      }

      // Each component is scaled by 1024 and divided by the length, so a unit vector has length
      // 1024.
      int unitX = (dx << 10) / length;
      int unitY = (dy << 10) / length;
      drawIndicator(x, y, MathUtil.min(unitY, unitX), anchor);
   }

   private void drawBottomBar() {
      this.dirty = true;
      GameLoop.drawItem(51, 0, GameLoop.getHeight() - ResourceMetrics.heightOf(51), Graphics.TOP | Graphics.LEFT);
   }

   public static int getHalfWidth() {
      return GameLoop.getWidth() >> 1;
   }

   public final void configure(int table, int value) {
      this.phase = 0;
      this.value = value;
      // positions are kept in 10-bit fixed point
      this.offset = -(GameLoop.getFontHeight(GameLoop.fontSmall) << 10);
      // The first frame moves the labels down 4096, one pixel in fixed point, from a start one
      // font height above the top.
      this.speed = 4096;
      // rank is the current rank only when the value is positive and the check passes; 0 maps to
      // -1, and any other case, including a failed check, maps to -2.
      if(value > 0 && Game.enterScore(table, value, null, 1)) {
         this.rank = Game.currentRank();
      } else if(value == 0) {
         this.rank = -1;
      } else {
         this.rank = -2;
      }

      this.lineCount = 4;
      int rankTextId = this.chooseRankTextId();
      if(GameLoop.measureTiny(ResourceMetrics.textOf(rankTextId)) > GameLoop.getWidth()) {
         // A wrapped text adds its extra lines beyond the one already counted in the base of 4.
         this.lineCount += this.countWrappedLines(rankTextId) - 1;
      }

      if(GameLoop.measureTiny(ResourceMetrics.textOf(23)) > GameLoop.getWidth()) {
         this.lineCount += this.countWrappedLines(23) - 1;
      }

      // The subtraction binds before the shift, so this centers lineCount + 1 lines on screen;
      // with height 320, lineHeight 20 and lineCount 4 it gives (320 - 100) >> 1 = 110, then 110
      // << 10.
      this.targetY = GameLoop.getHeight() - this.lineHeight * (this.lineCount + 1) >> 1;
      this.targetY <<= 10;
   }

   private int chooseRankTextId() {
      int rankTextId = 105;
      // A rank of 0 picks 104, ranks 1 to 4 pick 105, and negative ranks or ranks of 5 or more
      // pick 106.
      if(this.rank == 0) {
         rankTextId = 104;
      } else if(this.rank <= 0 || this.rank >= 5) {
         rankTextId = 106;
      }

      return rankTextId;
   }

   public final void scroll() {
      if(this.phase == 0) {
         // Gravity-like step: each frame adds speed to offset, then speed grows by 4096 until
         // offset passes targetY.
         this.offset += this.speed;
         if(this.offset > this.targetY) {
            this.offset = this.targetY;
            // A slow arrival settles; a fast one reverses at a sixth of its speed, for example
            // 40960 becomes -6826, and the fall starts again from there.
            if(this.speed <= 4096) {
               this.startTime = System.currentTimeMillis();
               this.speed = 0;
               this.offset = this.targetY;
               this.phase = 1;
            } else {
               // bounce back with reduced speed
               this.speed /= -6;
            }
         } else {
            this.speed += 4096;
         }
      }

      // consumeAction is reached only after 500 ms, so input during the first half second is not
      // consumed.
      if(this.phase == 1 && System.currentTimeMillis() - this.startTime > 500L && GameLoop.consumeAction()) {
         Game.changeScreen(4, false);
      }

   }

   private void measureRows() {
      // Sizes the panel for the widest of texts 104, 105 and 106, so one image fits whichever rank
      // text configure later picks.
      this.rowCount = 4;
      int width104 = GameLoop.measureTiny(ResourceMetrics.textOf(104));
      int width105 = GameLoop.measureTiny(ResourceMetrics.textOf(105));
      int width106 = GameLoop.measureTiny(ResourceMetrics.textOf(106));
      int widestId = 104;
      int maxWidth = width104;
      if(width105 > maxWidth) {
         widestId = 105;
         maxWidth = width105;
      }

      if(width106 > maxWidth) {
         widestId = 106;
         maxWidth = width106;
      }

      if(maxWidth > GameLoop.getWidth()) {
         this.rowCount += this.countWrappedLines(widestId) - 1;
      }

      if(GameLoop.measureTiny(ResourceMetrics.textOf(23)) > GameLoop.getWidth()) {
         this.rowCount += this.countWrappedLines(23) - 1;
      }

   }

   private int countWrappedLines(int stringId) {
      this.textLines.setSize(0);
      // Wraps to the screen width and returns how many lines the text needs.
      Game.wrapInto(this.textLines, GameLoop.fontSmall, ResourceMetrics.textOf(stringId), GameLoop.getWidth(), false);
      return this.textLines.size();
   }

   private void buildListImage() {
      this.measureRows();
      int imageHeight = this.lineHeight * (this.rowCount + 1);
      int imageWidth = GameLoop.getWidth();
      // The panel is a frame built from image 50, a vertical strip of square tiles whose side is
      // the strip width.
      this.listImage = Image.createImage(imageWidth, imageHeight);
      Graphics graphics = this.listImage.getGraphics();
      Image frame = ResourceMetrics.imageOf(50);
      int tile = ResourceMetrics.widthOf(50);
      int span = ResourceMetrics.heightOf(50);
      // Each cell is clipped to one tile, and the strip is drawn shifted up so the wanted tile
      // lands in the cell; shifting by k tiles shows tile k.
      graphics.setClip(0, 0, tile, tile);
      graphics.drawImage(frame, 0, 0, Graphics.TOP | Graphics.LEFT);

      for(int y = 0 + tile; y <= span - tile; y += tile) {
         graphics.setClip(0, y, tile, tile);
         graphics.drawImage(frame, 0, y - tile, Graphics.TOP | Graphics.LEFT);
      }

      graphics.setClip(0, imageHeight - tile, tile, tile);
      // Tile 2 is the bottom-left corner: drawing at imageHeight - 3 * tile puts it in the last
      // cell row.
      graphics.drawImage(frame, 0, imageHeight - 3 * tile, Graphics.TOP | Graphics.LEFT);

      for(int x = tile; x < imageWidth - tile; ++x) {
         graphics.setClip(x, 0, tile, tile);
         // Top edge from tile 3, middle cells from tile 8, and bottom edge from tile 7.
         graphics.drawImage(frame, x, -3 * tile, Graphics.TOP | Graphics.LEFT);

         for(int y = 0 + tile; y <= span - tile; y += tile) {
            graphics.setClip(x, y, tile, tile);
            graphics.drawImage(frame, x, y - 8 * tile, Graphics.TOP | Graphics.LEFT);
         }

         graphics.setClip(x, imageHeight - tile, tile, tile);
         graphics.drawImage(frame, x, imageHeight - 8 * tile, Graphics.TOP | Graphics.LEFT);
      }

      graphics.setClip(imageWidth - tile, 0, tile, tile);
      // Right column: tile 4 at the top, tile 5 along the side and tile 6 at the bottom.
      graphics.drawImage(frame, imageWidth - tile, -4 * tile, Graphics.TOP | Graphics.LEFT);

      for(int y = 0 + tile; y <= span - tile; y += tile) {
         graphics.setClip(imageWidth - tile, y, tile, tile);
         graphics.drawImage(frame, imageWidth - tile, y - 5 * tile, Graphics.TOP | Graphics.LEFT);
      }

      graphics.setClip(imageWidth - tile, imageHeight - tile, tile, tile);
      graphics.drawImage(frame, imageWidth - tile, imageHeight - 7 * tile, Graphics.TOP | Graphics.LEFT);
   }

   private int drawListImage(Graphics graphics) {
      // The frame is always drawn at the resting position, while the labels below move with
      // offset.
      graphics.drawImage(this.listImage, 0, this.targetY >> 10, Graphics.TOP | Graphics.LEFT);
      return 0;
   }

   public final void paintLabels(Graphics graphics) {
      this.drawListImage(graphics);
      String title = ResourceMetrics.textOf(20);
      String valueLine = "";
      String rankLine = "";
      String hintLine = "";
      // Until the labels settle only the title shows; the other three lines stay empty.
      if(this.phase != 0) {
         StringBuffer buffer = new StringBuffer().append(ResourceMetrics.textOf(107)).append(formatTenths(this.value));
         String unit;
         if(this.variant == 1) {
            unit = "";
         } else {
            unit = "m";
         }

         valueLine = buffer.append(unit).toString();
         rankLine = ResourceMetrics.textOf(this.chooseRankTextId());
         hintLine = ResourceMetrics.textOf(23);
      }

      int centerX = GameLoop.getWidth() >> 1;
      // Leaves the unused part of the panel as a top margin; with rowCount 5, lineCount 4 and
      // lineHeight 20, the margin is (5 - 4 + 1) * 20 >> 1 = 20.
      int margin = (this.rowCount - this.lineCount + 1) * this.lineHeight >> 1;
      int top = offset >> 10;
      // Each call returns the y below its last line, so the four texts stack without overlapping
      // when wrapped.
      int y = this.drawWrapped(title, centerX, margin + top, this.lineHeight);
      y = this.drawWrapped(valueLine, centerX, y, this.lineHeight);
      y = this.drawWrapped(rankLine, centerX, y, this.lineHeight);
      this.drawWrapped(hintLine, centerX, y, this.lineHeight);
   }

   private int drawWrapped(String text, int x, int y, int step) {
      if(GameLoop.measureTiny(text) > GameLoop.getWidth()) {
         wrapText(this.textLines, text);

         for(int index = 0; index < this.textLines.size(); ++index) {
            GameLoop.drawText((String)this.textLines.elementAt(index), x, y, Graphics.HCENTER | Graphics.VCENTER);
            y += step;
         }
      } else {
         GameLoop.drawText(text, x, y, Graphics.HCENTER | Graphics.VCENTER);
         y += step;
      }

      return y;
   }

   private static void wrapText(Vector lines, String text) {
      lines.setSize(0);
      Game.wrapInto(lines, GameLoop.fontSmall, text, GameLoop.getWidth(), false);
   }

   public final void paintBackdrop(Graphics graphics, int scroll, int groundY, int groundHeight) {
      int width = GameLoop.getWidth();

      // The 16-pixel gradient strip is repeated across the screen, one past the last full column.
      for(int x = 0; x <= GameLoop.getWidth(); x += 16) {
         graphics.drawImage(this.background, x, 0, Graphics.TOP | Graphics.LEFT);
      }

      graphics.setColor(16777215);
      graphics.fillRect(0, groundY, width, groundHeight);
      int tileWidth = ResourceMetrics.widthOf(43);
      int stripWidth = ResourceMetrics.widthOf(46);
      // Skips ground tiles already scrolled off the left; with scroll -100 and tileWidth 32,
      // firstTile is 3 and the first tile sits at x = -4.
      int firstTile = MathUtil.nonNegative(-scroll / tileWidth);

      // tiles are drawn until both rows reach the right edge, then the parallax layers follow
      for(int column = 0; ; ++column) {
         int tileX = scroll + (column + firstTile) * tileWidth;
         // Ground tiles cycle through items 43, 44 and 45 by absolute column, so the pattern stays
         // fixed to the ground while scrolling.
         GameLoop.drawItem(43 + (column + firstTile) % 3, tileX, groundHeight, Graphics.TOP | Graphics.LEFT);
         // This strip moves at a tenth of the scroll speed and wraps every stripWidth pixels.
         int stripX = scroll / 10 % stripWidth + column * stripWidth;
         GameLoop.drawItem(46, stripX, groundY, Graphics.BOTTOM | Graphics.LEFT);
         if(tileX + tileWidth >= GameLoop.getWidth() && stripX + stripWidth >= GameLoop.getWidth()) {
            for(int layer = 0; layer < 3; ++layer) {
               // Only the first three layers drift on their own, 4 units per call; layers 3 and 4
               // move only with scroll.
               this.stripes[layer][xIndex] -= 4;
            }

            for(int layer = 0; layer < this.stripes.length; ++layer) {
               int[] stripe = this.stripes[layer];
               int stripeX = stripe[xIndex];
               int stripeY = stripe[yIndex];
               int depth = stripe[stepIndex];
               // A layer whose screen x has gone negative is moved right by the screen width, its
               // item width and a random gap, all scaled by its divisor.
               if((stripeX + scroll) / depth < 0) {
                  stripeX += (width + ResourceMetrics.widthOf(stripe[kindIndex]) + GameLoop.randomRange(0, 20) * depth) * depth;
                  stripe[xIndex] = stripeX;
               }

               GameLoop.drawItem(stripe[kindIndex], (stripeX + scroll) / depth, groundY + stripeY, Graphics.BOTTOM | Graphics.RIGHT);
            }

            return;
         }
      }
   }

   public final void initBackdrop() {
      if(this.background == null) {
         // The gradient is built once and kept; the stripes below are reset on every call.
         this.background = Image.createImage(16, this.height);
         Graphics graphics = this.background.getGraphics();
         GameLoop.fillGradient(graphics, 0, 0, 16, this.height >> 1, 7440553, 11720191);
         GameLoop.fillGradient(graphics, 0, this.height >> 1, 16, this.height, 11720191, 14675450);
      }

      int width = GameLoop.getWidth();
      this.stripes = new int[5][];
      this.stripes[0] = new int[]{GameLoop.randomRange(0, width * 18), -75, 18, 49};
      this.stripes[1] = new int[]{GameLoop.randomRange(0, width * 12), -81, 12, 48};
      this.stripes[2] = new int[]{GameLoop.randomRange(0, width * 9), -97, 9, 47};
      this.stripes[3] = new int[]{80, 10, 5, 42};
      this.stripes[4] = new int[]{280, 17, 2, 41};
   }

   public final void scheduleCue(int cue, int delay) {
      long now;
      // A cue is played at once only after the previous delay has passed; otherwise only the
      // latest cue is kept, and flushPending retries it later.
      if(this.lastTime < (now = System.currentTimeMillis())) {
         this.playCue(cue);
         // Later cues are held until delay milliseconds have passed since this one.
         this.lastTime = now + delay;
         this.pendingCue = -1;
      } else {
         this.pendingCue = cue;
         this.pendingDelay = delay;
      }

   }

   public final void playCue(int cue) {
      if(MainScene.hasCue(this.variant, cue)) {
         Game.playCue(cue);
      }

   }

   public final void flushPending() {
      if(this.pendingCue != -1) {
         // If the delay still has not passed, scheduleCue keeps the cue pending for the next call.
         this.scheduleCue(this.pendingCue, this.pendingDelay);
      }

   }

   public final void paintWithCount(Graphics graphics, int left, int right, int count) {
      this.drawValues(graphics, left, right);
      this.drawIcons(count);
   }

   public final void drawIcons(int count) {
      int iconId = 52;
      if(this.variant == 3) {
         iconId = 53;
      }

      int iconWidth = ResourceMetrics.widthOf(iconId);

      for(int index = 0; index < count; ++index) {
         int x = index * iconWidth;
         // Icons run left to right from x = 4, their bottoms 3 pixels above the content edge.
         GameLoop.drawItem(iconId, 4 + x, this.height - 3, Graphics.BOTTOM | Graphics.LEFT);
      }

   }

   public final void drawValues(Graphics graphics, int left, int right) {
      // Each value box spans 35% of the width; for a width of 240 that is 84 pixels on each side.
      int sideWidth = GameLoop.getWidth() * 35 / 100;
      this.drawValueBoxes(graphics, sideWidth, sideWidth);
      GameLoop.drawText(formatTenths(left), 4, this.textY, Graphics.TOP | Graphics.LEFT);
      GameLoop.drawText(formatTenths(right), GameLoop.getWidth() - 4, this.textY, Graphics.TOP | Graphics.RIGHT);
   }

   public final void drawValueBoxes(Graphics graphics, int leftX, int rightWidth) {
      int width = GameLoop.getWidth();
      // Reuses the panel frame as backgrounds, right-anchored at leftX and left-anchored at width
      // - rightWidth, their bottoms at bottomY.
      graphics.drawImage(this.listImage, leftX, this.bottomY, Graphics.BOTTOM | Graphics.RIGHT);
      graphics.drawImage(this.listImage, width - rightWidth, this.bottomY, Graphics.BOTTOM | Graphics.LEFT);
   }

   public static String formatTenths(int tenths) {
      // Splits tenths into whole and tenth digits, so 123 gives "12.3" and 7 gives "0.7".
      return new StringBuffer().append(tenths / 10).append(".").append(tenths % 10).toString();
   }
}
