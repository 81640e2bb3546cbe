/*
 * Runs a side-scrolling flight game on a ScrollList screen. The player is thrown by a bouncing
 * object and flies under gravity. Landing zones add speed, drifting obstacles can be caught for
 * more speed, and a falling launcher can carry the player; after landing, lives are spent on aimed
 * shots until a score is recorded. Positions and velocities are 22.10 fixed-point world units in a
 * 240-wide design space, with y 0 at the bottom edge and negative y upward, and sprites are int
 * arrays of position, velocity and animation slots. Three integer state machines (state, subState,
 * physicsState) each run an entry action when set and a handler every update, and init must run
 * before update or paintContent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RacePhysicsScreen extends ScrollList {
    private int scale;          //in 22.10 fixed
    private int score;          //in distance
    private int bestScore;      //in distance
    private int cameraX;        //in 22.10 fixed
    private int cameraY;        //in 22.10 fixed
    /**
     * Both the multiplier and the divisor in applyRate read this same field, so movement per
     * update equals the stored velocity.
     */
    private static int baseRate = 50;
    private int obstacleImage;  //resource index in frameTables
    private int launcherImage;  //resource index in frameTables
    private int targetImage;    //resource index in frameTables
    private int aimImage;       //resource index in frameTables
    private int ballImage;      //resource index in frameTables
    private int spinnerImage;   //resource index in frameTables
    private int barImage;       //resource index in frameTables
    private int padImage;       //resource index in frameTables
    private int dropImage;      //resource index in frameTables
    private int ropeImage;      //resource index in frameTables
    private int fallImage;      //resource index in frameTables
    private int coinImage;      //resource index in frameTables
    private int swingImage;     //resource index in frameTables
    private int catchImage;     //resource index in frameTables
    private int hudImage;       //resource index in frameTables
    private int digitImage;     //resource index in frameTables
    private int endImage;       //resource index in frameTables
    private int resultImage;    //resource index in frameTables
    /**
     * One table per loaded resource, indexed by the value addImage returned; each entry is an item
     * id for GameLoop.drawItem, so a body's frame table (slot 6) and frame (slot 7) select
     * frameTables[table][frame].
     */
    private short[][] frameTables;
    /**
     * Counts spawnEffect calls; its value modulo 5 picks the next effect slot, and only initLevel
     * resets it.
     */
    private int spawnCount;
    /**
     * Five bodies drifting at their own speed; updateSprites re-places them as they leave the
     * view, and updateCatch moves the caught ones together.
     */
    private int[][] obstacles;
    private int[][] effects;
    private int[] ballSprite;
    private int[] launcherSprite;
    private int[] fieldSprite;
    private int[] targetSprite;
    private int[] player;
    private int[] spinnerSprite;
    private int[] padSprite;
    private int[] endSprite;
    private int[] ropeSprite;
    private int[] coinSprite;
    private int[] launchSprite;
    private int[][] allSprites;
    private int screenWidth;    //in px
    private int screenHeight;   //in px
    /**
     * Main sequence step, 0 to 16. update runs the subState handler first, then this one, then the
     * physicsState handler, so a transition made by the bounce check already takes effect in the
     * same frame.
     */
    private int state;
    /**
     * Step of the bounce object endSprite: 0 waiting for input, 1 pad animation, 2 endSprite in
     * flight, 3 at rest.
     */
    private int subState;
    /**
     * Step of launchSprite: 0 parked below the screen, 1 dropping toward the player, 2 carrying
     * the player, 3 flying away.
     */
    private int physicsState;
    /**
     * Wall-clock base set once in init; elapsedTime is milliseconds since then and is the clock
     * for all animation timing.
     */
    private long startTime;
    private int elapsedTime;
    /**
     * Time in ms when updateTimer next replays the player's animation; each gap is 2 to 6 s.
     */
    private int nextEventTime;
    /**
     * The obstacle first touched in checkCollisions; null after initLevel, and read by
     * prepareCatch and updateCatch, which run only after checkCollisions has set it and entered
     * state 9.
     */
    private int[] hitObstacle;
    /**
     * Number of obstacles held, 1 to 5 during a catch; it scales the catch boost and the meter
     * cost per press.
     */
    private int hits;
    private boolean[] obstacleHit;
    /**
     * Catch meter in 22.10 fixed percent, where 102400 is 100.0; drawHud fills its bar in
     * proportion.
     */
    private int hitScore;
    /**
     * Shots left; prepareShot spends one, and updateSwing ends the run when none remain.
     */
    private int lives;
    /**
     * Aim gauge values: aimX in 0..100 sets launch power and aimY in 0..85 the angle; each moves
     * by its delta per update while its sweep state is active.
     */
    private int aimX;
    private int aimY;
    private int aimDeltaX;
    private int aimDeltaY;

    public RacePhysicsScreen() {
        super(3);
    }

    /**
     * Order matters: scale is needed by toWorldUnits while initSprites runs, and loadImages must
     * fill frameTables before prepare builds sprites with those indices. scale maps the 240-wide
     * design to the real width, e.g. 176 px gives (176 << 10) / 240 = 750.
     */
    @Override
    public final void init() {
        super.init();
        screenWidth = GameLoop.getWidth();
        screenHeight = super.height;
        scale = (screenWidth << 10) / 240;
        startTime = System.currentTimeMillis();
        loadImages();
        prepare();
    }

    /**
     * bestScore is cleared only here; recordScore keeps the highest score reached until the next
     * prepare.
     */
    @Override
    public final void prepare() {
        bestScore = 0;
        resetStates();
    }

    /**
     * setState(0) must come first, because initLevel creates launchSprite and endSprite, which the
     * other two entry actions write.
     */
    private void resetStates() {
        setState(0);
        setSubState(0);
        setPhysicsState(0);
    }

    /**
     * Runs the entry action for newState and only then stores it, so the entry action still sees
     * the old state, and a setState made inside an entry action would be overwritten by the final
     * assignment.
     */
    private void setState(int newState) {
        switch (newState) {
            case 0:
                initLevel();
                break;
            case 1:
                prepareSpin();
                break;
            case 3:
                prepareSwing();
                break;
            case 4:
                prepareWait();
                break;
            case 5:
                prepareRope();
                break;
            case 6:
                prepareRelease();
                break;
            case 7:
                prepareGlide();
                break;
            case 9:
                prepareCatch();
                break;
            case 10:
                prepareLaunch();
                break;
            case 11:
                prepareAim();
                break;
            case 14:
                prepareTarget();
                break;
            case 15:
                prepareShot();
                break;
            case 16:
                recordScore();
                break;
        }
        state = newState;
    }

    /**
     * As with setState, the entry action runs before subState is stored.
     */
    private void setSubState(int newState) {
        switch(newState) {
            case 1: {
                setSubRun();
                break;
            }
            case 2: {
                setSubStart();
                break;
            }
            case 3: {
                setSubIdle();
                break;
            }
        }
        subState = newState;
    }

    /**
     * Unlike setState, the value is stored before the entry action. If updateCarry, called from
     * setPhysicsRun, switches to state 3, that later value is the one that stands.
     */
    private void setPhysicsState(int newState) {
        physicsState = newState;
        switch(newState) {
            case 0: {
                setPhysicsIdle();
                break;
            }
            case 1: {
                setPhysicsLaunch();
                break;
            }
            case 2: {
                setPhysicsRun();
                break;
            }
            case 3: {
                setPhysicsStop();
                break;
            }
        }
    }

    /**
     * Positive y lies below the bottom edge, so the launcher is parked out of view and at rest.
     */
    private void setPhysicsIdle() {
        launchSprite[1] = 245760;
        launchSprite[2] = 0;
        launchSprite[3] = 0;
    }

    /**
     * Puts the launcher one screen height above the camera and far ahead: (player x + 245760) <<
     * 1, e.g. 103219 gives 697958. It falls at 36864 per update, and updateFlight pulls it back
     * toward the player.
     */
    private void setPhysicsLaunch() {
        launchSprite[1] = -(GameLoop.getHeight() << 10) + cameraY;
        launchSprite[0] = player[0] + 245760 << 1;
        launchSprite[3] = 36864;
        launchSprite[2] = 0;
    }

    /**
     * Both the launcher and the player sink at 4915 per update. updateCarry runs at once, so the
     * launcher snaps above the player in this same frame.
     */
    private void setPhysicsRun() {
        launchSprite[3] = 4915;
        launchSprite[2] = 0;
        player[3] = 4915;
        updateCarry();
        setSpriteState(launchSprite, 2);
        setSpriteFrame(player, catchImage);
        setSpriteState(player, 1);
    }

    /**
     * Reverses and doubles the launcher's vertical speed, e.g. 4915 becomes -9830, and sends it
     * left; checkAirborneReset parks it once it is high enough.
     */
    private void setPhysicsStop() {
        launchSprite[2] = -9828;
        launchSprite[3] *= -2;
    }

    /**
     * endSprite rests at y 19660, which lies just below the bottom edge.
     */
    private void setSubIdle() {
        endSprite[1] = 19660;
        endSprite[2] = 0;
        endSprite[3] = 0;
    }

    /**
     * Throws endSprite from x 122880 with vx 22118 and a small upward vy; updateBounce adds 2457
     * per update, so it rises briefly and then falls.
     */
    private void setSubStart() {
        endSprite[0] = 122880;
        endSprite[1] = -58982;
        endSprite[2] = 22118;
        endSprite[3] = -1966;
    }

    /**
     * The pad plays its animation once at 50 ms per frame, and updateWaitStart waits for it to
     * end.
     */
    private void setSubRun() {
        setSpriteFrame(padSprite, ropeImage);
        setSpriteState(padSprite, 1);
        padSprite[8] = 50;
    }

    private void recordScore() {
        if (score > bestScore) {
            bestScore = score;
        }
        configure(3, score);
    }

    private void prepareTarget() {
        setSpriteFrame(ropeSprite, targetImage);
        setSpriteState(ropeSprite, 1);
    }

    /**
     * Adds up to ±5 jitter to the gauges, clamps them, then splits a launch speed between the
     * axes. More aimX gives more power and more aimY tilts the shot upward. aimX 100 with aimY 0
     * gives vx 19660 + 41780 = 61440 and vy -8601; aimX 100 with aimY 85 gives vx 19660 and vy
     * -8601 - 52839 = -61440.
     */
    private void prepareShot() {
        aimX += GameLoop.randomRange(-5, 5);
        aimX = GameLoop.clamp(aimX, 0, 100);
        aimY += GameLoop.randomRange(-5, 5);
        aimY = GameLoop.clamp(aimY, 0, 85);
        int rangeX = 41780;
        int rangeY = -52839;
        player[2] = 19660 + rangeX * aimX / 100 * (85 - aimY) / 85;
        player[3] = -8601 + rangeY * aimX / 100 * aimY / 85;
        player[1] = -24576;
        spawnEffect();
        setSpriteFrame(player, swingImage);
        lives--;
        scheduleCue(200, 340);
    }

    /**
     * Starts with aimX full. The aim animation ends in state 13, which sweeps aimY first; state 12
     * then sweeps aimX.
     */
    private void prepareAim() {
        aimX = 100;
        aimY = 0;
        aimDeltaX = 10;
        aimDeltaY = 10;
        setSpriteFrame(ropeSprite, aimImage);
        setSpriteState(ropeSprite, 1);
    }

    /**
     * Starts the ball sprite 120 units ahead of the player, moving back toward it at 4915 per
     * update; updateDrop stops it there.
     */
    private void prepareLaunch() {
        ropeSprite[0] = player[0] + 122880;
        setSpriteFrame(ropeSprite, ballImage);
        setSpriteState(ropeSprite, 2);
        ropeSprite[2] = -4915;
    }

    /**
     * Merges the player and the caught obstacle. The player keeps a quarter of its vx plus the
     * obstacle's vx and half its vy, and the obstacle takes the same velocity; e.g. player vx
     * 40000 and obstacle vx 6000 give 16000. The meter starts full.
     */
    private void prepareCatch() {
        hitObstacle[0] = player[0];
        hitObstacle[1] = player[1];
        player[2] = (player[2] >> 2) + hitObstacle[2];
        player[3] = player[3] >> 1;
        hitObstacle[2] = player[2];
        hitObstacle[3] = player[3];
        setSpriteFrame(player, catchImage);
        setSpriteState(player, 1);
        hitObstacle[7] = 0;
        hitObstacle[10] = 0;
        hitScore = 102400;
    }

    /**
     * Stopping the animation keeps the frame that updateTilt chose fixed until the next updateTilt
     * call.
     */
    private void prepareRelease() {
        setSpriteFrame(player, swingImage);
        updateTilt();
        player[10] = 0;
    }

    /**
     * Stops the player at ground level (y -12288) and plays the end animation. State 7 lasts a
     * single update, because updateSwing replaces the frame at once.
     */
    private void prepareGlide() {
        player[2] = 0;
        player[3] = 0;
        player[1] = -12288;
        setSpriteFrame(player, endImage);
        setSpriteState(player, 1);
        spawnEffect();
    }

    /**
     * Stopping the animation lets updateFall's updateTilt pick the frame from velocity.
     */
    private void prepareRope() {
        player[6] = swingImage;
        player[10] = 0;
        player[2] = 2949;
        player[3] = 5160;
    }

    private void prepareSwing() {
        setSpriteFrame(spinnerSprite, fallImage);
        setSpriteState(spinnerSprite, 1);
    }

    private void prepareWait() {
        player[2] = 1474;
        setSpriteFrame(player, hudImage);
        setSpriteState(player, 1);
        scheduleCue(200, 340);
    }

    /**
     * Snaps the spinner to its resting x, which updateIntro may have passed by up to one 2949
     * step.
     */
    private void prepareSpin() {
        spinnerSprite[0] = 68812;
        setSpriteFrame(spinnerSprite, barImage);
        setSpriteState(spinnerSprite, 1);
        setSpriteState(padSprite, 1);
    }

    /**
     * Restarts at frame 0 of the new table; the animation mode is left unchanged.
     */
    private static void setSpriteFrame(int[] sprite, int image) {
        sprite[6] = image;
        sprite[7] = 0;
    }

    /**
     * Rebuilds every sprite, so all earlier sprite arrays are dropped. The spinner starts looping
     * and the first idle replay is 2 to 6 s away.
     */
    private void initLevel() {
        obstacleHit = new boolean[5];
        for (int i = 0; i < obstacleHit.length; i++) {
            obstacleHit[i] = false;
        }
        hitObstacle = null;
        hits = 0;
        hitScore = 0;
        lives = 3;
        spawnCount = 0;
        this.cameraX = 0;
        cameraY = 0;
        score = 0;
        initSprites();
        setSpriteState(spinnerSprite, 2);
        nextEventTime = elapsedTime + GameLoop.randomRange(2000, 6000);
        initBackdrop();
    }

    /**
     * Grows frameTables by one slot per call and returns the new slot's index, so indices follow
     * call order. Bytes are masked to 0..255, e.g. byte -1 becomes 255.
     */
    private int addImage(byte[] bytes) {
        if (frameTables == null) {
            frameTables = new short[0][];
        }
        int i = frameTables.length;
        short[][] grown = new short[i + 1][];
        System.arraycopy(frameTables, 0, grown, 0, i);
        frameTables = grown;
        short[] copy = new short[bytes.length];
        for (int j = 0; j < copy.length; j++) {
            copy[j] = (short) (0xff & bytes[j]);
        }
        frameTables[i] = copy;
        return i;
    }

    /**
     * On the first call into an empty frameTables, the stored indices are 0 through 17 in call
     * order.
     */
    private void loadImages() {
        obstacleImage = addImage(ResourceMetrics.getResourceBytes(213));
        launcherImage = addImage(ResourceMetrics.getResourceBytes(214));
        targetImage = addImage(ResourceMetrics.getResourceBytes(215));
        aimImage = addImage(ResourceMetrics.getResourceBytes(216));
        ballImage = addImage(ResourceMetrics.getResourceBytes(217));
        spinnerImage = addImage(ResourceMetrics.getResourceBytes(218));
        barImage = addImage(ResourceMetrics.getResourceBytes(219));
        padImage = addImage(ResourceMetrics.getResourceBytes(220));
        dropImage = addImage(ResourceMetrics.getResourceBytes(221));
        ropeImage = addImage(ResourceMetrics.getResourceBytes(222));
        fallImage = addImage(ResourceMetrics.getResourceBytes(223));
        coinImage = addImage(ResourceMetrics.getResourceBytes(224));
        swingImage = addImage(ResourceMetrics.getResourceBytes(225));
        catchImage = addImage(ResourceMetrics.getResourceBytes(226));
        hudImage = addImage(ResourceMetrics.getResourceBytes(227));
        digitImage = addImage(ResourceMetrics.getResourceBytes(228));
        endImage = addImage(ResourceMetrics.getResourceBytes(229));
        resultImage = addImage(ResourceMetrics.getResourceBytes(230));
    }

    /**
     * newSprite entries are static images: slot 4 is 1 and slot 6 is the item id. newBody entries
     * animate through frame tables. Bodies placed at x -245760 sit off the left edge until a state
     * moves them.
     */
    private void initSprites() {
        ballSprite = newSprite(41, -14745, 0);
        launcherSprite = newSprite(42, -14745, -167116);
        fieldSprite = newSprite(40, 0, -22118);
        targetSprite = newSprite(146, 186777, -34406);
        // newBody sets the anchor to bottom left; this overrides it to bottom right for the pad.
        padSprite = newBody(padImage, 0, 110592, -24576);
        padSprite[5] = Graphics.BOTTOM | Graphics.RIGHT;
        coinSprite = newSprite(145, 221184, -2457);
        player = newBody(digitImage, 0, 103219, -167116);
        spinnerSprite = newBody(spinnerImage, 0, 0, -167116);
        launchSprite = newBody(launcherImage, 0, -245760, -12288);
        ropeSprite = newBody(ballImage, 0, -245760, -12288);
        endSprite = newBody(dropImage, 0, -245760, -12288);
        obstacles = new int[5][];
        for (int i = 0; i < 5; i++) {
            // placeObstacle(true) puts each obstacle left of the view at the start.
            int[] obstacle = newBody(obstacleImage, 2, -245760, -12288);
            placeObstacle(obstacle, true);
            obstacles[i] = obstacle;
        }
        effects = new int[5][];
        // Effects rest 2 px below ground level (y grows downward) and stay stopped until
        // spawnEffect sets their mode.
        for (int i = 0; i < 5; i++) {
            effects[i] = newBody(coinImage, 0, -245760, -12288 + toWorldUnits(2));
        }
        // Draw order: each later entry paints over earlier ones, so the player and effects appear
        // on top. updateSprites also moves every entry in this list each frame.
        allSprites = new int[][] {
            obstacles[0], obstacles[1], obstacles[2], 
            obstacles[3], obstacles[4], fieldSprite, 
            launcherSprite, targetSprite, coinSprite, 
            spinnerSprite, padSprite, ballSprite, 
            launchSprite, ropeSprite, endSprite, 
            player, effects[0], effects[1], effects[2], 
            effects[3], effects[4]
        };
    }

    /**
     * The HUD is drawn last, so it appears over the backdrop and sprites.
     */
    @Override
    public final void paintContent(Graphics graphics) {
        drawBackground(graphics);
        drawSprites();
        drawHud(graphics);
    }

    /**
     * The meter bar shows only while obstacles are held. E.g. barWidth 40 and hitScore 51200
     * (50.0) give 40 * 51200 / 100 >> 10 = 20 px.
     */
    private void drawHud(Graphics graphics) {
        int width = GameLoop.getWidth();
        int height = GameLoop.getHeight();
        int barWidth = ResourceMetrics.widthOf(147);
        int barHeight = ResourceMetrics.heightOf(147);
        drawValueBoxes(graphics, width * 36 / 100, 15 + barWidth + 5);
        graphics.setColor(991812);
        graphics.drawRect(width - 15 - barWidth - 1, 2, barWidth + 1, barHeight + 1);
        int barX = width - 15 - barWidth;
        if (hits > 0 && hitScore > 0) {
            int fillWidth = barWidth * hitScore / 100 >> 10;
            // The clip grows leftward from the bar's right end, so the bar empties toward the right
            // edge.
            graphics.setClip(barX + barWidth - fillWidth, 3, fillWidth, barHeight);
            GameLoop.drawItem(147, barX, 3, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, width, height);
        }
        GameLoop.drawText(ScrollList.formatTenths(score), 4, super.textY, Graphics.TOP | Graphics.LEFT);
        GameLoop.drawText(String.valueOf(hits), width - 4, super.textY, Graphics.TOP | Graphics.RIGHT);
        GameLoop.drawItem(148, barX - 9, 2, Graphics.TOP | Graphics.LEFT);
        drawIcons(lives);
        // In the two sweep states, the power column fills upward by aimX percent through clipping,
        // and a 5-degree arc starting at aimY degrees marks the angle.
        if (state == 12 || state == 13) {
            int powerW = ResourceMetrics.widthOf(151);
            int powerH = ResourceMetrics.heightOf(151);
            int powerY = super.height - 12 - powerH;
            int fillH = powerH * aimX / 100;
            graphics.setClip(117 - powerW, super.height - 12 - fillH, powerW, powerH);
            GameLoop.drawItem(151, 117 - powerW, powerY, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, width, height);
            graphics.setColor(13668950);
            graphics.drawRect(117 - powerW - 1, powerY, powerW, powerH);
            int arcW = ResourceMetrics.widthOf(150);
            int arcH = ResourceMetrics.heightOf(150);
            int arcX = 138 - arcW * 95 / 100;
            int arcY = powerY + arcW * 5 / 100;
            graphics.setColor(0);
            GameLoop.drawItem(150, 138, powerY, Graphics.TOP | Graphics.LEFT);
            graphics.fillArc(arcX, arcY, arcW * 2 * 95 / 100, arcH * 2 * 95 / 100, aimY >= 0 ? aimY : 0, 5);
        }
        if (state == 16) {
            paintLabels(graphics);
        }
    }

    private void drawBackground(Graphics graphics) {
        // The backdrop's base line sits at 75% of the height and moves down as the camera rises;
        // the x offset follows the camera.
        int baseY = super.height * 75 / 100 - (cameraY >> 10);
        paintBackdrop(graphics, -toScreenX(cameraX), baseY, baseY + screenHeight * 10 / 100);
    }

    /**
     * Both axes use the same scale, and world y 0 maps to the bottom edge. Static sprites draw
     * their item id directly, while bodies look theirs up in their frame table.
     */
    private void drawSprites() {
        for (int i = 0; i < allSprites.length; i++) {
            int[] sprite = allSprites[i];
            int x = toScreenX(sprite[0] - cameraX);
            int y = toScreenX(sprite[1] - cameraY) + screenHeight;
            int anchor = sprite[5];
            int imageId;
            if (sprite[4] == 1) {
                imageId = sprite[6];
            } else {
                int frameSet = sprite[6];
                int frameIndex = sprite[7];
                imageId = frameTables[frameSet][frameIndex];
            }
            if (imageId != -1) {
                GameLoop.drawItem(imageId, x, y, anchor);
            }
        }
    }

    /**
     * Sprites move after the handlers, so velocities set this frame already apply, and the camera
     * then follows the new positions.
     */
    @Override
    public final void update() {
        elapsedTime = readElapsed();
        switch (subState) {
            case 1:
                updateWaitStart();
                break;
            case 2:
                updateBounce();
                break;
            default:
                break;
        }
        switch (state) {
            case 0:
                updateIntro();
                break;
            case 1:
                updateReady();
                break;
            case 2:
                updateWait();
                break;
            case 3:
                updateStart();
                break;
            case 4:
                updateSpinUp();
                // Only states 4 and 5 accept the input that starts the bounce sequence.
                checkInput();
                break;
            case 5:
                updateFall();
                checkInput();
                break;
            case 6:
                updateFall();
                break;
            case 7:
                updateSwing();
                break;
            case 9:
                updateCatch();
                break;
            case 10:
                updateDrop();
                break;
            case 11:
                updateWaitRelease();
                break;
            case 12:
                updateBarX();
                break;
            case 13:
                updateBarY();
                break;
            case 14:
                updateWaitTarget();
                break;
            case 15:
                // updateHit moves the ball sprite and updateFall moves the launched player in the
                // same update.
                updateHit();
                updateFall();
                break;
            case 16:
                updateScroll();
                break;
            default:
                break;
        }
        switch (physicsState) {
            case 1:
                updateFlight();
                break;
            case 2:
                updateCarry();
                break;
            case 3:
                checkAirborneReset();
                break;
            default:
                break;
        }
        updateSprites();
        updateCamera();
        flushPending();
    }

    private void checkAirborneReset() {
        // -2 * (height << 10) is two screen heights above y 0.
        if (launchSprite[1] < -2 * (super.height << 10)) {
            setPhysicsState(0);
        }
    }

    /**
     * Keeps the launcher above the player, one player-frame height up and 20 px left, and quarters
     * vx each update, e.g. 40000, 10000, 2500. Touching an obstacle ends the carry; otherwise it
     * ends when the launcher sinks below y -233472 and the player falls freely.
     */
    private void updateCarry() {
        launchSprite[1] = player[1] - toWorldUnits(ResourceMetrics.heightOf(frameItem(player)));
        launchSprite[0] = player[0] - toWorldUnits(20);
        player[2] /= 4;
        if (checkCollisions()) {
            setPhysicsState(3);
            return;
        }
        if (launchSprite[1] > -233472) {
            setState(6);
            setPhysicsState(3);
        }
    }

    private void updateFlight() {
        // Moves the launcher's x halfway to 20 px right of the player each update. With a target
        // of 200000 and the launcher at 1000000, it goes to 600000, then 400000.
        launchSprite[0] = player[0] + toWorldUnits(20) + launchSprite[0] >> 1;
        // Any held obstacles are released if the launcher arrives during a catch.
        if (state == 9) {
            resetObstacles();
        }
        // Contact is detected when the launcher's bottom edge passes the player's y. State 8 has
        // no handler in setState or update, so it stays until updateCarry changes it.
        if (launchSprite[1] + toWorldUnits(ResourceMetrics.heightOf(133)) > player[1]) {
            setState(8);
            setPhysicsState(2);
        }
    }

    /**
     * When the pad's animation stops, plays a cue and throws endSprite.
     */
    private void updateWaitStart() {
        if (padSprite[10] == 0) {
            scheduleCue(202, 780);
            setSubState(2);
        }
    }

    /**
     * Gravity on endSprite is 2457 per update, and it rests once it drops below y 19660. If it
     * meets the player in state 5, the vertical offset plus random jitter sets the launch. weightX
     * is 1024 at zero offset and 0 at 29491, so a centred hit gives vx 19660 + 41779 = 61439,
     * while weightY = 29491 * 1024 / 58982 = 512 gives vy -8601 - 20889 = -29490.
     */
    private void updateBounce() {
        endSprite[3] += 2457;
        if (endSprite[1] > 19660) {
            setSubState(3);
        }
        if (overlaps(player, endSprite) && state == 5) {
            int dyJittered = player[1] - endSprite[1] + GameLoop.randomRange(-player[3], player[3]);
            int weightX = (29491 - MathUtil.abs(dyJittered) << 10) / 29491;
            player[2] = 19660 + (weightX * 41779 >> 10);
            int weightY = (MathUtil.abs(29491 - dyJittered) << 10) / 58982;
            player[3] = -8601 - (weightY * 41779 >> 10);
            setState(6);
        }
    }

    private void updateWaitTarget() {
        if (ropeSprite[10] == 0) {
            setState(15);
        }
    }

    /**
     * After the target animation ends, the sprite becomes a ball flying left at 39321 per update.
     * Once it is 240 units left of the camera, it stops and play returns to free flight.
     */
    private void updateHit() {
        if (ropeSprite[6] == targetImage && ropeSprite[10] == 0) {
            setSpriteFrame(ropeSprite, ballImage);
            setSpriteState(ropeSprite, 2);
            ropeSprite[2] = -39321;
        }
        if (ropeSprite[0] < cameraX - 245760) {
            ropeSprite[2] = 0;
            setState(6);
        }
    }

    /**
     * Bounces aimX between 0 and 100; an action press locks it and shows the target.
     */
    private void updateBarX() {
        aimX += aimDeltaX;
        if (aimX > 100) {
            aimX = 100;
            aimDeltaX *= -1;
        } else if (aimX < 0) {
            aimX = 0;
            aimDeltaX *= -1;
        }
        if (GameLoop.consumeAction()) {
            setState(14);
        }
    }

    /**
     * Bounces aimY between 0 and 85; an action press locks it and starts the power sweep.
     */
    private void updateBarY() {
        aimY += aimDeltaY;
        if (aimY > 85) {
            aimY = 85;
            aimDeltaY *= -1;
        } else if (aimY < 0) {
            aimY = 0;
            aimDeltaY *= -1;
        }
        if (GameLoop.consumeAction()) {
            setState(12);
        }
    }

    private void updateWaitRelease() {
        if (ropeSprite[10] == 0) {
            setState(13);
        }
    }

    /**
     * Ends when the ball reaches the player's x or an action is pressed, then snaps the ball onto
     * the player.
     */
    private void updateDrop() {
        if ((ropeSprite[0] - 0) <= player[0] || GameLoop.consumeAction()) {
            ropeSprite[0] = player[0];
            ropeSprite[2] = 0;
            setState(11);
        }
    }

    private void updateScroll() {
        scroll();
    }

    /**
     * Another shot needs a life left and player x beyond 179404; otherwise the run ends in state
     * 16, where the score is recorded.
     */
    private void updateSwing() {
        setSpriteFrame(player, resultImage);
        setSpriteState(player, 2);
        player[8] = 200;
        setState(lives > 0 && player[0] > 179404 ? 10 : 16);
    }

    private void updateStart() {
        // Waits until the spinner's fall animation reaches frame 2.
        if (spinnerSprite[7] == 2) {
            setState(4);
        }
    }

    private void updateSpinUp() {
        if (spinnerSprite[10] == 0) {
            setState(5);
        }
    }

    private void checkInput() {
        if (subState == 0 && GameLoop.consumeAction()) {
            setSubState(1);
        }
    }

    /**
     * Applies drag of 122 to vx, floored at 0, and gravity of 983 in state 5 or 1966 otherwise.
     * Rising above y -368640 calls in the launcher.
     */
    private void updateFall() {
        updateTilt();
        player[2] -= 122;
        if (player[2] < 0) {
            player[2] = 0;
        }
        player[3] += state == 5 ? 983 : 1966;
        if (player[1] < -368640 && physicsState == 0) {
            setPhysicsState(1);
            return;
        }
        // On touching the ground, vx of at most 4915 ends the flight. Otherwise, landing just
        // before or on the first half of the coin sprite slides the player with extra vx. The next
        // stretch, which widens with speed, throws the player up faster. Anywhere else vx halves
        // and vy bounces back at half size, e.g. 20000 becomes -10000.
        if (player[1] > -12288) {
            player[1] = -12288;
            int barWidth = ResourceMetrics.widthOf(145);
            int playerScreenX = toScreenX(player[0]);
            int coinScreenX = toScreenX(coinSprite[0]);
            if (player[2] <= 4915) {
                scheduleCue(200, 340);
                setState(7);
                return;
            }
            if (playerScreenX > coinScreenX - ResourceMetrics.widthOf(129) && playerScreenX < coinScreenX + (barWidth >> 1)) {
                player[2] += 4300;
                player[3] = 0;
                player[7] = 2;
            } else if (playerScreenX >= coinScreenX + (barWidth >> 1) && playerScreenX < coinScreenX + barWidth * 4 / 5 + toScreenX(player[2])) {
                player[2] += 8601;
                player[3] = MathUtil.pickBetween(-8601, -(player[2] >> 1));
                player[7] = 1;
                scheduleCue(200, 340);
            } else {
                player[2] /= 2;
                player[3] /= -2;
                scheduleCue(200, 340);
                spawnEffect();
            }
        } else if (subState == 3) {
            checkCollisions();
        }
    }

    /**
     * Picks the player's frame from velocity: slow and falling fast gives 5, slow and falling 4,
     * falling 3, level 2, slow and rising fast 0, anything else 1. E.g. vx 20000 and vy -30000
     * give 1, while vx 5000 and vy -30000 give 0.
     */
    private void updateTilt() {
        int vx = this.player[2];
        int vy = this.player[3];
        if (vx < 9830 && vy > 12288) {
            this.player[7] = 5;
        } else if (vx < 9830 && vy > 7372) {
            this.player[7] = 4;
        } else if (vy > 2457) {
            this.player[7] = 3;
        } else if (vy > -2457) {
            this.player[7] = 2;
        } else if (vx <= 9830 && vy <= -7372) {
            if (vx > 9830) {
                return;
            }
            this.player[7] = 0;
        } else {
            this.player[7] = 1;
        }
    }

    private void spawnEffect() {
        // Reuses the 5 effect slots round robin; spawnCount only grows.
        int index = (spawnCount++) % 5;
        int[] effect = effects[index];
        // Only x is set, a quarter of item 143's width left of the player; the effect keeps its
        // ground-level y and replays once from frame 0.
        effect[0] = player[0] - toWorldUnits(ResourceMetrics.widthOf(143) >> 2);
        effect[7] = 0;
        effect[10] = 1;
    }

    /**
     * Only obstacles with vy 0 can be caught, which excludes those flung upward by resetObstacles
     * until placeObstacle zeroes vy again. The first match in array order wins, and the catch
     * restarts with one hit.
     */
    private boolean checkCollisions() {
        for (int i = 0; i < obstacles.length; i++) {
            int[] obstacle = obstacles[i];
            if (overlaps(player, obstacle) && obstacle[3] == 0) {
                hitObstacle = obstacle;
                obstacleHit[i] = true;
                hits = 1;
                setState(9);
                return true;
            }
        }
        return false;
    }

    private void updateCatch() {
        // Calls in the launcher if the player climbs above y -368640 while it is parked.
        if (physicsState == 0 && this.player[1] < -368640) {
            setPhysicsState(1);
        }
        // Near the bottom (y greater than -3686) the player lets go: held obstacles are flung away
        // and vertical speed is cleared.
        if (this.player[1] > -3686) {
            resetObstacles();
            this.player[3] = 0;
            setState(6);
            return;
        }
        // Other obstacles within 37.5% of item 92's size around the lead obstacle join the catch.
        // Each join averages the meter toward full, e.g. 51200 with one hit becomes (51200 +
        // 102400) / 2 = 76800.
        int halfW = toWorldUnits(ResourceMetrics.widthOf(92)) * 75 / 200;
        int halfH = toWorldUnits(ResourceMetrics.heightOf(92)) * 75 / 200;
        for (int i = 0; i < 5; i++) {
            int[] obstacle = obstacles[i];
            if (!obstacleHit[i] && obstacle[0] > hitObstacle[0] - halfW && obstacle[0] < hitObstacle[0] + halfW && obstacle[1] > hitObstacle[1] - halfH && obstacle[1] < hitObstacle[1] + halfH) {
                hitScore = (hitScore * hits + 102400) / (hits + 1);
                hits++;
                obstacleHit[i] = true;
            }
        }
        // vx loses 442 per update but stays within 9830..25600. vy gains 442 as gravity, and while
        // falling faster than that, each held obstacle adds 196 to vx and 49 to vy.
        this.player[2] -= 442;
        if (this.player[2] < 9830) {
            this.player[2] = 9830;
        } else if (this.player[2] > 25600) {
            this.player[2] = 25600;
        }
        this.player[3] += 442;
        if (this.player[3] > 442) {
            this.player[2] += 196 * hits + 540;
            this.player[3] += 49 * hits;
        }
        // Each press costs (6 - hits) << 10 of the meter, e.g. 5.0 with one obstacle and 1.0 with
        // five, and starts the lead obstacle's one-shot animation. The random part of the boost
        // scales with (player y + 3686) >> 10, which is at most 0 here because lower positions
        // returned earlier.
        if (GameLoop.wasActionPressed() && hitScore > 0) {
            hitScore -= 6 - hits << 10;
            this.player[2] += 565 + MathUtil.pickBetween(0, (860 + 24 * hits) * (this.player[1] - -3686 >> 10) / 272);
            this.player[3] += -614 + MathUtil.pickBetween(0, (1474 + 73 * hits) * (this.player[1] - -3686 >> 10) / 272);
            if (hitObstacle[10] == 0) {
                hitObstacle[7] = 0;
                hitObstacle[10] = 1;
            }
        }
        // The lead obstacle is placed 8 px right of the player near its top and takes the player's
        // velocity. Every held obstacle then gets a full copy of its slots, including animation,
        // so all of them draw at the same spot.
        hitObstacle[0] = this.player[0] + toWorldUnits(8);
        hitObstacle[1] = this.player[1] - toWorldUnits(ResourceMetrics.heightOf(frameItem(this.player)) - 4);
        hitObstacle[2] = this.player[2];
        hitObstacle[3] = this.player[3];
        for (int i = 0; i < 5; i++) {
            if (obstacleHit[i]) {
                System.arraycopy(hitObstacle, 0, obstacles[i], 0, hitObstacle.length);
            }
        }
    }

    /**
     * Flings each held obstacle up and right at random speeds of 8601..12901 and sets it looping;
     * the meter and the count are cleared.
     */
    private void resetObstacles() {
        hits = 0;
        hitScore = 0;
        for (int i = 0; i < 5; i++) {
            if (obstacleHit[i]) {
                int[] obstacle = obstacles[i];
                obstacle[2] = GameLoop.randomRange(8601, 12901);
                obstacle[3] = -GameLoop.randomRange(8601, 12901);
                obstacle[10] = 2;
                obstacleHit[i] = false;
            }
        }
    }

    /**
     * Moves every sprite by its velocity and steps animation only for bodies (slot 4 = 0).
     */
    private void updateSprites() {
        for (int i = 0; i < allSprites.length; i++) {
            int[] sprite = allSprites[i];
            sprite[0] += applyRate(sprite[2]);
            sprite[1] += applyRate(sprite[3]);
            if (sprite[4] == 0) {
                animateSprite(sprite);
            }
        }
        // The coin sprite jumps 480 to 720 units ahead once it is fully off the left edge.
        if (toScreenX(coinSprite[0] - this.cameraX) + ResourceMetrics.widthOf(coinSprite[6]) < 0) {
            coinSprite[0] += GameLoop.randomRange(491520, 737280);
        }
        // An obstacle past the right side that outruns the player goes back behind the view, and
        // one behind the view that is slower than the player goes ahead, so the five keep cycling
        // past.
        for (int i = 0; i < obstacles.length; i++) {
            int[] obstacle = obstacles[i];
            if (obstacle[0] > 270336 + this.cameraX && obstacle[2] > player[2]) {
                placeObstacle(obstacle, true);
            } else if (obstacle[0] < -36864 + this.cameraX && obstacle[2] < player[2]) {
                placeObstacle(obstacle, false);
            }
        }
    }

    /**
     * The camera moves only after the player passes x 159744. It then jumps so the player is at
     * most 156 units from its left edge, or creeps 7372 per update while the gap exceeds 120.
     * Score scales whole units travelled from the start x 103219, e.g. x 1127219 gives 1000 * 10 *
     * 64 / 240 = 2666.
     */
    private void updateCamera() {
        int playerX;
        if ((playerX = player[0]) > 159744) {
            if (playerX - cameraX > 159744) {
                this.cameraX = playerX - 159744;
            } else if (playerX - cameraX > 122880) {
                this.cameraX += 7372;
            }
            score = (player[0] - 103219 >> 10) * 10 * 64 / 240;
        }
        // Vertically, the camera follows only when the player rises above 65% of the height. E.g.
        // height 320 gives a limit of -212992, and player y -300000 gives cameraY -87008.
        int playerY = player[1];
        int limitY = -(super.height << 10) * 65 / 100;
        cameraY = (playerY < limitY ? playerY - limitY : 0);
    }

    /**
     * fromRight places x 36 to 276 units left of the camera; otherwise 264 to 480 units right.
     * Height is 180 to 228 units above y 0, vx is 3686..8601, and vy 0 makes the obstacle
     * catchable.
     */
    private void placeObstacle(int[] obstacle, boolean fromRight) {
        int baseX = cameraX;
        int minOffset;
        int maxOffset;
        if (fromRight) {
            minOffset = -282624;
            maxOffset = -36864;
        } else {
            minOffset = 270336;
            maxOffset = 491520;
        }
        obstacle[0] = baseX + GameLoop.randomRange(minOffset, maxOffset);
        obstacle[1] = GameLoop.randomRange(-233472, -184320);
        obstacle[2] = GameLoop.randomRange(3686, 8601);
        obstacle[3] = 0;
    }

    private int readElapsed() {
        // The cast to int wraps after about 24.8 days.
        return (int) (System.currentTimeMillis() - startTime);
    }

    /**
     * Slides the spinner in by 2949 per update; starting from x 0, it passes 68812 after 24 steps.
     * An action press skips ahead.
     */
    private void updateIntro() {
        updateTimer();
        if (spinnerSprite[0] < 68812) {
            spinnerSprite[0] += 2949;
        } else {
            setState(1);
        }
        if (GameLoop.consumeAction()) {
            setState(1);
        }
    }

    private void updateReady() {
        updateTimer();
        // Waits until both the spinner's and the pad's one-shot animations stop.
        if (spinnerSprite[10] == 0 && padSprite[10] == 0) {
            setState(2);
        }
    }

    private void updateWait() {
        updateTimer();
        if (GameLoop.consumeAction()) {
            setState(3);
        }
    }

    private void updateTimer() {
        // Every 2 to 6 s, replays the player's current animation once from frame 0.
        if (nextEventTime < elapsedTime) {
            nextEventTime = elapsedTime + GameLoop.randomRange(2000, 6000);
            player[7] = 0;
            setSpriteState(player, 1);
        }
    }

    /**
     * Mode 0 stops, 1 plays once and holds the last frame, and 2 loops (see animateSprite); the
     * first frame change is due one frame delay after now.
     */
    private void setSpriteState(int[] sprite, int state) {
        sprite[10] = state;
        sprite[9] = elapsedTime + sprite[8];
    }

    /**
     * Advances at most one frame per update. When updates lag, the due time is pulled up to now
     * instead of catching up: with delay 100, due 1000 and now 1250, due becomes 1100, then 1250,
     * and the frame moves on once.
     */
    private void animateSprite(int[] sprite) {
        if (sprite[10] == 0) {
            return;
        }
        if (sprite[9] < elapsedTime) {
            sprite[9] += sprite[8];
            if (elapsedTime > sprite[9]) {
                sprite[9] = elapsedTime;
            }
            sprite[7]++;
        }
        if (sprite[7] >= frameTables[sprite[6]].length) {
            switch (sprite[10]) {
                case 1:
                    sprite[7]--;
                    sprite[10] = 0;
                    break;
                case 2:
                    sprite[7] = 0;
                    break;
                default:
                    return;
            }
        }
    }

    private static int[] newSprite(int image, int x, int y) {
        // Static image layout: x, y, vx, vy, 1, anchor, item id. There are no animation slots, so
        // only code that checks slot 4 may treat these like bodies.
        return new int[] {x, y, 0, 0, 1, Graphics.BOTTOM | Graphics.LEFT, image};
    }

    // Layout: x, y, vx, vy, static flag, anchor, frame table, frame, frame delay, next frame time, animation mode
    private static int[] newBody(int image, int type, int x, int y) {
        // Bodies start at frame 0 with a 100 ms frame delay, and the type argument becomes the
        // starting animation mode.
        return new int[] {x, y, 0, 0, 0, Graphics.BOTTOM | Graphics.LEFT, image, 0, 100, 0, type};
    }

    /**
     * Compares screen-space boxes, taking each (x, y) as the bottom-left corner regardless of slot
     * 5 and sizing each box by its current frame's item. Edges that only touch do not count.
     */
    private boolean overlaps(int[] first, int[] second) {
        int x1 = toScreenX(first[0]);
        int y1 = toScreenX(first[1]);
        int item1 = frameItem(first);
        int right1 = x1 + ResourceMetrics.widthOf(item1);
        int top1 = y1 - ResourceMetrics.heightOf(item1);
        int x2 = toScreenX(second[0]);
        int y2 = toScreenX(second[1]);
        int item2 = frameItem(second);
        int right2 = x2 + ResourceMetrics.widthOf(item2);
        int bottom2 = y2 - ResourceMetrics.heightOf(item2);
        if (x1 < right2 && right1 > x2 && top1 < y2 && y1 > bottom2) {
            return true;
        }
        return false;
    }

    private int frameItem(int[] sprite) {
        // The current item id of a body; static sprites lack slot 7.
        return frameTables[sprite[6]][sprite[7]];
    }

    private static int getBaseRate() {
        return baseRate;
    }

    private int applyRate(int value) {
        // Both factors read baseRate, so the result equals value while 50 * value fits in an int,
        // e.g. 4915 stays 4915.
        return getBaseRate() * value / baseRate;
    }

    private int toScreenX(int value) {
        // Converts a 22.10 world length to pixels at the current scale and is used for y as well.
        // Fractions are dropped first, e.g. scale 750 maps 245760 (240.0) to 240 * 750 >> 10 =
        // 175.
        return (value >> 10) * this.scale >> 10;
    }

    private int toWorldUnits(int value) {
        // Inverse of toScreenX, turning pixels into 22.10 world units, e.g. 20 px at scale 750
        // gives 20971520 / 750 = 27962. value << 20 overflows for 2048 px or more.
        return (value << 20) / this.scale;
    }
}
