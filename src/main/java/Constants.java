/**
 * Fixed game data: court geometry, shot targets, names and the match setting values. Points are
 * world pixels { x, y }. The court: far baseline y 56, far service line y 111, net band y 175..185,
 * near service line y 255, near baseline y 324; sidelines from (215,56) to (180,324) and from
 * (425,56) to (460,324). The player plays the near half, the opponent the far half. The deep and
 * short targets lie close to the lines and the net, so Ball.launch's scatter now and then takes
 * a shot out or into the net; the player's keep y under 155 with their scatter, as MatchScreen
 * reads y under 155 as the far half.
 */
public final class Constants
{
    /** Match setting rows: difficulty (Easy, Medium, Hard), games per set, number of sets. */
    public static final int[][] settingValues =
    {
        { 0, 1, 2 },
        { 2, 4, 6 },
        { 1, 3 }
    };

    /** Names in the character select list. */
    public static final String[] playerNames =
    {
        "Liam Smith", "Andy Rodham", "Micheal Stuart", "Rafael Ramos"
    };

    /** Stat bar frames (0..4) of each character: Speed, Power, Spin, Stamina. */
    public static final int[][] playerStats =
    {
        { 2, 3, 3, 3 },
        { 3, 2, 2, 4 },
        { 4, 2, 2, 4 },
        { 4, 3, 2, 2 }
    };

    /** The 15 opponents of the tournament draw. */
    public static final String[] OPPONENT_NAMES =
    {
        "Carl Jensen", "Marco Bellini", "Ivan Petrov", "Hugo Laurent", "Kenji Sato",
        "Diego Ruiz", "Tomas Novak", "Sven Olsen", "Lucas Moreau", "Pavel Orlov",
        "Jamal Carter", "Niko Virtanen", "Ahmed Saleh", "Felix Brandt", "Owen Hughes"
    };

    /** Round names of a 16 player draw. */
    public static final String[] ROUND_LABELS =
    {
        "Last 16", "Quarters", "Semis", "Final"
    };

    /** Short player names for the score board, by character index. */
    public static final String[] playerTable =
    {
        "Smith", "Rodham", "Stuart", "Ramos"
    };

    /** Short opponent names for the score board; index i is OPPONENT_NAMES[i]. */
    public static final String[] opponentTable =
    {
        "Jensen", "Bellini", "Petrov", "Laurent", "Sato",
        "Ruiz", "Novak", "Olsen", "Moreau", "Orlov",
        "Carter", "Virtanen", "Saleh", "Brandt", "Hughes"
    };

    /**
     * The player's serve targets in the far left service box, by keypad digit - 1: row 0 on the
     * service line, row 2 nearest the net. MatchScreen adds 105 to x for the far right box.
     */
    public static final int[][] targetPoints =
    {
        { 230, 111 }, { 265, 111 }, { 300, 111 },
        { 230, 133 }, { 265, 133 }, { 300, 133 },
        { 230, 146 }, { 265, 146 }, { 300, 146 }
    };

    /**
     * The player's rally targets on the far half, by keypad digit - 1: row 0 by the baseline,
     * row 2 short.
     */
    public static final int[][] hitSpots =
    {
        { 245, 63 }, { 320, 63 }, { 395, 63 },
        { 245, 111 }, { 320, 111 }, { 395, 111 },
        { 245, 132 }, { 320, 132 }, { 395, 132 }
    };

    /**
     * The opponent's serve targets in the near right service box: row 0 near the net, row 1 by
     * the service line. MatchScreen takes 130 from x for the near left box.
     */
    public static final int[][] aiTargets =
    {
        { 340, 205 }, { 380, 205 }, { 420, 205 },
        { 340, 253 }, { 380, 253 }, { 420, 253 }
    };

    /**
     * The opponent's rally targets on the near half: row 0 near the net, row 2 by the baseline.
     * Each is also the centre of a zone, Ball.baseSpeed pixels each way, that pickAiTarget finds
     * the player in.
     */
    public static final int[][] zoneCenters =
    {
        { 245, 226 }, { 320, 226 }, { 395, 226 },
        { 245, 265 }, { 320, 265 }, { 395, 265 },
        { 245, 316 }, { 320, 316 }, { 395, 316 }
    };

    /** Lob targets, the deep corners: index 0 right, index 1 left. */
    public static final int[][] breakerTargets =
    {
        { 395, 86 }, { 245, 86 }
    };

    /** Lob targets that Ball.launch sends to the right (x of index 0) and deeper (y of 0 and 1). */
    public static final int[][] cornerTargets =
    {
        { 245, 136 }, { 395, 136 }, { 245, 86 }, { 395, 86 }
    };

    /** Lob targets that Ball.launch sends to the right (x of index 0). */
    public static final int[][] edgeTargets =
    {
        { 245, 111 }, { 395, 111 }
    };

    /**
     * Centre line points from far to near: baseline, service line, net, volley line, service
     * line, baseline.
     */
    public static final int[][] courtPoints =
    {
        { 320, 56 }, { 320, 111 }, { 320, 180 }, { 320, 218 }, { 320, 255 }, { 320, 324 }
    };

    /**
     * Out zone left of the left sideline, one pixel outside the line: the top left corner of the
     * court's bounding box, the far left corner, the near left corner.
     */
    public static final int[][] leftTriangle =
    {
        { 179, 56 }, { 214, 56 }, { 179, 324 }
    };

    /** Out zone right of the right sideline, the mirror of leftTriangle. */
    public static final int[][] rightTriangle =
    {
        { 461, 56 }, { 426, 56 }, { 461, 324 }
    };
}
