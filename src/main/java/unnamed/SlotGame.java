/*
 * Runs a timed catch game in which ten pieces rest at random spots and are played one at a time:
 * each is dragged to the point pinOffsets[0], plays a drop animation, is launched upward and falls
 * under gravity. An action sweeps a cursor across the flight path, and the sweep can catch the
 * piece. Five timed sprite animations, called slots here, drive the order of events: frame changes
 * in updateSlots launch pieces, start the sweep and restart the launcher, while updateStates moves
 * the current piece through states 0 to 6. A catch computes a landing spot and a bonus, flies the
 * piece there and adds the bonus to the score; a miss replays the same piece. After the tenth
 * catch the game waits one second, then passes the score to configure and scrolls.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlotGame extends ScrollList {

    /**
     * Row of positions used for sprite 170; its y value (-54) also sets the height of the sky
     * gradient.
     */
    private static final int TOPBAR = 1;

    /**
     * Offsets from (half width, height): rows 0 and 1 place background sprites 169 and 170, and
     * animTable frames choose a row through their third entry.
     */
    private static final int[][] positions = new int[][]{
        {-120, 0},
        {-119, -54},
        {-83, 0},
        {-120, 0}
    };

    /**
     * Offsets from (half width, height) for each drop frame; row i is drawn with dropFrames[i], so
     * both arrays need the same length (5), and row 0 is also where the drag ends.
     */
    private static final int[][] pinOffsets = new int[][]{
        {28, -66},
        {28, -66},
        {28, -56},
        {29, -57},
        {30, -49}
    };
    /**
     * Spawn box for resting pieces: entries 0 and 2 bound x around the half width, and entries 1
     * and 3 bound y relative to the height.
     */
    private static final int[] spawnBounds = new int[]{-33, -79, 18, -84};
    private static final short[] pulseFrames = new short[]{55, 56};
    /**
     * Stepped every 60 ms during the drop; dropIndex indexes both this array and pinOffsets.
     */
    private static final short[] dropFrames = new short[]{54, 58, 59, 60, 59};
    /**
     * Index 0 is the resting sprite; a blink steps blinkFrame through 1 and 2 and then wraps back
     * to 0.
     */
    private static final short[] idleFrames = new short[]{54, 55, 56};
    /**
     * One row per slot, and each frame is {sprite, duration in ms, row of positions}; row i must
     * hold exactly slotStates[i][0] frames, or updateSlots indexes past the end of the row.
     */
    private static final short[][][] animTable = new short[][][]{
        {{152, 1200, 2}, {153, 120, 2}, {154, 120, 2}, {153, 120, 2}, {152, 120, 2}},
        {{162, 120, 3}},
        {{163, 120, 3}, {164, 120, 3}},
        {{165, 120, 3}, {166, 240, 3}, {167, 120, 3}},
        {{156, 120, 0}, {157, 120, 0}}
    };

    /**
     * Per-slot state {frame count, draw anchor, active flag, current frame, end mode}. Anchor 36
     * is Graphics.BOTTOM | Graphics.LEFT and 3 is HCENTER | VCENTER; end mode -1 stops the slot
     * after its last frame, and -3 holds the last frame.
     */
    private byte[][] slotStates = new byte[][]{
        {5, 36, 0, 0, 0}, {1, 36, 0, 0, 0}, {2, 36, 0, 0, 0}
        , {3, 36, 0, 0, 0}, {2, 3, 0, 0, 0}
    };
    /**
     * Side of the piece's square catch box, taken from the width of resource 16.
     */
    private static final int pieceSize = 100 * ResourceMetrics.widthOf(16) / 100;

    /**
     * Side of the cursor's catch box, the width of sprite 159, which is drawn during the sweep.
     */
    private static final int cursorSize = 100 * ResourceMetrics.widthOf(159) / 100;
    private Image sky = null;
    private byte dropIndex = -1;
    private long dropTime = 0L;
    /**
     * Idle frame per piece; 0 means the piece is at rest, and any other value means a blink is
     * running.
     */
    private byte blinkFrame[] = new byte[10];
    private long nextSpawnTime = 0L;
    /**
     * Instance fields initialise in textual order, so slotStates must come before this field and
     * this field before slotStartTimes; otherwise the timer array would get length 0.
     */
    private byte slotCount = (byte) slotStates.length;
    private long slotStartTimes[] = new long[slotCount];
    /**
     * 0 idle, 1 sweeping, 2 first 120 ms hold, 3 second 120 ms hold.
     */
    private byte cursorPhase = 0;
    private int cursorPos[] = new int[2];
    /**
     * A value of 0 during phase 1 means the sweep has not yet recorded its start time.
     */
    private long phaseStart = 0L;
    private long dragStart = 0L;
    private byte pulseIndex = 0;
    private long pulseTime = 0L;
    private short dragPos[] = new short[2];
    /**
     * Flight position in state 3; x is fixed at launch and only y changes.
     */
    private short piecePos[] = new short[2];
    private boolean movesRight = true;
    private byte driftStep = 0;
    /**
     * Kept within 0..1024 during flight and used both as the indicator angle and as the cos
     * argument for the landing x; it is not reset between launches.
     */
    private int driftOffset = 0;
    private long driftTime = 0L;
    /**
     * Vertical velocity scaled by 1000: each 60 ms step adds 2000 to it and moves y by gravity /
     * 1000 pixels.
     */
    private int gravity = 0;
    private long returnStart = 0L;
    /**
     * -1 when no return flight is running and 0 while one is; it is also passed as the indicator
     * angle in state 5.
     */
    private byte returnState = -1;
    private short returnPos[] = new short[2];
    private short returnFrom[] = new short[2];
    private short returnDelta[] = new short[2];
    private byte currentPiece = 0;
    private long blinkTick[] = new long[10];
    private short piecePositions[][] = new short[10][2];
    /**
     * 0 resting, 1 dragged, 2 dropping, 3 flying, 4 waiting after a drop, catch or miss, 5
     * returning, 6 landed and scored.
     */
    private byte pieceStates[] = new byte[10];
    /**
     * Set by computeLanding on a catch and added to the score when the return flight ends.
     */
    private int scoreBonus;
    private int lastScoreGain;
    private int score;
    private long animClock;

    /**
     * 2 while playing, 0 during the one-second wait after the last piece, 1 once the result is
     * shown and scrolling.
     */
    private byte gameState;
    private long resetTime;

    public SlotGame() {
        super(1);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    public final void init() {
        super.init();
        initGame();
    }

    private void initGame() {
        // The sky image is built once; later inits reuse it and only reset the game.
        if (sky == null) {
            // The gradient ends at the row 1 y offset (height - 54) and is only 8 pixels wide
            // because paintBackground tiles it across the screen.
            int bgHeight = super.height + positions[TOPBAR][1];
            sky = ResourceMetrics.createImage(8, bgHeight);
            GameLoop.fillGradient(sky.getGraphics(), 0, 0, 8, bgHeight, 0xFF7EA7D5, 0xFFCDE2F3);
        }
        resetGame();
    }

    // 初始化
    private void resetGame() {
        // Pieces and slots are cleared before slots 0 and 2 are started, and selectPiece then
        // begins dragging piece 0 at once.
        scoreBonus = 0;
        lastScoreGain = 0;
        score = 0;
        cursorPhase = 0;
        placePieces();
        clearSlots();
        // Slot 0 starts held on its last frame (4), so no launch happens until a finished drop
        // restarts it at frame 0.
        activateSlot(0, 4, (byte) -3);
        activateSlot(2, 0, (byte) -3);
        selectPiece(0);
        gameState = 2;
    }

    private void placePieces() {
        // Reallocated because startReturn overwrites rest positions with landing spots.
        piecePositions = new short[10][2];
        for (int i = 0; i < 10; i++) {
            blinkFrame[i] = 0;
            piecePositions[i][0] = (short) GameLoop.randomRange(
                    ScrollList.getHalfWidth() + spawnBounds[0], ScrollList.getHalfWidth() + spawnBounds[2]);
            piecePositions[i][1] = (short) GameLoop.randomRange(
                    super.height + spawnBounds[1], super.height + spawnBounds[3]);
        }
    }

    private void clearSlots() {
        for (int i = 0; i < 10; i++) {
            pieceStates[i] = 0;
        }
        for (int i = 0; i < slotCount; i++) {
            resetSlot(i, true);
        }
    }

    /**
     * The frame's duration is counted from now; mode -1 plays the slot once, and -3 holds its last
     * frame.
     */
    private void activateSlot(int slot, int frame, byte mode) {
        slotStates[slot][3] = (byte) frame;
        slotStates[slot][4] = mode;
        slotStates[slot][2] = 1;
        slotStartTimes[slot] = now();
    }

    /**
     * With clear false only the active flag is dropped, and the frame, mode and timer are kept.
     */
    private void resetSlot(int slot, boolean clear) {
        if (clear) {
            slotStates[slot][3] = 0;
            slotStates[slot][4] = -1;
            slotStartTimes[slot] = 0L;
        }
        slotStates[slot][2] = 0;
    }

    public final void paintContent(Graphics graphics) {
        paintScene(graphics);
    }

    private final void paintScene(Graphics graphics) {
        paintBackground(graphics);
        paintSlots(graphics);
        paintStatus(graphics);
    }

    private final void paintStatus(Graphics graphics) {
        drawValues(graphics, lastScoreGain, score);
        // Labels are drawn only after the end-of-game wait, once gameState is 1.
        if (gameState == 1) {
            paintLabels(graphics);
        }
    }

    private void addScore(int amount) {
        // Negative amounts are ignored; computeLanding never produces one, since it floors the
        // bonus at 0.
        if (amount < 0) {
            return;
        }
        lastScoreGain = amount;
        score += amount;
    }

    private final void paintBackground(Graphics graphics) {
        if (sky != null) {
            int width = sky.getWidth();
            // For example, a width of 240 with 8-pixel tiles gives count 31, and the loop draws 32
            // tiles covering 256 pixels.
            int count = GameLoop.getWidth() / width + 1;
            for (int i = 0; i <= count; i++) {
                graphics.drawImage(sky, i * width, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
        GameLoop.drawItemFlag(169, ScrollList.getHalfWidth() + positions[0][0], super.height + positions[0][1], false, Graphics.BOTTOM | Graphics.LEFT);
        GameLoop.drawItemFlag(170, ScrollList.getHalfWidth() + positions[TOPBAR][0], super.height + positions[TOPBAR][1], false, Graphics.BOTTOM | Graphics.LEFT);
    }

    private final void paintSlots(Graphics graphics) {
        for (int i = 0; i < slotCount; i++) {
            byte state[];
            if ((state = slotStates[i])[2] == 1) {
                short[][] frames = animTable[i];
                short sprite = animTable[i][state[3]][0];
                short anchorIndex = frames[state[3]][2];
                int offsetX = positions[anchorIndex][0];
                int offsetY = positions[anchorIndex][1];
                // Slot 4 is drawn at the launch point (half width + 59, height - 22), where a
                // falling piece counts as missed, instead of at its frame's row.
                if (i == 4) {
                    offsetX = 59;
                    offsetY = -22;
                }
                GameLoop.drawItem(sprite, ScrollList.getHalfWidth() + offsetX, super.height + offsetY, state[1]);
            }
        }
        paintSprites();
        paintCursor();
    }

    public final void update() {
        // After the last piece the game waits 1000 ms before configure receives the score and
        // scrolling begins.
        if (gameState == 0 && now() - resetTime > 1000L) {
            gameState = 1;
            configure(1, score);
        }
        if (gameState == 1) {
            scroll();
        }

        animClock = animClock + 42L;
        updateSlots();
    }

    private void updateSlots() {
        long now = now();
        for (int i = 0; i < slotCount; i++) {
            byte[] state;
            // A frame advances once its animTable duration has passed; the timer restarts at now,
            // so time left over from a late update is not carried into the next frame.
            if ((state = slotStates[i])[2] == 1 && now - slotStartTimes[i] >= animTable[i][state[3]][1]) {
                slotStartTimes[i] = now;
                state[3]++;
                // Slot 3 reaching frame 1 starts the cursor sweep; setting phaseStart to 0 lets
                // updatePhase record the start time.
                if (i == 3 && state[3] == 1) {
                    phaseStart = 0L;
                    cursorPhase = 1;
                }
                // Slot 0 reaching frame 1, after its 1200 ms first frame, launches the current
                // piece. Slot 4 reaching frame 1, 120 ms after a miss, restarts slot 0 at frame 0,
                // so the same piece is launched again.
                if (i == 0 && state[3] == 1) {
                    launchPiece();
                } else if (i == 4 && state[3] == 1) {
                    activateSlot(0, 0, (byte) -3);
                }
                // Past the last frame the index wraps to 0. Mode -1 then deactivates the slot, and
                // mode -3 puts it back on the last frame, so a held slot repeats this check each
                // time that frame's duration passes.
                if (state[3] >= state[0]) {
                    state[3] = 0;
                    if (state[4] == -1) {
                        state[2] = 0;
                        if (i == 3) {
                            resetSlot(3, true);
                            activateSlot(2, 0, (byte) -3);
                        }
                    } else if (state[4] == -3) {
                        state[3] = (byte) (state[0] - 1);
                        // Input is checked only here, each time slot 2 repeats its last frame
                        // (every 120 ms), and only while no sweep runs and the game is playing;
                        // consumeAction is evaluated last, so an action is taken only when the
                        // other conditions hold.
                        if (i == 2 && cursorPhase == 0 && gameState == 2 && GameLoop.consumeAction()) {
                            resetSlot(2, true);
                            activateSlot(3, 0, (byte) -1);
                        }
                    }
                }
            }
        }
        // Runs after the slot loop, so a launch or sweep started in this pass already moves in the
        // same update.
        updatePhase();
        updateStates();
    }

    private void updatePhase() {
        if (cursorPhase == 0) {
            return;
        }
        long now = now();
        if (cursorPhase == 1) {
            int endX = ScrollList.getHalfWidth() + 75;
            int endY = super.height - 113;
            int startX = ScrollList.getHalfWidth() - 60;
            int startY = super.height - 62;
            if (phaseStart == 0L) {
                phaseStart = now;
                cursorPos[0] = startX;
                cursorPos[1] = startY;
            }
            // Example: 125 ms in gives progress 50, which moves x by 135 * 50 / 100 = 67 and y by
            // -51 * 50 / 100 = -25 from the start point.
            long progress = (now - phaseStart) * 100L / 250L;
            cursorPos[0] = (int) (startX + (endX - startX) * progress / 100L);
            cursorPos[1] = (int) (startY + (endY - startY) * progress / 100L);
            // Progress can pass 100 between updates, so the cursor is snapped to the end point.
            if (progress >= 100L) {
                phaseStart = now;
                cursorPos[0] = endX;
                cursorPos[1] = endY;
                cursorPhase = 2;
            }
            return;
        } else if (cursorPhase == 2) {
            // Phase 2 leaves the cursor where it stopped, whether at the sweep's end or at a catch
            // point.
            if (now - phaseStart < 120L) {
                return;
            }
            phaseStart = now;
            cursorPhase = 3;
        } else if (cursorPhase == 3 && now - phaseStart >= 120L) {
            phaseStart = 0L;
            cursorPhase = 0;
        }
    }

    // The closer the landing spot is to the base point, the higher the bonus.
    private short[] computeLanding() {
        short[] landing = {0, 0};
        int baseX = ScrollList.getHalfWidth() + 75;
        int baseY = super.height - 113;
        // A catch requires a vertical gap smaller than half of range, so percent stays below 50
        // and the landing y moves less than halfway toward its limit.
        int range = pieceSize + cursorSize;
        // A piece caught below the cursor lands higher, toward height - 156; one caught above
        // lands lower, toward height - 70. Example: range 100 and a piece 20 pixels below give
        // percent 20 and landing y = baseY + (-43 * 20 / 100) = baseY - 8.
        if (piecePos[1] > cursorPos[1]) {
            int percent = (piecePos[1] - cursorPos[1]) * 100 / range;
            landing[1] = (short) (baseY + (super.height - 156 - baseY) * percent / 100);
        } else if (cursorPos[1] > piecePos[1]) {
            int percent = (cursorPos[1] - piecePos[1]) * 100 / range;
            landing[1] = (short) (baseY - (baseY - (super.height - 70)) * percent / 100);
        } else {
            landing[1] = (short) baseY;
        }
        // spanX is 39, so the landing x is baseX plus cos(driftOffset) * 39 / 1024; the drift
        // value at the moment of the catch decides the horizontal spot.
        int spanX = Math.abs(baseX - (ScrollList.getHalfWidth() + 36));
        landing[0] = (short) (baseX + GameLoop.cos(driftOffset) * spanX / 1024);
        int spanY = Math.abs(baseY - (super.height - 156));
        // Each offset is capped to its span (39 and 43) and scaled to 0..1000, so both axes carry
        // equal weight.
        int dx = Math.min(Math.abs(landing[0] - baseX), spanX);
        int dy = Math.min(Math.abs(landing[1] - baseY), spanY);
        long normX = Math.abs(dx) * 1000L / spanX;
        long normY = Math.abs(dy) * 1000L / spanY;
        // The lsqrt of the summed squares is shifted right by 5 before being subtracted from 1000,
        // and the result is floored at 0.
        scoreBonus = (int) Math.max(1000L - (GameLoop.lsqrt(normX * normX + normY * normY) >> 5), 0L);
        return landing;
    }

    /**
     * Does nothing unless a sweep is running; otherwise it jumps to the first hold with a fresh
     * timer and freezes the cursor at the catch point.
     */
    private void beginHold() {
        if (cursorPhase == 0) {
            return;
        }
        phaseStart = now();
        cursorPhase = 2;
    }

    private final void paintCursor() {
        if (cursorPhase == 0) {
            return;
        }
        // Sprite 159 during the sweep and 160 and 161 during the two holds.
        GameLoop.drawItem(cursorPhase == 1 ? 159 : cursorPhase == 2 ? 160 : 161, cursorPos[0], cursorPos[1], Graphics.HCENTER | Graphics.VCENTER);
    }

    private void updateStates() {
        long now = now();
        // Only pieces after the current one idle-animate and can be picked for a new idle blink.
        // Pieces at or before it have already been played.
        for (int i = currentPiece + 1; i < 10; i++) {
            // Each running blink steps every 240 ms; stepping past the last idle frame ends it at
            // 0.
            if (blinkFrame[i] > 0 && now - blinkTick[i] > 240L) {
                blinkTick[i] = now;
                blinkFrame[i]++;
                if (blinkFrame[i] >= idleFrames.length) {
                    blinkFrame[i] = 0;
                }
            }
        }
        int dx;
        // A random later piece starts blinking only if it is not already blinking. The next attempt
        // is then delayed by 100 to 1500 ms.
        if (currentPiece < 9 && now >= nextSpawnTime) {
            int slot = GameLoop.randomRange(currentPiece + 1, 10);
            if (blinkFrame[slot] == 0) {
                blinkFrame[slot] = 1;
                blinkTick[slot] = now;
                nextSpawnTime = now + GameLoop.randomRange(100, 1500);
            }
        }
        if (currentPiece >= 0) {
            switch (pieceStates[currentPiece]) {
                case 1:
                    // The target is pinOffsets[0], the same point where the first drop frame is
                    // drawn.
                    dx = ScrollList.getHalfWidth() + pinOffsets[0][0] - piecePositions[currentPiece][0];
                    int dy = super.height + pinOffsets[0][1] - piecePositions[currentPiece][1];
                    // Drag to the pin takes 900 ms from the piece's rest position to pinOffsets[0].
                    long progress = (now - dragStart) * 100L / 900L;
                    dragPos[0] = (short) (piecePositions[currentPiece][0] + dx * progress / 100L);
                    dragPos[1] = (short) (piecePositions[currentPiece][1] + dy * progress / 100L);
                    if (now - pulseTime > 240L) {
                        pulseIndex++;
                        pulseTime = now;
                        if (pulseIndex >= pulseFrames.length) {
                            pulseIndex = 0;
                        }
                    }
                    // On arrival the drop animation starts from frame 0.
                    if (progress >= 100L) {
                        pieceStates[currentPiece] = 2;
                        dropIndex = 0;
                        dropTime = now;
                    }
                    break;
                case 2:
                    // The drop plays five frames at 60 ms each; afterwards the piece waits in
                    // state 4 while slot 0 restarts, and launchPiece runs 1200 ms later.
                    if (now - dropTime > 60L) {
                        dropIndex++;
                        dropTime = now;
                        if (dropIndex >= dropFrames.length) {
                            dropIndex = -1;
                            pieceStates[currentPiece] = 4;
                            activateSlot(0, 0, (byte) -3);
                        }
                    }
                    break;
                case 3:
                    // Physics steps at most once per 60 ms. Example: a starting gravity of -30000
                    // becomes -28000 after the first step and moves y by -28; each later step
                    // moves y 2 pixels further down than the one before.
                    if (now - driftTime > 60L) {
                        gravity += 2000; // 重力加速度
                        piecePos[1] += 100 * gravity / 100000;
                        driftTime = now;
                        driftOffset = driftOffset + driftStep; // 飘移速度
                        if (driftOffset > 1024) {
                            driftOffset = 0;
                        } else if (driftOffset < 0) {
                            driftOffset = 1024;
                        }
                    }
                    // Catch test is an axis-aligned overlap of two boxes centred on the piece
                    // (side pieceSize) and the cursor (side cursorSize), using half sizes. It only
                    // counts while cursorPhase is 1, so a press that has already reached the hold
                    // phase cannot catch.
                    if (cursorPhase == 1 && piecePos[0] - (pieceSize >> 1) < cursorPos[0] + (cursorSize >> 1) && piecePos[0] + (pieceSize >> 1) > cursorPos[0] - (cursorSize >> 1) && piecePos[1] + (pieceSize >> 1) > cursorPos[1] - (cursorSize >> 1) && piecePos[1] - (pieceSize >> 1) < cursorPos[1] + (cursorSize >> 1)) {
                        // The cursor x snaps to the piece, while its y is kept for computeLanding.
                        cursorPos[0] = piecePos[0];
                        pieceStates[currentPiece] = 4;
                        beginHold();
                        short[] landing = computeLanding();
                        startReturn(piecePos[0], piecePos[1], landing[0], landing[1]);
                        break;
                    }
                    // The piece starts at this height moving upward, so this fires only after it
                    // falls back; currentPiece stays the same, and slot 4 leads to a relaunch.
                    if (piecePos[1] >= super.height - 22) {
                        pieceStates[currentPiece] = 4;
                        activateSlot(4, 0, (byte) -1);
                        scheduleCue(201, 700);
                    }
                    break;
            }
        }
        if (returnState != -1) {
            // returnStart 0 means the flight was just set up, so its clock starts on this update.
            if (returnStart == 0L) {
                returnStart = now;
                returnPos[0] = returnFrom[0];
                returnPos[1] = returnFrom[1];
            }
            // Return flight lasts 200 ms. When it ends, the bonus is banked and the next piece is
            // selected; after piece 9 the end sequence starts only once.
            long progress = (now - returnStart) * 100L / 200L;
            returnPos[0] = (short) (returnFrom[0] + returnDelta[0] * progress / 100L);
            returnPos[1] = (short) (returnFrom[1] + returnDelta[1] * progress / 100L);
            if (progress >= 100L) {
                returnState = -1;
                returnStart = 0L;
                pieceStates[currentPiece] = 6;
                addScore(scoreBonus);
                scoreBonus = 0;
                if (currentPiece < 9) {
                    selectPiece(++currentPiece);
                } else if (gameState != 0) {
                    gameState = 0;
                    resetTime = now;
                    // Slots 2 and 3 are cleared so no further sweep can start, and slot 1 holds
                    // its single frame.
                    resetSlot(2, true);
                    resetSlot(3, true);
                    activateSlot(1, 0, (byte) -3);
                }
            }
        }
    }

    /**
     * Starts the drag from the piece's rest position; pulseIndex carries over from the previous
     * drag.
     */
    private void selectPiece(int slot) {
        currentPiece = (byte) slot;
        pieceStates[currentPiece] = 1;
        dragPos[0] = piecePositions[currentPiece][0];
        dragPos[1] = piecePositions[currentPiece][1];
        dragStart = now();
    }

    /**
     * Puts the current piece in flight from (half width + 59, height - 22) with a random upward
     * velocity and a random drift direction and speed, and schedules cue 198.
     */
    private void launchPiece() {
        pieceStates[currentPiece] = 3;
        piecePos[0] = (short) (ScrollList.getHalfWidth() + 59);
        piecePos[1] = (short) (super.height - 22);
        gravity = -GameLoop.randomRange(25000, 35000);
        movesRight = GameLoop.randomRange(0, 2) > 0;
        int speed = GameLoop.randomRange(5, 90); // 飘移速度
        driftStep = (byte) (movesRight ? speed : -speed);
        scheduleCue(198, 500);
    }

    /**
     * Sets up a straight flight from the catch point to the landing spot, which updateStates
     * interpolates over 200 ms.
     */
    private void startReturn(int fromX, int fromY, int toX, int toY) {
        pieceStates[currentPiece] = 5;
        // The piece's rest position is overwritten with the landing spot, so the caught piece is
        // later drawn there as sprite 158.
        piecePositions[currentPiece][0] = (short) toX;
        piecePositions[currentPiece][1] = (short) toY;
        returnFrom[0] = (short) fromX;
        returnFrom[1] = (short) fromY;
        returnDelta[0] = (short) (toX - fromX);
        returnDelta[1] = (short) (toY - fromY);
        returnStart = 0L;
        returnState = 0;
        scheduleCue(202, 780);
    }

    /**
     * Resting pieces draw their idle frame and landed pieces sprite 158 at piecePositions; other
     * states are drawn only for the current piece, through the switch below.
     */
    private final void paintSprites() {
        for (int i = 0; i < 10; i++) {
            short sprite = 0;
            if (pieceStates[i] == 0) {
                sprite = idleFrames[blinkFrame[i]];
            } else if (pieceStates[i] == 6) {
                sprite = 158;
            } else {
                continue;
            }
            GameLoop.drawItem(sprite, piecePositions[i][0], piecePositions[i][1], Graphics.HCENTER | Graphics.VCENTER);
        }
        if (currentPiece >= 0) {
            short x, y;
            int angle;
            switch (pieceStates[currentPiece]) {
                // States 0, 4 and 6 draw nothing here, so in state 4 the piece is hidden until its
                // next step.
                default:
                    return;
                case 1:
                    GameLoop.drawItem(pulseFrames[pulseIndex], dragPos[0], dragPos[1], Graphics.HCENTER | Graphics.VCENTER);
                    return;
                case 2:
                    // dropIndex selects both the sprite and its offset row.
                    GameLoop.drawItem(dropFrames[dropIndex], ScrollList.getHalfWidth() + pinOffsets[dropIndex][0], super.height + pinOffsets[dropIndex][1], Graphics.HCENTER | Graphics.VCENTER);
                    return;
                case 3:
                    x = piecePos[0];
                    y = piecePos[1];
                    angle = driftOffset;
                    break;
                case 5:
                    x = returnPos[0];
                    y = returnPos[1];
                    angle = returnState;
                    break;
            }
            // Flight and return both use drawIndicator: in flight the angle is driftOffset, and
            // during the return it is returnState, which is 0.
            ScrollList.drawIndicator(x, y, angle, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Resets score, pieces and slots without rebuilding the sky image.
     */
    public final void prepare() {
        resetGame();
    }
}
