/*
 * Runs a ski-jump minigame. The skier slides down a run-up, the player times an action press to
 * launch, and left/right presses then steer the rotation while drag, gravity and an
 * angle-dependent lift act on the skier. The landing angle decides whether the skier bounces,
 * stops upright or falls. update advances a state number from 0 to 6, and setState does each
 * state's entry work. paintContent draws the same [x, y, item] sprite arrays, mapping world
 * coordinates to pixels with toScreen and a camera that follows the skier. Five attempts are
 * summed, and the total then goes to configure.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SkiJumpCanvas extends ScrollList {
    /**
     * Screen pixels per world unit, times 256, so the screen is always 45 units wide. On a
     * 180-pixel screen it is 1024, so toWorld(10) is 640 and toScreen(640) is 10.
     */
    private static int scale;
    private static int bestDistance = 0;
    private static int bestTime = 0;
    public static int frameCount;
    /**
     * scaleByPower divides by this again, so at 50 every scaled value comes out at about half.
     * update also uses it to size each spin step.
     */
    private static int maxPower = 50;
    // Per-row launch ranges: horizontal speed, vertical speed, spin (8-bit fixed point)
    private static final int[][] jumpTable = {
            {toFixed(8, 0), toFixed(1, 500), toFixed(5, 0)},
            {toFixed(11, 500), toFixed(-4, 500), toFixed(-3, 0)},
            {toFixed(15, 0), toFixed(-6, 0), toFixed(-6, 0)},
            {toFixed(12, 0), toFixed(-6, 500), toFixed(-8, 0)},
            {toFixed(7, 0), toFixed(-6, 0), toFixed(-12, 0)},
            {toFixed(2, 0), toFixed(-5, 0), toFixed(-15, 0)}};
    /**
     * toFixed(0, 8) is 2048 / 1000 = 2, so updateFlight's drag removes about 1/256 of speedX per
     * tick.
     */
    private static final int dragFactor = toFixed(0, 8);
    /**
     * A quarter of the screen height in world units. It is added to each placed sprite's y,
     * because drawSprite treats y zero as the screen's middle row.
     */
    private int horizonOffset;
    private byte[] flightFrames;
    private byte[] leftFrames;
    private byte[] rightFrames;
    private byte[] landFrames;
    private byte[] runUpFrames;
    private byte[] celebrateFrames;
    private byte[] startFrames;
    private byte[] idleFrames;
    /**
     * Lift strength from applyWind, up to 256. It is zeroed on every flight tick and sizes the
     * visible part of the boost image.
     */
    private int boost;
    /**
     * Added to angle on each flight tick after scaleByPower halves it. It uses the same
     * degrees-times-256 units as angle.
     */
    private int spin;
    /**
     * The ground line's y. Flight ends when the skier's y reaches it.
     */
    private int landingY;
    /**
     * Counts ticks in state 3. updateTakeoff derives the remaining slide time and the jump-table
     * row from it.
     */
    private int takeoffTimer;
    private boolean launched;
    /**
     * A sprite whose item cycles through the idle, start and celebrate frames. Its y is the height
     * the skier slides down to.
     */
    private int[] targetPoint;
    /**
     * The skier's [x, y, item] in world units. It is drawn with its own anchor, so it is kept out
     * of spriteList.
     */
    private int[] skier;

    private int frameIndex;
    /**
     * Frame counter for whichever targetPoint animation is running. In state 3 it also times the
     * jump to the third tick after the press.
     */
    private int idleIndex;
    private int[] cloud;
    private int[] firstMarker;
    private int[] secondMarker;
    private int[][] spriteList;
    private int state;
    /**
     * World x shown at the left screen edge. It is subtracted before every toScreen call for x.
     */
    private int cameraX;
    /**
     * The skier's start x. The flight distance and the marker labels are measured from it.
     */
    private int originX;
    private int maxDistance;
    private int totalScore;
    private int attempts;
    private long nextBlinkTime;
    private int screenWidth;
    private int screenHeight;
    private int quarterHeight;
    private int halfHeight;
    private int groundY;
    private int shadowWidth;
    private int shadowHeight;
    private int boostItem;
    /**
     * Tenths of a unit past originX. A skier 5120 world units (20 units) ahead gives 200.
     */
    private int distance;
    private int speedX;
    private int speedY;
    /**
     * Degrees times 256: 92160 is a full turn, 23040 is 90 degrees and 46080 is 180 degrees.
     */
    private int angle;
    /**
     * The animation that advanceFrame plays after a landing. Null means the skier holds a still
     * frame.
     */
    private byte[] currentFrames;
    /**
     * Ring of the last ten touchdown marks. trailCount keeps growing and is taken modulo the ring
     * length.
     */
    private int[][] trails;
    private int trailCount;
    private int[] bestMarker;

    public SkiJumpCanvas() {
        super(0);
        attempts = 1;
        distance = 0;
        totalScore = 0;
    }

    /**
     * This must run before any toWorld call, because scale starts at zero. horizonOffset must be
     * set before resetAttempt, because placeSprites adds it to every sprite's y.
     */
    public final void init() {
        super.init();
        screenWidth = GameLoop.getWidth();
        screenHeight = super.height;
        scale = (screenWidth << 8) / 45;
        quarterHeight = screenHeight >> 2;
        halfHeight = screenHeight >> 1;
        // Used only as the baseline for the marker labels.
        groundY = screenHeight * 3 >> 2;
        horizonOffset = toWorld(quarterHeight);
        shadowWidth = ResourceMetrics.widthOf(16) * 3 >> 2;
        shadowHeight = ResourceMetrics.heightOf(16) / 3;
        this.loadFrames();
        maxDistance = 0;
        distance = 0;
        totalScore = 0;
        // Zero here because entering state 2 increments attempts before each run.
        attempts = 0;
        maxDistance = 0;
        this.resetAttempt();
        // This reads targetPoint only after placeSprites has placed it.
        landingY = targetPoint[1];
        bestDistance = GameLoop.getViewX();
        bestTime = GameLoop.getViewY();
    }

    private void resetAttempt() {
        trailCount = 0;
        trails = new int[10][];
        speedX = 0;
        speedY = 0;
        angle = 0;
        spin = 0;
        frameIndex = 0;
        idleIndex = 0;
        cameraX = 0;
        distance = 0;
        // Rebuilds every sprite array, which undoes the skier and targetPoint moves from the
        // previous attempt.
        this.placeSprites();
        this.initBackdrop();
    }

    private void placeSprites() {
        cloud = makeSprite(0, 15, 40);
        targetPoint = makeSprite(-4, 35, 79);
        bestMarker = makeSprite(130, 15, 86);
        skier = makeSprite(37, -133, 54);
        firstMarker = makeSprite(0, 15, 85);
        secondMarker = makeSprite(0, 15, 85);
        originX = skier[0];
        // The markers start 50 and 100 units ahead of the start (12800 is 50 * 256). update moves
        // each one on by 100 units once it is 15 units left of the camera, so the labels read 50,
        // 100, 150 and so on.
        firstMarker[0] = 12800 + originX;
        secondMarker[0] = 25600 + originX;
        spriteList =
            new int[][]{cloud, bestMarker, firstMarker, secondMarker, targetPoint};

        // The offset is applied once per placement. Calling this twice without rebuilding the
        // sprites would shift them again.
        for (int i = 0; i < spriteList.length; ++i) {
            spriteList[i][1] += horizonOffset;
        }

        skier[1] += horizonOffset;
    }

    /**
     * State 0 re-runs the whole of init, state 1 starts a new attempt, and the other states set up
     * frames, flags and cues.
     */
    private void setState(final int newState) {
        state = newState;
        switch (state) {
            case 0:
                this.init();
                return;
            case 1:
                this.resetAttempt();
                return;
            case 2:
                this.frameIndex = 0;
                this.takeoffTimer = 0;
                this.launched = false;
                this.targetPoint[2] = this.startFrames[0];
                this.idleIndex = 0;
                ++this.attempts;
                this.scheduleCue(198, 500);
                return;
            case 3:
                this.frameIndex = 0;
                this.skier[2] = this.runUpFrames[this.runUpFrames.length - 1];
                return;
            case 4:
                boostItem = 83;
                this.scheduleCue(202, 780);
                return;
            case 5:
                this.speedX = 0;
                this.speedY = 0;
                this.frameIndex = 0;
                // Converts angle to signed degrees. For example, 69120 is 270 degrees, which
                // becomes -90.
                int deg = angle >> 8;
                if (deg > 180) {
                    deg -= 360;
                }

                // Picks the landing pose. Under 75 degrees from upright holds still item 16, and
                // over 105 degrees holds the middle flight frame. Anything else, including exactly
                // 75 or 105, plays the right or left animation through advanceFrame.
                if (MathUtil.abs(deg) < 75) {
                    currentFrames = null;
                    this.skier[2] = 16;
                } else if (MathUtil.abs(deg) > 105) {
                    currentFrames = null;
                    this.skier[2] = this.flightFrames[this.flightFrames.length >>
                                                      1];
                } else if (deg > 0) {
                    currentFrames = rightFrames;
                    this.skier[2] = rightFrames[0];
                } else if (deg < 0) {
                    currentFrames = leftFrames;
                    this.skier[2] = leftFrames[0];
                }

                // The distance is added before the fifth-attempt check, so the final total
                // includes the last jump.
                totalScore += distance;
                if (distance > maxDistance) {
                    maxDistance = distance;
                }

                // The recursive setState(6) does no entry work, because 6 falls to the default
                // case.
                if (attempts == 5) {
                    this.configure(0, totalScore);
                    this.setState(6);
                    return;
                } else {
                    return;
                }
            default:
        }
    }

    private void loadFrames() {
        this.frameIndex = 0;
        this.idleIndex = 0;
        flightFrames = ResourceMetrics.getResourceBytes(205);
        leftFrames = ResourceMetrics.getResourceBytes(206);
        rightFrames = ResourceMetrics.getResourceBytes(207);
        landFrames = ResourceMetrics.getResourceBytes(208);
        runUpFrames = ResourceMetrics.getResourceBytes(209);
        celebrateFrames = ResourceMetrics.getResourceBytes(210);
        startFrames = ResourceMetrics.getResourceBytes(211);
        idleFrames = ResourceMetrics.getResourceBytes(212);
    }

    public final void paintContent(final Graphics g) {
        this.drawBackground(g);
        this.drawSprites();
        // Labels sit a fixed number of pixels right of their markers. The best marker shows
        // maxDistance in tenths, and the distance markers show whole units from originX.
        int x =
            toScreen(bestMarker[0] - cameraX) + 35;
        int y = groundY - 38;
        GameLoop.drawText(
            ScrollList.formatTenths(maxDistance) + "m", x, y, Graphics.HCENTER | Graphics.BOTTOM);
        x = toScreen(firstMarker[0] - cameraX) + 24;
        y = groundY - 25;
        GameLoop.drawText(String.valueOf(firstMarker[0] - originX >> 8), x, y, Graphics.HCENTER | Graphics.BOTTOM);
        x = toScreen(secondMarker[0] - cameraX) + 24;
        y = groundY - 25;
        GameLoop.drawText(
            String.valueOf(secondMarker[0] - originX >> 8), x, y, Graphics.HCENTER | Graphics.BOTTOM);
        if (state == 4) {
            this.drawShadow(g);
        }

        // trailCount can exceed the ring length of ten, so it is capped here.
        for (int i = 0; i < MathUtil.min(10, trailCount); ++i) {
            this.drawSprite(trails[i], Graphics.HCENTER | Graphics.VCENTER);
        }

        if (state == 4 && boost > 0) {
            this.drawBoost(g);
        }

        // A standing skier is anchored at its feet. In flight, or when landed on a still frame,
        // its y is taken as its vertical centre.
        int anchor = Graphics.BOTTOM | Graphics.LEFT;
        if (state == 4 || currentFrames == null &&
                          (state == 5 || state == 6)) {
            anchor = Graphics.VCENTER | Graphics.LEFT;
        }

        this.drawSprite(skier, anchor);
        this.drawHud(g);
        if (state == 6) {
            this.paintLabels(g);
        }
    }

    private void drawHud(final Graphics g) {
        // attempts counts runs already started, so this shows how many are left.
        int attemptsLeft = 5 - attempts;
        this.paintWithCount(g, distance, totalScore, attemptsLeft);
    }

    private void drawSprites() {
        for (int i = 0; i < spriteList.length; ++i) {
            this.drawSprite(spriteList[i], Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    private void drawShadow(final Graphics g) {
        int skierY;
        // The shadow is drawn only while the skier is below 15 units above the middle row. Its y
        // stays on the landing line while its x follows the skier.
        if ((skierY = this.skier[1]) > -3840 & state == 4) {
            // Shadow gets darker as the skier approaches the ground
            int shade = 255 + ((skierY - -3840) * -127 / (landingY - -3840));
            g.setColor(shade, shade, shade);
            g.fillArc(
                toScreen(this.skier[0] - cameraX),
                halfHeight + toScreen(landingY) - (shadowHeight >> 1),
                shadowWidth,
                shadowHeight,
                0,
                360);
        }
    }

    private void drawBoost(final Graphics g) {
        int x = toScreen(this.skier[0] - this.cameraX);
        int y = toScreen(this.skier[1]) + this.halfHeight;
        int offsetX = ResourceMetrics.widthOf(16) >> 2;
        int imageWidth = ResourceMetrics.widthOf(this.boostItem);
        int imageHeight = ResourceMetrics.heightOf(this.boostItem);
        // hiddenWidth grows with boost: at 128 it is half the image. The clip keeps only the part
        // right of it, so a stronger boost shows less of the image.
        int hiddenWidth =
            MathUtil.min(imageWidth, imageWidth * this.boost >> 8);
        g.setClip(x + hiddenWidth - offsetX, y, imageWidth - hiddenWidth, imageHeight);
        GameLoop.drawItem(
            this.boostItem, x - offsetX, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, screenWidth, screenHeight);
        // Alternates between items 83 and 84 on each painted frame.
        this.boostItem = this.boostItem == 83 ? 84 : 83;
    }

    private static int toScreen(final int value) {
        return value * scale >> 16;
    }

    private void drawBackground(final Graphics g) {
        this.paintBackdrop(g, -toScreen(this.cameraX),
            this.screenHeight * 60 / 100, this.screenHeight * 70 / 100);
    }

    public final void update() {
        switch (state) {
            case 0:
            case 1:
                if (GameLoop.consumeAction()) {
                    this.setState(2);
                    break;
                }

                this.updateIdle();
                break;
            case 2:
                this.updateStart();
                break;
            case 3:
                this.updateTakeoff();
                break;
            case 4:
                // Each press changes spin by 20480 * 50 / 1000 = 1024, which is 4 degrees, before
                // scaleByPower halves it.
                if (GameLoop.wasLeftPressed()) {
                    spin -= 20480 * getPower() / 1000;
                }

                if (GameLoop.wasRightPressed()) {
                    spin += 20480 * getPower() / 1000;
                }

                this.updateFlight();
                break;
            case 5:
                this.advanceFrame();
                if (GameLoop.consumeAction()) {
                    this.setState(1);
                }
                break;
            case 6:
                this.scroll();
                this.advanceFrame();
                break;
            default:
                break;
        }

        // Recycles passed distance markers so they keep appearing ahead of the camera.
        if (firstMarker[0] - cameraX < -3840) {
            firstMarker[0] += 25600;
        }

        if (secondMarker[0] - cameraX < -3840) {
            secondMarker[0] += 25600;
        }

        ++frameCount;
        this.flushPending();
    }

    private void updateIdle() {
        // Plays the idle frames one per tick. After each full cycle it waits a random 2 to 5
        // seconds.
        if (nextBlinkTime < System.currentTimeMillis()) {
            idleIndex = (idleIndex + 1) % idleFrames.length;
            this.targetPoint[2] = idleFrames[idleIndex];
            if (idleIndex == idleFrames.length - 1) {
                nextBlinkTime = System.currentTimeMillis() +
                                GameLoop.randomRange(2000, 5000);
            }
        }

        // frameIndex is zeroed by resetAttempt, so the landing frames play once per attempt. The
        // cue is scheduled when they end.
        if (frameIndex < landFrames.length) {
            skier[2] = landFrames[frameIndex++];
            if (frameIndex == landFrames.length) {
                this.scheduleCue(
                    199, 440);
            }
        }
    }

    private void updateStart() {
        // runUpFrames plays one frame per tick here, and state 3 then holds its last frame.
        skier[2] = runUpFrames[frameIndex++];
        if (idleIndex < startFrames.length) {
            targetPoint[2] = startFrames[idleIndex++];
        }

        if (frameIndex == runUpFrames.length) {
            this.setState(3);
            return;
        }
    }

    private void updateTakeoff() {
        int remaining;
        int y;
        // The skier closes (targetY - y) / remaining of the gap each tick, so it reaches targetY
        // exactly when remaining is 1. A gap of 1200 at remaining 12 moves 100.
        if ((remaining = 12 - takeoffTimer) > 0) {
            y = skier[1];
            int targetY = targetPoint[1];
            y += (targetY - y) / remaining;
            skier[1] = y;
        }

        ++takeoffTimer;
        if (!launched && GameLoop.consumeAction()) {
            launched = true;
            idleIndex = 0;
        }

        if (launched && idleIndex < celebrateFrames.length) {
            targetPoint[2] = celebrateFrames[idleIndex++];
        }

        // The jump fires on the third celebrate tick only if remaining was 1 to 5 on that tick. At
        // remaining 1, rows 0 and 1 give a speedX between 2048 and 2944.
        if (launched && idleIndex == 3) {
            if (remaining < 1 + jumpTable.length - 1 & remaining >= 1) {
                this.beginJump(remaining);
            }
        } else if (skier[1] >= landingY) {
            skier[1] = landingY;
            skier[1] = targetPoint[1];
            angle = 23040;
            this.scheduleCue(200, 340);
            this.setState(5);
            return;
        }
    }

    private void beginJump(final int timing) {
        int diff = timing - 1;
        // randomBetween orders each pair of bounds, because some columns fall from row to row.
        speedX = randomBetween(jumpTable[diff][0], jumpTable[diff + 1][0]);
        speedY = randomBetween(jumpTable[diff][1], jumpTable[diff + 1][1]);
        spin = randomBetween(jumpTable[diff][2], jumpTable[diff + 1][2]);
        // Starts at -23 degrees, the centre of applyWind's lift window, 9 units (2304) above the
        // landing line.
        angle = -5888;
        skier[2] = flightFrames[0];
        skier[1] = this.landingY - 2304;
        this.setState(4);
    }

    private void updateFlight() {
        // Order per tick: drag, gravity of 64 (half of 128), then rotation and wrap. Adding a full
        // turn before the modulo keeps slightly negative angles positive.
        this.speedX -= this.scaleByPower(dragFactor * this.speedX) >> 8;
        this.speedY += this.scaleByPower(128);
        this.angle += this.scaleByPower(this.spin);
        // Angle is kept in 0..360 degrees (8-bit fixed point)
        this.angle = (92160 + this.angle) % 92160;
        // Picks the flight frame in proportion to the angle. With 16 frames, 90 degrees selects
        // frame 4.
        int frame = flightFrames.length * this.angle / 92160;
        this.skier[2] = flightFrames[frame];
        if (launched & idleIndex < celebrateFrames.length) {
            this.targetPoint[2] = celebrateFrames[idleIndex++];
        }

        if (this.speedX < 0) {
            this.speedX = 0;
        }

        // Below 90 degrees the skier gains 10 speedX per tick.
        if (this.angle < 23040) {
            this.speedX += this.scaleByPower(21);
        }

        this.applyWind();
        // Both limits are above the middle row, and lowerLimit is higher. While the skier rises
        // above upperLimit, the upward speed is scaled by a factor that falls from 1 to 0 at
        // lowerLimit. Above lowerLimit the factor is clamped to 0, so the skier stays on screen.
        int upperLimit = -toWorld(screenHeight * 30 / 100);
        int lowerLimit = -toWorld(screenHeight * 50 / 100);
        if (speedY < 0) {
            if (skier[1] < upperLimit) {
                int limit = MathUtil.min(0, lowerLimit - skier[1]);
                this.speedY = limit * this.speedY / (lowerLimit - upperLimit);
            }
        }

        skier[0] += this.scaleByPower(this.speedX);
        skier[1] += this.scaleByPower(this.speedY);
        // A skier 2560 past originX (10 units) gives a distance of 100, shown as 10.0.
        distance = (skier[0] - originX) * 10 >> 8;
        this.updateLanding();
        cameraX = 0;
        int skierX;
        // Once past 22.5 units, half the 45-unit screen, the camera keeps the skier at that screen
        // position.
        if ((skierX = skier[0]) > 5760) {
            cameraX = skierX - 5760;
        }
    }

    private void applyWind() {
        boost = 0;
        int angleDiff;
        // Wraps the gap from -23 degrees into the range 0 to 180 degrees.
        if ((angleDiff = MathUtil.abs(angle - -5888)) > 46080) {
            angleDiff = MathUtil.abs(92160 - angleDiff);
        }

        int range;
        // Inside 15 degrees, boost falls linearly with the angle gap and halves for every 28 units
        // (7168) of height above the landing line. Dead on the angle at ground level it is 256.
        if (angleDiff < (range = MathUtil.abs(3840))) {
            boost =
                (((range - angleDiff << 8) / range) << 8) /
                (256 + ((MathUtil.abs(this.skier[1] - this.landingY) << 8) / 7168));
            // Lift lowers speedY, which is upward, in proportion to boost times speedX.
            this.speedY -= (this.scaleByPower(this.boost * this.speedX) / 20 >>
                            8) * 300 / 100;
        }
    }

    private void updateLanding() {
        if (skier[1] < landingY) {
            return;
        } else {
            skier[1] = this.landingY;
            int deg = angle >> 8;
            if (deg > 180) {
                deg -= 360;
            }

            this.recordTrail();
            // Near upright, the skier bounces with 0.6 of speedY and 0.8 of speedX. Near upside
            // down it bounces with half of each. Sideways it stops at once. A bounce whose new
            // upward speed is under 128 (half a unit) ends the flight.
            if (MathUtil.abs(deg) < 75) {
                speedY = -(speedY * 153 >> 8);
                speedX = speedX * 204 >> 8;
                spin = deg * 36 / -9;
                angle = 0;
                if (speedY > -128) {
                    this.setState(5);
                }
            } else if (MathUtil.abs(deg) > 105) {
                speedY = -(speedY * 128 >> 8);
                speedX = speedX * 128 >> 8;
                spin = deg * 36 / 20;
                angle = 46080;
                if (speedY > -128) {
                    this.setState(5);
                }
            } else {
                this.setState(5);
            }

            // Every touchdown schedules this cue, bounces included.
            this.scheduleCue(200, 340);
        }
    }

    private void recordTrail() {
        int[] mark = new int[]{skier[0], landingY, 87};
        // After ten marks, each new one overwrites the oldest.
        trails[trailCount++ % trails.length] = mark;
    }

    private void advanceFrame() {
        // Holds the last frame once the animation ends.
        if (currentFrames != null && frameIndex < currentFrames.length - 1) {
            this.skier[2] = currentFrames[++frameIndex];
        }
    }

    private static int getPower() {
        return maxPower;
    }

    private int scaleByPower(final int value) {
        // For 128: 50 * 128 * 50 / 100 = 3200, then (3200 << 8) / 50 = 16384, and >> 8 gives 64.
        return (((getPower() * value * 50 / 100) << 8) / maxPower) >> 8;
    }

    private static int randomBetween(final int a, final int b) {
        int min = (a < b ? a : b);
        int max = (a < b ? b : a);

        return GameLoop.randomRange(min, max);
    }

    private void drawSprite(final int[] sprite, final int anchor) {
        int x = toScreen(sprite[0] - cameraX);
        // y zero maps to the screen's middle row.
        int y = toScreen(sprite[1]) + halfHeight;
        GameLoop.drawItem(sprite[2], x, y, anchor);
    }

    private static int[] makeSprite(final int x, final int y, final int frameIndex) {
        return new int[]{toWorld(x), toWorld(y), frameIndex};
    }

    // Converts whole.thousandths into 8-bit fixed point
    private static int toFixed(int whole, int thousandths) {
        if (whole < 0) {
            thousandths *= -1;
        }

        // toFixed(-4, 500) gives (-4500 << 8) / 1000 = -1152, which is -4.5 units.
        return (whole * 1000 + thousandths << 8) / 1000;
    }

    private static int toWorld(int pixels) {
        // Both conversions truncate, so a round trip can lose up to a pixel.
        return (pixels << 16) / scale;
    }

    /**
     * Enters state 0, which runs init. wasAnyKeyPressed is then called with its result unused.
     */
    public final void prepare() {
        this.setState(0);
        GameLoop.wasAnyKeyPressed();
    }
}
