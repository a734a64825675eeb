/**
 * Fixed game data: court geometry, shot targets, names and the match setting values.
 *
 * Court (world pixels, the court is symmetric about x 320):
 * far baseline y 56, far service line y 111, net band y 175..185 (net at 180), near service
 * line y 255, near baseline y 324. The singles sidelines run from (215,56) to (180,324) on the
 * left and from (425,56) to (460,324) on the right. The player plays the near half (y greater than 180)
 * and the opponent the far half. Every target below keeps Ball.launch's scatter inside the lines.
 * Nothing writes to these tables.
 */
public final class Constants
{
    /**
     * Match setting values, one row per settings row (the length must stay 3).
     * Row 0: difficulty names, an index into the names Easy, Medium, Hard.
     * Row 1: games per set (at least 2, so a set needs a two game lead).
     * Row 2: number of sets (odd, at most 5: the score board uses hud frame sets - 1).
     */
    public static final int[][] settingValues =
    {
        { 0, 1, 2 },
        { 2, 4, 6 },
        { 1, 3 }
    };

    /** Names in the character select list; the same names as PlayerSelectScreen uses. */
    public static final String[] playerNames =
    {
        "Liam Smith", "Andy Rodham", "Micheal Stuart", "Rafael Ramos"
    };

    /**
     * Stat bar frames (0..4) of each character, in the column order Speed, Power, Spin, Stamina,
     * copied from the stats MatchScreen gives each player.
     */
    public static final int[][] playerStats =
    {
        { 2, 3, 3, 3 },
        { 3, 2, 2, 4 },
        { 4, 2, 2, 4 },
        { 4, 3, 2, 2 }
    };

    /** The 15 opponents of the tournament draw (exactly 15: the draw holds 16 players). */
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
     * The player's serve targets, by keypad digit - 1. They lie in the far left service box
     * (row 0 by the service line, row 2 nearest the net); MatchScreen adds 105 to x for the far
     * right box. Row 2 stays 29 pixels short of the net band: a serve landing closer meets the
     * net on its way down.
     */
    public static final int[][] targetPoints =
    {
        { 230, 120 }, { 265, 120 }, { 300, 120 },
        { 230, 133 }, { 265, 133 }, { 300, 133 },
        { 230, 146 }, { 265, 146 }, { 300, 146 }
    };

    /**
     * The player's rally targets on the opponent's half, by keypad digit - 1: row 0 deep, row 2
     * short. Index 1 is the deep centre and index 4 the centre. Row 2 leaves room for the high
     * arc shot's scatter of up to 22 pixels toward the net: MatchScreen counts a target from y
     * 155 on as the player's half.
     */
    public static final int[][] hitSpots =
    {
        { 245, 86 }, { 320, 86 }, { 395, 86 },
        { 245, 111 }, { 320, 111 }, { 395, 111 },
        { 245, 132 }, { 320, 132 }, { 395, 132 }
    };

    /**
     * The opponent's serve targets in the near right service box; MatchScreen takes 130 from x
     * for the near left box. Both rows stay 30 pixels clear of the net band so the serve clears
     * the net.
     */
    public static final int[][] aiTargets =
    {
        { 340, 215 }, { 380, 215 }, { 420, 215 },
        { 340, 245 }, { 380, 245 }, { 420, 245 }
    };

    /**
     * The opponent's rally targets on the player's half, rows of three: row 0 nearest the net,
     * row 2 deep. Row 0 stays 55 pixels behind the net band, as the opponent's flat returns
     * often meet the net when aimed shorter. pickAiTarget also tests the player's position
     * against squares around them.
     */
    public static final int[][] zoneCenters =
    {
        { 245, 240 }, { 320, 240 }, { 395, 240 },
        { 245, 265 }, { 320, 265 }, { 395, 265 },
        { 245, 290 }, { 320, 290 }, { 395, 290 }
    };

    /** Lob targets, the deep corners: index 0 right, index 1 left (x of 0 above x of 1). */
    public static final int[][] breakerTargets =
    {
        { 395, 86 }, { 245, 86 }
    };

    /**
     * Lob comparators in Ball.launch. A lob aimed at x of index 0 drifts right, any other x
     * drifts left; a lob aimed at y of index 0 or 1 drifts deeper, any other y toward the net.
     */
    public static final int[][] cornerTargets =
    {
        { 245, 136 }, { 395, 136 }, { 245, 86 }, { 395, 86 }
    };

    /** Lob comparator in Ball.launch: a lob aimed at x of index 0 drifts right. */
    public static final int[][] edgeTargets =
    {
        { 245, 111 }, { 395, 111 }
    };

    /**
     * Centre line landmarks from far to near: baseline, service line, net, volley line, service
     * line, baseline. Ball reads y of index 3 only: a player's shot struck nearer the net than
     * that line flies in half the frames, and a return struck on the far side of it (every
     * opponent return) takes the low, flat flight.
     */
    public static final int[][] courtPoints =
    {
        { 320, 56 }, { 320, 111 }, { 320, 180 }, { 320, 218 }, { 320, 255 }, { 320, 324 }
    };

    /**
     * Out zone left of the left sideline: index 0 is the top left corner of the court's bounding
     * box, 1 the far left court corner, 2 the near left court corner. Points on the triangle's
     * edges count as out, so it sits one pixel outside the line: a ball on the line is in.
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
