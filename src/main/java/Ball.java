/*
 * Moves and draws a ball over a court in integer steps, keeping its ground position (posX, posY)
 * separate from its height above the ground. A shot starts either with setPower then launch, or
 * with serve, which sets its own range and speed and then calls launch itself. Both paths turn a
 * target into per-frame steps, a landing spot (netHit), a receiver point (target) and a
 * rise-then-fall height profile. update must then run once per frame: it advances the ball,
 * bounces it when height drops below zero, judges the first bounce against the court triangles and
 * lines, stops it at walls or the net, and clears active after a second bounce. draw renders the
 * ground mark, the raised ball and the sprite effects from the state update leaves.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Ball
{
    /**
     * Ground-plane position; the ball image is drawn height pixels above it.
     */
    public int posX;
    public int posY;
    public int height;
    public int size = 3;
    /**
     * Whole pixels moved per frame on each axis. remainderX and remainderY hold what the division
     * left over, and accumX and accumY gather it until it reaches range, when extra pixels are
     * added.
     */
    private int stepX;
    private int stepY;
    private int stepHeight;
    /**
     * Per-frame rise while the ball climbs, used until framesLeft comes down to phaseThreshold.
     */
    private int heightIncrement;
    private int remainderX;
    private int remainderY;
    private int remainderHeight;
    private int accumX;
    private int accumY;
    private int accumHeight;
    /**
     * Travel signs: -1 or 1 on x and y, or 0 once the ball is stopped at a wall or the net.
     * dirHeight is -1 while falling and 1 while rising after a bounce.
     */
    private int dirX;
    private int dirY;
    private int dirHeight;
    public boolean netted;
    public boolean bounced;
    public boolean outOfBounds;
    public boolean active;
    public boolean highArc;
    /**
     * Screen spot of the ball image as of the last draw call.
     */
    private int[] lastPos;
    /**
     * Set to 10 by launch and counted down once per draw call, stopping at zero.
     */
    private int flashTimer;
    private Image[] ballImages;
    /**
     * Raised ball position at the moment of launch; the launch effect animation stays drawn there.
     */
    private int[] shadowPos;
    /**
     * True from launch until the sprite sheet reports that effectId has finished.
     */
    private boolean effectActive = false;
    /**
     * For strokes, speed = baseSpeed - spin*spinFactor and range = baseRange - power*rangeFactor.
     * serveRange and serveFactor play the range role for serves.
     */
    public static int baseSpeed = 25;
    private static int spinFactor = 5;
    private static int baseRange = 22;
    private static int rangeFactor = 2;
    private static int serveRange = 24;
    private static int serveFactor = 3;
    /**
     * Bound passed to GameUtil.currentTimeMod when launch jitters the target; it does not set how
     * fast the ball moves.
     */
    private int speed;
    /**
     * Frames left in the flight plan; update decrements it every frame and keeps moving the ball
     * after it runs out.
     */
    public int framesLeft;
    /**
     * Planned flight length in frames. It is also the divisor that turns accumulated remainders
     * into whole pixels.
     */
    private int range;
    /**
     * Value of framesLeft at which climbing ends and falling begins.
     */
    private int phaseThreshold;
    /**
     * Receiver point, which launch keeps at y 45 or more.
     */
    public int[] target;
    /**
     * Landing spot after jitter; draw places the landing marker here.
     */
    public int[] netHit;
    private SpriteSheet sheet;
    private byte effectId;
    private Random random;
    public boolean isSmash;
    public boolean isLofted;
    public boolean isDrop;
    private boolean nearNet;
    /**
     * Set when a shot to the half with y under 180 starts between courtPoints[3][1] and 255; it
     * selects the flattest arcScale.
     */
    private boolean lowBounce;
    private int maxHeight;
    /**
     * Two values built by serve and returned by getSpeed.
     */
    private int[] serveVector;
    boolean isServe;
    private int prevX;
    private int prevY;
    /**
     * Corner triangles used to judge a first bounce out.
     */
    private static int[][] courtLeft;
    private static int[][] courtRight;

    /**
     * The ball starts at (55, 80), raised 65. If any image or the sprite sheet fails to load,
     * ballImages becomes null and draw falls back to a plain square.
     */
    public Ball(int viewWidth, int viewHeight)
    {
        maxHeight = 30;
        isServe = false;

        posX = 55;
        posY = 80;
        height = 65;
        netted = false;
        bounced = false;
        outOfBounds = false;
        active = true;
        lastPos = new int[2];
        target = new int[2];
        netHit = new int[2];
        lastPos[0] = 0;
        lastPos[1] = 0;

        stepX = 0;
        stepY = 0;
        heightIncrement = 0;
        random = new Random();

        try
        {
            ballImages = new Image[2];
            ballImages[0] = Image.createImage("/ball1.png");
            ballImages[1] = Image.createImage("/ball_Final.png");
            shadowPos = new int[2];
            Image.createImage("/balltrail.png");
            sheet = new SpriteSheet("/effects.png", "/sp_ef.bin");
            sheet.load();
            effectId = 4;
            sheet.setAnimation(effectId);
        }
        catch (Exception ex)
        {
            ballImages = null;
            System.out.println("Error in loading Ball Image");
        }
    }

    /**
     * Box anchored at the raised ball position and sized by the ball image.
     */
    public final int[] getBounds()
    {
        return new int[]
        {
            posX, posY - height, ballImages[1].getWidth(), ballImages[1].getHeight()
        };
    }

    public final void setPower(int power, int spin)
    {
        // Every return is set up here; a serve struck back before its bounce flies and is judged
        // as a stroke, not a serve.
        isServe = false;
        // Example: power 3 gives range 22 - 6 = 16 frames, so harder hits arrive sooner. Spin 2
        // gives speed 25 - 10 = 15, which narrows the jitter in launch.
        range = baseRange;
        range -= power * rangeFactor;

        speed = baseSpeed;
        speed -= spin * spinFactor;
    }

    /**
     * Does nothing once the ball is inactive. Shot flags choose the jitter, frame count, arc and
     * height profile in a fixed priority. isSmash, isLofted and isDrop persist for update, but
     * isLob only shapes this launch. The highArc argument is kept in isLofted, and the highArc
     * field is reset to false.
     */
    public final void launch(int[] target, boolean highArc, boolean isSmash, boolean isDrop, boolean isLob)
    {
        if (!active)
        {
            return;
        }

        int targetX = target[0], targetY = target[1];
        this.isSmash = isSmash;
        this.isLofted = highArc;
        this.isDrop = isDrop;
        nearNet = false;
        this.highArc = false;
        flashTimer = 10;

        // A serve halves the jitter bound again, after serve has already cut it by a quarter.
        if (isServe)
        {
            speed >>= 1;
        }

        // Lobs jitter with a fixed bound of twice baseSpeed, whatever the spin. The other shots
        // scale their jitter from speed: drops use 4 less on y, smashes double it on x, and high
        // arcs use 1.5 times speed.
        if (isLob)
        {
            if (targetX == Constants.cornerTargets[0][0] || targetX == Constants.edgeTargets[0][0])
            {
                targetX += 1 + GameUtil.currentTimeMod(baseSpeed << 1);
            }
            else
            {
                targetX -= -1 + GameUtil.currentTimeMod(baseSpeed << 1);
            }

            if (targetY == Constants.cornerTargets[0][1] || targetY == Constants.cornerTargets[1][1])
            {
                targetY -= -1 + GameUtil.currentTimeMod(baseSpeed << 1);
            }
            else
            {
                targetY += 1 + GameUtil.currentTimeMod(baseSpeed << 1);
            }
        }
        else if (isDrop)
        {
            if (GameUtil.currentTimeMod(2) == 0)
            {
                targetX += 1 + GameUtil.currentTimeMod(speed);
                targetY += 1 + GameUtil.currentTimeMod(speed - 4);
            }
            else
            {
                targetX -= -1 + GameUtil.currentTimeMod(speed);
                targetY -= -1 + GameUtil.currentTimeMod(speed - 4);
            }
        }
        else if (isSmash)
        {
            if (GameUtil.currentTimeMod(2) == 0)
            {
                targetX -= -1 + GameUtil.currentTimeMod(speed << 1);
                targetY -= -1 + GameUtil.currentTimeMod(speed);
            }
            else
            {
                targetX += 1 + GameUtil.currentTimeMod(speed << 1);
                targetY += 1 + GameUtil.currentTimeMod(speed);
            }
        }
        else if (highArc)
        {
            if (GameUtil.currentTimeMod(2) == 0)
            {
                targetX -= 1 + GameUtil.currentTimeMod(speed + (speed >> 1));
                targetY += 1 + GameUtil.currentTimeMod(speed + (speed >> 1));
            }
            else
            {
                targetX += 1 + GameUtil.currentTimeMod(speed + (speed >> 1));
                targetY -= 1 + GameUtil.currentTimeMod(speed + (speed >> 1));
            }
        }
        else if (GameUtil.currentTimeMod(2) == 0)
        {
            targetX += 1 + GameUtil.currentTimeMod(speed);
            targetY += 1 + GameUtil.currentTimeMod(speed);
        }
        else
        {
            targetX -= -1 + GameUtil.currentTimeMod(speed);
            targetY -= -1 + GameUtil.currentTimeMod(speed);
        }

        // Flight length: high arcs lose a quarter, drops and smashes gain a quarter, lobs lose a
        // third and serves a quarter. Example: a smash with range 16 gets 16 + 4 = 20 frames.
        framesLeft = range;

        if (highArc)
        {
            framesLeft -= framesLeft >> 2;
        }
        else if (this.isDrop)
        {
            framesLeft += framesLeft >> 2;
        }
        else if (isSmash)
        {
            framesLeft += framesLeft >> 2;
        }
        else if (isLob)
        {
            framesLeft -= framesLeft / 3;
        }
        else if (isServe)
        {
            framesLeft -= framesLeft / 4;
        }

        lowBounce = false;

        // Non-drop shots to the half with y under 180 are shortened further. They lose half when
        // struck from y below courtPoints[3][1], or a third when struck from y below 255, which
        // also marks lowBounce.
        if (!isDrop && 180 > targetY)
        {
            if (posY < Constants.courtPoints[3][1])
            {
                framesLeft -= framesLeft / 2;
            }
            else if (posY < 255)
            {
                lowBounce = true;
                framesLeft -= framesLeft / 3;
            }
        }

        // Integer division leaves a remainder that update feeds in through accumX and accumY.
        // Example: dx = -100 over 22 frames gives stepX 4, remainderX 12 and dirX -1.
        stepX = Math.abs((targetX - posX) / framesLeft);
        stepY = Math.abs((targetY - posY) / framesLeft);
        remainderX = Math.abs((targetX - posX) % framesLeft);
        remainderY = Math.abs((targetY - posY) % framesLeft);
        netHit[0] = targetX;
        netHit[1] = targetY;
        accumX = 0;
        accumY = 0;
        // A zero distance counts as the positive direction.
        dirX = targetX < posX ? -1 : 1;
        dirY = targetY < posY ? -1 : 1;
        int baseY = targetY, baseX = targetX;
        int offsetX = 0, offsetY = 0;

        // The offset is the share of a step used to throw the receiver point past the landing
        // spot. Smashes use three quarters and plain strokes four fifths; drops use less, and less
        // again once already bounced.
        if (this.isSmash)
        {
            offsetX = stepX - (stepX >> 2);
            offsetY = stepY - (stepY >> 2);
        }
        else if (this.isDrop)
        {
            if (!bounced)
            {
                offsetX = stepX >> 1;
                offsetY = stepY - 5 * stepY / 6;
            }
            else
            {
                offsetX = stepX >> 2;
                offsetY = stepY >> 2;
            }
        }
        else
        {
            offsetX = stepX - stepX / 5;
            offsetY = stepY - stepY / 5;
        }

        int arcScale;

        // Balls starting at y under 180 use scales of 10 to 25; those starting further down use 2
        // to 6.
        if (posY < 180)
        {
            if (isServe)
            {
                arcScale = 25;
            }
            else if (this.isDrop)
            {
                arcScale = 15;
            }
            else if (this.isSmash)
            {
                arcScale = 13;
            }
            else
            {
                arcScale = 10;
            }
        }
        else if (isServe)
        {
            arcScale = 6;
        }
        else if (lowBounce || nearNet)
        {
            arcScale = 2;
        }
        else if (this.isLofted)
        {
            arcScale = 3;
        }
        else
        {
            arcScale = 5;
        }

        // target is the control point, where the receiver meets the ball: past the landing spot
        // (netHit) along the direction of travel, scaled by arcScale. A larger scale throws it
        // further out.
        this.target[0] = baseX + offsetX * dirX * arcScale;
        this.target[1] = baseY + offsetY * dirY * arcScale;

        // Holds the receiver point at y 45 or more for every shot.
        if (isServe && this.target[1] < 45)
        {
            this.target[1] = 45;
        }
        else if (this.target[1] < 45)
        {
            this.target[1] = 45;
        }

        // Smashes plan their height profile over 7 fewer frames. The frames are added back once
        // the profile is computed, and update spends them in a hover at the top.
        if (isSmash)
        {
            framesLeft -= 7;
        }

        // Picks the peak height (maxHeight) and the frame where the fall starts; some shots also
        // reset the starting height.
        if (isSmash)
        {
            phaseThreshold = (framesLeft >> 1) + 1;
            maxHeight = 110;
        }
        else if (isLob)
        {
            phaseThreshold = framesLeft / 4;
            height = 36;
            maxHeight = 33;
        }
        else if (isServe)
        {
            phaseThreshold = framesLeft / 3;
            maxHeight = 78;
        }
        else if (isDrop)
        {
            phaseThreshold = framesLeft / 4;
            maxHeight = 50;
            height = 30;
        }
        else if (!isDrop && 180 < targetY && posY < Constants.courtPoints[3][1])
        {
            phaseThreshold = framesLeft / 2;
            maxHeight = 38;
            nearNet = true;
        }
        else
        {
            phaseThreshold = framesLeft / 3;
            maxHeight = 60;
            height = 25;
        }

        dirHeight = -1;

        if (isServe)
        {
            phaseThreshold += 2;
        }
        else if (isLob)
        {
            phaseThreshold += 2;
        }
        else if (isDrop)
        {
            phaseThreshold++;
        }

        // The rise per frame covers maxHeight - height over the climbing frames, rounded up when
        // the remainder exceeds 5. The fall then spreads the peak actually reached over
        // phaseThreshold frames. Example: a plain stroke over 22 frames gives phaseThreshold 7 and
        // increment 35 / 15 = 2 (remainder 5, no rounding). The peak is 25 + 30 = 55, so
        // stepHeight is 55 / 7 = 7 with remainderHeight 6.
        heightIncrement = (maxHeight - height) / (framesLeft - phaseThreshold);

        if ((maxHeight - height) % (framesLeft - phaseThreshold) > 5)
        {
            heightIncrement++;
        }

        stepHeight = (height + heightIncrement * (framesLeft - phaseThreshold)) / phaseThreshold;
        remainderHeight = (height + heightIncrement * (framesLeft - phaseThreshold)) % phaseThreshold;
        accumHeight = 0;

        if (isSmash)
        {
            framesLeft += 7;
        }

        // A new flight clears bounced, so the next landing is judged again.
        bounced = false;
        effectActive = true;
        // The launch effect is anchored at the raised point where the ball was struck.
        shadowPos[0] = posX;
        shadowPos[1] = posY - height;

        // The effect animation depends on shot type and on whether the ball lands in the half with
        // y under 180. MatchScreen.isAce takes precedence over the default.
        if (highArc && netHit[1] < 180)
        {
            effectId = 1;
        }
        else if (isLob && netHit[1] < 180)
        {
            effectId = 5;
        }
        else if (MatchScreen.isAce)
        {
            effectId = 0;
        }
        else
        {
            effectId = 2;
        }

        sheet.setAnimation(effectId);
    }

    /**
     * Places the ball at origin, raised 90, then sets range and jitter and hands over to launch
     * with no shot flags. Power 4 acts as if side were 100. Example: power 4 gives range 24 - 1 -
     * 12 = 11 frames. A speed argument of 1 gives a jitter bound of 25 - 5 = 20, cut to 15 here
     * and to 7 by launch.
     */
    public final void serve(int power, int speed, int[] target, int[] origin, int side)
    {
        posX = origin[0];
        posY = origin[1];
        height = 90;
        heightIncrement = 0;
        isServe = true;

        if (power == 4)
        {
            side = 100;
        }

        netted = false;
        bounced = false;
        outOfBounds = false;
        active = true;
        range = serveRange;
        range -= 1 + side * (power * serveFactor) / 100;
        this.speed = baseSpeed;
        this.speed -= speed * spinFactor;
        this.speed -= this.speed >> 2;
        launch(target, false, false, false, false);
        // Example: power 4 with side 100 gives servePower 12. The first value is then 12*80/12 +
        // 75 = 155, and the second is 8 * 12 = 96 before random spread.
        int servePower = side * (power * serveFactor) / 100;
        serveVector = new int[2];
        serveVector[0] = servePower * 80 / (4 * serveFactor) + 75;
        serveVector[1] = 80 % (4 * serveFactor) * servePower;

        // At 155 the first value only moves down, by 0 to 3; otherwise it shifts by -5 to 5.
        if (serveVector[0] == 155)
        {
            serveVector[0] -= Math.abs(random.nextInt() % 4);
        }
        else
        {
            serveVector[0] += random.nextInt() % 6;
        }

        // The second value gets -9 to 9 and is made non-negative. It is then brought to two
        // digits: a single nonzero digit is multiplied by ten, and 100 or more is divided by ten,
        // so 96 + 9 = 105 becomes 10.
        serveVector[1] += random.nextInt() % 10;
        serveVector[1] = Math.abs(serveVector[1]);

        if (serveVector[1] / 10 == 0)
        {
            serveVector[1] *= 10;
        }
        else if (serveVector[1] / 100 != 0)
        {
            serveVector[1] /= 10;
        }
    }

    /**
     * Null until serve has run at least once.
     */
    public final int[] getSpeed()
    {
        return serveVector;
    }

    /**
     * Advances one frame. Returns false when the ball is stopped at a wall or when both ground
     * steps are zero, and true otherwise.
     */
    public final boolean update()
    {
        if (effectActive && !sheet.isAnimating(effectId))
        {
            effectActive = false;
        }

        // Before the first bounce, the landing marker animation advances: 3 for high arcs, 4
        // otherwise.
        if (!bounced)
        {
            if (highArc)
            {
                sheet.updateAnimation(3);
            }
            else
            {
                sheet.updateAnimation(4);
            }
        }

        // The position before the move is kept so a bounce is judged where the ball stood before
        // this frame's step.
        prevX = posX;
        prevY = posY;
        posX += stepX * dirX;
        posY += stepY * dirY;
        accumX += remainderX;
        accumY += remainderY;

        // Example: remainderX 12 with range 22 adds one extra pixel on the second frame (24 / 22)
        // and keeps 2.
        if (accumX > range - 1)
        {
            posX += dirX * (accumX / range);
            accumX %= range;
        }

        if (accumY > range - 1)
        {
            posY += dirY * (accumY / range);
            accumY %= range;
        }

        // Falling phase: height moves by stepHeight per frame in the sign of dirHeight, with the
        // same remainder scheme as the ground axes.
        if (framesLeft <= phaseThreshold)
        {
            height += stepHeight * dirHeight;
            accumHeight += remainderHeight;

            if (accumHeight > range - 1)
            {
                height += dirHeight * (accumHeight / range);
                accumHeight %= range;
            }

            // Going below ground counts as a bounce. Height is mirrored, the ball turns upward,
            // and remainders are dropped so later motion uses whole steps only.
            if (height < 0)
            {
                remainderY = 0;
                remainderX = 0;
                remainderHeight = 0;
                dirHeight = 1;
                height = -height;
                int iBallx = prevX;
                int iBally = prevY;
                int x = iBallx;

                // Only the first bounce is judged. Landing inside either corner triangle, or
                // beyond the court's outer x and y limits, is out; a serve must also land with y
                // from 111 to 255.
                if (!bounced)
                {
                    if (GameUtil.pointInTriangle(courtLeft, x, iBally))
                    {
                        outOfBounds = true;
                        System.out.println((new StringBuffer()).append("iBallx:").append(iBallx).append(" iBally:").append(iBally).append(" iBallZ:").append(height).toString());
                        System.out.println((new StringBuffer()).append("X1:").append(courtLeft[0][0]).append(" Y1:").append(courtLeft[0][1]).toString());
                        System.out.println((new StringBuffer()).append("X2:").append(courtLeft[1][0]).append(" Y2:").append(courtLeft[1][1]).toString());
                        System.out.println((new StringBuffer()).append("X3:").append(courtLeft[2][0]).append(" Y3:").append(courtLeft[2][1]).toString());
                        System.out.println("Colliding 40, 95");
                    }
                    else if (GameUtil.pointInTriangle(courtRight, x, iBally))
                    {
                        outOfBounds = true;
                        System.out.println((new StringBuffer()).append("iBallx:").append(iBallx).append(" iBally:").append(iBally).toString());
                        System.out.println((new StringBuffer()).append("X1:").append(courtRight[0][0]).append(" Y1:").append(courtRight[0][1]).toString());
                        System.out.println((new StringBuffer()).append("X2:").append(courtRight[1][0]).append(" Y2:").append(courtRight[1][1]).toString());
                        System.out.println((new StringBuffer()).append("X3:").append(courtRight[2][0]).append(" Y3:").append(courtRight[2][1]).toString());
                        System.out.println("Colliding 36, 194");
                    }
                    else if (iBallx < courtLeft[0][0])
                    {
                        outOfBounds = true;
                        System.out.println("Came OUT 1");
                    }
                    else if (iBallx > courtRight[0][0])
                    {
                        outOfBounds = true;
                        System.out.println("Came OUT 2");
                    }
                    else if (iBally < courtLeft[0][1])
                    {
                        outOfBounds = true;
                        System.out.println((new StringBuffer()).append("Came OUT 3 iBally:").append(iBally).toString());
                        System.out.println((new StringBuffer()).append("Came OUT 3 iBallZ:").append(height).toString());
                    }
                    else if (iBally > courtLeft[2][1])
                    {
                        outOfBounds = true;
                        System.out.println("Came OUT 4");
                    }
                    else if (isServe && (iBally < 111 || iBally > 255))
                    {
                        outOfBounds = true;
                        System.out.println((new StringBuffer()).append("Came OUT 5 iBallZ:").append(height).toString());
                        System.out.println((new StringBuffer()).append("iBallY:").append(posY).append(" iServeLineTop:").append(111).append(" iServeLineBottom:").append(255).toString());
                    }
                }

                // Each bounce damps the flight by shot type; a ball already stopped only loses
                // height. A serve becomes an ordinary ball here, so its later bounces use the
                // default damping.
                if (dirX == 0 && dirY == 0)
                {
                    stepHeight >>= 1;
                    maxHeight /= 3;
                }
                else if (isSmash)
                {
                    stepX -= stepX >> 2;
                    stepY -= stepY >> 2;
                    stepHeight >>= 1;
                    maxHeight = 25;
                }
                else if (isDrop)
                {
                    if (!bounced)
                    {
                        stepX >>= 1;
                        stepY -= 2 * stepY / 6;
                    }
                    else
                    {
                        stepX >>= 2;
                        stepY >>= 2;
                    }

                    stepHeight -= 2 * stepHeight / 3;
                    maxHeight >>= 2;
                }
                else if (isServe)
                {
                    stepX -= stepX / 4;
                    stepY -= stepY / 4;
                    maxHeight /= 3;
                    stepHeight >>= 2;
                    isServe = false;
                }
                else
                {
                    maxHeight >>= 1;

                    if (isLofted)
                    {
                        stepHeight -= stepHeight / 4;
                    }
                    else
                    {
                        stepHeight -= stepHeight / 6;
                    }

                    if (bounced)
                    {
                        stepX -= stepX / 4;
                        stepY -= stepY / 4;
                    }
                    else
                    {
                        stepX -= stepX / 5;
                        stepY -= stepY / 5;
                    }
                }

                // The second bounce takes the ball out of play, though it keeps moving and
                // bouncing while update is called.
                if (bounced)
                {
                    active = false;
                }

                bounced = true;
            }
            else if (height >= maxHeight)
            {
                dirHeight = -1;
            }
        }
        else if (isSmash && framesLeft <= phaseThreshold + 7)
        {
            height += 3 - (phaseThreshold + 7 - framesLeft);
        }
        else
        {
            // Climbing phase.
            height += heightIncrement;
        }

        framesLeft--;

        // Past x 541 moving right, or under 71 moving left, the ball stops dead and update reports
        // false. The y limits 16 and 360 do the same and also clamp the position.
        if (dirX == 1 && posX > 541 || dirX == -1 && posX < 71)
        {
            dirX = 0;
            dirY = 0;
            dirHeight = -1;
            maxHeight /= 3;
            active = false;
            return false;
        }

        if (dirY == 1 && posY > 360 || dirY == -1 && posY < 16)
        {
            dirX = 0;
            dirY = 0;
            dirHeight = -1;

            if (posY < 16)
            {
                posY = 16;
            }
            else
            {
                posY = 360;
            }

            maxHeight /= 3;
            active = false;
            return false;
        }

        // low ball crossing the net band stops at the net
        if (posY > 175 && posY < 185 && height < 21)
        {
            // netted is set only while the ball is still in play. Either way the ball is held on
            // the edge of the band it came from, and it stops.
            if (active)
            {
                netted = true;
            }

            if (dirY > 0)
            {
                posY = 175;
            }
            else
            {
                posY = 185;
            }

            dirX = 0;
            dirY = 0;
            dirHeight = -1;
            maxHeight /= 3;
        }

        // A ball that is netted or out is taken out of play.
        if (netted || outOfBounds)
        {
            active = false;
        }

        if (stepX == 0 && stepY == 0)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Draws the first image centred (anchor 3 is HCENTER|VCENTER) one and a half widths left of x.
     */
    public final void drawShadow(Graphics g, int x, int y)
    {
        g.drawImage(ballImages[0], x - ballImages[0].getWidth() - (ballImages[0].getWidth() >> 1), y, 3);
    }

    public final void draw(Graphics g)
    {
        // The landing marker shows only before the first bounce, and only for spots in the half
        // with y over 180.
        if (!bounced && netHit[1] > 180)
        {
            if (highArc)
            {
                sheet.drawAnimated(g, 3, netHit[0], netHit[1]);
            }
            else
            {
                sheet.drawAnimated(g, 4, netHit[0], netHit[1]);
            }
        }

        // Grey square at the ground position, size pixels wide.
        g.setColor(70, 70, 70);
        g.fillRect(posX - (size >> 1), posY - (size >> 1), size, size);
        g.setColor(255, 255, 0);

        if (flashTimer > 0)
        {
            flashTimer--;
        }

        // Draws the ball image raised by height. Without images, the fallback square is raised by
        // only a third of height.
        try
        {
            g.setColor(255, 255, 0);
            g.drawImage(ballImages[1], posX, posY - height, 3);
        }
        catch (Exception ex)
        {
            g.setColor(255, 255, 0);
            g.fillRect(posX - 2, posY - 2 - height / 3, 4, 4);
        }

        // The launch effect stays at the launch point until its animation ends.
        if (effectActive)
        {
            sheet.drawAnimated(g, effectId, shadowPos[0], shadowPos[1]);
        }

        lastPos[0] = posX;
        lastPos[1] = posY - height;
    }

    /**
     * Both fields refer to the Constants arrays themselves, so any change made through either is
     * shared.
     */
    static
    {
        courtLeft = Constants.leftTriangle;
        courtRight = Constants.rightTriangle;
    }
}
