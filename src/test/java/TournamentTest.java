/*
 * Plays the tournament path through Phone: records, player select (state 8), match settings (9),
 * and the draw (10) with its nested match screens, plus saving and resuming a draw. Each test
 * starts a fresh MIDlet on the main menu. Matches are not played point by point: playRound
 * overwrites the ScoreBoard's setsWon every frame so the chosen side has the sets, then waits for
 * the statistics screen. Saved data is checked through Phone.slot, which reloads SaveData from the
 * record store.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Records, player select, match settings, the tournament and its resume. */
@RunWith(MicroEmuRunner.class)
public class TournamentTest {
    @Before public void start() throws Exception { Phone.start("Internal"); Phone.toMainMenu(); }
    @After public void stop() { Phone.stop(); }

    /**
     * Reads any numeric field as an int, so byte and Integer fields both compare with plain ints.
     */
    private static int field(Object o, String name) { return ((Number) Phone.get(o, name)).intValue(); }
    private static boolean flag(Object o, String name) { return ((Boolean) Phone.get(o, name)).booleanValue(); }

    private static Object draw() { return Phone.get(Phone.canvas, "tournamentScreen"); }
    private static byte[] rows() { return (byte[]) Phone.get(draw(), "rowSelections"); }

    /**
     * Polls up to 200 frames for a draw screen that is loaded with state and step both 0, and
     * fails if none appears.
     */
    private static void waitDraw() {
        for (int i = 0; i < 200; i++) {
            Object p = draw();
            if (p != null && flag(p, "loaded") && field(p, "state") == 0 && field(p, "step") == 0) return;
            Phone.frames(1);
        }
        fail("draw not shown");
    }

    /** Tournament entry, player, one tap on the difficulty arrow, Select: the draw. */
    private static void toDraw(int player) {
        // On player select, each down arrow moves one player and rect 12 selects; on settings, one
        // down arrow steps difficulty and rect 8 confirms.
        Phone.open(1);
        assertEquals(8, Phone.state());
        for (int i = 0; i < player; i++) Phone.touchRect(4);
        Phone.touchRect(12);
        assertEquals(9, Phone.state());
        Phone.frames(2);
        Phone.touchRect(4);
        Phone.touchRect(8);
        assertEquals(10, Phone.state());
        waitDraw();
    }

    /** Select plays the round; the match is decided for the player (1) or the opponent (-1). */
    private static Object playRound(int outcome) {
        // A tap at 40,340, bottom left of the screen, is Select on the draw and creates its
        // matchScreen.
        Phone.touch(40, 340);
        Object m = Phone.get(draw(), "matchScreen");
        assertNotNull(m);
        for (int i = 0; i < 900; i++) {
            int state = field(m, "state");
            if (state == 13) { // the statistics: a touch goes back to the draw
                Phone.touch(320, 180);
                // pointOutcome must match the side requested: 1 for the player, -1 for the
                // opponent.
                assertEquals(outcome, MatchScreen.pointOutcome);
                waitDraw();
                return m;
            }
            ScoreBoard board = (ScoreBoard) Phone.get(m, "match");
            // Outside state 10, the winner's setsWon is set to columnCount on every frame, so the
            // match ends in that side's favour.
            if (board != null && state != 10) board.setsWon[outcome == 1 ? 0 : 1] = board.columnCount;
            // The hint on a freshly loaded match is dismissed by a tap at 100,60; hintDismissed is
            // static, so later rounds skip this step.
            if (state == 0 && flag(m, "loaded") && !flag(MatchScreen.class, "hintDismissed")) Phone.touch(100, 60);
            else Phone.frames(1);
        }
        fail("the match did not end");
        return null;
    }

    @Test public void recordsShowWhatWasSaved() {
        SaveData save = new SaveData();
        save.open();
        save.load();
        // The store is written, flushed and closed before the screen opens, so the records screen
        // reads the new values from the record store.
        SaveData.write((byte) 3, (byte) 1);
        SaveData.write((byte) 5, (byte) 1);
        save.flush();
        save.close();
        Phone.open(2);
        assertEquals(12, Phone.state());
        Phone.touchRect(4);
        String[][] rows = (String[][]) Phone.get(Phone.canvas, "recordRows");
        assertEquals("Ace Serve", rows[0][0]);
        assertEquals("1", rows[0][1]);
        assertEquals("0", rows[1][1]);
        assertEquals("1", rows[2][1]);
        Phone.touchRect(4); // the two pages wrap
        assertEquals(0, field(Phone.canvas, "recordsPage"));
        Phone.touchRect(8);
        assertEquals(1, Phone.state());
    }

    @Test public void playerSelectAndMatchSettingsWrapAndGoBack() {
        Phone.open(1);
        assertEquals(8, Phone.state());
        // The player list wraps: up from 0 goes to 3 and down from 3 returns to 0, so there are
        // four players.
        Phone.touchRect(0);
        assertEquals(3, Phone.selected());
        Phone.touchRect(4);
        assertEquals(0, Phone.selected());
        Phone.touchRect(12);
        assertEquals(9, Phone.state());
        Phone.frames(2);
        String[] names = {"difficultyIndex", "gamesPerSetIndex", "setCountIndex"};
        // Settings rows start at y 129 and sit 56 pixels apart; tapping a row highlights it, as
        // many down taps as it has values wrap it to 0, and one up tap wraps it to values - 1.
        for (int row = 0; row < 3; row++) {
            Phone.touch(330, 129 + row * 56);
            assertEquals(row, Phone.selected());
            int values = Constants.settingValues[row].length;
            for (int i = 0; i < values; i++) Phone.touchRect(4);
            assertEquals(0, field(Phone.canvas, names[row]));
            Phone.touchRect(0);
            assertEquals(values - 1, field(Phone.canvas, names[row]));
        }
        // On settings, rect 12 goes back to player select; on player select, rect 8 returns to the
        // main menu.
        Phone.touchRect(12);
        assertEquals(8, Phone.state());
        Phone.frames(2);
        Phone.touchRect(8);
        assertEquals(1, Phone.state());
    }

    @Test public void fourWinsMakeTheChampionAndClearTheSave() {
        // Player 2 starts a draw with playerCount 1, which grows by one per win; only the fourth
        // round is the championship.
        toDraw(2);
        Object p = draw();
        assertEquals(1, field(p, "playerCount"));
        for (int round = 1; round <= 4; round++) {
            Object m = playRound(1);
            assertEquals("final only", round == 4, flag(m, "championship"));
            if (round < 4) assertEquals(round + 1, field(p, "playerCount"));
        }
        byte[] r = rows();
        // The four row selections are all different after the tournament.
        for (int i = 0; i < 4; i++) for (int j = 0; j < i; j++) assertTrue(r[i] != r[j]);
        assertEquals(1, field(PlayerSelectScreen.class, "matchResult"));
        // Slots 10 to 17 hold the tournament save, and each reads -1 once it is cleared.
        for (int i = 10; i <= 17; i++) assertEquals(-1, Phone.slot(i));
        Phone.touchRect(0);
        assertEquals(1, Phone.state());
        Phone.frames(2);
        // With no save left, the main menu no longer allows Continue.
        assertFalse(flag(Phone.canvas, "isContinueAllowed"));
    }

    @Test public void aLossEndsTheTournamentAndClearsTheSave() {
        toDraw(0);
        playRound(1);
        // A loss in round two sets matchResult to -1 and clears the same slots.
        playRound(-1);
        assertEquals(-1, field(PlayerSelectScreen.class, "matchResult"));
        for (int i = 10; i <= 17; i++) assertEquals(-1, Phone.slot(i));
    }

    @Test public void backSavesTheDrawForResumeAfterARestart() throws Exception {
        toDraw(3);
        playRound(1);
        // Cloned so the comparison after the resume checks the saved contents rather than the same
        // array.
        byte[] saved = (byte[]) rows().clone();
        Phone.touchRect(0);
        assertEquals(1, Phone.state());
        // Going back from the draw saves it: slot 10 holds row 0's selection and slot 14 holds 3,
        // the player chosen.
        assertEquals(saved[0], Phone.slot(10));
        assertEquals(3, Phone.slot(14));
        Phone.restart("Internal");
        Phone.toMainMenu();
        Phone.open(1);
        // With a save present, entry 1 opens state 15, a Resume or New Game choice whose rows
        // start at y 170.
        assertEquals(15, Phone.state());
        Phone.frames(1);
        Phone.touch(200, 170 + GameCanvas.itemHeight / 2); // Resume
        assertEquals(10, Phone.state());
        waitDraw();
        assertArrayEquals(saved, rows());
        // The resumed draw keeps playerCount 2 from the single won round.
        assertEquals(2, field(draw(), "playerCount"));
        Phone.touchRect(0);
        Phone.open(1);
        Phone.frames(1);
        // The highlight moves down one row before New Game is tapped, since a tap acts only on the
        // highlighted row.
        Phone.touchRect(4);
        Phone.touch(200, 170 + GameCanvas.itemSpacing + GameCanvas.itemHeight / 2); // New Game
        Phone.frames(1);
        assertEquals(8, Phone.state());
    }

    @Test public void hidingPausesATournamentMatchAndAQuitRoundCountsForNobody() {
        toDraw(0);
        Object p = draw();
        playRound(1); // the won round's outcome must not count for the next
        Phone.touch(40, 340);
        Object m = Phone.get(p, "matchScreen");
        for (int i = 0; i < 300 && !(flag(m, "loaded") && field(m, "state") == 0); i++) Phone.frames(1);
        Phone.canvas.hideNotify();
        // Hiding a loaded match puts it in state 9; after showing it again, down arrows move the
        // highlight to the third row, Quit Match.
        assertEquals(9, field(m, "state"));
        Phone.canvas.showNotify();
        Phone.frames(3);
        for (int i = 0; i < 3; i++) Phone.touchRect(4);
        Phone.touch(200, 140 + 2 * GameCanvas.itemSpacing + GameCanvas.itemHeight / 2); // Quit Match
        Phone.touchRect(8); // Yes
        Phone.frames(5);
        // The quit round leaves playerCount at 2 and matchResult at 0, so neither the earlier win
        // nor the quit counts as a result.
        assertEquals(2, field(p, "playerCount"));
        assertEquals(0, field(PlayerSelectScreen.class, "matchResult"));
    }
}
