/*
 * Runs one tennis match screen as a frame-driven state machine. Until loaded becomes true, each
 * update call builds one resource group, so twelve calls pass before play. After that, update
 * dispatches on state: waiting to serve, serving, rally, out, net, point end, camera tour,
 * messages, pause menu, result and summary. During a rally, updatePlayerInput and updateAi decide
 * when each actor strikes and hand targets to the Ball, whose netted, outOfBounds, bounced and
 * netHit fields then tell update how the point ended; updatePointEnd passes that point to the
 * ScoreBoard. paint draws what the current state and the shared fields describe, including the
 * static camera position and the transitioning flag, and only when GameCanvas.needToWipe is set,
 * which update sets and paint clears. Per-side statistic arrays use index 0 for the player and 1
 * for the opponent.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MatchScreen {
   /**
    * Court tables shared with Constants: targetPoints is indexed by the player's serve aim 0 to 8,
    * zoneCenters holds the AI's aiming zones, aiTargets the AI's serve targets, and hitSpots the
    * player's rally targets, indexed by aim digit minus one.
    */
   private final int[][] targetPoints = Constants.targetPoints;
   private final int[][] zoneCenters = Constants.zoneCenters;
   private final int[][] aiTargets = Constants.aiTargets;
   private final int[][] hitSpots = Constants.hitSpots;
   /**
    * Camera origin in world pixels, static so the update helpers and paint share one copy; paint
    * translates by the negative of these before drawing world sprites.
    */
   private static int cameraX = 0;
   private static int cameraY = 0;
   /**
    * World size, set to 640 by 360 during loading, which equals the screen size, so the centring
    * expression (worldWidth - 640) >> 1 and the clamps in scrollCamera all come to 0 with these
    * values.
    */
   private static int worldWidth = 0;
   private static int worldHeight = 0;
   /**
    * True from the start of a serve swing until both actors stop serving in the rally state; it is
    * passed to each actor's animation choice and, while set, blocks the player's free movement in
    * updatePlayerInput.
    */
   private static boolean serveSwing = false;
   /**
    * Set while a timed message state (out, net, point end, deuce, result, serve fault, big point)
    * is on screen; paint draws the centred banner and its message only while it is true, and
    * pausing clears it.
    */
   private static boolean transitioning = false;
   /**
    * False while the pre-serve hint banner is up; state 0 ignores all other input until a tap
    * dismisses it.
    */
   private static boolean hintDismissed = false;
   private Random random;
   /**
    * Screen state: 0 waits to serve, 1 serves, 2 plays the rally, 3 out, 4 net, 6 point end, 7
    * camera tour, 8 deuce or tie break message, 9 pause menu, 10 match result animation, 11 serve
    * fault, 12 big point message, 13 summary table, 14 achievement banner, 15 ace or game breaker
    * message.
    */
   private int state;
   /**
    * State that the pause menu's resume item returns to.
    */
   private int previousState;
   /**
    * Match result set in state 0: 1 once the player has won more than half of the score board's
    * columnCount sets, -1 when the opponent has, otherwise 0; while non-zero the actors are no
    * longer updated or drawn.
    */
   public static byte pointOutcome = 0;
   private Ball ball;
   private Image courtImage;
   private Image backgroundImage;
   private ScoreBoard match;
   private int setCount;
   private int gamesToWin;
   private boolean loaded;
   private boolean serveInPlay;
   /**
    * Next resource group for update to load, 0 to 11; reaching 12 sets loaded.
    */
   private byte loadStep;
   /**
    * Frames the AI waits in state 0 before serving; set to 10 to 19 by resetRally and after the
    * AI's serve is struck, and to 8 to 17 when the AI serve starts.
    */
   private byte aiDelay;
   /**
    * Serve attempts in the current point: raised each time a serve starts, read by
    * updateFaultMessage to tell a first miss from a double fault, and cleared once the point is
    * scored.
    */
   private byte serveNumber;
   /**
    * Frame counter that wraps from 10 back to 0, so it takes 11 values; drawCenterText uses it to
    * blink.
    */
   private byte animFrame;
   private byte playerId;
   private byte difficulty;
   /**
    * 10, 25 or 80 by difficulty. On a rally shot the opponent starts chasing once the ball's y
    * drops below 155 plus this value, so the larger hard value starts the chase while the ball is
    * still further down the player's half.
    */
   private byte aiReach;
   private byte opponentId;
   /**
    * 0, 1 or 4 by difficulty; pickServeTarget lowers its roll threshold by 10 per point of skill,
    * so a higher skill sends the opponent to its recovery spot more often.
    */
   private byte aiSkill;
   private Fighter playerActor;
   private Fighter opponentActor;
   private GameUtil playerStats;
   private GameUtil opponentStats;
   private static BitmapFont smallFont;
   private static BitmapFont largeFont;
   private String speedText;
   private String messageText;
   private String hintText;
   private String centerText;
   /**
    * The two ends of the current shot: row 0 is the end on the opponent's half and row 1 the end
    * on the player's half, whichever way the ball travels; chooseSwingSide builds its triangles
    * from them.
    */
   private int[][] rallyPoints;
   /**
    * Four points set from rallyPoints after each opponent serve or shot: rows 0 and 1 are the two
    * ends moved right, rows 2 and 3 the same ends moved left, by 30 for a serve and 35 for a rally
    * shot; canReach and the automatic strokes turn them into triangles.
    */
   private int[][] shotZones;
   /**
    * Per-side statistics shown in the summary table, index 0 for the player and 1 for the
    * opponent.
    */
   private byte[] pointsWon;
   private byte[] winners;
   private byte[] faults;
   private byte[] netErrors;
   private byte[] outErrors;
   /**
    * Count of serves whose speed was recorded, per side; while 0 it also tells the min and max
    * checks to seed themselves from the next serve.
    */
   private int[] rallyTotals;
   /**
    * Sum of recorded serve speeds per side as a whole part and a hundredths part; the hundredths
    * carry into the whole part once they pass 99.
    */
   private int[][] rallyLength;
   /**
    * Slowest and fastest recorded serve per side, each as whole and hundredths; the summary shows
    * only the whole part.
    */
   private int[][] minPoint;
   private int[][] maxPoint;
   /**
    * Screen rectangle (x, y, width, height) of the summary panel, taken from frame 8 of the
    * selection sprite when the match ends.
    */
   private int[] resultBox;
   private SpriteSheet stadiumSprite;
   private SpriteSheet netSprite;
   private SpriteSheet hudSprite;
   private SpriteSheet winSprite;
   private SpriteSheet selectionSprite;
   private SpriteSheet pointSprite;
   private SpriteSheet keysSprite;
   /**
    * Screen rectangles of the 12 keys sprite frames: 0 to 8 form the touch keypad, 11 is the serve
    * button and 9 is drawn during the rally.
    */
   private int[][] keyRects;
   private static SaveData saveStore;
   /**
    * Four achievement flags loaded from save slots 3 to 6; 0 means still locked, and each is
    * raised and written back the first time its condition is met.
    */
   private byte[] achievementFlags;
   /**
    * Marks which achievements the point just played unlocked, so showNextAchievement and
    * updateAchievements can show them one after another.
    */
   private byte[] achievementNew;
   /**
    * Set when any achievement unlocks during a point; updatePointEnd then routes to the
    * achievement banner when no big point message is due, and resetRally clears it.
    */
   private boolean achievementUnlocked;
   private boolean championship;
   /**
    * Loading screen image, drawn while loading and released on the first update after loading
    * ends.
    */
   private Image loadingImage;
   /**
    * Four achievement texts, one per achievement index, picked by showNextAchievement.
    */
   private String[] commentary;
   /**
    * Screen rectangle of the pause soft key; a touch inside it sends the play and message states
    * to the pause menu.
    */
   private int[] pauseRect;
   /**
    * Flipped each time key bit 32 is pressed.
    */
   private boolean blinkOn;
   /**
    * Shot chosen while the ball is in reach: -1 for none, 1 to 9 for a single direction press, 11
    * to 99 (the digit written twice) for a second press of the same direction, 0 for a cross shot
    * and 10 for a lob.
    */
   private int aimDirection;
   /**
    * Frames the current single-digit aim key has been held; more than 3 turns the stroke into a
    * drop shot.
    */
   private int aimHoldCount;
   /**
    * True once the opponent has committed to a return for the current ball; the stroke decision
    * block in updateAi runs only while it is false, and every new shot clears it.
    */
   private boolean shotPending;
   /**
    * Horizontal distance the camera still has to scroll; each scrollCamera call moves by at most
    * 10 and takes what it moved off this value.
    */
   private int cameraOffset;
   /**
    * Point the opponent walks toward: the landing spot of the player's serve or shot, moved by
    * resetAiTarget, or the recovery spot from pickServeTarget after the opponent commits to a
    * stroke.
    */
   private int[] aiTarget;
   private byte aiWait;
   /**
    * Shot modifiers passed to Ball.launch for the player's next stroke; they are cleared after
    * every launch and on every frame the player is out of reach.
    */
   private boolean slice = false;
   private boolean drop = false;
   private boolean crossShot = false;
   private boolean lob = false;
   private boolean spinLeft = false;
   private boolean spinRight = false;
   private boolean spinDown = false;
   private boolean spinUp = false;
   /**
    * Cached canReach result for the current ball: once true it stays true until the player strikes
    * or the ball stops being active.
    */
   private boolean ballNearby = false;
   /**
    * Landing target for the player's next stroke, chosen from hitSpots or the lob targets.
    */
   private int[] shotTarget;
   /**
    * Animation index of the opponent's stroke for queueAnimation; resetAiTarget sets 11 or 8, and
    * the stroke cases in updateAi set 10, 13, 17 or 18.
    */
   private int aiDirection;
   /**
    * Where the opponent's next return goes, chosen by pickAiTarget at the moment it commits.
    */
   private int[] aiShotTarget;
   /**
    * Hit box offsets (x, y, width, height) of the stroke chosen last by either actor; the player's
    * and the opponent's alignment code both read it, so it always reflects whichever stroke was
    * picked most recently.
    */
   private int[] hitBox;
   /**
    * Only ever assigned, never counted down: 20 or 30 when a serve starts, 2 when the player aims,
    * and -1 when the player's power meter animation runs out, which is the value that sends state
    * 1 back to state 0.
    */
   private int aiCountdown = 0;
   /**
    * Keeps a serve's speed from being added to the statistics more than once; it is set at the
    * serve's first bounce and cleared when the next serve is struck.
    */
   private boolean serveSpeedCounted = false;
   /**
    * Point-end animation indices in the point sprite: A is drawn at the player's position and B at
    * the opponent's.
    */
   private int cheerFrameA;
   private int cheerFrameB;
   /**
    * True when the point just ended went to the opponent; it picks the losing animations and
    * suppresses the point-won sound.
    */
   private boolean playerSideLost;
   /**
    * Makes updatePointEnd score the point only on its first frame in state 6.
    */
   private boolean endPointDone;
   /**
    * Serve target index into targetPoints, -1 until the player presses an aim key.
    */
   private int aimIndex = -1;
   /**
    * Serve power: for the player it bounces between 0 and 10 on the meter and is replaced when the
    * aim is chosen; for the AI it is 70 to 100.
    */
   private int powerLevel = 0;
   private int powerDir = 1;
   /**
    * Horizontal offset of the serve meter and toss drawing from the player: -20 on odd moves, 20
    * on even ones.
    */
   private int ballOffsetX;
   /**
    * True when the current point is an ace; public and static so other classes can read it.
    */
   public static boolean isAce = false;
   /**
    * High toss flag for the player's serve, rolled when the serve starts; with a high toss a
    * strong enough meter draw makes the serve an ace.
    */
   private boolean highBall;
   private boolean showSpeed;
   /**
    * Speed banner clock: reset to -12 on each serve and counted up to 37, driving the slide in
    * paint.
    */
   private byte speedAnim;
   /**
    * Camera shake step after an ace: -1 idle, 0 to 3 walk through the shake once.
    */
   private int aceFlag;
   /**
    * Timer shared by every timed state; most start it at -12 and leave after it passes 12, 25
    * frames later. It starts at -7 so the camera tour in state 7 waits 7 frames before its first
    * phase.
    */
   private int stateTimer = -7;
   private String resumeLabel;
   private String soundLabel;
   private String soundOnLabel;
   private String soundOffLabel;
   private String vibrationLabel;
   private String vibrationOnLabel;
   private String vibrationOffLabel;
   private String quitLabel;
   private String backLabel;
   private String yesLabel;
   private String noLabel;
   private String quitQuestion;
   /**
    * Menu labels in order and the window of at most 3 that is drawn; labels are compared by
    * identity, so each entry must be the same String object as its label field.
    */
   private String[] menuItems;
   private String[] visibleItems;
   private int menuIndex = 0;
   /**
    * 0 shows the menu list, 1 shows the quit confirmation.
    */
   private int menuSubState;
   /**
    * Index of the highlighted row within visibleItems, not within menuItems.
    */
   private int menuSelected;
   private SpriteSheet menuSprite;
   private boolean menuReady;
   private int[] menuBox;
   /**
    * Hud frame of the big point banner, 20 to 31, chosen in updatePointEnd from the kind of point
    * and pointsNeeded.
    */
   private byte resultFrame;
   /**
    * Y of the summary header row, and the spacing between rows.
    */
   private int scoreboardY;
   private int rowHeight;
   /**
    * Scratch array used only while loading the summary labels.
    */
   private String[] scoreLabelsTemp;
   private String[] statLabels;
   private String[] statHeaders;
   /**
    * Frame rectangle of the achievement banner and its current vertical offset; the offset runs
    * from minus the banner height up to 0 to slide it in.
    */
   private int[] resultBox2;
   private int resultOffset;
   /**
    * Set when the player's last stroke was a lob; a winner from it is announced as a game breaker.
    */
   private boolean breakerShot;

   /**
    * Stores the match settings and starts in the camera tour state. Difficulty 0 and 1 get their
    * own AI settings and any other value gets the hardest. Only the two loading images are read
    * here, and a failed load is printed and then ignored; every other resource waits for update.
    */
   public MatchScreen(byte mode, byte playerId, byte difficulty, int gamesToWin, int setCount, boolean championship, byte opponentId) {
      this.playerId = playerId;
      this.opponentId = opponentId;
      this.difficulty = difficulty;
      this.championship = championship;
      this.setCount = setCount;
      this.gamesToWin = gamesToWin;
      this.loaded = false;
      this.loadStep = 0;
      this.animFrame = 0;
      this.state = 7;
      if (this.difficulty == 0) {
         this.aiReach = 10;
         this.aiSkill = 0;
      } else if (this.difficulty == 1) {
         this.aiReach = 25;
         this.aiSkill = 1;
      } else {
         this.aiReach = 80;
         this.aiSkill = 4;
      }

      try {
         this.loadingImage = Fighter.loadImage("/loadingscreen.png");
         this.backgroundImage = Fighter.loadImage("/Trans_BG.png");
      } catch (Exception e) {
         System.out.println(" ERROR LOADING SPLASH IMAGE " + e);
      }

   }

   /**
    * Sends the screen to the pause menu. previousState is kept when already paused so that a
    * second call does not make resume return to the menu itself, and clearing transitioning hides
    * any message banner under the menu.
    */
   public final void pause() {
      if (this.state != 9) {
         this.previousState = this.state;
      }

      transitioning = false;
      this.state = 9;
   }

   /**
    * Advances one frame. Returns false only when the player confirms quitting in the pause menu or
    * taps the finished summary screen, which tells the caller to leave this screen; every other
    * call returns true.
    */
   public final boolean update() {
      if (!this.loaded) {
         // resources are loaded one group per frame
         if (this.loadStep == 0) {
            // Step 0: court image, world size, ball and the stored achievement flags;
            // hintDismissed starts true so no hint shows during the camera tour.
            this.courtImage = GameUtil.loadImage("/halfcourt.png");
            worldWidth = 640;
            worldHeight = 360;
            hintDismissed = true;
            this.serveNumber = 0;
            this.serveInPlay = false;
            this.ball = new Ball(55, 80);
            saveStore = new SaveData();
            this.achievementFlags = new byte[4];
            this.achievementNew = new byte[4];
            saveStore.open();
            saveStore.load();

            // Achievement i is stored in save slot i + 3, so slots 3 to 6 hold the four flags.
            for(int i = 0; i < this.achievementFlags.length; ++i) {
               this.achievementFlags[i] = SaveData.read((byte)(i + 3));
            }

            saveStore.close();
         } else if (this.loadStep == 1) {
            // The tables give the names, and every stat starts at 1. The branches below then set
            // the stats by playerId; any other id keeps the 1s.
            this.playerStats = new GameUtil(Constants.playerTable[this.playerId]);
            System.out.println("******************bOpponentID:" + this.opponentId);
            // An opponentId of -1 picks the opponent table entry from the current time instead of
            // a fixed one.
            if (this.opponentId != -1) {
               this.opponentStats = new GameUtil(Constants.opponentTable[this.opponentId]);
            } else {
               this.opponentStats = new GameUtil(Constants.opponentTable[GameUtil.currentTimeMod(Constants.opponentTable.length)]);
            }

            System.out.println("bPlayerID" + this.playerId);
            System.out.println("bDifficultyID" + this.difficulty);
            if (this.playerId == 0) {
               this.playerStats.speed = 2;
               this.playerStats.power = 3;
               this.playerStats.spin = 3;
               this.playerStats.stamina = 3;
            } else if (this.playerId == 1) {
               this.playerStats.speed = 3;
               this.playerStats.power = 2;
               this.playerStats.spin = 2;
               this.playerStats.stamina = 4;
            } else if (this.playerId == 2) {
               this.playerStats.setSpeed(4);
               this.playerStats.setStamina(4);
               this.playerStats.setSpin(2);
               this.playerStats.setPower(2);
            } else if (this.playerId == 3) {
               this.playerStats.setSpeed(4);
               this.playerStats.setStamina(2);
               this.playerStats.setSpin(2);
               this.playerStats.setPower(3);
            }

            // The opponent's stats copy the player's. Easy lowers speed by one, normal matches all
            // four, and hard lowers speed by one outside a championship and raises exactly one
            // other stat by one.
            if (this.difficulty == 0) {
               this.opponentStats.setSpeed(this.playerStats.speed - 1);
               this.opponentStats.setStamina(this.playerStats.getStamina());
               this.opponentStats.setSpin(this.playerStats.getSpin());
               this.opponentStats.setPower(this.playerStats.getPower());
            } else if (this.difficulty == 1) {
               this.opponentStats.setSpeed(this.playerStats.getSpeed());
               this.opponentStats.setStamina(this.playerStats.getStamina());
               this.opponentStats.setSpin(this.playerStats.getSpin());
               this.opponentStats.setPower(this.playerStats.getPower());
            } else if (this.difficulty == 2) {
               if (!this.championship) {
                  this.opponentStats.setSpeed(this.playerStats.getSpeed() - 1);
               }

               // currentTimeMod(3) is compared with 0, 1 and 2 in turn, so at most one stat gets
               // the extra point: 0 raises stamina, 1 spin, 2 power; e.g. a player with power 3
               // meets power 4 when the roll is 2.
               int boostedStat;
               if ((boostedStat = GameUtil.currentTimeMod(3)) == 0) {
                  this.opponentStats.setStamina(this.playerStats.getStamina() + 1);
               } else {
                  this.opponentStats.setStamina(this.playerStats.getStamina());
               }

               if (boostedStat == 1) {
                  this.opponentStats.setSpin(this.playerStats.getSpin() + 1);
               } else {
                  this.opponentStats.setSpin(this.playerStats.getSpin());
               }

               if (boostedStat == 2) {
                  this.opponentStats.setPower(this.playerStats.getPower() + 1);
               } else {
                  this.opponentStats.setPower(this.playerStats.getPower());
               }
            }

            // The opponent takes the next character look, so player 3 faces look 0; resetRally
            // later moves both actors to their serve spots.
            this.playerActor = new Fighter(120, 160, false, this.playerId);
            this.opponentActor = new Fighter(65, 88, true, (this.playerId + 1) % 4);
         } else if (this.loadStep == 2) {
            // Random must exist before step 3, because resetRally draws aiDelay from it; cameraY
            // becomes worldHeight - 360, which is 0 here.
            this.random = new Random();
            cameraX = 0;
            cameraY = worldHeight - 360;
            GameCanvas.audioPlayer.loadSounds(true);
            this.centerText = GameUtil.loadString(12);
            this.blinkOn = true;
         } else if (this.loadStep == 3) {
            // The score board is built before resetRally, which reads its moves and firstTurn to
            // place the actors, so steps 1 to 3 must stay in this order.
            this.match = new ScoreBoard(this.playerStats, this.opponentStats, this.gamesToWin, this.setCount);
            this.resetRally();
            this.aiTarget = new int[2];
            this.rallyPoints = new int[2][2];
            this.shotZones = new int[4][2];
            this.aimDirection = -1;
            this.aimHoldCount = 0;
            this.keysSprite = new SpriteSheet("/keys.png", "/keys.bin");
            this.keysSprite.load();
            // Caches the rectangles of the keys sprite's first 12 frames for touch tests and
            // keypad drawing.
            this.keyRects = new int[12][4];

            for(int i = 0; i < this.keyRects.length; ++i) {
               this.keyRects[i] = this.keysSprite.frameRect(i);
            }
         } else if (this.loadStep == 4) {
            smallFont = new BitmapFont("/smallFont.png", "/smallFont.bin", (byte)5, (byte)2);
            smallFont.mapColors(new int[]{-2}, new int[]{-16777216});
            largeFont = new BitmapFont("/largeFont.png", "/largeFont.bin", (byte)5, (byte)2);
         } else if (this.loadStep == 5) {
            this.stadiumSprite = new SpriteSheet("/stadium.png", "/stadium.bin");
            this.stadiumSprite.load();
         } else if (this.loadStep == 6) {
            this.netSprite = new SpriteSheet("/net_umpire.png", "/net.bin");
            this.netSprite.load();
         } else if (this.loadStep == 7) {
            this.hudSprite = new SpriteSheet("/hud.png", "/Hud.bin");
            this.hudSprite.load();
            // Every character uses the same point sprite image with its own frame table.
            if (this.playerId == 0) {
               this.pointSprite = new SpriteSheet("/pointwinlose.png", "/point_Win_RB.bin");
            } else if (this.playerId == 1) {
               this.pointSprite = new SpriteSheet("/pointwinlose.png", "/point_Win_Cap.bin");
            } else if (this.playerId == 2) {
               this.pointSprite = new SpriteSheet("/pointwinlose.png", "/point_Win_Hair.bin");
            } else if (this.playerId == 3) {
               this.pointSprite = new SpriteSheet("/pointwinlose.png", "/point_Win_WB.bin");
            }

            this.pointSprite.load();
         } else if (this.loadStep == 8) {
            // Per-side statistics for the summary start at zero.
            this.pointsWon = new byte[2];
            this.winners = new byte[2];
            this.faults = new byte[2];
            this.netErrors = new byte[2];
            this.outErrors = new byte[2];
            this.rallyTotals = new int[2];
            this.rallyLength = new int[2][2];
            this.minPoint = new int[2][2];
            this.maxPoint = new int[2][2];
            this.shotTarget = new int[2];

            for(int side = 0; side <= 1; ++side) {
               this.pointsWon[side] = 0;
               this.winners[side] = 0;
               this.faults[side] = 0;
               this.netErrors[side] = 0;
               this.outErrors[side] = 0;
               this.rallyTotals[side] = 0;
               this.rallyLength[side][0] = 0;
               this.rallyLength[side][1] = 0;
               this.minPoint[side][0] = 0;
               this.minPoint[side][1] = 0;
               this.maxPoint[side][0] = 0;
               this.maxPoint[side][1] = 0;
            }
         } else if (this.loadStep == 9) {
            // Seven row labels (string ids 54 to 60) and three column headers (51 to 53) for the
            // summary table.
            this.scoreLabelsTemp = new String[7];
            this.scoreLabelsTemp[0] = GameUtil.loadString(54);
            this.scoreLabelsTemp[1] = GameUtil.loadString(55);
            this.scoreLabelsTemp[2] = GameUtil.loadString(56);
            this.scoreLabelsTemp[3] = GameUtil.loadString(57);
            this.scoreLabelsTemp[4] = GameUtil.loadString(58);
            this.scoreLabelsTemp[5] = GameUtil.loadString(59);
            this.scoreLabelsTemp[6] = GameUtil.loadString(60);
            this.statLabels = new String[]{this.scoreLabelsTemp[0], this.scoreLabelsTemp[1], this.scoreLabelsTemp[2], this.scoreLabelsTemp[3], this.scoreLabelsTemp[4], this.scoreLabelsTemp[5], this.scoreLabelsTemp[6]};
            this.scoreLabelsTemp = null;
            this.scoreLabelsTemp = new String[3];
            this.scoreLabelsTemp[0] = GameUtil.loadString(51);
            this.scoreLabelsTemp[1] = GameUtil.loadString(52);
            this.scoreLabelsTemp[2] = GameUtil.loadString(53);
            this.statHeaders = new String[]{this.scoreLabelsTemp[0], this.scoreLabelsTemp[1], this.scoreLabelsTemp[2]};
            this.scoreLabelsTemp = null;
         } else if (this.loadStep == 10) {
            // Achievement texts from string ids 68 to 71, in the same order as the achievement
            // indices.
            this.commentary = new String[]{GameUtil.loadString(68), GameUtil.loadString(69), GameUtil.loadString(70), GameUtil.loadString(71)};
            this.showSpeed = false;
         } else if (this.loadStep == 11) {
            // The pause key rect is soft key frame 2 moved by 637 and 357, that is 3 pixels in
            // from the right and bottom edges of the 640 by 360 screen.
            this.pauseRect = new int[4];
            int[] pauseBox = GameCanvas.softKeySheet.frameRect(2);
            this.pauseRect[0] = pauseBox[0];
            this.pauseRect[1] = pauseBox[1];
            this.pauseRect[2] = pauseBox[2];
            this.pauseRect[3] = pauseBox[3];
            this.pauseRect[0] += 637;
            this.pauseRect[1] += 357;
            System.out.println("iPoints[0]:" + this.pauseRect[0]);
            System.out.println("iPoints[1]:" + this.pauseRect[1]);
            System.out.println("iPoints[2]:" + this.pauseRect[2]);
            System.out.println("iPoints[3]:" + this.pauseRect[3]);
         }

         // Step 11 is the last group, so the twelfth call sets loaded and plays sound 0.
         ++this.loadStep;
         if (this.loadStep == 12) {
            this.loaded = true;
            GameCanvas.audioPlayer.playSound(0, 1);
         }

         return true;
      } else {
         // map touches on the on-screen keypad to key codes
         if (this.state == 0 || this.state == 1 || this.state == 2) {
            // Touch keypad during states 0 to 2: a touch inside key rect i holds key code 49 + i
            // (rect 3 gives 52, rect 4 gives 53); rects are tested in a fixed order and the first
            // hit wins. A touch outside all nine clears the held keys, and a touchX of -1 leaves
            // them alone.
            if (GameUtil.pointInRect(GameCanvas.touchX, GameCanvas.touchY, this.keyRects[3][0], this.keyRects[3][1], this.keyRects[3][2], this.keyRects[3][3])) {
               GameCanvas.holdKey(52);
            } else if (GameUtil.pointInRect(GameCanvas.touchX, GameCanvas.touchY, this.keyRects[5][0], this.keyRects[5][1], this.keyRects[5][2], this.keyRects[5][3])) {
               GameCanvas.holdKey(54);
            } else if (GameUtil.pointInRect(GameCanvas.touchX, GameCanvas.touchY, this.keyRects[7][0], this.keyRects[7][1], this.keyRects[7][2], this.keyRects[7][3])) {
               GameCanvas.holdKey(56);
            } else if (GameUtil.pointInRect(GameCanvas.touchX, GameCanvas.touchY, this.keyRects[1][0], this.keyRects[1][1], this.keyRects[1][2], this.keyRects[1][3])) {
               GameCanvas.holdKey(50);
            } else if (GameUtil.pointInRect(GameCanvas.touchX, GameCanvas.touchY, this.keyRects[0][0], this.keyRects[0][1], this.keyRects[0][2], this.keyRects[0][3])) {
               GameCanvas.holdKey(49);
            } else if (GameUtil.pointInRect(GameCanvas.touchX, GameCanvas.touchY, this.keyRects[2][0], this.keyRects[2][1], this.keyRects[2][2], this.keyRects[2][3])) {
               GameCanvas.holdKey(51);
            } else if (GameUtil.pointInRect(GameCanvas.touchX, GameCanvas.touchY, this.keyRects[6][0], this.keyRects[6][1], this.keyRects[6][2], this.keyRects[6][3])) {
               GameCanvas.holdKey(55);
            } else if (GameUtil.pointInRect(GameCanvas.touchX, GameCanvas.touchY, this.keyRects[8][0], this.keyRects[8][1], this.keyRects[8][2], this.keyRects[8][3])) {
               GameCanvas.holdKey(57);
            } else if (GameUtil.pointInRect(GameCanvas.touchX, GameCanvas.touchY, this.keyRects[4][0], this.keyRects[4][1], this.keyRects[4][2], this.keyRects[4][3])) {
               GameCanvas.holdKey(53);
            } else if (GameCanvas.touchX != -1) {
               GameCanvas.clearKeys();
            }
         }

         // Drops the loading image on the first frame after loading.
         if (this.loadingImage != null) {
            this.loadingImage = null;
         }

         if (GameCanvas.isPressed(32)) {
            this.blinkOn = !this.blinkOn;
         }

         // Each branch runs once per frame; the timed states count stateTimer up and hand over to
         // the next state when it passes their limit.
         switch(this.state) {
         case 0: {
            if (!hintDismissed) {
               if (GameUtil.pointInRect(GameCanvas.touchX, GameCanvas.touchY, 0, 0, 640, 360)) {
                  this.hintText = null;
                  hintDismissed = true;
               }
               break;
            }

            // A side has won the match once its set count exceeds half of columnCount: with 3
            // columns that is 2 sets, with 1 column a single set.
            ScoreBoard board = this.match;
            pointOutcome = board.setsWon[0] > board.columnCount >> 1 ? (byte)1 : (board.setsWon[1] > board.columnCount >> 1 ? (byte)-1 : (byte)0);
            cameraX = worldWidth - 640 >> 1;
            cameraY = worldHeight - 360 >> 1;
            // Match decided: the actors' resources are released, the win sprite for the player's
            // character and the summary panel are loaded, and state 10 takes over; stateTimer -48
            // sets the length of the result animation.
            if (pointOutcome != 0) {
               this.stateTimer = -48;
               if (pointOutcome == 1) {
                  if (this.championship) {
                     this.messageText = "Champion";
                  } else {
                     this.messageText = "You  Won";
                  }
               } else if (this.championship) {
                  this.messageText = "Tough  Luck";
               } else {
                  this.messageText = "You  Lose";
               }

               this.playerActor.dispose();
               this.opponentActor.dispose();
               if (this.playerId == 0) {
                  this.winSprite = new SpriteSheet("/win.png", "/win_RB.bin");
               } else if (this.playerId == 1) {
                  this.winSprite = new SpriteSheet("/win.png", "/win_Cap.bin");
               } else if (this.playerId == 2) {
                  this.winSprite = new SpriteSheet("/win.png", "/win_Hair.bin");
               } else if (this.playerId == 3) {
                  this.winSprite = new SpriteSheet("/win.png", "/win_WB.bin");
               }

               this.winSprite.load();
               this.selectionSprite = new SpriteSheet("/playerselection_sprite.png", "/playerSel.bin");
               this.selectionSprite.load();
               // The summary panel's rectangle and first row come from frame 8 of the selection
               // sprite, with the header row 16 pixels below its top.
               this.resultBox = new int[4];
               this.resultBox[0] = this.selectionSprite.getX(8);
               this.resultBox[1] = this.selectionSprite.getY(8);
               this.resultBox[2] = this.selectionSprite.getWidth(8);
               this.resultBox[3] = this.selectionSprite.getHeight(8);
               this.scoreboardY = this.selectionSprite.getY(8);
               this.scoreboardY += 16;
               this.rowHeight = 31;
               this.state = 10;
            }

            // Before the serve the player may walk: key bits 1, 2, 8, 4, 128, 256, 512 and 1024
            // are tested in this order and the first held one moves the actor at its speed stat.
            // The pause rect is checked only when no direction is held.
            if (GameCanvas.isHeld(1)) {
               this.playerActor.moveWithinBounds(1, this.playerStats.getSpeed());
            } else if (GameCanvas.isHeld(2)) {
               this.playerActor.moveWithinBounds(2, this.playerStats.getSpeed());
            } else if (GameCanvas.isHeld(8)) {
               this.playerActor.moveWithinBounds(8, this.playerStats.getSpeed());
            } else if (GameCanvas.isHeld(4)) {
               this.playerActor.moveWithinBounds(4, this.playerStats.getSpeed());
            } else if (GameCanvas.isHeld(128)) {
               this.playerActor.moveWithinBounds(5, this.playerStats.getSpeed());
            } else if (GameCanvas.isHeld(256)) {
               this.playerActor.moveWithinBounds(6, this.playerStats.getSpeed());
            } else if (GameCanvas.isHeld(512)) {
               this.playerActor.moveWithinBounds(9, this.playerStats.getSpeed());
            } else if (GameCanvas.isHeld(1024)) {
               this.playerActor.moveWithinBounds(10, this.playerStats.getSpeed());
            } else if (GameUtil.pointInRect(GameCanvas.touchX, GameCanvas.touchY, this.pauseRect[0], this.pauseRect[1], this.pauseRect[2], this.pauseRect[3])) {
               this.previousState = this.state;
               this.state = 9;
            }

            // firstTurn decides which side serves in this code. When true the player serves and
            // waits for the serve key; otherwise the AI serves after a countdown.
            if (this.match.firstTurn) {
               this.playerActor.serving = true;
               this.opponentActor.serving = false;
               // Touching the serve button (key rect 11) starts the player's serve: aim and meter
               // are reset and state 1 runs the meter.
               if (GameUtil.pointInRect(GameCanvas.touchX, GameCanvas.touchY, this.keyRects[11][0], this.keyRects[11][1], this.keyRects[11][2], this.keyRects[11][3])) {
                  this.aimIndex = -1;
                  this.powerLevel = 0;
                  this.powerDir = 1;
                  this.state = 1;
                  this.hudSprite.resetAnimation(0);
                  // nextInt() % 10 is -9 to 9, so its absolute value is above 7 only for 8 or 9, a
                  // high toss on about one serve in five.
                  if (Math.abs(this.random.nextInt() % 10) > 7) {
                     this.highBall = true;
                  } else {
                     this.highBall = false;
                  }

                  // The toss is drawn 20 pixels left on odd moves and 20 right on even ones; the
                  // same parity picks the serve spots in resetRally.
                  if (this.match.moves % 2 != 0) {
                     this.ballOffsetX = -20;
                  } else {
                     this.ballOffsetX = 20;
                  }

                  isAce = false;
                  this.serveInPlay = false;
                  ++this.serveNumber;
                  this.aiCountdown = 20;
               }
               break;
            }

            this.playerActor.serving = false;
            this.opponentActor.serving = true;
            // AI serve: aiDelay counts down one per frame; at 0 the serve starts with power 70 to
            // 100 in steps of 10, and a new delay of 8 to 17 frames is drawn.
            if (this.aiDelay == 0) {
               this.state = 1;
               serveSwing = true;
               this.powerLevel = (Math.abs(this.random.nextInt() % 4) + 7) * 10;
               this.aiCountdown = 30;
               isAce = false;
               this.highBall = false;
               ++this.serveNumber;
               this.aiDelay = (byte)(Math.abs(this.random.nextInt() % 10) + 8);
               break;
            }

            --this.aiDelay;
            break;
         }
         case 1: {
            // Pause has priority over everything else in the serve state.
            if (GameUtil.pointInRect(GameCanvas.touchX, GameCanvas.touchY, this.pauseRect[0], this.pauseRect[1], this.pauseRect[2], this.pauseRect[3])) {
               this.previousState = this.state;
               this.state = 9;
            } else if (this.match.firstTurn) {
               if (!this.serveInPlay) {
                  isAce = false;
                  // Until an aim key is pressed the meter walks 0, 1, ..., 10, 9, ..., 0 and
                  // repeats, one step per frame.
                  this.powerLevel += this.powerDir;
                  if (this.powerLevel == 10) {
                     this.powerDir = -1;
                  } else if (this.powerLevel == 0) {
                     this.powerDir = 1;
                  }

                  // Aim keys map to targetPoints indices: bit 128 to 0, 4 to 1, 256 to 2, 1 to 3,
                  // 16 to 4, 2 to 5, 512 to 6, 8 to 7 and 1024 to 8; if several are pressed
                  // together the first in this order wins.
                  if (GameCanvas.isPressed(1)) {
                     this.aimIndex = 3;
                  } else if (GameCanvas.isPressed(2)) {
                     this.aimIndex = 5;
                  } else if (GameCanvas.isPressed(8)) {
                     this.aimIndex = 7;
                  } else if (GameCanvas.isPressed(4)) {
                     this.aimIndex = 1;
                  } else if (GameCanvas.isPressed(128)) {
                     this.aimIndex = 0;
                  } else if (GameCanvas.isPressed(256)) {
                     this.aimIndex = 2;
                  } else if (GameCanvas.isPressed(512)) {
                     this.aimIndex = 6;
                  } else if (GameCanvas.isPressed(1024)) {
                     this.aimIndex = 8;
                  } else if (GameCanvas.isPressed(16)) {
                     this.aimIndex = 4;
                  }

                  if (this.aimIndex != -1) {
                     this.aiCountdown = 2;
                     this.serveInPlay = true;
                     serveSwing = true;
                     // The meter value is discarded here: power becomes the value
                     // hudSprite.randomFrame returns for animation 0, minus 7. A high toss is an
                     // ace only when that result is above 8, and an ace serve then gets power 12.
                     this.powerLevel = this.hudSprite.randomFrame(0, this.hudSprite.getFrameCount(0));
                     this.powerLevel -= 7;
                     if (this.highBall) {
                        if (this.powerLevel > 8) {
                           isAce = true;
                           this.aceFlag = 0;
                           this.powerLevel = 12;
                        } else {
                           this.aceFlag = -1;
                           isAce = false;
                        }
                     } else {
                        isAce = false;
                     }

                     // On an ace, aim indices 7 and 8 move up a row to 4 and 5; e.g. aimIndex 8
                     // becomes 5, while 6 and below stay as they are.
                     if (isAce && this.aimIndex > 6) {
                        this.aimIndex -= 3;
                     }
                  }

                  // If hudSprite.advance(0) returns false before an aim is chosen, aiCountdown
                  // becomes -1 and the check at the end of this case returns to state 0, so the
                  // player has to press serve again.
                  if (!this.hudSprite.advance(0)) {
                     this.aiCountdown = -1;
                  }
               } else if (this.playerActor.serveStruck) {
                  // After aiming, the ball is not served until the player actor sets serveStruck.
                  if (GameCanvas.isVibrationOn && isAce) {
                     GameCanvas.vibrate(250);
                  }

                  GameCanvas.audioPlayer.playSound(1, 1);
                  // Even moves shift the serve target 105 pixels right (425 - 320); e.g. a target
                  // x of 200 becomes 305. The ball starts 10 pixels above the player's position,
                  // and powerLevel is scaled by 10.
                  if (this.match.moves % 2 != 0) {
                     this.ball.serve(this.playerStats.getPower(), this.playerStats.getSpin(), this.targetPoints[this.aimIndex], new int[]{this.playerActor.getPosition()[0], this.playerActor.getPosition()[1] - 10}, this.powerLevel * 10);
                  } else {
                     this.ball.serve(this.playerStats.getPower(), this.playerStats.getSpin(), new int[]{this.targetPoints[this.aimIndex][0] + 425 - 320, this.targetPoints[this.aimIndex][1]}, new int[]{this.playerActor.getPosition()[0], this.playerActor.getPosition()[1] - 10}, this.powerLevel * 10);
                  }

                  // The opponent heads for the serve's landing point; resetAiTarget then picks its
                  // stroke and moves that point by the stroke's hit box.
                  this.aiTarget[0] = this.ball.target[0];
                  this.aiTarget[1] = this.ball.target[1];
                  this.rallyPoints[1][0] = this.ball.posX;
                  this.rallyPoints[1][1] = this.ball.posY;
                  this.rallyPoints[0][0] = this.ball.target[0];
                  this.rallyPoints[0][1] = this.ball.target[1];
                  System.out.println("iAIPlayerMoveTo[0]:" + this.aiTarget[0]);
                  System.out.println("iAIPlayerMoveTo[1]:" + this.aiTarget[1]);
                  this.resetAiTarget();
                  this.serveInPlay = true;
                  this.serveSpeedCounted = false;
                  this.opponentActor.serving = false;
                  Fighter.awaitingServe = false;
                  // The speed banner starts its slide with speedAnim at -12, and setRallyBounds
                  // gives both actors the wider rally bounds.
                  this.showSpeed = true;
                  this.speedAnim = -12;
                  this.speedText = "" + this.ball.getSpeed()[0];
                  this.stateTimer = -12;
                  this.state = 2;
                  this.shotPending = false;
                  this.playerActor.serveStruck = false;
                  this.setRallyBounds();
               }
            } else if (this.opponentActor.serveStruck) {
               // AI serve: a random entry of aiTargets is the target; nextInt() % length can be
               // negative, hence the absolute value.
               int pick = Math.abs(this.random.nextInt() % this.aiTargets.length);
               GameCanvas.audioPlayer.playSound(1, 1);
               // Even moves shift the target 130 pixels left (180 - 310) and start the ball 10
               // pixels left of the opponent; powerLevel is already 70 to 100 here, so it is not
               // scaled.
               if (this.match.moves % 2 != 0) {
                  this.ball.serve(this.opponentStats.getPower(), this.opponentStats.getSpin(), this.aiTargets[pick], this.opponentActor.getPosition(), this.powerLevel);
               } else {
                  this.ball.serve(this.opponentStats.getPower(), this.opponentStats.getSpin(), new int[]{this.aiTargets[pick][0] - 310 + 180, this.aiTargets[pick][1]}, new int[]{this.opponentActor.getPosition()[0] - 10, this.opponentActor.getPosition()[1]}, this.powerLevel);
               }

               this.rallyPoints[0][0] = this.ball.posX;
               this.rallyPoints[0][1] = this.ball.posY;
               this.rallyPoints[1][0] = this.ball.target[0];
               this.rallyPoints[1][1] = this.ball.target[1];
               // The player's reach zones are the serve line moved 30 pixels either side; canReach
               // tests the player's position against triangles made from these four points.
               this.shotZones[0][0] = this.rallyPoints[0][0] + 30;
               this.shotZones[0][1] = this.rallyPoints[0][1];
               this.shotZones[1][0] = this.rallyPoints[1][0] + 30;
               this.shotZones[1][1] = this.rallyPoints[1][1];
               this.shotZones[2][0] = this.rallyPoints[0][0] - 30;
               this.shotZones[2][1] = this.rallyPoints[0][1];
               this.shotZones[3][0] = this.rallyPoints[1][0] - 30;
               this.shotZones[3][1] = this.rallyPoints[1][1];
               this.speedText = "" + this.ball.getSpeed()[0];
               this.setRallyBounds();
               this.serveInPlay = true;
               this.serveSpeedCounted = false;
               // aiTarget now refers to the opponent's current position, so the opponent has no
               // new spot to walk to until the player returns the ball.
               this.aiTarget = this.opponentActor.getPosition();
               this.playerActor.serving = false;
               this.opponentActor.serving = false;
               Fighter.awaitingServe = false;
               this.shotPending = false;
               this.state = 2;
               this.showSpeed = true;
               this.speedAnim = -12;
               this.stateTimer = -12;
               this.aiDelay = (byte)(Math.abs(this.random.nextInt() % 10) + 10);
            }

            // Of the values state 0 and this state write, only the -1 from a run-out meter is at
            // or below 0, so that is the only way back to state 0 from here.
            if (this.aiCountdown <= 0) {
               serveSwing = false;
               this.state = 0;
            }
            break;
         }
         case 2: {
            // serveSwing stays set until neither actor is marked as serving.
            if (!this.playerActor.serving && !this.opponentActor.serving) {
               serveSwing = false;
            }

            // Order matters: the player's stroke is checked first, then the opponent's, then the
            // ball moves, so a contact found this frame relaunches the ball before Ball.update
            // runs.
            this.updatePlayerInput();
            this.updateAi();
            // Ball.update returning false ends the point without a net or out call; the side the
            // ball ended on then decides who won it.
            if (!this.ball.update()) {
               // Any return clears serveInPlay, so a player's serve that ends the point untouched
               // still has it set and counts as an ace.
               if (this.serveInPlay && this.match.firstTurn) {
                  isAce = true;
               }

               // The achievement checks below run before updatePointEnd adds this point, so they
               // read the score before it; pointsInGame[0] == 3 together with netHit[1] < 155
               // means the player was at 40 and has just hit a winner.
               this.chooseCrowdFrames();
               this.stateTimer = -12;
               this.playerActor.inReach = false;
               this.endPointDone = false;
               // Achievement 0 unlocks on any ace while still locked; the flag is saved to slot 3
               // at once by reopening, reloading, writing, flushing and closing the store.
               if (this.achievementFlags[0] == 0 && isAce) {
                  this.achievementUnlocked = true;
                  ++this.achievementFlags[0];
                  this.achievementNew[0] = 1;
                  saveStore.open();
                  saveStore.load();
                  SaveData.write((byte)3, this.achievementFlags[0]);
                  saveStore.flush();
                  saveStore.close();
               } else {
                  this.achievementNew[0] = 0;
               }

               ScoreBoard board = this.match;
               // pointsInGame holds the points in the current game. A winner of the player's (aimed
               // at the opponent's half) at 3 against 0 wins the game to love.
               if (this.achievementFlags[1] == 0 && this.ball.netHit[1] < 155 && board.pointsInGame[0] == 3 && board.pointsInGame[1] == 0) {
                  this.achievementUnlocked = true;
                  ++this.achievementFlags[1];
                  this.achievementNew[1] = 1;
                  saveStore.open();
                  saveStore.load();
                  SaveData.write((byte)4, this.achievementFlags[1]);
                  saveStore.flush();
                  saveStore.close();
               } else {
                  this.achievementNew[1] = 0;
               }

               // Achievement 2 needs the player at 40 with at least gamesToWin - 1 games and the
               // opponent on none in the current set; e.g. 5-0 in games and 40 in the game when
               // gamesToWin is 6.
               if (this.achievementFlags[2] == 0 && this.ball.netHit[1] < 155 && board.gameScores[0][board.roundIndex] >= board.gamesToWin - 1 && board.gameScores[1][board.roundIndex] == 0 && board.pointsInGame[0] == 3) {
                  this.achievementUnlocked = true;
                  ++this.achievementFlags[2];
                  this.achievementNew[2] = 1;
                  saveStore.open();
                  saveStore.load();
                  SaveData.write((byte)5, this.achievementFlags[2]);
                  saveStore.flush();
                  saveStore.close();
               } else {
                  this.achievementNew[2] = 0;
               }

               if (this.achievementFlags[3] == 0 && this.ball.netHit[1] < 155) {
                  boolean wonWithoutLosingSet;
                  // In a one-set match neither side has a set yet, firstPlayerLeads holds and the
                  // player is at 40 and ahead in games; in a tie break games + 1 must exceed
                  // gamesToWin, otherwise gamesToWin - 1. E.g. with gamesToWin 6 outside a tie
                  // break, 5-3 and 40 qualifies.
                  if (board.columnCount == 1 && board.setsWon[0] == 0 && board.setsWon[1] == 0 && board.firstPlayerLeads
                        && (board.pointsInGame[0] == 3 && board.tiebreak && board.gameScores[0][board.roundIndex] + 1 > board.gamesToWin
                              && board.gameScores[0][board.roundIndex] - board.gameScores[1][board.roundIndex] > 0
                           || board.pointsInGame[0] == 3 && board.gameScores[0][board.roundIndex] + 1 > board.gamesToWin - 1
                              && board.gameScores[0][board.roundIndex] - board.gameScores[1][board.roundIndex] > 0)) {
                     wonWithoutLosingSet = true;
                  } else {
                     // In a longer match the player must be one set short of the majority with
                     // none lost, e.g. 1-0 in sets with 3 columns; this branch checks sets and
                     // firstPlayerLeads only, not the game score.
                     wonWithoutLosingSet = board.columnCount > 1 && board.setsWon[0] + 1 > board.columnCount >> 1 && board.setsWon[1] == 0 && board.firstPlayerLeads;
                  }

                  if (wonWithoutLosingSet) {
                     this.achievementUnlocked = true;
                     ++this.achievementFlags[3];
                     this.achievementNew[3] = 1;
                     saveStore.open();
                     saveStore.load();
                     SaveData.write((byte)6, this.achievementFlags[3]);
                     saveStore.flush();
                     saveStore.close();
                  } else {
                     this.achievementNew[3] = 0;
                  }
               } else {
                  this.achievementNew[3] = 0;
               }

               // A lob (breakerShot is set only by the lob aim) that wins on the opponent's side,
               // and not out, gets its own message.
               if (this.breakerShot && this.ball.netHit[1] < 155 && !this.ball.outOfBounds) {
                  this.messageText = "Game Breaker";
                  this.state = 15;
               } else if (isAce) {
                  // The game breaker check comes first, so an ace with breakerShot set still shows
                  // Game Breaker.
                  this.messageText = "Ace";
                  this.state = 15;
               } else {
                  // Other clean winners go straight to the point-end state; the point-won sound
                  // plays only when the player won the point.
                  if (!this.playerSideLost) {
                     GameCanvas.audioPlayer.playSound(0, 1);
                  }

                  this.state = 6;
               }
            } else if (this.serveInPlay && (this.ball.netted || this.ball.outOfBounds)) {
               // A serve that nets or goes out becomes a serve fault (state 11) rather than a net
               // or out call, because this test comes first.
               this.chooseCrowdFrames();
               this.stateTimer = -12;
               this.playerActor.inReach = false;
               this.state = 11;
            } else if (this.ball.netted) {
               // Any other netted ball shows NET and an out ball shows OUT; both message states
               // keep the ball moving before the point is scored.
               this.chooseCrowdFrames();
               this.stateTimer = -12;
               this.playerActor.inReach = false;
               this.state = 4;
            } else if (this.ball.outOfBounds) {
               this.chooseCrowdFrames();
               this.stateTimer = -12;
               this.playerActor.inReach = false;
               this.state = 3;
            } else if (this.serveInPlay && this.ball.bounced && !this.serveSpeedCounted) {
               // collect serve speed statistics once per serve, at its bounce
               if (this.match.firstTurn) {
                  // The player's serve speeds go to index 0. Whole and hundredths parts are summed
                  // separately and carried once; e.g. 120.80 plus 110.45 gives 230 and 125, which
                  // becomes 231.25.
                  this.rallyLength[0][0] += this.ball.getSpeed()[0];
                  this.rallyLength[0][1] += this.ball.getSpeed()[1];
                  if (this.rallyLength[0][1] > 99) {
                     this.rallyLength[0][1] -= 100;
                     ++this.rallyLength[0][0];
                  }

                  // The first recorded serve (rallyTotals still 0) seeds the minimum; later serves
                  // replace it only when slower in whole units, or equal in whole units with fewer
                  // hundredths, e.g. 95.40 is replaced by 95.10 but not by 95.60.
                  if (this.minPoint[0][0] <= this.ball.getSpeed()[0] && this.rallyTotals[0] != 0) {
                     if (this.minPoint[0][0] == this.ball.getSpeed()[0] && this.minPoint[0][1] > this.ball.getSpeed()[1]) {
                        this.minPoint[0][0] = this.ball.getSpeed()[0];
                        this.minPoint[0][1] = this.ball.getSpeed()[1];
                     }
                  } else {
                     this.minPoint[0][0] = this.ball.getSpeed()[0];
                     this.minPoint[0][1] = this.ball.getSpeed()[1];
                  }

                  // The maximum follows the mirrored rule: a faster whole part, or the same whole
                  // part with more hundredths, replaces it.
                  if (this.maxPoint[0][0] >= this.ball.getSpeed()[0] && this.rallyTotals[0] != 0) {
                     if (this.maxPoint[0][0] == this.ball.getSpeed()[0] && this.maxPoint[0][1] < this.ball.getSpeed()[1]) {
                        this.maxPoint[0][0] = this.ball.getSpeed()[0];
                        this.maxPoint[0][1] = this.ball.getSpeed()[1];
                     }
                  } else {
                     this.maxPoint[0][0] = this.ball.getSpeed()[0];
                     this.maxPoint[0][1] = this.ball.getSpeed()[1];
                  }

                  // Counting this serve ends the seeding case for the player's later serves.
                  ++this.rallyTotals[0];
               } else {
                  // The opponent's serves go to index 1 under the same rules.
                  this.rallyLength[1][0] += this.ball.getSpeed()[0];
                  this.rallyLength[1][1] += this.ball.getSpeed()[1];
                  if (this.rallyLength[1][1] > 99) {
                     this.rallyLength[1][1] -= 100;
                     ++this.rallyLength[1][0];
                  }

                  if (this.minPoint[1][0] <= this.ball.getSpeed()[0] && this.rallyTotals[1] != 0) {
                     if (this.minPoint[1][0] == this.ball.getSpeed()[0] && this.minPoint[1][1] > this.ball.getSpeed()[1]) {
                        this.minPoint[1][0] = this.ball.getSpeed()[0];
                        this.minPoint[1][1] = this.ball.getSpeed()[1];
                     }
                  } else {
                     this.minPoint[1][0] = this.ball.getSpeed()[0];
                     this.minPoint[1][1] = this.ball.getSpeed()[1];
                  }

                  if (this.maxPoint[1][0] >= this.ball.getSpeed()[0] && this.rallyTotals[1] != 0) {
                     if (this.maxPoint[1][0] == this.ball.getSpeed()[0] && this.maxPoint[1][1] < this.ball.getSpeed()[1]) {
                        this.maxPoint[1][0] = this.ball.getSpeed()[0];
                        this.maxPoint[1][1] = this.ball.getSpeed()[1];
                     }
                  } else {
                     this.maxPoint[1][0] = this.ball.getSpeed()[0];
                     this.maxPoint[1][1] = this.ball.getSpeed()[1];
                  }

                  ++this.rallyTotals[1];
               }

               this.serveSpeedCounted = true;
            }

            // camera shake after an ace serve
            if (this.aceFlag > -1) {
               // The four steps move the camera +5, -5, -5, +5 over four frames, so it ends where
               // it started.
               if (this.aceFlag == 0) {
                  cameraX += 5;
                  this.aceFlag = 1;
               } else if (this.aceFlag == 1) {
                  cameraX -= 5;
                  this.aceFlag = 2;
               } else if (this.aceFlag == 2) {
                  cameraX -= 5;
                  this.aceFlag = 3;
               } else if (this.aceFlag == 3) {
                  cameraX += 5;
                  this.aceFlag = -1;
               }
            }

            // The pause touch is checked after the rally logic, so the frame's shot and ball move
            // still happen before the menu opens.
            if (GameUtil.pointInRect(GameCanvas.touchX, GameCanvas.touchY, this.pauseRect[0], this.pauseRect[1], this.pauseRect[2], this.pauseRect[3])) {
               System.out.println("pause************************");
               this.previousState = this.state;
               this.state = 9;
            }
            break;
         }
         case 3: {
            // OUT stays up for 25 frames (stateTimer -12 to 13) while the ball keeps moving; the
            // out error is then charged to index 0 when netHit[1] is below 155, the same side that
            // loses the point in updatePointEnd, otherwise to index 1.
            transitioning = true;
            this.messageText = "OUT";
            ++this.stateTimer;
            if (this.stateTimer > 12) {
               if (this.ball.netHit[1] < 155) {
                  ++this.outErrors[0];
               } else {
                  ++this.outErrors[1];
               }

               this.stateTimer = -12;
               transitioning = false;
               this.endPointDone = false;
               // The point-won sound plays only when the player did not lose the point.
               if (!this.playerSideLost) {
                  GameCanvas.audioPlayer.playSound(0, 1);
               }

               this.state = 6;
            } else {
               this.ball.update();
            }

            // Pausing clears transitioning; resuming sets it again for this state.
            if (GameUtil.pointInRect(GameCanvas.touchX, GameCanvas.touchY, this.pauseRect[0], this.pauseRect[1], this.pauseRect[2], this.pauseRect[3])) {
               this.previousState = this.state;
               transitioning = false;
               this.state = 9;
            }

            // The actors keep animating under the message.
            this.opponentActor.update();
            this.playerActor.update();
            break;
         }
         case 4: {
            // NET follows the same 25-frame pattern as OUT, counting a net error instead.
            transitioning = true;
            this.messageText = "NET";
            ++this.stateTimer;
            if (this.stateTimer > 12) {
               if (this.ball.netHit[1] < 155) {
                  ++this.netErrors[0];
               } else {
                  ++this.netErrors[1];
               }

               this.stateTimer = -12;
               transitioning = false;
               this.endPointDone = false;
               if (!this.playerSideLost) {
                  GameCanvas.audioPlayer.playSound(0, 1);
               }

               this.state = 6;
            } else {
               this.ball.update();
            }

            if (GameUtil.pointInRect(GameCanvas.touchX, GameCanvas.touchY, this.pauseRect[0], this.pauseRect[1], this.pauseRect[2], this.pauseRect[3])) {
               this.previousState = this.state;
               transitioning = false;
               this.state = 9;
            }

            this.opponentActor.update();
            this.playerActor.update();
            break;
         }
         case 6:
            this.updatePointEnd();
            break;
         case 7:
            this.updateCameraTour();
            break;
         case 8:
            this.updateDeuceMessage();
            break;
         case 9:
            // A false result from the menu means the player quit; it is passed straight up so the
            // caller leaves this screen.
            if (!this.updateMenu()) {
               return false;
            }
            break;
         case 10:
            this.updateMatchResult();
            break;
         case 11:
            this.updateFaultMessage();
            break;
         case 12:
            this.updateBigPointMessage();
            break;
         case 13:
            // Any tap on the summary screen ends the match screen.
            if (GameUtil.pointInRect(GameCanvas.touchX, GameCanvas.touchY, 0, 0, 640, 360)) {
               return false;
            }
            break;
         case 14:
            this.updateAchievements();
            break;
         case 15:
            this.updateShotMessage();
            break;
         default:
            break;
         }

         // Camera follow, skipped during the tour, after the match and while the player is
         // mid-stroke. collisionFlags 1 asks for a scroll that keeps the player at screen x 40 or
         // more, or brings it to 480 when the camera is right of centre; flag 2 mirrors this with
         // 600 and 160. E.g. a screen x of 25 adds 15 to cameraOffset.
         if (this.state != 7 && pointOutcome == 0 && !this.playerActor.inAction) {
            int screenX = this.playerActor.getPosition()[0] - cameraX;
            if (this.playerActor.collisionFlags == 1) {
               if (screenX < 40) {
                  this.cameraOffset += 40 - screenX;
               } else if (screenX < 480 && cameraX > worldWidth - 640 >> 1) {
                  this.cameraOffset += 480 - screenX;
               }
            } else if (this.playerActor.collisionFlags == 2) {
               if (screenX > 600) {
                  this.cameraOffset += 600 - screenX;
               } else if (screenX > 160 && cameraX < worldWidth - 640 >> 1) {
                  this.cameraOffset += 160 - screenX;
               }
            }

            this.scrollCamera();
         }

         // Actors animate every frame outside the pause menu while the match is undecided.
         if (this.state != 9 && pointOutcome == 0) {
            this.opponentActor.selectAnimation(serveSwing, this.ball.posX);
            this.opponentActor.update();
            this.playerActor.selectAnimation(serveSwing, this.ball.posX);
            // While the player is in a stroke, its animation is held until the ball's y is less
            // than 25 above the player's or the ball is on the opponent's half, so the swing waits
            // for the ball.
            if (this.playerActor.inAction) {
               if (this.playerActor.getPosition()[1] - this.ball.posY < 25 || this.ball.netHit[1] < 155) {
                  this.playerActor.update();
               }
            } else {
               this.playerActor.update();
            }

            // On the point-end screen both cheer animations advance one frame per update.
            if (this.state == 6) {
               this.pointSprite.advance(this.cheerFrameA);
               this.pointSprite.advance(this.cheerFrameB);
            }
         }

         // The net's animation advances only in the camera tour and on the point-end screen, the
         // two states paint draws it animated in.
         if (this.state == 7 || this.state == 6) {
            this.netSprite.updateAnimation(0);
         }

         // speedAnim counts up from -12. The speed banner hides once it passes 36, 49 frames after
         // a serve.
         if (this.speedAnim > 36) {
            this.showSpeed = false;
         } else {
            ++this.speedAnim;
         }

         // Requests a repaint; paint draws only while this is set and clears it, so each update
         // produces at most one drawn frame.
         GameCanvas.needToWipe = true;
         // An inactive ball drops every cached reach flag, so the next shot starts with fresh
         // reach tests.
         if (!this.ball.active) {
            this.ballNearby = false;
            this.playerActor.inReach = false;
            this.opponentActor.inReach = false;
         }

         // Keeps animFrame in 0 to 10.
         ++this.animFrame;
         if (this.animFrame > 10) {
            this.animFrame = 0;
         }

         return true;
      }
   }

   /**
    * Moves the camera toward the requested offset by at most 10 pixels per call, stops exactly at
    * the centred x if a step would cross it, then clamps to the world. E.g. an offset of 25 gives
    * steps of -10, -10 and -5, after which the offset is 0.
    */
   private void scrollCamera() {
      int step = (this.cameraOffset < 0 ? 1 : -1) * (Math.abs(this.cameraOffset) < 10 ? Math.abs(this.cameraOffset) : 10);
      // Crossing the centre drops the remaining offset, so a scroll that would pass the centre
      // ends on it.
      if (cameraX < worldWidth - 640 >> 1 && cameraX + step > worldWidth - 640 >> 1) {
         cameraX = worldWidth - 640 >> 1;
         this.cameraOffset = 0;
      } else if (cameraX > worldWidth - 640 >> 1 && cameraX + step < worldWidth - 640 >> 1) {
         cameraX = worldWidth - 640 >> 1;
         this.cameraOffset = 0;
      } else {
         cameraX += step;
         this.cameraOffset += step;
      }

      // The 640-pixel view stays inside the world: x is never below 0 or past worldWidth - 640.
      if (cameraX < 0) {
         cameraX = 0;
      } else if (cameraX + 640 > worldWidth) {
         cameraX = worldWidth - 640;
      }

   }

   /**
    * Moves and swings the opponent during a rally with the ball in play. In a stroke it returns
    * the ball on contact or slides sideways to meet it; otherwise it walks toward aiTarget and
    * commits to a stroke once the ball's kind and framesLeft match one of the cases below.
    */
   private void updateAi() {
      if (this.state == 2 && this.ball.active) {
         if (this.opponentActor.inAction) {
            // A return happens when the opponent's hit box overlaps the ball on the opponent's
            // half and the point is not an ace; clearing serveInPlay marks the ball as no longer a
            // serve, which decides how the point is scored if it ends on this shot.
            if (!isAce && GameUtil.rectsIntersect(this.opponentActor.getHitBox(), this.ball.getBounds()) && this.ball.netHit[1] < 155) {
               this.serveInPlay = false;
               GameCanvas.audioPlayer.playSound(1, 1);
               // The opponent's power and spin stats shape the return before it is launched at the
               // target chosen when it committed.
               this.ball.setPower(this.opponentStats.power, this.opponentStats.spin);
               this.ball.launch(this.aiShotTarget, false, false, false, false);
               this.rallyPoints[0][0] = this.ball.posX;
               this.rallyPoints[0][1] = this.ball.posY;
               this.rallyPoints[1][0] = this.ball.target[0];
               this.rallyPoints[1][1] = this.ball.target[1];
               // The player's reach zones are the new shot line moved 35 pixels either side.
               this.shotZones[0][0] = this.rallyPoints[0][0] + 35;
               this.shotZones[0][1] = this.rallyPoints[0][1];
               this.shotZones[1][0] = this.rallyPoints[1][0] + 35;
               this.shotZones[1][1] = this.rallyPoints[1][1];
               this.shotZones[2][0] = this.rallyPoints[0][0] - 35;
               this.shotZones[2][1] = this.rallyPoints[0][1];
               this.shotZones[3][0] = this.rallyPoints[1][0] - 35;
               this.shotZones[3][1] = this.rallyPoints[1][1];
               // A new opponent shot discards any aim and spin the player had queued.
               this.aimDirection = -1;
               this.aimHoldCount = 0;
               this.spinRight = false;
               this.spinDown = false;
               this.spinLeft = false;
               this.spinUp = false;
               return;
            }

            // Still in the stroke without contact: slide 6 pixels a frame toward the ball's x, or
            // 4 for a serve landing short of zoneCenters[0][1]. The hit box centre is compared
            // with the ball, e.g. x 300, hit box x -10 and width 20 give centre 300, so a ball at
            // 310 moves the opponent right; a difference of exactly 1 leaves it still.
            if (this.ball.netHit[1] < 155) {
               int step = 6;
               if (this.ball.isServe && this.ball.netHit[1] < Constants.zoneCenters[0][1]) {
                  step -= 2;
               }

               if (this.opponentActor.getPosition()[0] + this.hitBox[0] + (this.hitBox[2] >> 1) - this.ball.posX < 1) {
                  this.opponentActor.moveX(step, 0);
                  return;
               }

               if (this.opponentActor.getPosition()[0] + this.hitBox[0] + (this.hitBox[2] >> 1) - this.ball.posX > 1) {
                  this.opponentActor.moveX(-step, 0);
                  return;
               }
            }
         } else if (this.aiTarget[1] < 155) {
            // While a serve is in play the opponent always walks; for a rally shot it waits,
            // counting aiWait, until the ball's y is below 155 plus aiReach.
            if (this.serveInPlay) {
               this.opponentActor.moveToward(this.aiTarget[0], this.aiTarget[1], this.opponentStats.speed);
            } else if (this.ball.posY < 155 + this.aiReach) {
               this.opponentActor.moveToward(this.aiTarget[0], this.aiTarget[1], this.opponentStats.speed);
            } else {
               ++this.aiWait;
            }

            if (!this.shotPending) {
               // Every case below ends with the same commit: choose the return target, set
               // shotPending, queue the stroke and send the opponent to the spot from
               // pickServeTarget. The lofted, drop, serve and smash cases fire on one framesLeft
               // value and also need the opponent exactly on aiTarget, so being a pixel off on
               // that frame lets the case pass.
               if (this.ball.isLofted && this.ball.netHit[1] < 155 && this.ball.framesLeft == 1) {
                  if (this.opponentActor.getPosition()[0] == this.aiTarget[0] && this.opponentActor.getPosition()[1] == this.aiTarget[1]) {
                     this.opponentActor.inReach = false;
                     this.aiShotTarget = this.pickAiTarget();
                     this.shotPending = true;
                     this.opponentActor.queueAnimation(this.aiDirection);
                     this.aiTarget = this.pickServeTarget();
                     return;
                  }
               } else if (this.ball.isDrop && this.ball.netHit[1] < 155 && this.ball.framesLeft == 1) {
                  if (this.opponentActor.getPosition()[0] == this.aiTarget[0] && this.opponentActor.getPosition()[1] == this.aiTarget[1]) {
                     this.opponentActor.inReach = false;
                     this.aiShotTarget = this.pickAiTarget();
                     this.shotPending = true;
                     this.opponentActor.queueAnimation(this.aiDirection);
                     this.aiTarget = this.pickServeTarget();
                     return;
                  }
               } else {
                  // A serve landing short of zoneCenters[0][1] is met three frames early with a
                  // 6-pixel step toward its target and stroke 13 (target to the left) or 10 (to
                  // the right), without the position check.
                  if (this.ball.isServe && this.ball.netHit[1] < Constants.zoneCenters[0][1] && this.ball.framesLeft == 3) {
                     System.out.println("Came !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                     if (this.ball.target[0] < this.opponentActor.getPosition()[0]) {
                        this.opponentActor.moveX(-6, 0);
                        this.aiDirection = 13;
                     } else {
                        this.opponentActor.moveX(6, 0);
                        this.aiDirection = 10;
                     }

                     this.opponentActor.inReach = false;
                     this.aiShotTarget = this.pickAiTarget();
                     this.shotPending = true;
                     this.opponentActor.queueAnimation(this.aiDirection);
                     this.aiTarget = this.pickServeTarget();
                     return;
                  }

                  if (this.ball.isServe && this.ball.netHit[1] < 155 && this.ball.framesLeft == 2) {
                     if (this.opponentActor.getPosition()[0] == this.aiTarget[0] && this.opponentActor.getPosition()[1] == this.aiTarget[1]) {
                        this.opponentActor.inReach = false;
                        this.aiShotTarget = this.pickAiTarget();
                        this.shotPending = true;
                        this.opponentActor.queueAnimation(this.aiDirection);
                        this.aiTarget = this.pickServeTarget();
                        return;
                     }
                  } else if (this.ball.isSmash && this.ball.netHit[1] < 155 && this.ball.framesLeft == 0) {
                     if (this.opponentActor.getPosition()[0] == this.aiTarget[0] && this.opponentActor.getPosition()[1] == this.aiTarget[1]) {
                        this.opponentActor.inReach = false;
                        this.aiShotTarget = this.pickAiTarget();
                        this.shotPending = true;
                        this.opponentActor.queueAnimation(this.aiDirection);
                        this.aiTarget = this.pickServeTarget();
                        return;
                     }
                  } else {
                     // A plain rally shot landing short gets the same early step and stroke choice
                     // at framesLeft -1.
                     if (!this.ball.isServe && !this.ball.isLofted && !this.ball.isDrop && this.ball.netHit[1] < Constants.zoneCenters[0][1] && this.ball.framesLeft == -1) {
                        if (this.ball.target[0] < this.opponentActor.getPosition()[0]) {
                           this.opponentActor.moveX(-6, 0);
                           this.aiDirection = 13;
                        } else {
                           this.opponentActor.moveX(6, 0);
                           this.aiDirection = 10;
                        }

                        this.opponentActor.inReach = false;
                        this.aiShotTarget = this.pickAiTarget();
                        this.shotPending = true;
                        this.opponentActor.queueAnimation(this.aiDirection);
                        this.aiTarget = this.pickServeTarget();
                        return;
                     }

                     if (!this.ball.isServe && !this.ball.isLofted && !this.ball.isDrop && this.ball.netHit[1] < 155 && this.ball.framesLeft == -1) {
                        if (this.opponentActor.getPosition()[0] == this.aiTarget[0] && this.opponentActor.getPosition()[1] == this.aiTarget[1]) {
                           this.opponentActor.inReach = false;
                           this.aiShotTarget = this.pickAiTarget();
                           this.shotPending = true;
                           this.opponentActor.queueAnimation(this.aiDirection);
                           this.aiTarget = this.pickServeTarget();
                           return;
                        }
                     } else if (this.ball.netHit[1] < 155 && this.ball.framesLeft < -1) {
                        // The distance adds the absolute x and y gaps. A gap under 8 queues a
                        // special stroke; under 20 a plain hit starts toward the target.
                        if (Math.abs(this.opponentActor.getPosition()[0] - this.aiTarget[0]) + Math.abs(this.opponentActor.getPosition()[1] - this.aiTarget[1]) < 8) {
                           // Example: opponent at (300, 60), target (306, 61): the gap is 6 + 1 =
                           // 7, under 8, so stroke 18 or 17 by the side of the ball's target; a
                           // gap of 12 falls through to the plain hit below.
                           if (this.ball.target[0] < this.opponentActor.getPosition()[0]) {
                              this.aiDirection = 18;
                           } else {
                              this.aiDirection = 17;
                           }

                           this.opponentActor.inReach = false;
                           this.aiShotTarget = this.pickAiTarget();
                           this.shotPending = true;
                           this.opponentActor.queueAnimation(this.aiDirection);
                           this.aiTarget = this.pickServeTarget();
                           return;
                        }

                        if (Math.abs(this.opponentActor.getPosition()[0] - this.aiTarget[0]) + Math.abs(this.opponentActor.getPosition()[1] - this.aiTarget[1]) < 20) {
                           this.opponentActor.inReach = false;
                           this.aiShotTarget = this.pickAiTarget();
                           this.shotPending = true;
                           // startHit gets 1 when the opponent is left of its target and 2
                           // otherwise.
                           this.opponentActor.startHit(this.opponentActor.getPosition()[0] < this.aiTarget[0] ? 1 : 2);
                           this.aiTarget = this.pickServeTarget();
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Handles the player in the rally. Mid-stroke it strikes on hit box contact or by the
    * close-range rule; with the ball in reach on the player's half it reads aim keys and queues
    * the stroke once the ball enters the strike window; otherwise it moves the player and may
    * start an automatic stroke from the reach zones.
    */
   private void updatePlayerInput() {
      if (this.playerActor.inAction) {
         if (this.playerActor.swinging) {
            // Contact means the stroke's hit box overlaps the ball; the ball is then launched at
            // shotTarget with the current modifiers.
            if (this.ball.active && GameUtil.rectsIntersect(this.playerActor.getHitBox(), this.ball.getBounds())) {
               GameCanvas.audioPlayer.playSound(1, 1);
               this.ball.setPower(this.playerStats.power, this.playerStats.spin);
               this.shotPending = false;
               // Before the ball has bounced (a volley), the shot modifiers are cleared, so the
               // return is a plain shot.
               if (!this.ball.bounced) {
                  this.slice = false;
                  this.drop = false;
                  this.crossShot = false;
                  this.lob = false;
               }

               this.ball.launch(this.shotTarget, this.drop, this.crossShot, this.slice, this.lob);
               // Row 1 becomes the player's end and row 0 the landing point on the opponent's
               // side, the layout chooseSwingSide expects.
               this.rallyPoints[1][0] = this.ball.posX;
               this.rallyPoints[1][1] = this.ball.posY;
               this.rallyPoints[0][0] = this.ball.target[0];
               this.rallyPoints[0][1] = this.ball.target[1];
               this.serveInPlay = false;
               this.slice = false;
               this.drop = false;
               this.crossShot = false;
               this.lob = false;
               this.ballNearby = false;
               // The opponent now heads for the landing point, moved by resetAiTarget, and aiWait
               // restarts.
               this.aiTarget[0] = this.ball.target[0];
               this.aiTarget[1] = this.ball.target[1];
               this.aiWait = 0;
               this.resetAiTarget();
               // Clearing keys stops a held aim key from carrying into the next shot.
               GameCanvas.clearKeys();
            }
         } else if (this.playerActor.getPosition()[1] - this.ball.posY < 15 && this.playerActor.getPosition()[1] - this.ball.posY > -5 && this.ball.active && this.ball.height < 48) {
            // Close-range rule: with the ball from 15 pixels above to 5 below the player's y and
            // lower than height 48, the ball is struck without hit box contact, after a 6-pixel
            // nudge toward it.
            if (this.playerActor.getPosition()[0] + this.hitBox[0] + (this.hitBox[2] >> 1) - this.ball.posX < 1) {
               this.playerActor.moveX(6, 0);
            } else if (this.playerActor.getPosition()[0] + this.hitBox[0] + (this.hitBox[2] >> 1) - this.ball.posX > 1) {
               this.playerActor.moveX(-6, 0);
            }

            GameCanvas.audioPlayer.playSound(1, 1);
            this.ball.setPower(this.playerStats.power, this.playerStats.spin);
            this.shotPending = false;
            if (!this.ball.bounced) {
               this.slice = false;
               this.drop = false;
               this.crossShot = false;
               this.lob = false;
            }

            this.ball.launch(this.shotTarget, this.drop, this.crossShot, this.slice, this.lob);
            this.rallyPoints[1][0] = this.ball.posX;
            this.rallyPoints[1][1] = this.ball.posY;
            this.rallyPoints[0][0] = this.ball.target[0];
            this.rallyPoints[0][1] = this.ball.target[1];
            this.serveInPlay = false;
            this.slice = false;
            this.drop = false;
            this.crossShot = false;
            this.lob = false;
            this.ballNearby = false;
            this.aiTarget[0] = this.ball.target[0];
            this.aiTarget[1] = this.ball.target[1];
            this.aiWait = 0;
            this.resetAiTarget();
            GameCanvas.clearKeys();
         } else if (!this.ball.active) {
            // A stroke that never met the ball ends once the ball is no longer active.
            this.playerActor.inAction = false;
         }

         // Ball on the player's half and the stroke not yet swinging: keep the hit box centre
         // lined up with the ball, 6 pixels per frame.
         if (this.ball.netHit[1] > 155 && !this.playerActor.swinging) {
            if (this.playerActor.getPosition()[0] + this.hitBox[0] + (this.hitBox[2] >> 1) - this.ball.posX < 1) {
               this.playerActor.moveX(6, 0);
               return;
            }

            if (this.playerActor.getPosition()[0] + this.hitBox[0] + (this.hitBox[2] >> 1) - this.ball.posX > 1) {
               this.playerActor.moveX(-6, 0);
               return;
            }
         }
      } else if (this.canReach(this.playerActor) && this.ball.netHit[1] > 155 && this.ball.active) {
         // In reach on the player's half: highArc is set on the ball, and the swing side is picked
         // only on the first frame in reach.
         this.ball.highArc = true;
         if (!this.playerActor.inReach) {
            this.chooseSwingSide(this.playerActor);
         }

         this.playerActor.inReach = true;
         // a second press of the same direction upgrades the shot
         if (GameCanvas.isPressed(1)) {
            // The upgraded value repeats the digit: two presses of bit 1 give 44, which keeps
            // digit 4 for the target table and, being above 9, makes the stroke a slice.
            if (this.aimDirection % 10 == 4) {
               this.aimDirection = 44;
            } else {
               this.aimDirection = 4;
               this.aimHoldCount = 0;
            }
         } else if (GameCanvas.isPressed(2)) {
            if (this.aimDirection % 10 == 6) {
               this.aimDirection = 66;
            } else {
               this.aimDirection = 6;
               this.aimHoldCount = 0;
            }
         } else if (GameCanvas.isPressed(8)) {
            if (this.aimDirection % 10 == 8) {
               this.aimDirection = 88;
            } else {
               this.aimDirection = 8;
               this.aimHoldCount = 0;
            }
         } else if (GameCanvas.isPressed(4)) {
            if (this.aimDirection % 10 == 2) {
               this.aimDirection = 22;
            } else {
               this.aimDirection = 2;
               this.aimHoldCount = 0;
            }
         } else if (GameCanvas.isPressed(128)) {
            if (this.aimDirection % 10 == 1) {
               this.aimDirection = 11;
            } else {
               this.aimDirection = 1;
               this.aimHoldCount = 0;
            }
         } else if (GameCanvas.isPressed(256)) {
            if (this.aimDirection % 10 == 3) {
               this.aimDirection = 33;
            } else {
               this.aimDirection = 3;
               this.aimHoldCount = 0;
            }
         } else if (GameCanvas.isPressed(512)) {
            if (this.aimDirection % 10 == 7) {
               this.aimDirection = 77;
            } else {
               this.aimDirection = 7;
               this.aimHoldCount = 0;
            }
         } else if (GameCanvas.isPressed(1024)) {
            if (this.aimDirection % 10 == 9) {
               this.aimDirection = 99;
            } else {
               this.aimDirection = 9;
               this.aimHoldCount = 0;
            }
         } else if (GameCanvas.isPressed(16)) {
            if (this.aimDirection % 10 == 5) {
               this.aimDirection = 55;
            } else {
               this.aimDirection = 5;
               this.aimHoldCount = 0;
            }
         } else if (GameCanvas.isPressed(2048)) {
            // Bits 2048 and 4096 select the cross shot (0) and the lob (10) directly, without the
            // repeat rule.
            this.aimDirection = 0;
         } else if (GameCanvas.isPressed(4096)) {
            this.aimDirection = 10;
         } else if (GameCanvas.isHeld(1) && this.aimDirection == 4) {
            // Holding the key of the current single-digit aim counts frames; a doubled aim like 44
            // is not counted, so it can never become a drop.
            ++this.aimHoldCount;
         } else if (GameCanvas.isHeld(2) && this.aimDirection == 6) {
            ++this.aimHoldCount;
         } else if (GameCanvas.isHeld(8) && this.aimDirection == 8) {
            ++this.aimHoldCount;
         } else if (GameCanvas.isHeld(4) && this.aimDirection == 2) {
            ++this.aimHoldCount;
         } else if (GameCanvas.isHeld(128) && this.aimDirection == 1) {
            ++this.aimHoldCount;
         } else if (GameCanvas.isHeld(256) && this.aimDirection == 3) {
            ++this.aimHoldCount;
         } else if (GameCanvas.isHeld(512) && this.aimDirection == 7) {
            ++this.aimHoldCount;
         } else if (GameCanvas.isHeld(1024) && this.aimDirection == 9) {
            ++this.aimHoldCount;
         } else if (GameCanvas.isHeld(16) && this.aimDirection == 5) {
            ++this.aimHoldCount;
         }

         Fighter actor = this.playerActor;
         int[] actorPos = actor.getPosition();
         // Strike window: the ball's square must overlap a 70 by 20 box reaching 35 pixels either
         // side of the player's x and 20 pixels above its y, and an aim must be chosen; until then
         // the player only tracks the ball further below.
         if ((actor == this.opponentActor && GameUtil.rectsIntersect(actorPos[0] - 15, actorPos[1], 30, 12, this.ball.posX - (this.ball.size >> 1), this.ball.posY - (this.ball.size >> 1), this.ball.size, this.ball.size)
               || actor == this.playerActor && GameUtil.rectsIntersect(actorPos[0] - 35, actorPos[1] - 20, 70, 20, this.ball.posX - (this.ball.size >> 1), this.ball.posY - (this.ball.size >> 1), this.ball.size, this.ball.size))
               && this.aimDirection != -1) {
            // Every stroke starts as a plain shot; each branch sets only the modifier it needs.
            this.breakerShot = false;
            this.slice = false;
            this.drop = false;
            this.crossShot = false;
            this.lob = false;
            this.playerActor.inReach = false;
            // Cross shot: animation 11 for swing side 1, otherwise 16, always aimed at
            // hitSpots[1].
            if (this.aimDirection == 0) {
               this.crossShot = true;
               if (this.playerActor.swingSide == 1) {
                  this.playerActor.queueAnimation(11);
                  this.hitBox = this.playerActor.getAnimBox(1, 11);
               } else {
                  this.playerActor.queueAnimation(16);
                  this.hitBox = this.playerActor.getAnimBox(1, 16);
               }

               this.shotTarget[0] = this.hitSpots[1][0];
               this.shotTarget[1] = this.hitSpots[1][1];
            } else if (this.aimDirection == 10) {
               this.lob = true;
               if (this.playerActor.swingSide == 1) {
                  this.playerActor.queueAnimation(11);
                  this.hitBox = this.playerActor.getAnimBox(1, 11);
               } else {
                  this.playerActor.queueAnimation(16);
                  this.hitBox = this.playerActor.getAnimBox(1, 16);
               }

               // aim at the side away from the opponent
               if (Math.abs(Constants.breakerTargets[1][0] - this.opponentActor.getPosition()[0]) < Constants.breakerTargets[0][0] - Constants.breakerTargets[1][0] >> 1) {
                  // Example: with target 0 at x 400 and target 1 at x 200, half the gap is 100; an
                  // opponent at x 250 is 50 from target 1, so the lob goes to target 0.
                  this.shotTarget[0] = Constants.breakerTargets[0][0];
                  this.shotTarget[1] = Constants.breakerTargets[0][1];
               } else {
                  this.shotTarget[0] = Constants.breakerTargets[1][0];
                  this.shotTarget[1] = Constants.breakerTargets[1][1];
               }

               this.breakerShot = true;
            } else {
               // Doubled aims (11 to 99) slice; a single aim held more than 3 frames drops; a
               // quick single aim is a plain shot.
               if (this.aimDirection > 9) {
                  this.slice = true;
               } else if (this.aimDirection < 11 && this.aimHoldCount > 3) {
                  this.drop = true;
               }

               // When the ball has not bounced yet and the player is above y 255, a different
               // stroke and hit box (group 0) are used.
               if (!this.ball.bounced && this.playerActor.getPosition()[1] < 255) {
                  if (this.playerActor.swingSide == 1) {
                     this.playerActor.queueAnimation(14);
                     this.hitBox = this.playerActor.getAnimBox(0, 14);
                  } else {
                     this.playerActor.queueAnimation(19);
                     this.hitBox = this.playerActor.getAnimBox(0, 19);
                  }
               } else if (this.playerActor.swingSide == 1) {
                  // Otherwise the ground stroke is 11 or 16 by side, or 12 or 17 when slicing,
                  // with hit box group 1.
                  if (this.slice) {
                     this.playerActor.queueAnimation(12);
                     this.hitBox = this.playerActor.getAnimBox(1, 12);
                  } else {
                     this.playerActor.queueAnimation(11);
                     this.hitBox = this.playerActor.getAnimBox(1, 11);
                  }
               } else if (this.slice) {
                  this.playerActor.queueAnimation(17);
                  this.hitBox = this.playerActor.getAnimBox(1, 17);
               } else {
                  this.playerActor.queueAnimation(16);
                  this.hitBox = this.playerActor.getAnimBox(1, 16);
               }

               // The last digit picks the target, digit d using hitSpots[d - 1]; e.g. 66 and 6
               // both aim at hitSpots[5].
               switch(this.aimDirection % 10) {
               case 1:
                  this.shotTarget[0] = this.hitSpots[0][0];
                  this.shotTarget[1] = this.hitSpots[0][1];
                  break;
               case 2:
                  this.shotTarget[0] = this.hitSpots[1][0];
                  this.shotTarget[1] = this.hitSpots[1][1];
                  break;
               case 3:
                  this.shotTarget[0] = this.hitSpots[2][0];
                  this.shotTarget[1] = this.hitSpots[2][1];
                  break;
               case 4:
                  this.shotTarget[0] = this.hitSpots[3][0];
                  this.shotTarget[1] = this.hitSpots[3][1];
                  break;
               case 5:
                  this.shotTarget[0] = this.hitSpots[4][0];
                  this.shotTarget[1] = this.hitSpots[4][1];
                  break;
               case 6:
                  this.shotTarget[0] = this.hitSpots[5][0];
                  this.shotTarget[1] = this.hitSpots[5][1];
                  break;
               case 7:
                  this.shotTarget[0] = this.hitSpots[6][0];
                  this.shotTarget[1] = this.hitSpots[6][1];
                  break;
               case 8:
                  this.shotTarget[0] = this.hitSpots[7][0];
                  this.shotTarget[1] = this.hitSpots[7][1];
                  break;
               case 9:
                  this.shotTarget[0] = this.hitSpots[8][0];
                  this.shotTarget[1] = this.hitSpots[8][1];
                  break;
               default:
                  break;
               }
            }

            // One 6-pixel nudge toward the ball, using the new stroke's hit box centre.
            if (this.playerActor.getPosition()[0] + this.hitBox[0] + (this.hitBox[2] >> 1) - this.ball.posX < 1) {
               this.playerActor.moveX(6, 0);
            } else if (this.playerActor.getPosition()[0] + this.hitBox[0] + (this.hitBox[2] >> 1) - this.ball.posX > 1) {
               this.playerActor.moveX(-6, 0);
            }

            // Clearing the aim means the next shot needs a fresh press.
            this.aimDirection = -1;
            this.aimHoldCount = 0;
            return;
         }

         // Waiting in reach with the ball 0 to 50 pixels above the player: keep the actor's
         // current hit box centred on the ball.
         if (this.playerActor.getPosition()[1] - this.ball.posY < 50 && this.playerActor.getPosition()[1] - this.ball.posY > 0) {
            if (this.playerActor.getHitBox()[0] + (this.playerActor.getHitBox()[2] >> 1) - this.ball.posX < 1) {
               this.playerActor.moveX(6, 0);
               return;
            }

            if (this.playerActor.getHitBox()[0] + (this.playerActor.getHitBox()[2] >> 1) - this.ball.posX > 1) {
               this.playerActor.moveX(-6, 0);
               return;
            }
         }
      } else if (!this.canReach(this.playerActor) && !serveSwing) {
         // Out of reach: aim and modifiers are reset every frame, and the held direction both
         // moves the player and becomes the pending aim digit.
         this.playerActor.inReach = false;
         this.aimDirection = -1;
         this.aimHoldCount = 0;
         // Movement needs netHit[1] at 155 or more or the ball's y at 225 or less; e.g. just after
         // the player's own shot toward the opponent's half, with the ball still below y 225, the
         // player stays put.
         if (this.ball.netHit[1] >= 155 || this.ball.posY <= 225) {
            // Because the held digit stays in aimDirection, a press of the same key on the first
            // frame in reach reads as a repeat: holding bit 1 leaves 4, and a press of bit 1 then
            // gives 44.
            if (GameCanvas.isHeld(1)) {
               this.aimDirection = 4;
               this.playerActor.moveWithinBounds(1, this.playerStats.speed);
            } else if (GameCanvas.isHeld(2)) {
               this.aimDirection = 6;
               this.playerActor.moveWithinBounds(2, this.playerStats.speed);
            } else if (GameCanvas.isHeld(8)) {
               this.aimDirection = 8;
               this.playerActor.moveWithinBounds(8, this.playerStats.speed);
            } else if (GameCanvas.isHeld(4)) {
               this.aimDirection = 2;
               this.playerActor.moveWithinBounds(4, this.playerStats.speed);
            } else if (GameCanvas.isHeld(128)) {
               this.aimDirection = 1;
               this.playerActor.moveWithinBounds(5, this.playerStats.speed);
            } else if (GameCanvas.isHeld(256)) {
               this.aimDirection = 3;
               this.playerActor.moveWithinBounds(6, this.playerStats.speed);
            } else if (GameCanvas.isHeld(512)) {
               this.aimDirection = 7;
               this.playerActor.moveWithinBounds(9, this.playerStats.speed);
            } else if (GameCanvas.isHeld(1024)) {
               this.aimDirection = 9;
               this.playerActor.moveWithinBounds(10, this.playerStats.speed);
            }
         }

         // Without the ball in reach no modifier may survive into the next stroke.
         this.slice = false;
         this.drop = false;
         this.crossShot = false;
         this.lob = false;
         // Automatic strokes, with the ball active on the player's half and 0 to 50 pixels above:
         // standing in the reach zones widened by 20 pixels triggers stroke 13 or 18 as a cross
         // shot to hitSpots[1]; failing that, zones widened by 30 start a plain hit toward
         // hitSpots[4].
         if (this.playerActor.getPosition()[1] - this.ball.posY < 50 && this.ball.active && this.ball.netHit[1] > 155 && this.playerActor.getPosition()[1] - this.ball.posY > 0) {
            Fighter actor = this.playerActor;
            int[] actorPos = actor.getPosition();
            boolean inInnerZone;
            // The inner zone is the union of triangles (row 0, row 1, row 3) and (row 2, row 1,
            // row 3) of shotZones, with the right rows pushed 20 further right and the left rows
            // 20 further left.
            if (this.ball.posY >= 155 && this.ball.netHit[1] >= 155) {
               int[][] triangle = new int[3][2];
               triangle[0][0] = this.shotZones[0][0] + 20;
               triangle[0][1] = this.shotZones[0][1];
               triangle[1][0] = this.shotZones[1][0] + 20;
               triangle[1][1] = this.shotZones[1][1];
               triangle[2][0] = this.shotZones[3][0] - 20;
               triangle[2][1] = this.shotZones[3][1];
               boolean inFirst = GameUtil.pointInTriangle(triangle, actorPos[0], actorPos[1]);
               triangle[0][0] = this.shotZones[2][0] - 20;
               triangle[0][1] = this.shotZones[2][1];
               inInnerZone = inFirst || GameUtil.pointInTriangle(triangle, actorPos[0], actorPos[1]);
            } else {
               inInnerZone = false;
            }

            if (inInnerZone) {
               this.chooseSwingSide(this.playerActor);
               if (this.playerActor.swingSide == 1) {
                  this.playerActor.queueAnimation(13);
                  this.hitBox = this.playerActor.getAnimBox(2, 13);
               } else {
                  this.playerActor.queueAnimation(18);
                  this.hitBox = this.playerActor.getAnimBox(2, 18);
               }

               this.shotTarget[0] = this.hitSpots[1][0];
               this.shotTarget[1] = this.hitSpots[1][1];
               this.slice = false;
               this.drop = false;
               this.crossShot = true;
               this.lob = false;
               return;
            }

            Fighter outerActor = this.playerActor;
            int[] outerPos = outerActor.getPosition();
            boolean inOuterZone;
            // The outer zone is built the same way with a 30-pixel push.
            if (this.ball.posY >= 155 && this.ball.netHit[1] >= 155) {
               int[][] triangle = new int[3][2];
               triangle[0][0] = this.shotZones[0][0] + 30;
               triangle[0][1] = this.shotZones[0][1];
               triangle[1][0] = this.shotZones[1][0] + 30;
               triangle[1][1] = this.shotZones[1][1];
               triangle[2][0] = this.shotZones[3][0] - 30;
               triangle[2][1] = this.shotZones[3][1];
               boolean inFirst = GameUtil.pointInTriangle(triangle, outerPos[0], outerPos[1]);
               triangle[0][0] = this.shotZones[2][0] - 30;
               triangle[0][1] = this.shotZones[2][1];
               inOuterZone = inFirst || GameUtil.pointInTriangle(triangle, outerPos[0], outerPos[1]);
            } else {
               inOuterZone = false;
            }

            if (inOuterZone) {
               this.chooseSwingSide(this.playerActor);
               // The outer zone uses hit box group 3, frame 16, whatever side startHit is given.
               this.playerActor.startHit(this.playerActor.swingSide);
               this.hitBox = this.playerActor.getAnimBox(3, 16);
               this.shotTarget[0] = this.hitSpots[4][0];
               this.shotTarget[1] = this.hitSpots[4][1];
               this.slice = false;
               this.drop = false;
               this.crossShot = true;
               this.lob = false;
            }
         }
      }
   }

   /**
    * Tells whether the ball can be played by actor this frame and caches a true result in
    * ballNearby. A position within 15 pixels sideways and 20 up or down of netHit reaches;
    * otherwise a ball higher than 48 cannot be reached, and a ball on the player's half is reached
    * when the actor stands in either triangle made from shotZones rows 0, 1, 3 or rows 0, 2, 3.
    */
   private boolean canReach(Fighter actor) {
      if (this.ballNearby) {
         return true;
      }

      int[] pos = actor.getPosition();
      if (GameUtil.pointInRect(pos[0], pos[1], this.ball.netHit[0] - 15, this.ball.netHit[1] - 20, 30, 40)) {
         this.ballNearby = true;
         return true;
      }

      // A high ball returns without touching ballNearby, so an earlier result for this ball is
      // left as it was.
      if (this.ball.height > 48) {
         return false;
      }

      this.ballNearby = false;
      if (this.ball.posY >= 155 && this.ball.netHit[1] >= 155) {
         int[][] triangle = new int[3][2];
         triangle[0][0] = this.shotZones[0][0];
         triangle[0][1] = this.shotZones[0][1];
         triangle[1][0] = this.shotZones[1][0];
         triangle[1][1] = this.shotZones[1][1];
         triangle[2][0] = this.shotZones[3][0];
         triangle[2][1] = this.shotZones[3][1];
         boolean inFirst = GameUtil.pointInTriangle(triangle, pos[0], pos[1]);
         triangle[1][0] = this.shotZones[2][0];
         triangle[1][1] = this.shotZones[2][1];
         boolean reachable = inFirst || GameUtil.pointInTriangle(triangle, pos[0], pos[1]);
         this.ballNearby = reachable;
         return reachable;
      }

      // A ball whose y or netHit y is below 155 is out of reach.
      return false;
   }

   /**
    * Puts both actors at the serve positions for the current move. Odd and even moves mirror
    * sides, and firstTurn picks which opponent spot is used. Also clears the per-point flags.
    */
   private void resetRally() {
      // Draws the next AI serve delay, 10 to 19 frames.
      this.aiDelay = (byte)(Math.abs(this.random.nextInt() % 10) + 10);
      // E.g. an even move with the player serving puts the opponent at (425, 52) and the player at
      // (245, 335); odd moves use 215 or 262 and 392.
      if (this.match.moves % 2 == 0) {
         this.opponentActor.setBounds(425, 330, 52, 45);
         if (!this.match.firstTurn) {
            this.opponentActor.setPosition(377, 52);
         } else {
            this.opponentActor.setPosition(425, 52);
         }

         this.playerActor.setBounds(310, 180, 335, 335);
         this.playerActor.setPosition(245, 335);
      } else {
         this.opponentActor.setBounds(310, 215, 52, 45);
         if (!this.match.firstTurn) {
            this.opponentActor.setPosition(262, 52);
         } else {
            this.opponentActor.setPosition(215, 52);
         }

         this.playerActor.setBounds(455, 330, 335, 335);
         this.playerActor.setPosition(392, 335);
      }

      // Serve flags go back to their waiting values and held keys are cleared, so a key from the
      // last point neither serves nor moves.
      serveSwing = false;
      Fighter.awaitingServe = true;
      this.serveInPlay = false;
      transitioning = false;
      GameCanvas.clearKeys();
      this.achievementUnlocked = false;
      this.breakerShot = false;
      this.aceFlag = -1;
      System.gc();
   }

   /**
    * Swaps in the wider rally bounds for both actors once a serve is struck; resetRally puts the
    * serve bounds back.
    */
   private void setRallyBounds() {
      this.opponentActor.setBounds(worldWidth - 20, 20, 170, 45);
      this.playerActor.setBounds(worldWidth - 20, 20, 350, 190);
   }

   /**
    * Chooses the opponent's stroke by the side aiTarget lies on (11 when the target is left of the
    * opponent, 8 otherwise) and moves aiTarget's x by minus the stroke's hit box x, so the hit box
    * rather than the actor's origin ends over the landing point; e.g. target x 300 with hit box x
    * -20 becomes 320. It also overwrites the shared hitBox.
    */
   private void resetAiTarget() {
      GameUtil.currentTimeMod(50);
      this.spinRight = false;
      this.spinDown = false;
      this.spinLeft = false;
      this.spinUp = false;
      if (this.aiTarget[0] < this.opponentActor.getPosition()[0]) {
         this.aiDirection = 11;
      } else {
         this.aiDirection = 8;
      }

      this.hitBox = this.opponentActor.getAnimBox(6, this.aiDirection);
      if (this.hitBox[0] > 0) {
         this.aiTarget[0] -= this.hitBox[0];
         return;
      }

      this.aiTarget[0] -= this.hitBox[0];
   }

   /**
    * Picks where the AI sends the ball. It finds the zone the player stands in, then either sends
    * the ball away from that zone, by difficulty, or else to the next row's zone from the first
    * row and to the player's own zone from the others. If the player is in no zone, it falls back
    * to a zone from index 3 on.
    */
   private int[] pickAiTarget() {
      int[] target = this.playerActor.getPosition();
      boolean found = false;
      // The away shot needs roll at least 30 - 5 * bias: 45 on easy, 25 on normal and 5 on hard,
      // so harder levels take it on more roll values.
      int roll = GameUtil.currentTimeMod(50);
      byte bias = 1;
      if (this.difficulty == 0) {
         bias = -3;
      } else if (this.difficulty == 1) {
         bias = this.difficulty;
      } else if (this.difficulty == 2) {
         bias = 5;
      }

      int zone = this.zoneCenters.length - 1;
      while (zone > -1) {
         // Zones are scanned from the last down, and the first whose square of side 2 *
         // Ball.baseSpeed around its centre holds the player's position is used.
         if (!GameUtil.pointInRect(target[0], target[1], this.zoneCenters[zone][0] - Ball.baseSpeed, this.zoneCenters[zone][1] - Ball.baseSpeed, Ball.baseSpeed << 1, Ball.baseSpeed << 1)) {
            --zone;
            continue;
         }

         if (roll >= 30 - bias * 5) {
            int pick;
            // Redraws until the pick is neither the player's zone nor the zone three below it.
            for(pick = Math.abs(this.random.nextInt() % this.zoneCenters.length); pick == zone || pick == zone - 3; pick = Math.abs(this.random.nextInt() % this.zoneCenters.length)) {
            }

            target = this.zoneCenters[pick];
         } else if (zone < 3) {
            // E.g. a player in zone 1 is sent the ball at zone 4.
            target = this.zoneCenters[zone + 3];
         } else {
            target = this.zoneCenters[zone];
         }

         found = true;
         break;
      }

      if (!found) {
         target = this.zoneCenters[GameUtil.currentTimeMod(6) + 3];
      }

      return target;
   }

   /**
    * Chooses where the opponent recovers after committing to a stroke: when the clock roll is at
    * least 40 - 10 * aiSkill the result is (310, 45), otherwise the opponent's current position.
    * With aiSkill 4 the threshold is 0; on easy the roll must reach 40.
    */
   private int[] pickServeTarget() {
      int roll = GameUtil.currentTimeMod(50);
      int[] position = this.opponentActor.getPosition();
      if (roll >= 40 - this.aiSkill * 10) {
         position[0] = 310;
         position[1] = 45;
      }

      return position;
   }

   /**
    * Sets actor.swingSide to 1 or 2 from where the actor stands relative to the current shot line,
    * or leaves 0. The first triangle joins both ends with the corner (end 1 x, end 0 y): inside it
    * the side follows the line's direction, and standing right of both ends gives 1. A second
    * triangle with the corner (end 0 x, end 1 y) gives the opposite choice, and standing left of
    * both ends gives 2.
    */
   private void chooseSwingSide(Fighter actor) {
      actor.swingSide = 0;
      int[][] triangle = new int[3][2];
      triangle[0][0] = this.rallyPoints[0][0];
      triangle[0][1] = this.rallyPoints[0][1];
      triangle[1][0] = this.rallyPoints[1][0];
      triangle[1][1] = this.rallyPoints[1][1];
      triangle[2][0] = this.rallyPoints[1][0];
      triangle[2][1] = this.rallyPoints[0][1];
      if (GameUtil.pointInTriangle(triangle, actor.getPosition()[0], actor.getPosition()[1])) {
         if (triangle[0][0] < triangle[1][0]) {
            actor.swingSide = 1;
            return;
         }

         actor.swingSide = 2;
         return;
      }

      if (actor.getPosition()[0] > triangle[0][0] && actor.getPosition()[0] > triangle[1][0]) {
         actor.swingSide = 1;
         return;
      }

      if (actor.swingSide == 0) {
         triangle[2][0] = this.rallyPoints[0][0];
         triangle[2][1] = this.rallyPoints[1][1];
         if (GameUtil.pointInTriangle(triangle, actor.getPosition()[0], actor.getPosition()[1])) {
            if (triangle[0][0] < triangle[1][0]) {
               actor.swingSide = 2;
               return;
            }

            actor.swingSide = 1;
            return;
         }

         if (actor.getPosition()[0] < triangle[0][0] && actor.getPosition()[0] < triangle[1][0]) {
            actor.swingSide = 2;
            return;
         }

         if (actor.swingSide == 0) {
            System.out.println("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
         }
      }
   }

   /**
    * Draws one frame for the current state, only after update has set GameCanvas.needToWipe. World
    * sprites are drawn with the graphics moved by the camera; overlays such as the speed banner,
    * keypad, menus and messages are drawn after moving back, and each branch that moves the origin
    * restores it.
    */
   public final void paint(Graphics graphics) {
      if (!GameCanvas.needToWipe) {
         return;
      }

      GameUtil.clearScreen(graphics);
      // Before loading ends only the loading bar, driven by loadStep, is drawn.
      if (!this.loaded) {
         graphics.setColor(255, 255, 255);
         GameUtil.drawLoadingBar(graphics, this.loadStep, this.loadingImage, this.backgroundImage);
         return;
      }

      graphics.translate(-cameraX, -cameraY);
      graphics.drawImage(this.courtImage, 0, 25, 0);
      // The court image holds one half; drawRegion with transform 2 (mirror in MIDP) draws it
      // flipped at x equal to its width to form the other half.
      graphics.drawRegion(this.courtImage, 0, 0, this.courtImage.getWidth(), this.courtImage.getHeight(), 2, this.courtImage.getWidth(), 25, 20);
      this.stadiumSprite.draw(graphics, 0, 0, 0);
      // The net is drawn animated only in the camera tour and on the point-end screen, the two
      // states whose updates advance that animation.
      if (this.state != 7 && this.state != 6) {
         this.netSprite.draw(graphics, 0, 0, 0);
      } else {
         this.netSprite.drawAnimated(graphics, 0, 0, 0);
      }

      this.netSprite.draw(graphics, 3, 0, 0);
      // The opponent is drawn before the ball and the player after it; on the point-end screen
      // each actor is replaced by its cheer animation.
      if (pointOutcome == 0) {
         if (this.state == 6) {
            this.pointSprite.drawAnimated(graphics, this.cheerFrameB, this.opponentActor.getPosition()[0], this.opponentActor.getPosition()[1]);
         } else {
            this.opponentActor.draw(graphics);
         }
      }

      // The net front is drawn before the ball when the ball is below y 180 and after it
      // otherwise, so the ball shows on the right side of the net; during an ace neither copy is
      // drawn.
      if (this.ball.posY > 180 && !isAce) {
         this.drawNetFront(graphics);
      }

      switch(this.state) {
      case 1:
         // Serve meter: frame 6 at the toss spot, frame 34 over it for a high toss, then the
         // animated meter.
         if (this.match.firstTurn && !this.serveInPlay) {
            this.hudSprite.draw(graphics, 6, this.playerActor.getPosition()[0] + this.ballOffsetX, this.playerActor.getPosition()[1]);
            if (this.highBall) {
               this.hudSprite.draw(graphics, 34, this.playerActor.getPosition()[0] + this.ballOffsetX, this.playerActor.getPosition()[1]);
            }

            this.hudSprite.drawAnimated(graphics, 0, this.playerActor.getPosition()[0] + this.ballOffsetX, this.playerActor.getPosition()[1]);
         }

         // An ace covers the whole screen with the tiled background, drawn in screen coordinates
         // by undoing the camera move around it.
         if (isAce) {
            graphics.translate(cameraX, cameraY);
            int[] fullScreen = new int[4];
            fullScreen[0] = 0;
            fullScreen[1] = 0;
            fullScreen[2] = 640;
            fullScreen[3] = 360;
            GameUtil.tileImage(graphics, fullScreen, this.backgroundImage);
            graphics.translate(-cameraX, -cameraY);
         }
         break;
      case 2:
         this.ball.draw(graphics);
         break;
      case 3:
         this.ball.draw(graphics);
         break;
      case 4:
         this.ball.draw(graphics);
         break;
      case 8:
         this.ball.draw(graphics);
         break;
      case 10:
         // Result animations: win pair 0 and 4, championship win 1 and 5, loss pair 2 and 7,
         // championship loss 3 and 6; the first of each pair is drawn at the opponent's spot and
         // the second at the player's.
         if (pointOutcome == 1) {
            if (this.championship) {
               this.winSprite.drawAnimated(graphics, 1, this.opponentActor.getPosition()[0], this.opponentActor.getPosition()[1]);
               this.winSprite.drawAnimated(graphics, 5, this.playerActor.getPosition()[0], this.playerActor.getPosition()[1]);
               break;
            }

            this.winSprite.drawAnimated(graphics, 0, this.opponentActor.getPosition()[0], this.opponentActor.getPosition()[1]);
            this.winSprite.drawAnimated(graphics, 4, this.playerActor.getPosition()[0], this.playerActor.getPosition()[1]);
            break;
         }

         if (this.championship) {
            this.winSprite.drawAnimated(graphics, 3, this.opponentActor.getPosition()[0], this.opponentActor.getPosition()[1]);
            this.winSprite.drawAnimated(graphics, 6, this.playerActor.getPosition()[0], this.playerActor.getPosition()[1]);
            break;
         }

         this.winSprite.drawAnimated(graphics, 2, this.opponentActor.getPosition()[0], this.opponentActor.getPosition()[1]);
         this.winSprite.drawAnimated(graphics, 7, this.playerActor.getPosition()[0], this.playerActor.getPosition()[1]);
         break;
      case 11:
         this.ball.draw(graphics);
         break;
      case 12:
         this.ball.draw(graphics);
         break;
      case 14:
         graphics.translate(cameraX, cameraY);
         this.hudSprite.draw(graphics, 37, 320, this.resultOffset);
         smallFont.setStyle(1);
         smallFont.drawWrapped(graphics, this.messageText, 320 + this.resultBox2[0] + (this.resultBox2[2] >> 1), this.resultOffset + this.resultBox2[1] + (this.resultBox2[3] >> 1), 3, this.resultBox2[2]);
         graphics.translate(-cameraX, -cameraY);
         this.ball.draw(graphics);
         break;
      default:
         break;
      }

      if (this.ball.posY <= 180 && !isAce) {
         this.drawNetFront(graphics);
      }

      if (pointOutcome == 0) {
         if (this.state == 6) {
            this.pointSprite.drawAnimated(graphics, this.cheerFrameA, this.playerActor.getPosition()[0], this.playerActor.getPosition()[1]);
         } else {
            this.playerActor.draw(graphics);
         }
      }

      // speed banner slides in from the serving side
      if (this.showSpeed && this.match.firstTurn) {
         // Example for a banner frame 200 wide on an even move: the step is 20 per speedAnim unit,
         // so x runs from -240 at -12 to 0 at 0, stays there until 24, then slides back out,
         // reaching -120 at 30. Odd moves start from 640 and slide the other way. The banner
         // appears only after the player's serves.
         byte anim = this.speedAnim;
         int baseX = 0;
         graphics.translate(cameraX, cameraY);
         int slide = anim;
         if (this.match.moves % 2 != 0) {
            baseX = 640;
         }

         int bannerX;
         if (anim > -1) {
            if (anim < 24) {
               slide = 0;
            } else {
               slide -= 24;
            }

            if (this.match.moves % 2 != 0) {
               bannerX = baseX + this.hudSprite.getWidth(18) / 10 * slide;
            } else {
               bannerX = baseX - this.hudSprite.getWidth(18) / 10 * slide;
            }
         } else if (this.match.moves % 2 != 0) {
            bannerX = baseX - this.hudSprite.getWidth(18) / 10 * anim;
         } else {
            bannerX = baseX + this.hudSprite.getWidth(18) / 10 * anim;
         }

         if (this.match.moves % 2 != 0) {
            int[] bannerBox = this.hudSprite.frameRect(39);
            this.hudSprite.draw(graphics, 39, bannerX, 75);
            int textX = bannerX + bannerBox[0] + (bannerBox[2] >> 1);
            smallFont.setStyle(0);
            smallFont.drawString(graphics, "SPEED", textX, 80 - this.hudSprite.imageHeight(3) - 4 - bannerBox[3], 3);
            smallFont.setStyle(1);
            smallFont.drawString(graphics, this.speedText + " mph", textX, 75 + bannerBox[1] + (bannerBox[3] >> 1), 3);
         } else {
            int[] bannerBox = this.hudSprite.frameRect(18);
            this.hudSprite.draw(graphics, 18, bannerX, 75);
            int textX = bannerX + bannerBox[0] + (bannerBox[2] >> 1);
            smallFont.setStyle(0);
            smallFont.drawString(graphics, "SPEED", textX, 80 - this.hudSprite.imageHeight(3) - 4 - bannerBox[3], 3);
            smallFont.setStyle(1);
            smallFont.drawString(graphics, this.speedText + " mph", textX, 75 + bannerBox[1] + (bannerBox[3] >> 1), 3);
         }

         graphics.translate(-cameraX, -cameraY);
      }

      // From here on drawing is in screen coordinates.
      graphics.translate(cameraX, cameraY);
      switch(this.state) {
      case 0:
      case 1:
      case 2:
         this.drawTouchKeys(graphics);
         break;
      // The point-end score is drawn in world coordinates, anchored at the bottom centre of the
      // current view.
      case 6:
         graphics.translate(-cameraX, -cameraY);
         this.ball.draw(graphics);
         this.match.paintScoreAt(graphics, cameraX + 320, cameraY + 360, smallFont, this.stateTimer, this.hudSprite, this.ball);
         graphics.translate(cameraX, cameraY);
         break;
      case 9:
         this.drawMenu(graphics);
         break;
      case 13: {
         this.match.paintScore(graphics, 320, 0, smallFont, this.hudSprite, this.ball);
         // Rows are drawn at x 320 for labels, 80 for the player and 560 for the opponent, one
         // rowHeight apart starting at scoreboardY.
         int rowY = this.scoreboardY;
         GameUtil.tileImage(graphics, this.selectionSprite.frameRect(8), this.backgroundImage);
         GameUtil.tileImage(graphics, this.resultBox, this.backgroundImage);
         this.selectionSprite.draw(graphics, 8, 0, 0);
         smallFont.setStyle(1);
         smallFont.drawString(graphics, this.statHeaders[0], 320, rowY, 3);
         smallFont.drawString(graphics, this.statHeaders[1], 80, rowY, 3);
         smallFont.drawString(graphics, this.statHeaders[2], 560, rowY, 3);
         rowY += this.rowHeight;
         smallFont.setStyle(0);
         smallFont.drawString(graphics, this.statLabels[0], 320, rowY, 3);
         smallFont.drawString(graphics, "" + this.pointsWon[0], 80, rowY, 3);
         smallFont.drawString(graphics, "" + this.pointsWon[1], 560, rowY, 3);
         rowY += this.rowHeight;
         smallFont.setStyle(0);
         smallFont.drawString(graphics, this.statLabels[1], 320, rowY, 3);
         smallFont.drawString(graphics, "" + this.winners[0], 80, rowY, 3);
         smallFont.drawString(graphics, "" + this.winners[1], 560, rowY, 3);
         rowY += this.rowHeight;
         smallFont.setStyle(0);
         smallFont.drawString(graphics, this.statLabels[2], 320, rowY, 3);
         // Average serve speed per side: the whole part of the summed speeds divided by the serve
         // count, or 0 for a side with no counted serve.
         smallFont.drawString(graphics, "" + (this.rallyTotals[0] == 0 ? 0 : this.rallyLength[0][0] / this.rallyTotals[0]), 80, rowY, 3);
         smallFont.drawString(graphics, "" + (this.rallyTotals[1] == 0 ? 0 : this.rallyLength[1][0] / this.rallyTotals[1]), 560, rowY, 3);
         rowY += this.rowHeight;
         smallFont.setStyle(0);
         smallFont.drawString(graphics, this.statLabels[3], 320, rowY, 3);
         // The fastest and slowest serve rows show whole speeds only.
         smallFont.drawString(graphics, "" + this.maxPoint[0][0], 80, rowY, 3);
         smallFont.drawString(graphics, "" + this.maxPoint[1][0], 560, rowY, 3);
         rowY += this.rowHeight;
         smallFont.setStyle(0);
         smallFont.drawString(graphics, this.statLabels[4], 320, rowY, 3);
         smallFont.drawString(graphics, "" + this.minPoint[0][0], 80, rowY, 3);
         smallFont.drawString(graphics, "" + this.minPoint[1][0], 560, rowY, 3);
         rowY += this.rowHeight;
         smallFont.setStyle(0);
         smallFont.drawString(graphics, this.statLabels[5], 320, rowY, 3);
         smallFont.drawString(graphics, "" + this.faults[0], 80, rowY, 3);
         smallFont.drawString(graphics, "" + this.faults[1], 560, rowY, 3);
         rowY += this.rowHeight;
         smallFont.setStyle(0);
         smallFont.drawString(graphics, this.statLabels[6], 320, rowY, 3);
         // The last row adds net and out errors together.
         smallFont.drawString(graphics, "" + (this.netErrors[0] + this.outErrors[0]), 80, rowY, 3);
         smallFont.drawString(graphics, "" + (this.netErrors[1] + this.outErrors[1]), 560, rowY, 3);
         this.drawCenterText(graphics);
         break;
      }
      case 15: {
         int[] box = this.hudSprite.frameRect(38);
         // The message box is hud frame 38's rectangle at the screen centre, grown 5 pixels on
         // every side before the background is tiled under it.
         box[0] += 320;
         box[1] += 180;
         box[0] -= 5;
         box[1] -= 5;
         box[2] += 10;
         box[3] += 10;
         GameUtil.tileImage(graphics, box, this.backgroundImage);
         this.hudSprite.draw(graphics, 38, 320, 180);
         // The text is hidden whenever stateTimer is a multiple of 3, which makes it blink.
         if (this.stateTimer % 3 != 0) {
            largeFont.setStyle(0);
            largeFont.drawString(graphics, this.messageText, 320, 180, 3);
         }

         graphics.translate(-cameraX, -cameraY);
         this.ball.draw(graphics);
         graphics.translate(cameraX, cameraY);
         break;
      }
      default:
         break;
      }

      if (transitioning) {
         // Big point banner: the strip is the frame's height plus 10 tall, and the frame chosen in
         // updatePointEnd is drawn over it with the message.
         if (this.state == 12) {
            int[] box = this.hudSprite.frameRect(this.resultFrame);
            int frameHeight = this.hudSprite.getHeight(this.resultFrame);
            box[0] += 320;
            box[1] += 180;
            this.drawBanner(graphics, frameHeight + 10);
            GameUtil.tileImage(graphics, box, this.backgroundImage);
            this.hudSprite.draw(graphics, this.resultFrame, 320, 180);
            largeFont.setStyle(0);
            largeFont.drawString(graphics, this.messageText, 320, 180, 3);
         } else {
            // Other messages use hud frame 19 for the match result, on a strip 30 taller, and
            // frame 32 for the rest.
            String message = this.messageText;
            int[] box;
            if (this.state == 10) {
               box = this.hudSprite.frameRect(19);
            } else {
               box = this.hudSprite.frameRect(32);
            }

            box[0] += 320;
            box[1] += 180;
            if (this.state == 10) {
               this.drawBanner(graphics, box[3] + 30);
            } else {
               this.drawBanner(graphics, box[3]);
            }

            GameUtil.tileImage(graphics, box, this.backgroundImage);
            if (this.state == 10) {
               this.hudSprite.draw(graphics, 19, 320, 180);
            } else {
               this.hudSprite.draw(graphics, 32, 320, 180);
            }

            largeFont.setStyle(0);
            largeFont.drawString(graphics, message, 320, 180, 3);
         }
      }

      // Hint banner: the title sits four font heights above the screen centre and the hint text
      // wraps across the full 640-pixel width at the centre.
      if (!hintDismissed) {
         int[] hintBox = new int[4];
         hintBox[0] = 0;
         hintBox[1] = 180 - (smallFont.getHeight() << 2) - smallFont.getHeight();
         hintBox[2] = 640;
         hintBox[3] = smallFont.getHeight() << 1;
         this.drawBanner(graphics, (smallFont.getHeight() << 3) + smallFont.getHeight());
         GameCanvas._menuFont.setStyle(1);
         GameCanvas._menuFont.drawString(graphics, "Hint", 320, hintBox[1] + (hintBox[3] >> 1), 3);
         smallFont.setStyle(0);
         smallFont.drawWrapped(graphics, this.hintText, 320, 180, 3, 640);
         this.drawCenterText(graphics);
      }

      // Every state except the menu and the summary shows the pause soft key label.
      switch(this.state) {
      case 9:
      case 13:
         break;
      default:
         GameCanvas.drawSoftKeys(graphics, "", "IGM");
         break;
      }

      GameCanvas.needToWipe = false;
   }

   private void drawNetFront(Graphics graphics) {
      this.netSprite.draw(graphics, 3, 0, 0);
   }

   /**
    * Tiles a full-width strip of background height + 20 tall, centred vertically; e.g. height 100
    * gives y 120 and a 120-pixel strip. Only the array from frame 19 is reused, and all four of
    * its values are overwritten.
    */
   private void drawBanner(Graphics graphics, int height) {
      int[] box = this.hudSprite.frameRect(19);
      box[0] = 0;
      box[1] = 360 - height - 20 >> 1;
      box[2] = 640;
      box[3] = height + 20;
      GameUtil.tileImage(graphics, box, this.backgroundImage);
   }

   private void drawCenterText(Graphics graphics) {
      // blinks: hidden for half of the animation cycle
      if (this.animFrame % 12 >= 6) {
         return;
      }

      // The box is the text's width plus a space either side, centred horizontally and two font
      // heights tall at the bottom of the screen.
      int textWidth = smallFont.getWidth(" " + this.centerText + " ");
      int[] box = new int[4];
      box[0] = 640 - textWidth >> 1;
      box[1] = 360 - (smallFont.getHeight() << 1);
      box[2] = textWidth;
      box[3] = smallFont.getHeight() + smallFont.getHeight();
      GameUtil.tileImage(graphics, box, this.backgroundImage);
      smallFont.setStyle(0);
      smallFont.drawString(graphics, this.centerText, 320, box[1] + (box[3] >> 1), 3);
   }

   /**
    * Draws the nine keypad frames, plus the serve button (frame 11) before a serve and frame 9
    * during the rally.
    */
   private void drawTouchKeys(Graphics graphics) {
      for(int i = 0; i <= 8; ++i) {
         this.keysSprite.draw(graphics, i, 0, 0);
      }

      if (this.state == 0) {
         this.keysSprite.draw(graphics, 11, 0, 0);
      } else if (this.state == 2) {
         this.keysSprite.draw(graphics, 9, 0, 0);
      }

      for(int i = 0; i < this.keyRects.length; ++i) {
         graphics.setColor(0, 0, 255);
      }

   }

   /**
    * Decides which side lost the point and picks the cheer and lose animations. A clean winner
    * that lands on the opponent's half counts against the opponent; a net or out counts against
    * the side that hit it.
    */
   private void chooseCrowdFrames() {
      if (!this.ball.netted && !this.ball.outOfBounds) {
         if (this.ball.netHit[1] < 155) {
            this.playerSideLost = false;
         } else {
            this.playerSideLost = true;
         }
      } else if (this.ball.netHit[1] >= 155) {
         this.playerSideLost = false;
      } else {
         this.playerSideLost = true;
      }

      // Frame A (drawn at the player) is 6 or 7 when the player lost and 4 or 5 otherwise; frame B
      // (drawn at the opponent) comes from 2 and 3 or from 0 and 1. abs(nextInt() % 3) is 0, 1 or
      // 2 and only 2 passes > 1, so the higher A frame comes up about one time in three.
      if (this.playerSideLost) {
         if (Math.abs(this.random.nextInt() % 3) > 1) {
            this.cheerFrameA = 7;
         } else {
            this.cheerFrameA = 6;
         }

         if (Math.abs(this.random.nextInt() % 3) > 2) {
            this.cheerFrameB = 3;
         } else {
            this.cheerFrameB = 2;
         }
      } else {
         if (Math.abs(this.random.nextInt() % 3) > 1) {
            this.cheerFrameA = 5;
         } else {
            this.cheerFrameA = 4;
         }

         if (Math.abs(this.random.nextInt() % 3) > 2) {
            this.cheerFrameB = 1;
         } else {
            this.cheerFrameB = 0;
         }
      }

      // Both animations restart so the point-end screen plays them from their first frame.
      this.pointSprite.resetAnimation(this.cheerFrameA);
      this.pointSprite.resetAnimation(this.cheerFrameB);
   }

   /**
    * Runs the point-end screen. On its first frame it credits the point and statistics; it then
    * shows the score for 61 frames (stateTimer -12 to 49) and routes on: deuce or tie break
    * message, big point banner, achievement banner or the next serve. resetRally runs on that last
    * frame whatever the route.
    */
   private void updatePointEnd() {
      transitioning = true;
      if (!this.endPointDone) {
         this.endPointDone = true;
         // A clean winner is credited to the hitter. A net or out gives the point to the other
         // side. On the opponent's half is y below 155.
         if (!this.ball.netted && !this.ball.outOfBounds) {
            if (this.ball.netHit[1] < 155) {
               ++this.pointsWon[0];
               // winners counts only points where serveInPlay was still set, that is points won by
               // the serve itself.
               if (this.serveInPlay) {
                  ++this.winners[0];
               }

               this.match.addFirstPoint();
            } else {
               ++this.pointsWon[1];
               if (this.serveInPlay) {
                  ++this.winners[1];
               }

               this.match.addSecondPoint();
            }
         } else if (this.ball.netHit[1] < 155) {
            ++this.pointsWon[1];
            this.match.addSecondPoint();
         } else {
            ++this.pointsWon[0];
            this.match.addFirstPoint();
         }

         // serveNumber restarts, so the next point's first miss shows FAULT.
         this.serveNumber = 0;
      }

      ++this.stateTimer;
      ScoreBoard board = this.match;
      String playerScore = " ";
      String opponentScore = " ";
      // A tie break shows the raw point counts; otherwise 0 to 4 become 0, 15, 30, 40 and A, and
      // any other count shows a blank.
      if (board.tiebreak) {
         playerScore = "" + board.pointsInGame[0];
         opponentScore = "" + board.pointsInGame[1];
      } else {
         switch(board.pointsInGame[0]) {
         case 0:
            playerScore = "0";
            break;
         case 1:
            playerScore = "15";
            break;
         case 2:
            playerScore = "30";
            break;
         case 3:
            playerScore = "40";
            break;
         case 4:
            playerScore = "A";
            break;
         default:
            break;
         }

         switch(board.pointsInGame[1]) {
         case 0:
            opponentScore = "0";
            break;
         case 1:
            opponentScore = "15";
            break;
         case 2:
            opponentScore = "30";
            break;
         case 3:
            opponentScore = "40";
            break;
         case 4:
            opponentScore = "A";
            break;
         default:
            break;
         }
      }

      // Both counts at 0 means the point just ended a game. The server's score is shown first, so
      // the order flips with firstTurn.
      this.messageText = board.pointsInGame[1] == 0 && board.pointsInGame[0] == 0 ? "Game Won"
            : (board.firstTurn ? playerScore + " - " + opponentScore : opponentScore + " - " + playerScore);
      if (this.stateTimer > 48) {
         this.stateTimer = -12;
         // Deuce and tie break skip the big point logic and show their own message in state 8.
         if (!board.isDeuce() && !board.tiebreak) {
            // work out which kind of big point comes next
            board.pointsNeeded = 0;
            // The player's flags are recomputed from scratch every point.
            board.gamePoint = false;
            board.setPoint = false;
            board.matchPoint = false;
            board.breakPoint = false;
            // At 40 against less, or on advantage, the player has a game point (when firstTurn) or a
            // break point. pointsNeeded counts the opponent's points still short of 40.
            if (board.pointsInGame[0] == 3 && board.pointsInGame[1] < 3 || board.pointsInGame[0] == 4) {
               if (board.firstTurn) {
                  board.gamePoint = true;
               } else {
                  board.breakPoint = true;
               }

               // E.g. 40-15 gives pointsNeeded 2 and 40-0 gives 3.
               board.pointsNeeded = 3 - board.pointsInGame[1];
            }

            if (board.gamePoint || board.breakPoint) {
               // A game or break point is also a set point when winning would take the set: ahead
               // by one with at least gamesToWin - 1 games, or level with at least gamesToWin;
               // with gamesToWin 6 that is 5-4, 6-5 or 6-6.
               if (board.gameScores[0][board.roundIndex] >= board.gamesToWin - 1 && board.gameScores[0][board.roundIndex] - board.gameScores[1][board.roundIndex] == 1) {
                  board.setPoint = true;
               } else if (board.gameScores[0][board.roundIndex] >= board.gamesToWin && board.gameScores[0][board.roundIndex] == board.gameScores[1][board.roundIndex]) {
                  board.setPoint = true;
               }

               // A set point becomes a match point when one more set gives the player more than
               // half of columnCount.
               if (board.setPoint && board.setsWon[0] + 1 > board.columnCount >> 1) {
                  board.matchPoint = true;
               }
            }

            boolean bigPoint;
            // The opponent's flags are reset and recomputed only when the player has neither a
            // game nor a break point.
            if (!board.gamePoint && !board.breakPoint) {
               board.opponentGamePoint = false;
               board.opponentSetPoint = false;
               board.opponentMatchPoint = false;
               board.opponentBreakPoint = false;
               if (board.pointsInGame[1] == 3 && board.pointsInGame[0] < 3 || board.pointsInGame[1] == 4) {
                  if (!board.firstTurn) {
                     board.opponentGamePoint = true;
                  } else {
                     board.opponentBreakPoint = true;
                  }

                  board.pointsNeeded = 3 - board.pointsInGame[0];
               }

               if (board.opponentGamePoint || board.opponentBreakPoint) {
                  if (board.gameScores[1][board.roundIndex] >= board.gamesToWin - 1 && board.gameScores[1][board.roundIndex] - board.gameScores[0][board.roundIndex] == 1) {
                     board.opponentSetPoint = true;
                  } else if (board.gameScores[1][board.roundIndex] >= board.gamesToWin && board.gameScores[1][board.roundIndex] == board.gameScores[0][board.roundIndex]) {
                     board.opponentSetPoint = true;
                  }

                  if (board.opponentSetPoint && board.setsWon[1] + 1 > board.columnCount >> 1) {
                     board.opponentMatchPoint = true;
                  }
               }

               // bigPoint is true exactly when the opponent has a game or break point.
               bigPoint = !board.opponentGamePoint && !board.opponentBreakPoint ? false
                     : (!board.opponentGamePoint && !board.opponentSetPoint && !board.opponentMatchPoint && !board.opponentBreakPoint ? false : true);
            } else {
               bigPoint = !board.gamePoint && !board.setPoint && !board.matchPoint && !board.breakPoint ? false : true;
            }

            if (bigPoint) {
               // The message keeps the biggest kind present: match, then set, then game, then
               // break point.
               if (!board.matchPoint && !board.opponentMatchPoint) {
                  if (!board.setPoint && !board.opponentSetPoint) {
                     if (!board.gamePoint && !board.opponentGamePoint) {
                        if (board.breakPoint || board.opponentBreakPoint) {
                           this.messageText = "BREAK POINT";
                        }
                     } else {
                        this.messageText = "GAME POINT";
                     }
                  } else {
                     this.messageText = "SET POINT";
                  }
               } else {
                  this.messageText = "MATCH POINT";
               }

               // The banner frame index comes from the kind of point and pointsNeeded. Frames 20
               // to 22 are for the player's match, game or break point. Frames 23 to 25 are for
               // the opponent's. Frames 26 to 28 and 29 to 31 are for set points that are not
               // match points (a set point always comes with a game or break point).
               if (!board.matchPoint && (board.setPoint || !board.gamePoint && !board.breakPoint)) {
                  // E.g. a player game point at 40-0 that is not a set point shows frame 22
                  // (pointsNeeded 3), and an opponent set point at 15-40 shows frame 30
                  // (pointsNeeded 2).
                  if (board.setPoint) {
                     if (board.pointsNeeded == 1) {
                        this.resultFrame = 26;
                     } else if (board.pointsNeeded == 2) {
                        this.resultFrame = 27;
                     } else if (board.pointsNeeded == 3) {
                        this.resultFrame = 28;
                     }
                  } else if (!board.opponentMatchPoint && (board.opponentSetPoint || !board.opponentGamePoint && !board.opponentBreakPoint)) {
                     if (board.opponentSetPoint) {
                        if (board.pointsNeeded == 1) {
                           this.resultFrame = 29;
                        } else if (board.pointsNeeded == 2) {
                           this.resultFrame = 30;
                        } else if (board.pointsNeeded == 3) {
                           this.resultFrame = 31;
                        }
                     }
                  } else if (board.pointsNeeded == 1) {
                     this.resultFrame = 23;
                  } else if (board.pointsNeeded == 2) {
                     this.resultFrame = 24;
                  } else if (board.pointsNeeded == 3) {
                     this.resultFrame = 25;
                  }
               } else if (board.pointsNeeded == 1) {
                  this.resultFrame = 20;
               } else if (board.pointsNeeded == 2) {
                  this.resultFrame = 21;
               } else if (board.pointsNeeded == 3) {
                  this.resultFrame = 22;
               }

               this.state = 12;
            } else if (this.achievementUnlocked) {
               // Achievements are shown only when no big point message is due, and their banner
               // starts with stateTimer -24.
               this.showNextAchievement();
               this.stateTimer = -24;
               this.state = 14;
            } else {
               // Otherwise play goes straight back to waiting for the next serve.
               this.state = 0;
               GameCanvas.audioPlayer.stopSound();
            }
         } else {
            // isDeuce decides between DEUCE and the tie break message; both lead through state 8
            // to the next serve.
            if (board.isDeuce()) {
               this.messageText = "DEUCE";
            } else {
               this.messageText = "Tie Breaker";
            }

            this.state = 8;
         }

         transitioning = false;
         // Actors return to their serve spots on the same frame the state changes.
         this.resetRally();
      } else {
         // Until the score has been shown long enough the ball finishes its flight on screen.
         this.ball.update();
      }

      // The pause touch works on every frame of the point-end screen, including the one that
      // scores the point.
      if (GameUtil.pointInRect(GameCanvas.touchX, GameCanvas.touchY, this.pauseRect[0], this.pauseRect[1], this.pauseRect[2], this.pauseRect[3])) {
         this.previousState = this.state;
         transitioning = false;
         this.state = 9;
      }

      this.opponentActor.update();
      this.playerActor.update();
   }

   /**
    * Moves the camera around the court before the first serve, then loads a hint and starts play.
    */
   private void updateCameraTour() {
      // camera tour around the court before the first serve
      if (this.stateTimer == 0) {
         // Each phase moves 3 pixels per frame and snaps to its end: up to the top, right to the
         // far edge, down to the bottom, left to the centre x, up to the centre y. With a 640 by
         // 360 world every end is 0, so each phase finishes on its first frame.
         if ((cameraY -= 3) <= 0) {
            cameraY = 0;
            ++this.stateTimer;
         }
      } else if (this.stateTimer == 1) {
         if ((cameraX += 3) >= worldWidth - 640) {
            cameraX = worldWidth - 640;
            ++this.stateTimer;
         }
      } else if (this.stateTimer == 2) {
         if ((cameraY += 3) >= worldHeight - 360) {
            cameraY = worldHeight - 360;
            ++this.stateTimer;
         }
      } else if (this.stateTimer == 3) {
         if ((cameraX -= 3) <= worldWidth - 640 >> 1) {
            cameraX = worldWidth - 640 >> 1;
            ++this.stateTimer;
         }
      } else if (this.stateTimer == 4) {
         if ((cameraY -= 3) <= worldHeight - 360 >> 1) {
            cameraY = worldHeight - 360 >> 1;
            ++this.stateTimer;
         }
      } else if (this.stateTimer == 9) {
         // After the phases stateTimer counts from 5 to 9 in the branch below; at 9 a hint is
         // loaded from string id 83 plus a clock roll and play begins.
         hintDismissed = false;
         this.hintText = GameUtil.loadString(GameUtil.currentTimeMod(7) + 83);
         GameCanvas.audioPlayer.stopSound();
         this.state = 0;
      } else {
         // Also covers the -7 start: seven frames of waiting before the first phase.
         ++this.stateTimer;
      }

      // A tap anywhere skips the rest of the tour, centres the camera and shows the hint at once.
      if (GameUtil.pointInRect(GameCanvas.touchX, GameCanvas.touchY, 0, 0, 640, 360)) {
         cameraX = worldWidth - 640 >> 1;
         cameraY = worldHeight - 360 >> 1;
         this.stateTimer = -12;
         this.hintText = GameUtil.loadString(GameUtil.currentTimeMod(7) + 83);
         hintDismissed = false;
         GameCanvas.audioPlayer.stopSound();
         this.state = 0;
         return;
      }

      // The pause touch is checked only when the tap above did not already skip the tour.
      if (GameUtil.pointInRect(GameCanvas.touchX, GameCanvas.touchY, this.pauseRect[0], this.pauseRect[1], this.pauseRect[2], this.pauseRect[3])) {
         this.previousState = this.state;
         this.state = 9;
      }
   }

   /**
    * Shows the deuce or tie break message for 25 frames, then returns to waiting for the serve;
    * the actors keep animating.
    */
   private void updateDeuceMessage() {
      transitioning = true;
      ++this.stateTimer;
      if (this.stateTimer > 12) {
         this.stateTimer = -12;
         transitioning = false;
         this.state = 0;
         GameCanvas.audioPlayer.stopSound();
      }

      if (GameUtil.pointInRect(GameCanvas.touchX, GameCanvas.touchY, this.pauseRect[0], this.pauseRect[1], this.pauseRect[2], this.pauseRect[3])) {
         this.previousState = this.state;
         transitioning = false;
         this.state = 9;
      }

      this.opponentActor.update();
      this.playerActor.update();
   }

   /**
    * Releases the menu's sprite and strings and clears menuReady, so the next visit to state 9
    * rebuilds them; also clears the touch state and button rects the menu set up in GameCanvas.
    */
   private void clearMenuAssets() {
      this.menuSprite = null;
      this.menuReady = false;
      this.resumeLabel = null;
      this.soundLabel = null;
      this.soundOnLabel = null;
      this.soundOffLabel = null;
      this.vibrationLabel = null;
      this.vibrationOnLabel = null;
      this.vibrationOffLabel = null;
      this.quitLabel = null;
      this.backLabel = null;
      this.menuItems = null;
      this.yesLabel = null;
      this.noLabel = null;
      this.quitQuestion = null;
      this.menuBox = null;
      GameCanvas.touchZoneState = null;
      GameCanvas.pressTicks = 0;
      GameCanvas.buttonRects = null;
   }

   /**
    * Runs the pause menu and returns false when the player confirms quitting. The first call
    * builds everything; later calls handle arrow touches, scroll the three-row window, open the
    * quit confirmation and act on taps on the highlighted row.
    */
   private boolean updateMenu() {
      if (!this.menuReady) {
         this.menuSubState = 0;
         GameCanvas.audioPlayer.stopSound();
         this.menuSprite = new SpriteSheet("/menu.png", "/menu.bin");
         this.menuSprite.load();
         this.resumeLabel = GameUtil.loadString(44);
         this.soundOnLabel = GameUtil.loadString(33);
         this.soundOffLabel = GameUtil.loadString(34);
         this.vibrationOnLabel = GameUtil.loadString(35);
         this.vibrationOffLabel = GameUtil.loadString(36);
         if (GameCanvas.isSoundOn) {
            this.soundLabel = this.soundOnLabel;
         } else {
            this.soundLabel = this.soundOffLabel;
         }

         if (GameCanvas.isVibrationOn) {
            this.vibrationLabel = this.vibrationOnLabel;
         } else {
            this.vibrationLabel = this.vibrationOffLabel;
         }

         this.quitLabel = GameUtil.loadString(45);
         this.backLabel = GameUtil.loadString(18);
         this.yesLabel = GameUtil.loadString(2);
         this.noLabel = GameUtil.loadString(3);
         this.quitQuestion = GameUtil.loadString(46);
         // Menu order: resume, sound, vibration, quit.
         this.menuItems = new String[]{this.resumeLabel, this.soundLabel, this.vibrationLabel, this.quitLabel};
         // The window holds three rows, or fewer when there are fewer items.
         if (3 > this.menuItems.length) {
            this.visibleItems = new String[this.menuItems.length];
         } else {
            this.visibleItems = new String[3];
         }

         this.menuReady = true;
         this.menuBox = new int[4];
         this.menuBox[0] = 320;
         this.menuBox[1] = this.menuSprite.getY(14) + (this.menuSprite.getHeight(14) >> 1);
         this.menuBox[2] = this.menuSprite.getWidth(14);
         this.menuBox[3] = this.menuSprite.getHeight(14);
         GameCanvas.touchZoneState = new byte[2];
         GameCanvas.touchZoneState[0] = -1;
         GameCanvas.touchZoneState[1] = -1;
         // buttonRects holds four rects of four ints: up arrow, down arrow, left soft key and
         // right soft key; the soft key rects are moved 3 and 637 pixels right and 357 down, like
         // the pause rect.
         GameCanvas.buttonRects = new int[16];
         int[] upArrowBox = this.menuSprite.frameRect(17);
         GameCanvas.buttonRects[0] = upArrowBox[0];
         GameCanvas.buttonRects[1] = upArrowBox[1];
         GameCanvas.buttonRects[2] = upArrowBox[2];
         GameCanvas.buttonRects[3] = upArrowBox[3];
         int[] downArrowBox = this.menuSprite.frameRect(18);
         GameCanvas.buttonRects[4] = downArrowBox[0];
         GameCanvas.buttonRects[5] = downArrowBox[1];
         GameCanvas.buttonRects[6] = downArrowBox[2];
         GameCanvas.buttonRects[7] = downArrowBox[3];
         int[] leftKeyBox = GameCanvas.softKeySheet.frameRect(3);
         GameCanvas.buttonRects[8] = leftKeyBox[0];
         GameCanvas.buttonRects[9] = leftKeyBox[1];
         GameCanvas.buttonRects[10] = leftKeyBox[2];
         GameCanvas.buttonRects[11] = leftKeyBox[3];
         GameCanvas.buttonRects[8] += 3;
         GameCanvas.buttonRects[9] += 357;
         int[] rightKeyBox = GameCanvas.softKeySheet.frameRect(4);
         GameCanvas.buttonRects[12] = rightKeyBox[0];
         GameCanvas.buttonRects[13] = rightKeyBox[1];
         GameCanvas.buttonRects[14] = rightKeyBox[2];
         GameCanvas.buttonRects[15] = rightKeyBox[3];
         GameCanvas.buttonRects[12] += 637;
         GameCanvas.buttonRects[13] += 357;
         // Row width, height and spacing (height + 2) let taps be matched to rows.
         GameCanvas.itemWidth = this.menuSprite.getWidth(2);
         GameCanvas.itemSpacing = (GameCanvas.itemHeight = this.menuSprite.getHeight(2)) + 2;
      }

      // Arrow touches count only when neither key bit 1 nor 2 is pressed this frame; each moves
      // the index by one, clamped to the item range.
      if (!GameCanvas.isPressed(1) && !GameCanvas.isPressed(2)) {
         if (GameUtil.pointInRect(GameCanvas.touchX, GameCanvas.touchY, GameCanvas.buttonRects[4], GameCanvas.buttonRects[5], GameCanvas.buttonRects[6], GameCanvas.buttonRects[7])) {
            GameCanvas.touchZoneState[1] = 0;
            ++this.menuIndex;
            if (this.menuIndex > this.menuItems.length - 1) {
               this.menuIndex = (byte)(this.menuItems.length - 1);
            }
         } else if (GameUtil.pointInRect(GameCanvas.touchX, GameCanvas.touchY, GameCanvas.buttonRects[0], GameCanvas.buttonRects[1], GameCanvas.buttonRects[2], GameCanvas.buttonRects[3])) {
            GameCanvas.touchZoneState[0] = 0;
            --this.menuIndex;
            if (this.menuIndex < 0) {
               this.menuIndex = 0;
            }
         }
      }

      // scroll the visible window of menu items
      if (this.menuIndex >= this.visibleItems.length) {
         // With 4 items and a 3-row window, menuIndex 3 shows items 1 to 3 with the last row
         // highlighted; indices 0 to 2 show items 0 to 2 with the index itself highlighted.
         for(int i = 0; i < this.visibleItems.length; ++i) {
            int itemIndex = this.menuIndex - (this.visibleItems.length - 1) + i;
            System.out.println("iIndex:" + itemIndex);
            this.visibleItems[i] = this.menuItems[itemIndex];
         }

         this.menuSelected = this.visibleItems.length - 1;
      } else {
         for(int i = 0; i < this.visibleItems.length; ++i) {
            this.visibleItems[i] = this.menuItems[i];
         }

         this.menuSelected = this.menuIndex;
      }

      // In the quit confirmation the right soft key cancels and the left one confirms.
      if (GameUtil.pointInRect(GameCanvas.touchX, GameCanvas.touchY, GameCanvas.buttonRects[12], GameCanvas.buttonRects[13], GameCanvas.buttonRects[14], GameCanvas.buttonRects[15])) {
         if (this.menuSubState == 1) {
            this.menuSubState = 0;
         }
      } else if (GameUtil.pointInRect(GameCanvas.touchX, GameCanvas.touchY, GameCanvas.buttonRects[8], GameCanvas.buttonRects[9], GameCanvas.buttonRects[10], GameCanvas.buttonRects[11]) && this.menuSubState == 1) {
         this.menuSubState = 0;
         // Confirming quit drops the match's resources and sounds, sets GameCanvas.initState to -1
         // and returns false.
         if (this.visibleItems[this.menuSelected] == this.quitLabel) {
            this.clearMenuAssets();
            this.courtImage = null;
            this.ball = null;
            this.playerActor = null;
            this.opponentActor = null;
            this.playerStats = null;
            this.opponentStats = null;
            GameCanvas.initState = -1;
            GameCanvas.needToWipe = true;
            this.stadiumSprite = null;
            this.netSprite = null;
            this.winSprite = null;
            this.pointSprite = null;
            this.selectionSprite = null;
            GameCanvas.audioPlayer.unloadSounds();
            this.pauseRect = null;
            GameCanvas.needToWipe = true;
            return false;
         }

         if (this.visibleItems[this.menuSelected] == this.backLabel) {
            this.clearMenuAssets();
         }
      }

      for(int i = 0; i < this.visibleItems.length; ++i) {
         // A tap counts only on the row that is already highlighted; rows start at x 25 and y 140.
         if (GameUtil.pointInRect(GameCanvas.touchX, GameCanvas.touchY, 25, 140 + i * GameCanvas.itemSpacing, GameCanvas.itemWidth, GameCanvas.itemHeight) && this.menuSelected == i) {
            if (this.visibleItems[this.menuSelected] == this.resumeLabel) {
               // Resume restores the saved state and turns the message banner back on for the
               // timed message states that draw it.
               this.state = this.previousState;
               if (this.previousState == 3 || this.previousState == 4 || this.previousState == 8 || this.previousState == 11 || this.previousState == 6) {
                  transitioning = true;
               }

               this.clearMenuAssets();
            } else if (this.visibleItems[this.menuSelected] == this.soundLabel) {
               if (!GameCanvas.isSoundOn) {
                  GameCanvas.isSoundOn = true;
                  this.soundLabel = this.soundOnLabel;
                  GameCanvas.audioPlayer.playSound(1, 1);
               } else {
                  GameCanvas.isSoundOn = false;
                  this.soundLabel = this.soundOffLabel;
                  GameCanvas.audioPlayer.stopSound();
               }

               // Toggling puts the new label object into menuItems, so the identity checks go on
               // matching it.
               this.menuItems[this.menuIndex] = this.soundLabel;
            } else if (this.visibleItems[this.menuSelected] == this.vibrationLabel) {
               if (!GameCanvas.isVibrationOn) {
                  GameCanvas.isVibrationOn = true;
                  this.vibrationLabel = this.vibrationOnLabel;
                  GameCanvas.vibrate(100);
               } else {
                  GameCanvas.isVibrationOn = false;
                  this.vibrationLabel = this.vibrationOffLabel;
               }

               this.menuItems[this.menuIndex] = this.vibrationLabel;
            } else if ((this.visibleItems[this.menuSelected] == this.quitLabel || this.visibleItems[this.menuSelected] == this.backLabel) && this.menuSubState == 0) {
               // Quit first opens the confirmation instead of acting.
               ++this.menuSubState;
            }
         }
      }

      // After 4 press ticks an arrow's pressed look is cleared.
      if (GameCanvas.pressTicks >= 4) {
         if (GameCanvas.touchZoneState[0] == 0) {
            GameCanvas.touchZoneState[0] = -1;
            GameCanvas.pressTicks = 0;
         }

         if (GameCanvas.touchZoneState[1] == 0) {
            GameCanvas.pressTicks = 0;
            GameCanvas.touchZoneState[1] = -1;
         }
      }

      return true;
   }

   /**
    * Draws the pause menu over the game: a column of stripe images down the screen, then either
    * the item list at y 140 with its arrows or the quit question with yes and no soft keys.
    * Nothing is drawn until updateMenu has built the assets.
    */
   private void drawMenu(Graphics graphics) {
      if (!this.menuReady) {
         return;
      }

      GameCanvas._menuFont.setStyle(0);

      for(int i = 0; i < 360 / GameCanvas.stripeHeight; ++i) {
         graphics.drawImage(GameCanvas.stripeImage, 320, i * GameCanvas.stripeHeight, 17);
      }

      if (this.menuSubState == 0) {
         GameCanvas.drawMenu(graphics, this.visibleItems, this.menuSelected, this.menuSprite, 140);
         if (!GameCanvas.optional(GameCanvas.touchZoneState[0])) {
            this.menuSprite.draw(graphics, 17, 0, 0);
         }

         if (!GameCanvas.optional(GameCanvas.touchZoneState[1])) {
            this.menuSprite.draw(graphics, 18, 0, 0);
            return;
         }
      } else if (this.menuSubState == 1) {
         this.menuSprite.draw(graphics, 14, 0, 0);
         GameCanvas._menuFont.setStyle(1);
         GameCanvas._menuFont.drawWrapped(graphics, this.quitQuestion, this.menuBox[0], this.menuBox[1], 3, this.menuBox[2]);
         GameCanvas.drawSoftKeys(graphics, this.yesLabel, this.noLabel);
      }
   }

   /**
    * Plays the win or lose animation, stepping every third frame, for 73 frames. It then opens the
    * match summary (state 13).
    */
   private void updateMatchResult() {
      transitioning = true;
      ++this.stateTimer;
      if (this.stateTimer > 24) {
         this.stateTimer = -24;
         transitioning = false;
         this.state = 13;
      } else if (this.stateTimer % 3 == 0) {
         // The pairs advanced here are the ones paint draws in state 10.
         if (pointOutcome == 1) {
            if (this.championship) {
               this.winSprite.advance(1);
               this.winSprite.advance(5);
            } else {
               this.winSprite.advance(0);
               this.winSprite.advance(4);
            }
         } else if (this.championship) {
            this.winSprite.advance(3);
            this.winSprite.advance(6);
         } else {
            this.winSprite.advance(2);
            this.winSprite.advance(7);
         }
      }

      if (GameUtil.pointInRect(GameCanvas.touchX, GameCanvas.touchY, this.pauseRect[0], this.pauseRect[1], this.pauseRect[2], this.pauseRect[3])) {
         this.previousState = this.state;
         transitioning = false;
         this.state = 9;
      }
   }

   /**
    * The first fault of a point redoes the serve. Any later one ends the point. serveNumber counts
    * serve attempts in this point.
    */
   private void updateFaultMessage() {
      transitioning = true;
      ++this.stateTimer;
      // serveNumber is 1 on the first attempt of a point, so any later attempt shows DOUBLE FAULT.
      if (this.serveNumber == 1) {
         this.messageText = "FAULT";
      } else {
         this.messageText = "DOUBLE FAULT";
      }

      if (this.stateTimer > 12) {
         // The miss is charged like out errors: to the player when netHit[1] is below 155,
         // otherwise to the opponent.
         if (this.ball.netHit[1] < 155) {
            ++this.faults[0];
         } else {
            ++this.faults[1];
         }

         this.stateTimer = -12;
         transitioning = false;
         // A first miss only replays the serve; serveNumber is kept, so the next miss ends the
         // point.
         if (this.serveNumber == 1) {
            this.resetRally();
            this.stateTimer = -12;
            this.state = 0;
            GameCanvas.audioPlayer.stopSound();
         } else {
            this.endPointDone = false;
            if (!this.playerSideLost) {
               GameCanvas.audioPlayer.playSound(0, 1);
            }

            this.state = 6;
         }
      } else {
         this.ball.update();
      }

      if (GameUtil.pointInRect(GameCanvas.touchX, GameCanvas.touchY, this.pauseRect[0], this.pauseRect[1], this.pauseRect[2], this.pauseRect[3])) {
         transitioning = false;
         this.previousState = this.state;
         this.state = 9;
      }

      this.opponentActor.update();
      this.playerActor.update();
   }

   /**
    * Shows the big point banner for 25 frames, then returns to waiting for the serve.
    */
   private void updateBigPointMessage() {
      ++this.stateTimer;
      transitioning = true;
      if (this.stateTimer > 12) {
         this.stateTimer = -12;
         transitioning = false;
         this.state = 0;
         GameCanvas.audioPlayer.stopSound();
      }

      if (GameUtil.pointInRect(GameCanvas.touchX, GameCanvas.touchY, this.pauseRect[0], this.pauseRect[1], this.pauseRect[2], this.pauseRect[3])) {
         this.previousState = this.state;
         transitioning = false;
         this.state = 9;
      }

      this.opponentActor.update();
      this.playerActor.update();
   }

   /**
    * Shows each new achievement in turn: once the timer passes 24 the first pending one is cleared
    * and either the next is shown with the timer at -12 or play returns to state 0. The first
    * banner lasts 49 frames (from -24), later ones 37.
    */
   private void updateAchievements() {
      ++this.stateTimer;
      if (this.stateTimer > 24) {
         for(int i = 0; i < this.achievementNew.length; ++i) {
            if (this.achievementNew[i] != 0) {
               this.achievementNew[i] = 0;
               break;
            }
         }

         boolean morePending = false;
         for(int i = 0; i < this.achievementNew.length; ++i) {
            if (this.achievementNew[i] != 0) {
               morePending = true;
               break;
            }
         }

         this.stateTimer = -12;
         if (!morePending) {
            transitioning = false;
            this.state = 0;
            GameCanvas.audioPlayer.stopSound();
         } else {
            this.showNextAchievement();
         }
      }

      // slide the banner in, then out again
      if (this.resultOffset < 0 && this.stateTimer < 0) {
         // E.g. a 60-pixel banner starts at -60 and reaches 0 after six frames, then moves back up
         // 10 per frame once the timer passes 12.
         this.resultOffset += 10;
         if (this.resultOffset > 0) {
            this.resultOffset = 0;
         }
      }

      if (this.resultOffset > -this.resultBox2[3] && this.stateTimer > 12) {
         this.resultOffset -= 10;
      }

      if (GameUtil.pointInRect(GameCanvas.touchX, GameCanvas.touchY, this.pauseRect[0], this.pauseRect[1], this.pauseRect[2], this.pauseRect[3])) {
         this.previousState = this.state;
         transitioning = false;
         this.state = 9;
      }

      this.opponentActor.update();
      this.playerActor.update();
   }

   /**
    * Loads the text of the lowest pending achievement into messageText and puts the banner just
    * above the screen, ready to slide in. With none pending the message text is left as it was.
    */
   private void showNextAchievement() {
      int index = 0;
      while (index < this.achievementNew.length) {
         if (this.achievementNew[index] == 0) {
            ++index;
            continue;
         }

         if (index == 0) {
            this.messageText = this.commentary[0];
         } else if (index == 1) {
            this.messageText = this.commentary[1];
         } else if (index == 2) {
            this.messageText = this.commentary[2];
         } else if (index == 3) {
            this.messageText = this.commentary[3];
         }
         break;
      }

      this.resultBox2 = this.hudSprite.frameRect(37);
      this.resultOffset = -this.resultBox2[3];
   }

   /**
    * Holds the ace or game breaker message for 25 frames while the ball keeps moving, then goes to
    * the point-end screen, playing the point-won sound only if the player won.
    */
   private void updateShotMessage() {
      ++this.stateTimer;
      this.ball.update();
      if (this.stateTimer > 12) {
         this.stateTimer = -12;
         transitioning = false;
         if (!this.playerSideLost) {
            GameCanvas.audioPlayer.playSound(0, 1);
         }

         this.state = 6;
      }

      if (GameUtil.pointInRect(GameCanvas.touchX, GameCanvas.touchY, this.pauseRect[0], this.pauseRect[1], this.pauseRect[2], this.pauseRect[3])) {
         this.previousState = this.state;
         transitioning = false;
         this.state = 9;
      }

      this.opponentActor.update();
      this.playerActor.update();
   }
}
