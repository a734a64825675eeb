/*
 * Models one on-court fighter, either the player or the opponent, as a position, movement bounds,
 * state flags and a sprite sheet. The movement calls and startHit write direction bits into
 * collisionFlags. selectAnimation then turns those bits, together with serving, swinging, inAction
 * and inReach, into an animation id. update advances that animation, ends one-shots and clears
 * collisionFlags, so the bits only affect the animation when selectAnimation runs after the
 * movement call and before update. The static awaitingServe is shared by every instance.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Fighter{
	/**
	 * Direction bitmask written by the move methods: 1 decreases x, 2 increases x, 4 decreases y
	 * and 8 increases y. startHit stores 1 or 2 here to pick a swing side.
	 */
	public int collisionFlags;
	private boolean opponent;
	public boolean swinging;
	public boolean inAction;
	public boolean serving;
	public boolean serveStruck;
	public boolean inReach;
	/**
	 * Static, so one value holds for all fighters. It makes the no-movement animation 1 instead of
	 * 2 and adds 4 to moveToward's speed.
	 */
	public static boolean awaitingServe;
	public int swingSide;
	private int maxX;
	private int minX;
	private int maxY;
	private int minY;
	int animId;
	private int nextAnim;
	private int x;
	private int y;
	SpriteSheet sprite;  
	public Fighter(int x_, int y_, boolean isOpponent, int forIndex)  {
		nextAnim = -1;
		opponent = isOpponent;
		swinging = false;
		inAction = false;
		setPosition(x_, y_);
		// A player needs forIndex 0 to 3; any other value leaves sprite null, and the load call
		// below then throws.
		if (opponent) 
			sprite = new SpriteSheet("/t_op.png", "/t_op.bin");
		else {
			// 人物列表
			if (forIndex == 0)
				sprite = new SpriteSheet("/t_pl.png", "/pl_RB.bin");
			else if (forIndex == 1)
				sprite = new SpriteSheet("/t_pl.png", "/pl_Cap.bin");
			else if (forIndex == 2)
				sprite = new SpriteSheet("/t_pl.png", "/pl_Hair.bin");
			else if (forIndex == 3)
				sprite = new SpriteSheet("/t_pl.png", "/pl_WB.bin");
		}
		// Start on id 2, the same id every one-shot animation falls back to when it ends.
		animId = 2;
		sprite.load();
		sprite.resetAnimation(animId);
	}
	// release sprite data
	public final void dispose() {
		// Afterwards draw, update and the box methods have no sprite to use.
		sprite = null;
	}
	/**
	 * Maximum comes before minimum on each axis. The move methods clamp to these, and without this
	 * call all four stay 0.
	 */
	public final void setBounds(int maxX, int minX, int maxY, int minY) {
		this.maxX = maxX;
		this.minX = minX;
		this.maxY = maxY;
		this.minY = minY;
	}
	public final void setPosition(int x_, int y_){
		x = x_;
		y = y_;
		collisionFlags = 0;
	}
	/**
	 * Offsets the current animation's [x, y, width, height] by the position and pads it. The
	 * player's box grows 4 on every side, e.g. {0, 0, 20, 30} at (100, 50) becomes {96, 46, 28,
	 * 38}. The opponent's box grows 12 left, 6 up, 7 right and 19 down.
	 */
	public final int[] getHitBox() {
		int[] rect = sprite.animRect(animId);
		rect[0] += x;
		rect[1] += y;
		if (opponent) {
			rect[0] -= 12;
			rect[1] -= 6;
			rect[2] += 19;
			rect[3] += 25;
		} else {
			rect[0] -= 4;
			rect[1] -= 4;
			rect[2] += 8;
			rect[3] += 8;
		}
		return rect;
	}
	public final int[] getAnimBox(int part, int animation) {
		// Unlike getHitBox, this box is not moved by the fighter position: it is the part's frame
		// rectangle shifted by the part's offset within the given animation.
		int[] rect = sprite.frameRect(sprite.getPartIndex(animation, part));
		rect[0] += sprite.getPartX(animation, part);
		rect[1] += sprite.getPartY(animation, part);
		return rect;
	}
	public final void moveX(int dx, int dy) {
		x += dx;
		y = y;
		collisionFlags = 0;
	}
	public final int[] getPosition() {
		return new int[] {x, y};
	}
	/**
	 * One-shot animations return to 2 when they end and clear their flag; the 7 and 3 serve
	 * animations set serveStruck at frame 7.
	 */
	public final void update(){
		// A false result from advance is treated as the end of a one-shot animation; looping
		// animations use updateAnimation instead.
		if (opponent){
			if (!swinging){
				if (!inAction){
					// While inReach the opponent's animation is left frozen, whereas the player's
					// keeps advancing.
					if (!inReach){
						if (animId == 7){
							if (!sprite.advance(animId)){
								animId = 2;
								serving = false;
							}else if (sprite.getFrame(animId) == 7)
								serveStruck = true;
						} else
							sprite.updateAnimation(animId);
					}
				}else if (!sprite.advance(animId)){
					animId = 2;
					inAction = false;
				}
			}else if (!sprite.advance(animId)){
				// When a swing ends the opponent's x jumps 25 left after 15 and 30 right after 14.
				if (animId == 15)
					x -= 25;
				else if (animId == 14)
					x += 30;
				swinging = false;
				inAction = false;
				animId = 2;
			} 
		} else if (!swinging){
			if (!inAction){
				if (inReach){
					sprite.advance(animId);
				} else if (animId == 3){
					if (!sprite.advance(animId)){
						animId = 2;
						serving = false;
					}else if(sprite.getFrame(animId) == 7)
						serveStruck = true;
				} else
					sprite.updateAnimation(animId);
			} else if (!sprite.advance(animId)){
				animId = 2;
				inAction = false;
			}
		} else if (!sprite.advance(animId)){
			// The player's x jumps 40 right after swing 20 and 40 left after 21.
			if (animId == 20)
				x += 40;
			else if (animId == 21)
				x -= 40;
			swinging = false;
			inAction = false;
			animId = 2;
		} 
		// Clearing here makes the direction bits last one frame, so movement must be reported
		// again before each selectAnimation.
		collisionFlags = 0;
	}
	public final void draw(Graphics g){
		sprite.drawAnimated(g,animId, x, y);
	}
	/**
	 * Chooses the animation from state in priority order: serving, swinging, inAction, inReach, then
	 * movement flags.
	 */
	public final void selectAnimation(boolean serveSwing, int ballX) {
		if (opponent) {
			if (serving) {
				if (serveSwing && (animId != 7)) {
					serveStruck = false;
					animId = 7;
					sprite.resetAnimation(animId);
				} else if (!serveSwing && (animId != 0)) {
					animId = 0;
					sprite.resetAnimation(animId);
				}
			} else if (swinging) {
				// startHit stores the side in collisionFlags, so only exactly 2 (swing 15) or
				// exactly 1 (swing 14) start a swing; any other value keeps the current animation.
				if ((collisionFlags == 2) && (animId != 15)) {
					animId = 15;
					sprite.resetAnimation(animId);
				} else if ((collisionFlags == 1) && (animId != 14)) {
					animId = 14;
					sprite.resetAnimation(animId);
				}
			} else if (inAction) {
				if (nextAnim != animId) {
					animId = nextAnim;
					sprite.resetAnimation(animId);
				}
			} else if (inReach) {
				// The opponent picks 64 when it is right of ballX and 71 otherwise, without
				// resetting the animation.
				if (x > ballX)
					animId = 64;
				else
					animId = 71;
			} else {
				nextAnim = -1;
				// Vertical bits win over horizontal ones: flags 5 (left plus up) give animation 5,
				// the same as up alone.
				if ((collisionFlags & 4) == 4)
					nextAnim = 5;
				else if ((collisionFlags & 8) == 8)
					nextAnim = 6;
				else if ((collisionFlags & 1) == 1)
					nextAnim = 4;
				else if ((collisionFlags & 2) == 2)
					nextAnim = 3;
				else {
					if (awaitingServe)
						nextAnim = 1;
					else
						nextAnim = 2;
				}
				// Every branch above assigns nextAnim, so this only tests for a change; both the
				// old and the new animation are reset to their start.
				if ((animId != nextAnim) && (nextAnim != -1)) {
					sprite.resetAnimation(animId);
					sprite.resetAnimation(nextAnim);
					animId = nextAnim;
				}
			}
		} else {
			if (serving) {
				if (serveSwing && (animId != 3)) {
					serveStruck = false;
					animId = 3;
					sprite.resetAnimation(animId);
				} else if (!serveSwing) {
					nextAnim = -1;
					// While waiting to serve, the player only shows sideways steps (9 for left, 8
					// for right) and 0 otherwise; vertical bits are ignored.
					if ((collisionFlags & 1) == 1)
						nextAnim = 9;
					else if ((collisionFlags & 2) == 2)
						nextAnim = 8;
					else
						nextAnim = 0;
					if ((animId != nextAnim) && (nextAnim != -1)) {
						sprite.resetAnimation(animId);
						sprite.resetAnimation(nextAnim);
						animId = nextAnim;
					}
				}
			} else if (swinging) {
				if ((collisionFlags == 2) && (animId != 20)) {
					animId = 20;
					sprite.resetAnimation(animId);
				} else if ((collisionFlags == 1) && (animId != 21)) {
					animId = 21;
					sprite.resetAnimation(animId);
				}
			} else if (inAction) {
				if (nextAnim != animId) {
					animId = nextAnim;
					sprite.resetAnimation(animId);
				}
			} else if (inReach) {
				// Any swingSide other than 1 or 2 keeps the current animation.
				if ((swingSide == 1) && (animId != 10)) {
					animId = 10;
					sprite.resetAnimation(animId);
				} else if ((swingSide == 2) && (animId != 15)) {
					animId = 15;
					sprite.resetAnimation(animId);
				}
			} else {
				nextAnim = -1;
				// Same priority as the opponent, with the player's ids: up 4, down 5, left 7,
				// right 6.
				if ((collisionFlags & 4) == 4)
					nextAnim = 4;
				else if ((collisionFlags & 8) == 8)
					nextAnim = 5;
				else if ((collisionFlags & 1) == 1)
					nextAnim = 7;
				else if ((collisionFlags & 2) == 2)
					nextAnim = 6;
				else {
					if (awaitingServe)
						nextAnim = 1;
					else
						nextAnim = 2;
				}
				if ((animId != nextAnim) && (nextAnim != -1)) {
					sprite.resetAnimation(animId);
					sprite.resetAnimation(nextAnim);
					animId = nextAnim;
				}
			}
		}
	}
	/**
	 * The queued id is applied by selectAnimation on the next inAction pass.
	 */
	public final void queueAnimation(int queueNum) {
		// Clearing the bits and setting inAction makes selectAnimation skip the movement branch.
		// update returns to 2 and clears inAction when the queued animation ends.
		collisionFlags = 0;
		nextAnim = queueNum;
		inAction = true;
	}
	public final void startHit(int dir){
		// Both flags stay set until update sees the swing animation end; while swinging, both move
		// methods return at once.
		swinging = true;
	    inAction = true;
	    collisionFlags = dir;

	}
	/**
	 * Speed is 10 plus mode/2, halved when serving, and halved again for diagonal input; e.g. mode
	 * 4 moving diagonally gives 12 then 6.
	 */
	public final void moveWithinBounds(int dir, int mode) {
		if (swinging)
			return;
		collisionFlags = dir;
		int speed = 0;
		speed = 10;
		speed += mode >> 1;
		if (serving)
			speed >>= 1;
		// Any value that is not a single direction bit, including 0, counts as diagonal.
		// Subtracting speed >> 1 rounds up, so 11 becomes 6.
		if ((collisionFlags != 1) && (collisionFlags != 2) && (collisionFlags != 4) && (collisionFlags != 8))
			speed -= speed >> 1;
		if ((dir & 1) == 1) {
			x -= speed;
			if (x < minX)
				x = minX;
		}
		if ((dir & 2) == 2) {
			x += speed;
			if (x > maxX)
				x = maxX;
		}
		if ((dir & 4) == 4) {
			y -= speed;
			if (y < minY)
				y = minY;
		}
		if ((dir & 8) == 8) {
			y += speed;
			if (y > maxY)
				y = maxY;
		}
	}
	/**
	 * Uses one shared speed of 9, plus 4 while awaitingServe, plus mode, cut to the smaller
	 * nonzero distance left on either axis. E.g. from (0, 0) toward (5, 20) with mode 0 the speed
	 * drops to 5 and the fighter lands on (5, 5), then on (5, 14) at the next call.
	 */
	public final void moveToward(int x_, int y_,int mode) {
		if (swinging)
			return;
		int dir = 0;
		int speed = 9;
		if (awaitingServe)
			speed += 4;
		speed += mode;
		if (x < x_)
			dir = 2;
		else if (x > x_)
			dir = 1;
		if (y < y_)
			dir |= 8;
		else if (y > y_)
			dir |= 4;
		if ((Math.abs(x - x_) < speed) && (Math.abs(x - x_) != 0))
			speed = Math.abs(x - x_);
		if ((Math.abs(y - y_) < speed) && (Math.abs(y - y_) != 0))
			speed = Math.abs(y - y_);
		// At the target dir is 0, so the flags read as no movement and the idle animation is
		// chosen.
		collisionFlags = dir;
		if (dir != 0) {
			if ((dir & 1) == 1) {
				x -= speed;
				if (x < minX)
					x = minX;
			}
			if ((dir & 2) == 2) {
				x += speed;
				if (x > maxX)
					x = maxX;
			}
			if ((dir & 4) == 4) {
				y -= speed;
				if (y < minY)
					y = minY;
			}
			if ((dir & 8) == 8) {
				y += speed;
				if (y > maxY)
					y = maxY;
			}
		}
	}

	/**
	 * Leaves sprite null; only the other constructor loads a sprite sheet.
	 */
	public Fighter(){
		super();
	}
	/**
	 * Logs and returns null if the image cannot be created.
	 */
	public static Image loadImage(String name) {
		Image im = null;
		try{
			im = Image.createImage(name);
		}catch(Exception e) {
			System.out.println("Exception while creating Image..."+name);
		}
		return im;
	}

}
