import static org.junit.Assert.*;

import java.lang.reflect.Method;
import javax.microedition.media.Player;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A quick match reached through the menus and played by touches and keys; the Ball's line calls. */
@RunWith(MicroEmuRunner.class)
public class MatchTest {
    @Before public void start() throws Exception { Phone.start("Internal"); }
    @After public void stop() {
        Phone.stop();
        // The flag is static and outlives Phone.stop, so the pause test turning it off would carry
        // into later tests.
        GameCanvas.isVibrationOn = true; // as a new process starts
    }

    /**
     * The match is read from the canvas field and is null once the match has been left.
     */
    private static MatchScreen match() { return (MatchScreen) Phone.get(Phone.canvas, "quickMatchScreen"); }
    private static Object field(String name) { return Phone.get(match(), name); }
    private static int state() { return ((Integer) field("state")).intValue(); }
    private static ScoreBoard board() { return (ScoreBoard) field("match"); }
    private static Ball ball() { return (Ball) field("ball"); }
    private static byte[] stat(String name) { return (byte[]) field(name); }

    /** A touch held for n frames on key i of the match's on-screen keypad (9 to 11: the serve button). */
    private static void touchKey(int i, int n) {
        // keyRects entries are x, y, width, height, and the touch goes to the centre. Key i is
        // keypad digit i + 1.
        int[] r = ((int[][]) field("keyRects"))[i];
        Phone.frames(1);
        Phone.canvas.pointerPressed(r[0] + r[2] / 2, r[1] + r[3] / 2);
        Phone.frames(n);
        Phone.canvas.pointerReleased(r[0] + r[2] / 2, r[1] + r[3] / 2);
        Phone.frames(1);
    }

    /** Runs frames until the match reaches the state, then one frame of that state. */
    private static void waitFor(int state, int frames) {
        // Stops as soon as the state is reached. The assert fails when the frames run out first.
        for (int i = 0; i < frames && state() != state; i++) Phone.frames(1);
        assertEquals(state, state());
        Phone.frames(1);
    }

    /** Main menu, Quick Match, player select, match settings (2 games a set, 1 set), the match; tour and hint skipped. */
    private static void toMatch() { Phone.toMainMenu(); toMatch(0); }

    /** From the main menu to the match; a settings row (1: games a set, 2 to 4; 2: sets, 1 to 3) gets one tap of its right arrow. */
    private static void toMatch(int row) {
        Phone.open(0); // Quick Match
        // Here canvas state 8 is player select, 9 the match settings and 6 the match.
        assertEquals(8, Phone.state());
        Phone.touchRect(12);
        assertEquals(9, Phone.state());
        if (row > 0) {
            // Settings row 1 is at y 185 and row 2 at y 241.
            Phone.touch(480, 129 + row * 56);
            Phone.touchRect(4);
        }
        Phone.touchRect(8);
        assertEquals(6, Phone.state());
        // Loading may take up to 30 frames.
        for (int i = 0; i < 30 && !((Boolean) field("loaded")).booleanValue(); i++) Phone.frames(1);
        assertEquals(7, state()); // camera tour
        // The first touch ends the tour and brings up the hint; the second dismisses it.
        Phone.touch(320, 100);
        assertNotNull(field("hintText"));
        Phone.touch(320, 100);
        assertEquals(0, state());
    }

    /** The serve button, then the aim key pressed during the toss; waits for the struck serve. */
    private static void serve(int keyCode) {
        touchKey(11, 1);
        assertEquals(1, state());
        // Cleared before the aim key, so this toss is not the unreturnable one.
        Phone.set(match(), "highBall", Boolean.FALSE); // no ace toss: the opponent may return
        // Key codes are the digit characters: 49 is '1' and 53 is '5'.
        Phone.key(keyCode);
        waitFor(2, 30);
    }

    /**
     * Column 0 is x and column 1 is y of every row.
     */
    private static void set(int[][] table, int column, int value) { for (int i = 0; i < table.length; i++) table[i][column] = value; }

    /** Whether a clip of the loaded sound set plays on the emulator's Player. */
    private static boolean playing() {
        Player[] players = (Player[]) Phone.get(GameCanvas.audioPlayer, "players");
        for (int i = 0; players != null && i < players.length; i++) if (players[i] != null && players[i].getState() == Player.STARTED) return true;
        return false;
    }

    @Test public void quickMatchFromTheMenuServesAndScoresThePoint() {
        toMatch();
        assertTrue(board().firstTurn);
        int x = ((Fighter) field("playerActor")).getPosition()[0];
        touchKey(3, 3); // keypad 4 steps left before the serve
        assertTrue(((Fighter) field("playerActor")).getPosition()[0] < x);
        touchKey(11, 1);
        assertEquals(1, state());
        touchKey(4, 2); // keypad 5 aims the serve at the centre of the box
        waitFor(2, 30);
        assertTrue(ball().isServe);
        waitFor(6, 300);
        // Exactly one point was played, so one side has 1 and the board reads 15 - 0 or 0 - 15.
        int player = board().pointsInGame[0], opponent = board().pointsInGame[1];
        assertEquals(1, player + opponent);
        assertEquals(player == 1 ? "15 - 0" : "0 - 15", field("messageText"));
    }

    @Test public void aServeOutOfItsBoxIsAFaultAndTwoGiveTheReceiverThePointThenTheServePasses() {
        toMatch();
        // Set straight on the board, so one lost point ends the game.
        board().pointsInGame[1] = 3; // 0-40
        int[] target = Constants.targetPoints[0];
        int keep = target[1];
        // The target rows are shared static arrays that the match reads, so the change reaches the
        // game and must be undone in finally.
        target[1] = 95; // key 1 aims past the service line (y 111), inside the baseline
        try {
            serve(49);
            waitFor(11, 40);
            assertEquals("FAULT", field("messageText"));
            waitFor(0, 40);
            // After the first fault the score stands and the player still serves.
            assertTrue(board().firstTurn);
            assertEquals(3, board().pointsInGame[1]);
            serve(49);
            waitFor(11, 40);
            assertEquals("DOUBLE FAULT", field("messageText"));
        } finally {
            target[1] = keep;
        }
        waitFor(6, 40);
        assertEquals(1, board().gameScores[1][0]);
        assertEquals("Game Won", field("messageText"));
        assertEquals(2, stat("faults")[0]);
        // The lost game passed the serve to the opponent.
        assertFalse(board().firstTurn);
        waitFor(2, 120); // the opponent serves by itself
        assertTrue(ball().isServe);
        // The opponent's serve lands past the net centre (y 180), on the player's half.
        assertTrue(ball().netHit[1] > 180);
    }

    @Test public void theOpponentsWideReturnIsOutAndItsShortOneNetsBothArePointsForThePlayer() {
        toMatch();
        int[][] zones = Constants.zoneCenters;
        int[][] keep = new int[zones.length][];
        // Each row is cloned because set changes the shared rows in place.
        for (int i = 0; i < zones.length; i++) keep[i] = (int[]) zones[i].clone();
        try {
            set(zones, 0, 150); // wide of the near left sideline (x 180 to 197)
            serve(53);
            waitFor(3, 60);
            assertEquals("OUT", field("messageText"));
            waitFor(6, 30);
            assertEquals("15 - 0", field("messageText"));
            assertEquals(1, stat("outErrors")[1]);
            waitFor(0, 70);
            set(zones, 0, 320);
            set(zones, 1, 192); // just past the net: the flat return meets the net band low
            serve(53);
            waitFor(4, 60);
            assertEquals("NET", field("messageText"));
            waitFor(6, 30);
            assertEquals("30 - 0", field("messageText"));
            assertEquals(1, stat("netErrors")[1]);
        } finally {
            // Values are copied back into the same row arrays, which are the ones the game holds.
            for (int i = 0; i < zones.length; i++) System.arraycopy(keep[i], 0, zones[i], 0, 2);
        }
    }

    @Test public void anAimKeyPressedAsTheReturnComesSendsTheBallBackToTheAimedCorner() {
        toMatch();
        int[] spot = {320, 300};
        // Only the match's own field is replaced, so Constants stays as it is.
        Phone.set(match(), "zoneCenters", new int[][] {spot, spot, spot, spot, spot, spot, spot, spot, spot}); // this match's opponent returns there
        serve(53);
        // Runs until the return's landing point crosses y 180 onto the player's half.
        for (int i = 0; i < 60 && ball().netHit[1] < 180; i++) Phone.frames(1);
        ((Fighter) field("playerActor")).setPosition(ball().netHit[0], ball().netHit[1] + 10); // in reach
        // Key 1 is pressed until the landing point is back on the far half, at most 10 times.
        for (int i = 0; i < 10 && ball().netHit[1] > 180; i++) Phone.key(49); // 1: the far left corner
        int[] aim = Constants.hitSpots[0];
        // The ball must land within 30 px on each axis of hitSpots[0], (245, 63), to allow for
        // scatter.
        assertTrue("lands by the aimed spot", Math.abs(ball().netHit[0] - aim[0]) < 30 && Math.abs(ball().netHit[1] - aim[1]) < 30);
    }

    private static void saveSlots(int first, int last) {
        SaveData save = new SaveData();
        save.open();
        // Loaded first so the other slots keep what was stored.
        save.load();
        for (int slot = first; slot <= last; slot++) SaveData.write((byte) slot, (byte) 1);
        save.flush();
        save.close();
    }

    @Test public void anAceAtMatchPointWinsSavesTheNewAchievementAndATouchOnTheSummaryLeaves() {
        // Slots 3..6 hold the achievements.
        saveSlots(3, 4); // Ace Serve and Love Game were won before on this phone
        Phone.toMainMenu();
        toMatch(1);
        // One tap moves games per set from 2 to 4, the next entry of settingValues row 1.
        assertEquals(4, board().gamesToWin);
        board().gameScores[0][0] = 3;
        board().gameScores[1][0] = 1;
        // At 3-1 with 4 games to win and one set, winning this game wins the match.
        board().pointsInGame[0] = 3; // 3-1, 40-0 on the player's serve: match point
        touchKey(11, 1);
        Phone.key(53);
        // The flag is static and is set after the aim key, so the opponent cannot return the
        // serve.
        MatchScreen.isAce = true; // the high toss: the opponent cannot return it
        waitFor(15, 60);
        assertEquals("Ace", field("messageText"));
        waitFor(14, 90); // only the new achievement is shown
        assertEquals("Love Match unlocked", field("messageText"));
        assertEquals(1, Phone.slot(6));
        assertEquals(0, Phone.slot(5)); // the opponent won a game: no love set
        waitFor(10, 90); // result animation
        assertEquals("You  Won", field("messageText"));
        assertEquals(1, MatchScreen.pointOutcome);
        waitFor(13, 90); // statistics: the opponent, with no counted shot, averages 0
        Phone.touch(320, 180);
        assertEquals(1, Phone.state());
        assertNull(match());
    }

    /** An ace at the given score (games and points, player first) on the player's serve; waits for the banner it brings. */
    private static void aceTo(int[] games, int[] points) {
        waitFor(0, 90);
        board().gameScores[0][0] = games[0];
        board().gameScores[1][0] = games[1];
        // The player's points go to index 0, the opponent's to index 1.
        System.arraycopy(points, 0, board().pointsInGame, 0, 2);
        touchKey(11, 1);
        Phone.key(53);
        MatchScreen.isAce = true;
        waitFor(12, 240);
        assertEquals("SET POINT", field("messageText"));
    }

    @Test public void aSetPointBeforeTheLastSetShowsTheSetPointBannerOfItsSide() {
        saveSlots(3, 3); // no new Ace Serve achievement to show between the points
        Phone.toMainMenu();
        toMatch(2);
        // One tap moves the sets from 1 to 3 (settingValues row 2).
        assertEquals(3, board().columnCount); // the first set's set point is no match point
        aceTo(new int[] {1, 0}, new int[] {2, 1}); // 40-15: one more point wins the set 2-0
        assertEquals(27, ((Byte) field("resultFrame")).intValue()); // the player's, two points to spare
        aceTo(new int[] {0, 1}, new int[] {0, 3}); // 15-40: the opponent's break point for the set
        assertEquals(30, ((Byte) field("resultFrame")).intValue());
    }

    /** One step of the opponent's rally play, with the game loop paused. */
    private static void aiStep() throws Exception {
        // updateAi is private; calling it by reflection runs exactly one step while the loop is
        // paused.
        Method step = MatchScreen.class.getDeclaredMethod("updateAi");
        step.setAccessible(true);
        step.invoke(match());
    }

    @Test public void theOpponentSteersItsSwingByTheBoxWidthAndStrikesOnlyNearItsSpot() throws Exception {
        toMatch();
        // Hiding puts the match in state 9, so the state is forced back to 2 below.
        Phone.canvas.hideNotify(); // the loop stops updating the match
        Phone.frames(1);
        // 2 is the state that serve() waits for after the strike.
        Phone.set(match(), "state", Integer.valueOf(2));
        Ball b = ball();
        b.active = true;
        b.isServe = false;
        b.netHit[1] = 100; // coming to the opponent's half
        b.posY = 340; // still far from it
        b.framesLeft = -5;
        Fighter ai = (Fighter) field("opponentActor");
        int[] at = ai.getPosition();
        ai.inAction = true; // swinging
        // A 60 px wide hit box has its middle at x 30, so a ball at +20 lies 10 px left of it. The
        // opponent is expected to step exactly 6 px left.
        Phone.set(match(), "hitBox", new int[] {0, 0, 60, 20});
        b.posX = at[0] + 20; // left of the box's middle
        aiStep();
        assertEquals(at[0] - 6, ai.getPosition()[0]);
        ai.inAction = false;
        ai.setPosition(at[0], at[1]);
        Phone.set(match(), "serveInPlay", Boolean.FALSE); // it waits for the ball, and does not walk
        // 30 px off on each axis, so no shot is started.
        Phone.set(match(), "aiTarget", new int[] {at[0] - 30, at[1] + 30}); // far off, the gaps of opposite sign
        aiStep();
        assertFalse(((Boolean) field("shotPending")).booleanValue());
        // Within 3 px on both axes, so the shot is started.
        Phone.set(match(), "aiTarget", new int[] {at[0] + 3, at[1] + 3});
        aiStep();
        assertTrue(((Boolean) field("shotPending")).booleanValue());
    }

    @Test public void pauseMenuResumesTogglesSoundAndVibrationAndQuitsAfterConfirmation() {
        toMatch();
        int[] pause = (int[]) field("pauseRect");
        Phone.touch(pause[0] + pause[2] / 2, pause[1] + pause[3] / 2);
        assertEquals(9, state());
        int row = GameCanvas.itemSpacing;
        // The first menu row's centre is y 140 plus half an item; each later row is one
        // itemSpacing lower.
        int y = 140 + GameCanvas.itemHeight / 2;
        Phone.touch(100, y); // Resume
        assertEquals(0, state());
        Phone.touch(pause[0] + pause[2] / 2, pause[1] + pause[3] / 2);
        assertEquals(9, state());
        Phone.touchRect(4); // down: Sound
        Phone.touch(100, y + row);
        assertFalse(GameCanvas.isSoundOn);
        assertEquals("Sound Off", ((String[]) field("visibleItems"))[1]);
        Phone.touchRect(4); // Vibration
        Phone.touch(100, y + 2 * row);
        assertFalse(GameCanvas.isVibrationOn);
        // The window scrolls here, so Quit Match sits on the third visible row, where Vibration
        // was.
        Phone.touchRect(4); // Quit Match, the window scrolls
        Phone.touch(100, y + 2 * row);
        assertEquals(1, ((Integer) field("menuSubState")).intValue());
        Phone.touchRect(12); // No
        assertEquals(0, ((Integer) field("menuSubState")).intValue());
        assertEquals(9, state());
        Phone.touch(100, y + 2 * row);
        Phone.touchRect(8); // Yes
        assertEquals(1, Phone.state());
        assertNull(match());
    }

    @Test public void hidingPausesAndSilencesTheQuickMatchAndShowingKeepsItPaused() {
        toMatch();
        Phone.canvas.hideNotify();
        assertEquals(9, state());
        Phone.canvas.showNotify();
        Phone.frames(3);
        assertEquals(9, state());
        assertFalse(playing());
    }

    @Test public void theMenuMusicAndTheMatchCrowdPlayOnlyWithSoundOn() throws Exception {
        // Sound on first, then off, each time on a freshly started phone.
        for (int on = 1; on >= 0; on--) {
            Phone.start("Internal");
            Phone.toMainMenu(on == 1);
            assertEquals(on == 1, playing()); // the menu music, a MIDI clip
            toMatch(0);
            assertEquals("crowd.amr", ((String[]) Phone.get(GameCanvas.audioPlayer, "activeFiles"))[0]);
            // The current clip id is 0 with sound on and -1 with sound off.
            assertEquals(on - 1, ((Integer) Phone.get(GameCanvas.audioPlayer, "currentSoundId")).intValue()); // the crowd's clip 0
        }
    }

    /** Lands a ball at x, y: the first bounce is judged where the ball was before that frame's move. */
    private static boolean landsOut(Ball b, int x, int y) {
        b.posX = x;
        b.posY = y;
        b.height = 0;
        b.framesLeft = 0;
        // Height 0 and no frames left make this update the bounce, judged at the position set
        // above.
        b.update();
        assertTrue(b.bounced);
        return b.outOfBounds;
    }

    private static Ball shot() {
        Ball b = new Ball(55, 80);
        b.posX = 320;
        b.posY = 300;
        b.setPower(3, 3);
        // A rally shot from (320, 300) aimed at the far half.
        b.launch(new int[] {320, 100}, false, false, false, false);
        return b;
    }

    private static Ball serveBall() {
        Ball b = new Ball(55, 80);
        // A serve aimed at targetPoints[4], (265, 133), in the far left box.
        b.serve(3, 3, new int[] {265, 133}, new int[] {392, 315}, 50);
        return b;
    }

    @Test public void ballCallsOutPastEachLineAndStopsLowAtTheNet() {
        // one landing per branch of the court test: beside the slanted left and right sidelines, left and right
        // of the court, beyond the far and the near baseline; a serve past its service line; in
        int[][] out = {{196, 190}, {444, 190}, {150, 200}, {490, 200}, {320, 55}, {320, 325}};
        // The left sideline runs from (215, 56) to (180, 324), so at y 190 it is near x 197.5 and
        // 196 lies just outside. The right sideline is near 442.5 there, so 444 is out. y 55 and
        // 325 lie one pixel beyond the baselines.
        for (int i = 0; i < out.length; i++) assertTrue("out " + out[i][0] + "," + out[i][1], landsOut(shot(), out[i][0], out[i][1]));
        // For a serve, y 110 is one pixel past the far service line at 111.
        assertTrue(landsOut(serveBall(), 320, 110));
        // A landing inside the near half, for a rally shot.
        assertFalse(landsOut(shot(), 320, 200));
        // a low ball entering the net band stops there; a high one clears it
        Ball low = shot();
        // Both balls start just below the net band (175..185), moving toward it; only the height
        // differs between them.
        low.posY = 190;
        low.height = 5;
        low.update();
        assertTrue(low.netted);
        assertFalse(low.active);
        Ball high = shot();
        high.posY = 190;
        high.height = 40;
        high.update();
        assertFalse(high.netted);
    }
}
