/*
 * Checks ScoreBoard's tennis scoring with no screen involved. Each test builds a two-player board
 * with a games-per-set count and a set count, then feeds points one at a time through
 * addFirstPoint and addSecondPoint. It reads the arrays and flags the board updates. The add
 * methods return true when a point ends a game, which separates a won game from deuce or
 * advantage.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The scoring rules of ScoreBoard that a match rests on: points, deuce, games, sets, tie-break. */
@RunWith(MicroEmuRunner.class)
public class ScoringTest {
    /**
     * gameScores is indexed by player first and then set, and pointsInGame counts 0 to 3 for 0,
     * 15, 30 and 40.
     */
    private static ScoreBoard board(int gamesToWin, int sets) {
        return new ScoreBoard(new GameUtil("Smith"), new GameUtil("Jensen"), gamesToWin, sets);
    }

    private static void first(ScoreBoard b, int points) { for (int i = 0; i < points; i++) b.addFirstPoint(); }
    private static void second(ScoreBoard b, int points) { for (int i = 0; i < points; i++) b.addSecondPoint(); }

    @Test public void fourPointsWinAGameAndPassTheServe() {
        ScoreBoard b = board(6, 3);
        assertTrue(b.firstTurn);
        first(b, 3);
        assertEquals(3, b.pointsInGame[0]); // 40
        assertTrue(b.addFirstPoint());
        assertEquals(1, b.gameScores[0][0]);
        assertEquals(0, b.pointsInGame[0]);
        assertFalse(b.firstTurn);
    }

    @Test public void deuceAdvantageAndBackToDeuce() {
        ScoreBoard b = board(6, 3);
        first(b, 3);
        second(b, 3);
        assertTrue(b.isDeuce());
        assertFalse(b.addSecondPoint()); // advantage
        assertFalse(b.isDeuce());
        assertFalse(b.addFirstPoint()); // deuce again
        assertTrue(b.isDeuce());
        b.addFirstPoint();
        assertTrue(b.addFirstPoint()); // advantage, then game
        assertEquals(1, b.gameScores[0][0]);
        assertEquals(0, b.gameScores[1][0]);
    }

    @Test public void aSetNeedsTwoGamesClearAndTheMatchTheMostSets() {
        ScoreBoard b = board(2, 3);
        first(b, 4);
        second(b, 4);
        // With gamesToWin 2, a 2-1 lead is not two games clear, so no set is awarded yet.
        first(b, 4); // 2-1: not yet
        assertEquals(0, b.setsWon[0]);
        first(b, 4); // 3-1
        assertEquals(1, b.setsWon[0]);
        // Taking the set at 3-1 moves roundIndex on to the next set.
        assertEquals(1, b.roundIndex);
        // Eight straight points give the second player the next set 2-0, so sets stand 1-1 and
        // firstPlayerLeads is false.
        second(b, 8);
        assertEquals(1, b.setsWon[1]);
        assertFalse(b.firstPlayerLeads);
    }

    @Test public void gamesAllGoesToATieBreakWonByTwoPoints() {
        ScoreBoard b = board(2, 3);
        first(b, 4);
        second(b, 4);
        first(b, 4);
        second(b, 4); // 2-2
        // At 2-2 the set turns into a tie-break instead of waiting for a two-game lead.
        assertTrue(b.tiebreak);
        boolean serve = b.firstTurn;
        b.addFirstPoint();
        assertEquals(1, b.pointsInGame[0]); // points count one by one
        assertTrue(serve != b.firstTurn); // the serve changes after the first point
        first(b, 5);
        // One point plus five points against six leaves the tie-break at 6-6.
        second(b, 6); // 6-6
        assertFalse(b.addFirstPoint()); // 7-6 plays on
        assertTrue(b.addFirstPoint()); // 8-6 takes the set 3-2
        // The tie-break counts as the deciding game, so games read 3-2, and the tiebreak flag is
        // cleared for the next set.
        assertEquals(3, b.gameScores[0][0]);
        assertEquals(1, b.setsWon[0]);
        assertFalse(b.tiebreak);
    }
}
