/*
 * Runs a five-jump launch game inside a scrolling list screen. update() moves an oscillating
 * angle, then reads the action key through a state machine: 0 waiting, 1 and 2 wind-up, 3 timing,
 * 4 flight and 5 results. It then steps flight physics, vertical scroll and the launch animation
 * phase. Positions are world units (x from 0 to 4000, altitude negative upward), velocities carry
 * three extra decimal digits, scale converts world units to pixels, and offsetY scrolls the scene
 * so a high player stays visible. In flight the player bounces off pillars repeating every 6400
 * units on each side and off the side walls, and each flight's highest peak is added to score on
 * landing; after the fifth landing the total goes to the inherited result list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollingLevel extends ScrollList {
    /**
     * Paired by index with impulseY; setupLaunch multiplies each entry by 5000, so index 5 (0,
     * -100) gives no sideways push from the table and velocityY -500000 before the angle terms are
     * added.
     */
    private static final short[] impulseX = new short[]{-80, -80, -60, -30, -5, 0, 5, 20, 40, 60, 100, 50, 30, 10, -20, -30};
    private static final short[] impulseY = new short[]{20, -20, -40, -70, -95, -100, -95, -80, -60, -40, 0, 50, 70, 90, 80, 70};
    /**
     * Paired with arcY, the 16 points lie on a circle of radius about 650 (601² + 249² ≈ 650²);
     * setupLaunch centres it on x 2000, altitude -1274, so each launch index also picks its start
     * point.
     */
    private static final short[] arcX = new short[]{-460, -601, -650, -601, -460, -249, 0, 249, 460, 601, 650, 601, 460, 249, 0, -249};
    private static final short[] arcY = new short[]{460, 249, 0, -249, -460, -601, -650, -601, -460, -249, 0, 249, 460, 601, 650, 601};
    /**
     * World units per pixel: init divides the 4000-unit playfield width by 240 minus the row
     * height, e.g. a row height of 40 gives 20.
     */
    private int scale;
    private int viewSpan;
    /**
     * Pixels the scene is shifted down so a high player stays on screen; 0 while the player is
     * low.
     */
    private int offsetY;
    private int groundLevel;
    private int playerX;
    /**
     * Vertical world position, negative above the ground; a flight ends once it comes back past
     * -100.
     */
    private int altitude;
    /**
     * Velocities are thousandths of a world unit per tick; updatePhysics divides them by 1000 when
     * moving.
     */
    private int velocityX;
    private int velocityY;
    private int state;
    private int stateTimer;
    private int score;
    private int currentDrop;
    private int bestDrop;
    private int bestScore;
    /**
     * Highest peak of the current flight, in currentDrop units, banked into score on landing.
     */
    private int pendingScore;
    /**
     * Ticks left of the freeze after a new best peak; physics stops while it is above zero.
     */
    private int pauseTimer;
    private int jumpCount;
    /**
     * Frame offset for image 179 + launchPhase: 1 to 5 while winding up, 6 to 10 while cycling for
     * timing, otherwise 0.
     */
    private int launchPhase;
    private int angle;
    private int cycle;
    private int angleStep;
    private int swayStep = 0;
    private int swayLimit = 0;
    private int swayOffset = 0;
    private long lastSoundTime = 0L;

    public ScrollingLevel() {
        super(2);
    }

    public final void init() {
        super.init();
        this.scale = 4000 / (240 - this.getRowHeight());
        // groundLevel is the row, 25% down from the top, at which updateView holds a rising
        // player.
        this.groundLevel = super.height * 25 / 100;
        // viewSpan is the screen height in world units, used by drawPillars to know how far up to
        // draw.
        this.viewSpan = super.height * this.scale;
        this.bestDrop = 0;
        this.bestScore = 0;
        this.angle = 0;
        this.cycle = 0;
        this.angleStep = 7;
        this.state = 0;
        this.resetGame();

    }

    /**
     * Clears one game's progress; bestDrop is cleared too, so the best-peak pause is judged per
     * game.
     */
    private void resetGame() {
        this.playerX = 0;
        this.altitude = 0;
        this.velocityX = 0;
        this.velocityY = 0;
        this.offsetY = 0;
        this.stateTimer = 0;
        this.launchPhase = 0;
        this.score = 0;
        this.currentDrop = 0;
        this.pendingScore = 0;
        this.jumpCount = 0;
        this.pauseTimer = 0;
        this.bestDrop = 0;
    }

    private void updateView() {
        // Example with height 300 and scale 20: limit is -225, altitude -30000 gives pos -1500, so
        // offsetY is 1275 and toScreenY puts the player at row 75, the groundLevel row.
        int pos = this.altitude / this.scale;
        int limit = -super.height + this.groundLevel;
        this.offsetY = pos < limit ? limit - pos : 0;
    }

    /**
     * State 0 moves on after 20 ticks or a press, state 1 waits for updatePhase to bring
     * launchPhase to 5, state 2 waits for a press, and in state 3 a press launches the player.
     */
    private void updateInput() {
        switch (this.state) {
            case 0:
                ++this.stateTimer;
                if (this.stateTimer < 20 && !GameLoop.wasActionPressed()) {
                    return;
                }

                // launchPhase 1 starts the wind-up animation, which updatePhase advances later in
                // the same tick.
                this.state = 1;
                this.stateTimer = 0;
                this.launchPhase = 1;
                break;
            case 1:
                if (this.launchPhase >= 5) {
                    this.state = 2;
                }
                break;
            case 2:
                if (GameLoop.wasActionPressed()) {
                    this.state = 3;
                    this.launchPhase = 6;
                }
            default:
                break;
            case 3:
                if (GameLoop.wasActionPressed()) {
                    // The animation phase at the moment of the press selects the launch range
                    int index;
                    switch (this.launchPhase) {
                        case 6:
                            index = GameLoop.randomRange(0, 3);
                            break;
                        case 7:
                            index = GameLoop.randomRange(3, 6);
                            break;
                        case 8:
                            index = GameLoop.randomRange(6, 8);
                            break;
                        case 9:
                            index = GameLoop.randomRange(8, 12);
                            break;
                        case 10:
                            index = GameLoop.randomRange(12, 16);
                            break;
                        default:
                            index = 0;
                            break;
                    }

                    // jumpCount counts launches; finishRound ends the game once it reaches 5.
                    ++this.jumpCount;
                    this.setupLaunch(index);
                    this.state = 4;
                }
        }

    }

    /**
     * Example with index 5: velocityX is only angle * 1200, so angle 100 gives 120000, i.e. 120
     * units per tick, and the start point is x 1751, altitude -1875.
     */
    private void setupLaunch(int index) {
        this.velocityX = impulseX[index] * 5000 + this.angle * 1200;
        this.velocityY = impulseY[index] * 5000 + MathUtil.sin(this.angle) / 3 * 1200;
        this.playerX = arcX[index] + 2000;
        this.altitude = arcY[index] - 1274;
    }

    /**
     * Only acts within 468 units of either wall: a player whose altitude is in a pillar band is
     * knocked back inward and upward; otherwise reaching x 0 or 4000 clamps the position and
     * reflects velocityX.
     */
    private void applyBounce() {
        boolean hitPillar = false;
        boolean hitWall = false;
        int direction = 1;
        if (this.playerX < 468) {
            if (this.isAtPillar(true)) {
                hitPillar = true;
                // The inward push grows with the player's distance from the wall, capped at 370,
                // before being scaled below.
                this.velocityX = MathUtil.min(this.playerX, 370);
            } else if (this.playerX <= 0) {
                hitWall = true;
                this.playerX = 0;
            }
        } else if (this.playerX > 3532) {
            if (this.isAtPillar(false)) {
                hitPillar = true;
                this.velocityX = MathUtil.min(4000 - this.playerX, 370);
                direction = -1;
            } else if (this.playerX >= 4000) {
                hitWall = true;
                this.playerX = 4000;
            }
        }

        if (hitPillar) {
            int bounceX;
            // Unless already rising faster than 60 units per tick, upward speed is rebuilt from
            // altitude: at altitude -10000 with velocityY 20000 and playerX 300, velocityY becomes
            // -1000 * 202 + 5000 = -197000 and velocityX 300 * 500 + 20000 = 170000.
            if (this.velocityY > -60000) {
                this.velocityY = -1000 * (200 - this.altitude / 5000) + this.velocityY / 4;
                this.velocityX *= 500;
                bounceX = this.velocityX + 20000;
            } else {
                this.velocityY -= 50000;
                this.velocityX *= 200;
                bounceX = this.velocityX + 30000;
            }

            this.velocityX = bounceX;
            // Above altitude -40000 the bounce's vertical speed is replaced with a fixed -50000.
            if (this.altitude < -40000) {
                this.velocityY = -50000;
            }

            this.velocityX *= direction;
            // The pillar sound plays at most once per 600 ms, so a player staying in the band for
            // several ticks does not retrigger it each tick.
            long now = System.currentTimeMillis();
            if (now - this.lastSoundTime > 600L) {
                this.lastSoundTime = now;
                this.playCue(198);
            }
        } else if (hitWall) {
            // A wall hit reverses velocityX keeping 80%, e.g. 100000 becomes -80000, and adds 1000
            // to velocityY.
            this.velocityX = -(this.velocityX * 8 / 10);
            this.velocityY += 1000;
            this.playCue(202);
        }
    }

    /**
     * currentDrop is -altitude / 10, so altitude -3000 gives 300, and 100 or less counts as 0.
     * When it starts to fall, the previous value was a peak, which replaces pendingScore if
     * higher.
     */
    private void trackDrop() {
        int prevDrop = this.currentDrop;
        this.currentDrop = -this.altitude / 10;
        if (this.currentDrop <= 100) {
            this.currentDrop = 0;
        }

        if (this.currentDrop < prevDrop && prevDrop > this.pendingScore) {
            this.pendingScore = prevDrop;
            if (this.pendingScore > 100 && this.pendingScore > this.bestDrop) {
                GameLoop.wasActionPressed();
                this.bestDrop = this.pendingScore;
                // A new best peak above 100 freezes the flight for 40 ticks while drawPlayer shows
                // the value in a box.
                this.pauseTimer = 40;
            }
        }

    }

    /**
     * Called on landing: banks the flight's peak and returns to state 0 for the next launch,
     * unless this was the fifth jump.
     */
    private void finishRound() {
        this.state = 0;
        this.score += this.pendingScore;
        this.pendingScore = 0;
        this.currentDrop = 0;
        if (this.jumpCount == 5) {
            this.endGame();
        }

    }

    /**
     * Each tick velocityX loses 0.7% to drag and velocityY gains 5280, i.e. 5.28 units per tick
     * each tick; landing is checked before bounces, so a landed player is never bounced.
     */
    private void updatePhysics() {
        if (this.state == 4) {
            if (this.pauseTimer > 0) {
                --this.pauseTimer;
                if (GameLoop.wasActionPressed()) {
                    this.pauseTimer = 0;
                }

            } else {
                this.velocityX = this.velocityX * 993 / 1000;
                this.velocityY += 5280;
                this.playerX += this.velocityX / 1000;
                this.altitude += this.velocityY / 1000;
                if (this.altitude > -100) {
                    this.playCue(201);
                    this.finishRound();
                } else {
                    this.trackDrop();
                    this.applyBounce();
                }
            }
        }
    }

    // Pillars repeat every 6400 units; checks whether the current altitude lies within one on the given side
    private boolean isAtPillar(boolean left) {
        int pillarAlt = left ? -1260 : -4060;
        int verticalTolerance = 335;
        int bandOffset = this.altitude - verticalTolerance - pillarAlt;
        // Example for the left side at altitude -7700: bandOffset is -7700 - 335 + 1260 = -6775,
        // which truncates to -1 step, so the band centre is -7660 and the player, 40 units away,
        // is inside.
        pillarAlt += bandOffset / 6400 * 6400;
        if (this.altitude >= pillarAlt - verticalTolerance && this.altitude <= pillarAlt + verticalTolerance) {
            return true;
        }
        return false;
    }

    private void endGame() {
        if (this.score > this.bestScore) {
            this.bestScore = this.score;
        }

        this.configure(2, this.score);
        // State 5 makes update scroll the inherited list and paintContent draw its labels instead
        // of running the game.
        this.state = 5;
    }

    /**
     * In state 1 launchPhase climbs to 5 every second tick, letting updateInput move to state 2;
     * in state 3 it cycles 6 to 10 every second tick, so the phase at the press, which updateInput
     * maps to a launch range, depends on timing.
     */
    private void updatePhase() {
        switch (this.state) {
            case 0:
            case 4:
            case 5:
                this.launchPhase = 0;
                return;
            case 1:
                ++this.stateTimer;
                if (this.stateTimer >= 2) {
                    this.stateTimer = 0;
                    if (this.launchPhase < 5) {
                        ++this.launchPhase;
                    }
                }
                break;
            case 2:
                this.launchPhase = 5;
                return;
            case 3:
                ++this.stateTimer;
                if (this.stateTimer >= 2) {
                    this.stateTimer = 0;
                    ++this.launchPhase;
                    if (this.launchPhase > 10) {
                        this.launchPhase = 6;
                    }
                }
        }

    }

    private void drawTarget() {
        // The animation is drawn 137 pixels above the scrolled bottom edge, so it is skipped once
        // offsetY exceeds the height of image 179.
        if (this.offsetY <= ResourceMetrics.heightOf(179)) {
            int startX = (GameLoop.getWidth() >> 1) - 58;
            GameLoop.drawItem(179 + this.launchPhase, startX, super.height + this.offsetY - 137, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * updatePhase runs after updateInput so a phase set by input is advanced in the same tick.
     */
    public final void update() {
        this.updateAngle();
        this.updateInput();
        if (this.state != 5) {
            this.updatePhysics();
            this.updateView();
            this.updatePhase();
        } else {
            this.scroll();
        }

    }

    /**
     * Each time the swing reaches -360, cycle steps through 0 to 6 and is added, so with cycle 1
     * the next pass runs -359, -352, …, giving different angle values on each pass.
     */
    private void updateAngle() {
        this.angle += this.angleStep;
        if (this.angle > 360) {
            this.angle = 360;
            this.angleStep = -7;
        }

        if (this.angle < -360) {
            this.angle = -360;
            this.angleStep = 7;
            ++this.cycle;
            if (this.cycle > 6) {
                this.cycle = 0;
            }

            this.angle += this.cycle;
        }

    }

    public final void paintContent(Graphics g) {
        // Drawing order sets layering: sky, ground and start sign, pillars, launch animation,
        // player, then the status on top.
        this.drawGradient(g, -3284237, -8476715, 400, this.offsetY);
        this.drawStartSign(g);
        this.drawPillars();
        this.drawTarget();
        this.drawPlayer(g);
        this.drawStatus(g);
        if (this.state == 5) {
            this.paintLabels(g);
        }

    }

    /**
     * Each channel is fixed point with 10 fraction bits: masking and shifting leaves red, green
     * and blue each at value × 1024, so stepping by (bottom − top) / range per row keeps
     * fractions. The start colour is moved value steps along the ramp, so scrolling shifts the sky
     * toward bottomColor, and no channel goes below bottomColor's.
     */
    private void drawGradient(Graphics g, int topColor, int bottomColor, int range, int value) {
        int rTop = (topColor & 16711680) >> 6;
        int gTop = (topColor & '\uff00') << 2;
        int bTop = (topColor & 255) << 10;
        int rBot = (bottomColor & 16711680) >> 6;
        int gBot = (bottomColor & '\uff00') << 2;
        int bBot = (bottomColor & 255) << 10;
        int rStep = (rBot - rTop) / range;
        int gStep = (gBot - gTop) / range;
        int bStep = (bBot - bTop) / range;
        int r = rTop + rStep * value;
        int gr = gTop + gStep * value;
        int bl = bTop + bStep * value;
        if (r < rBot) {
            r = rBot;
        }

        if (gr < gBot) {
            gr = gBot;
        }

        if (bl < bBot) {
            bl = bBot;
        }

        int screenW = GameLoop.getWidth();
        int maxH = super.height;

        for (int i = 0; i < maxH; ++i) {
            // Rows go from the screen's bottom upward, each one step further toward bottomColor.
            int y = maxH - i - 1;
            g.setColor(r >> 10, gr >> 10, bl >> 10);
            g.drawLine(0, y, screenW, y);
            r += rStep;
            gr += gStep;
            bl += bStep;
            if (r < rBot) {
                r = rBot;
            }

            if (gr < gBot) {
                gr = gBot;
            }

            if (bl < bBot) {
                bl = bBot;
            }
        }

    }

    /**
     * Bottom edge plus the scaled (negative) altitude plus the scroll offset.
     */
    private int toScreenY(int alt) {
        return super.height + alt / this.scale + this.offsetY;
    }

    /**
     * Tiles images 190 and 191 up both edges; offsetY modulo the tile height moves the tiles with
     * the scroll, and the loop stops once a tile's top passes the screen top, drawing at least one
     * row.
     */
    private void drawGround() {
        int tileHeight = ResourceMetrics.heightOf(190);
        int rightX = GameLoop.getWidth();
        int startY = this.offsetY % tileHeight;
        int row = 0;

        int y;
        do {
            y = super.height + startY - row++ * tileHeight;
            GameLoop.drawItem(190, 0, y, Graphics.BOTTOM | Graphics.LEFT);
            GameLoop.drawItem(191, rightX, y, Graphics.BOTTOM | Graphics.RIGHT);
        } while (y - tileHeight > 0);

    }

    private void drawPlayer(Graphics g) {
        if (this.state == 4) {
            int half = this.getRowHeight() >> 1;
            int px = 0 + this.playerX / this.scale;
            int py = this.toScreenY(this.altitude);
            if (this.pauseTimer > 0) {
                String label = ScrollList.formatTenths(this.bestDrop);
                int markerH = ResourceMetrics.heightOf(16);
                int markerW = ResourceMetrics.widthOf(16);
                int bw = GameLoop.measureTiny(label);
                int bh = markerH + 9 + GameLoop.getFontHeight(GameLoop.fontSmall);
                int ww = MathUtil.max(bw, markerW) + 3 + 3;
                // The box is centred on the player, then clamped between 0 and screen width minus
                // box width.
                int rx = MathUtil.min(GameLoop.getWidth() - ww, MathUtil.max(0, px + half - (ww >> 1)));
                int ry = py - (markerH >> 1) - 3;
                g.setColor(-5715737);
                g.fillRect(rx, ry, ww, bh);
                g.setColor(16777215);
                // The four lines frame the box with a one-pixel gap on each side.
                g.drawLine(rx - 1, ry - 1 - 1, rx + ww, ry - 1 - 1);
                g.drawLine(rx - 1, ry + bh + 1, rx + ww, ry + bh + 1);
                g.drawLine(rx - 1 - 1, ry - 1, rx - 1 - 1, ry + bh);
                g.drawLine(rx + ww + 1, ry - 1, rx + ww + 1, ry + bh);
                GameLoop.drawText(label, rx + (ww >> 1), ry + bh, Graphics.HCENTER | Graphics.BOTTOM);
            }

            this.drawScaled(px + half, py, this.velocityX, this.velocityY, Graphics.HCENTER | Graphics.VCENTER);
        }

    }

    private void drawStartSign(Graphics g) {
        boolean visible = this.offsetY < ResourceMetrics.heightOf(177);
        this.drawGround();
        if (visible) {
            // Alternates images 177 and 178 every 4 frames.
            int id = (GameLoop.getFrameCount() >> 2 & 1) == 0 ? 177 : 178;
            GameLoop.drawItem(id, 0, super.height + this.offsetY, Graphics.BOTTOM | Graphics.LEFT);
        }

    }

    /**
     * Returns 0 for an altitude above the player's band, 1 within it and 2 below it, since larger
     * altitudes are lower.
     */
    private int zoneOf(int pos) {
        // Zone 1 uses the same ±335 band as isAtPillar, so the pillar image that lights up is
        // the one the player can hit.
        if (pos < this.altitude - 335) {
            return 0;
        } else {
            return pos < this.altitude + 335 ? 1 : 2;
        }
    }

    private void drawPillars() {
        // base is the altitude at the screen's bottom edge, and endAlt lies one pillar image above
        // the top edge, so pillars partly visible at the top are still drawn.
        int base = -this.offsetY * this.scale;
        int descent = this.viewSpan;
        int maxHeight = ResourceMetrics.heightOf(173);
        int startAlt = -1260;
        int step = 6400;
        int endAlt = base - descent - this.scale * maxHeight;
        // This aligns the first pillar drawn with the 6400 grid used by isAtPillar, so the drawn
        // pillars and the hit tests agree.
        startAlt -= (startAlt - base) / step * step;

        int alt;
        // Example with base -20000: (-1260 + 20000) / 6400 truncates to 2, so drawing starts at
        // -14060 and moves up 6400 per pillar until endAlt.
        for (alt = startAlt; alt > endAlt; alt -= step) {
            GameLoop.drawItem(171 + this.zoneOf(alt), 0, this.toScreenY(alt), Graphics.TOP | Graphics.LEFT);
        }

        // Right pillars use the -4060 grid that isAtPillar(false) tests and are anchored at x 240.
        startAlt = -4060;
        step = 6400;
        startAlt -= (startAlt - base) / step * step;

        for (alt = startAlt; alt > endAlt; alt -= step) {
            GameLoop.drawItem(174 + this.zoneOf(alt), 240, this.toScreenY(alt), Graphics.TOP | Graphics.RIGHT);
        }

    }

    private void drawAimLine(Graphics g, int offset) {
        // With k = (angle + 360) / 72, from 0 to 10, the left end sits 2k − 10 pixels below the
        // right end, so the line is level at angle 0 and tilts 10 pixels one way or the other at
        // ±360; swayOffset is in 1/1024 pixels.
        int sway = this.swayOffset >> 10;
        g.drawLine(ScrollList.getHalfWidth() - 7, super.height + sway + this.offsetY - (10 + offset - (this.angle + 360) / 72), ScrollList.getHalfWidth() + 7, super.height + sway + this.offsetY - offset - (this.angle + 360) / 72);
    }

    private void drawStatus(Graphics g) {
        // Shows jumps left out of 5, the live height only in flight, and the frozen best peak
        // during a pause.
        int jumpsLeft = 5 - this.jumpCount;
        int shownDrop = this.state == 4 ? this.currentDrop : 0;
        if (this.pauseTimer > 0) {
            shownDrop = this.bestDrop;
        }

        this.paintWithCount(g, shownDrop, this.score, jumpsLeft);
        if (this.offsetY < ResourceMetrics.heightOf(177)) {
            // When swayOffset is back at 0 or above, a new negative step and a limit between -1024
            // and -4096 are chosen; the offset walks down to the limit, the step flips and it
            // walks back up, once per paint.
            if (this.swayOffset >= 0) {
                this.swayStep = -GameLoop.randomRange(30, 150);
                this.swayLimit = -GameLoop.randomRange(1024, 4096);
            }

            this.swayOffset += this.swayStep;
            if (this.swayOffset <= this.swayLimit) {
                this.swayStep = -this.swayStep;
            }

            g.setColor(-1);
            // Offsets 0 and 1 draw two adjacent lines, making the aim line two pixels thick.
            this.drawAimLine(g, 0);
            this.drawAimLine(g, 1);
        }

    }

    /**
     * bestScore is reset here, unlike in resetGame, so a new session starts without the old high
     * score.
     */
    public final void prepare() {
        this.bestScore = 0;
        this.resetGame();
        this.state = 0;
    }
}
