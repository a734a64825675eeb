/*
 * Keeps a two-player tennis score and draws it as a scoreboard. Each point enters through
 * addFirstPoint or addSecondPoint, which advance the current game (0, 15, 30, 40, A, or a plain
 * count in a tiebreak). A won game goes to endFirstRound or endSecondRound, which add it to the
 * current set column and then either close the set, start a tiebreak or carry on. The paint
 * methods only read this shared state (pointsInGame, gameScores, roundIndex, tiebreak and the
 * serving flag firstTurn) and draw names, a serve marker, games per set and the current game
 * score.
 */
import javax.microedition.lcdui.Graphics;

public final class ScoreBoard {

    /**
     * True while the first player serves; flipped after every game and after every second tiebreak
     * point, and the paint methods draw the ball beside that player.
     */
    public boolean firstTurn;
    /**
     * Point counter for the current game: starts at 1, rises with each point and goes back to 1
     * when a game ends.
     */
    public int moves;
    public int pointsNeeded;
    public boolean gamePoint;
    public boolean setPoint;
    public boolean breakPoint;
    public boolean opponentGamePoint;
    /**
     * Starts true and is cleared when the second player wins a set; closeFirstSet does not set it
     * again.
     */
    public boolean firstPlayerLeads;
    public boolean opponentSetPoint;
    public boolean matchPoint;
    public boolean opponentMatchPoint;
    public boolean opponentBreakPoint;
    /**
     * Only the name of each icon is read here, as the row label on the board.
     */
    GameUtil firstIcon;
    GameUtil secondIcon;
    int[] pointsInGame;
    int[] setsWon;
    int[][] gameScores;
    public boolean tiebreak;
    /**
     * Column of gameScores for the set in play; each closed set moves it one column right.
     */
    int roundIndex;
    /**
     * Besides the column count, this picks the board frame, drawn as sprite frame columnCount - 1.
     */
    int columnCount;
    int gamesToWin;

    /**
     * Scores
     * 	pointsInGame:
     * 		0 = 0
     * 		1 = 15
     * 		2 = 30
     * 		3 = 40
     * 		4 = A
     * 	in a tiebreak pointsInGame holds the plain point count.
     * gameScores:
     * 		games won by each player, one column per set
     * 
     * 
     * @param imageTextIcon first player's label
     * @param imageTextIcon2 second player's label
     * @param gamesToWin games needed to take a set
     * @param columns number of sets shown on the board
     */
    public ScoreBoard(GameUtil imageTextIcon, GameUtil imageTextIcon2, int gamesToWin, int columns) {
        this.firstIcon = imageTextIcon;
        this.secondIcon = imageTextIcon2;
        this.tiebreak = false;
        this.pointsInGame = new int[2];
        this.setsWon = new int[2];
        // Row 0 belongs to the first player and row 1 to the second; each row has one cell per set
        // column.
        this.gameScores = new int[2][];
        this.gameScores[0] = new int[columns];
        this.gameScores[1] = new int[columns];
        this.pointsInGame[0] = 0;
        this.pointsInGame[1] = 0;
        this.setsWon[0] = 0;
        this.setsWon[1] = 0;
        for (int i = 0; i < columns; i++) {
            this.gameScores[0][i] = 0;
            this.gameScores[1][i] = 0;
        }
        this.firstTurn = true;
        this.moves = 1;
        this.columnCount = columns;
        this.gamesToWin = gamesToWin;
        this.roundIndex = 0;
        this.firstPlayerLeads = true;
    }

    /**
     * Returns true only when this point wins the game; every other point just updates
     * pointsInGame.
     */
    public final boolean addFirstPoint() {
        this.moves++;
        if (this.tiebreak) {
            this.tiebreakTicks++;
            // The tiebreak count is read after the increment, so the win test below sees the new
            // total.
            int firstPlayerScore = ++this.pointsInGame[0];
            // in a tiebreak the serve changes every two points
            if (this.tiebreakTicks%2 == 0) {
                this.firstTurn = !this.firstTurn;
            }
            // A tiebreak is won with at least 7 points and a lead of 2 or more; for example 7-5
            // ends it, while 7-6 plays on.
            if (firstPlayerScore > 6 && firstPlayerScore - this.pointsInGame[1] > 1) {
                this.endFirstRound();
                return true;
            }
        } else {
            // At 40 against 30 or less, the next point takes the game without passing through the
            // advantage index 4.
            if (this.pointsInGame[0] == 3 && this.pointsInGame[1] < 3) {
                this.endFirstRound();
                return true;
            } else {
                // opponent's advantage falls back to deuce
                if (this.pointsInGame[0] == 3 && this.pointsInGame[1] == 4) {
                    this.pointsInGame[1]--;
                } else if (this.pointsInGame[0] == 4 && this.pointsInGame[1] == 3) {
                    this.endFirstRound();
                    return true;
                } else {
                    // Any other case moves one step up the 0/15/30/40 ladder; at deuce (3-3) this
                    // gives advantage, index 4.
                    this.pointsInGame[0]++;
                }
            }
        }
        return false;
    }

    /**
     * Mirror of addFirstPoint with the player indexes swapped; it returns true only when the
     * second player wins the game.
     */
    public final boolean addSecondPoint() {
        this.moves++;
        if (this.tiebreak) {
            this.tiebreakTicks++;
            int secondPlayerScore = ++this.pointsInGame[1];
            // in a tiebreak the serve changes every two points
            if (this.tiebreakTicks%2 == 0) {
                this.firstTurn = !this.firstTurn;
            }
            // Same tiebreak rule as for the first player: at least 7 points and two clear.
            if (secondPlayerScore > 6 && secondPlayerScore - this.pointsInGame[0] > 1) {
                this.endSecondRound();
                return true;
            }
        } else {
            if (this.pointsInGame[1] == 3 && this.pointsInGame[0] < 3) {
                this.endSecondRound();
                return true;
            } else {
                // opponent's advantage falls back to deuce
                if (this.pointsInGame[1] == 3 && this.pointsInGame[0] == 4) {
                    this.pointsInGame[0]--;
                } else if (this.pointsInGame[1] == 4 && this.pointsInGame[0] == 3) {
                    this.endSecondRound();
                    return true;
                } else {
                    this.pointsInGame[1]++;
                }
            }
        }
        return false;
    }

    /**
     * Called when the first player has won a game. It resets the game and adds the game to the
     * current set column, then decides whether that column ends the set.
     */
    private void endFirstRound() {
        // Serve changes after every game, including the game that ends a tiebreak.
        this.firstTurn = !this.firstTurn;
        this.moves = 1;
        this.pointsInGame[0] = 0;
        this.pointsInGame[1] = 0;
        int firstPlayerRoundScore = ++this.gameScores[0][this.roundIndex];
        // A tiebreak starts at gamesToWin-all, so the tiebreak winner finishes one game ahead.
        // With gamesToWin 6, 6-6 becomes 7-6, which passes both tests, so the set is closed and
        // the tiebreak flag is cleared.
        if ((this.tiebreak) && (firstPlayerRoundScore > this.gamesToWin) && (firstPlayerRoundScore - this.gameScores[1][this.roundIndex] > 0)) {
            this.closeFirstSet();
            this.tiebreak = false;

        } else if ((firstPlayerRoundScore > (this.gamesToWin - 1)) && (firstPlayerRoundScore - this.gameScores[1][this.roundIndex] > 1)) {
            this.closeFirstSet();
        } else if (this.gameScores[0][this.roundIndex] == this.gamesToWin && this.gameScores[1][this.roundIndex] == this.gamesToWin) {
            this.tiebreak = true;
            // Starting at 1 makes the first tiebreak point raise this to 2 and flip the serve.
            // After that the serve flips on every second point: one point for the first server,
            // then pairs.
            this.tiebreakTicks = 1;
        }
    }

    /**
     * Mirror of endFirstRound for a game won by the second player, with the same set and tiebreak
     * rules.
     */
    private void endSecondRound() {
        this.firstTurn = !this.firstTurn;
        this.moves = 1;
        this.pointsInGame[0] = 0;
        this.pointsInGame[1] = 0;
        int secondPlayerRoundScore = ++this.gameScores[1][this.roundIndex];
        if ((this.tiebreak) && (secondPlayerRoundScore > this.gamesToWin) && (secondPlayerRoundScore-this.gameScores[0][this.roundIndex] > 0)) {
            this.closeSecondSet();
            this.tiebreak = false;
        } else if ((secondPlayerRoundScore > (this.gamesToWin - 1)) && (secondPlayerRoundScore-this.gameScores[0][this.roundIndex] > 1)) {
            this.closeSecondSet();
        } else if (this.gameScores[1][this.roundIndex] == this.gamesToWin && this.gameScores[0][this.roundIndex] == this.gamesToWin) {
            this.tiebreak = true;
            this.tiebreakTicks = 1;
        }
    }

    /**
     * Counts the set for the first player and moves on to the next set column, which the following
     * games then fill.
     */
    private void closeFirstSet() {
        this.setsWon[0]++;
        this.roundIndex++;
    }

    /**
     * Same as closeFirstSet for the second player, and it also clears firstPlayerLeads.
     */
    private void closeSecondSet() {
        this.setsWon[1]++;
        this.roundIndex++;
        this.firstPlayerLeads = false;
    }
    /**
     * Counts tiebreak points from 1, as set in endFirstRound and endSecondRound; the serve flips
     * on each even value.
     */
    private int tiebreakTicks;

    /**
     * Draws the board with its left edge at n. The vertical position comes from n2, shifted by
     * anchor, and then shows both rows: name, serve marker, games per set and the current game
     * score.
     */
    public final void paintScoreAt(Graphics graphics, int n, int n2, BitmapFont bmFont, int anchor, SpriteSheet spriteSheet, Ball ball) {
        int y = n2;
        // A non-negative anchor below 36 adds no shift; from 36 upward it shifts by (anchor - 36)
        // tenths of image 0's height. For example, 40 gives 4 tenths.
        if (anchor > -1) {
            if (anchor < 36) {
                anchor = 0;
            } else {
                anchor -= 36;
            }
            y += (spriteSheet.imageHeight(0)/10)*anchor;
        } else {
            // For a negative anchor, subtracting a negative product also moves y down: -5 adds 5
            // tenths of image 0's height.
            y -= (spriteSheet.imageHeight(0)/10)*anchor;
        }
        // Raises y by the full height of image 0 before the board frame is drawn there.
        y -= spriteSheet.imageHeight(0);
        spriteSheet.draw(graphics, this.columnCount - 1, n, y);
        // The frame rectangle sets the text origin: x moves by data[0], and y moves by data[1]
        // plus half of data[3], giving the first row's line.
        int[] data = spriteSheet.frameRect(this.columnCount - 1);
        n += data[0];
        y += data[1] + (data[3] >> 1);
        // n3 is the spacing between the two rows and n4 the spacing between set columns, each with
        // a 4-pixel gap.
        int n3 = spriteSheet.imageHeight(3)+4;
        int n4 = spriteSheet.frameWidth(1)+4;
        bmFont.setStyle(0);
        // The label x works out to n minus twice frame 3's width, because the -4 and +4 cancel.
        bmFont.drawString(graphics, firstIcon.name, n-4-(spriteSheet.frameWidth(3)<<1)+4, y, 6 );
        if (firstTurn) {
            // The serve marker sits 4 pixels left of the label start.
            ball.drawShadow(graphics, n-4-(spriteSheet.frameWidth(3)<<1), y );
        }
        bmFont.setStyle(1);
        int[] array = this.gameScores[0];
        // Set column i is centred by offsetting half of data[2] from n + i * n4.
        for (int i = 0; i < array.length; i++) {
            bmFont.drawString(graphics, new StringBuffer().append("").append(array[i]).toString(), n + i * n4 + (data[2] >> 1), y, 3 );
        }
        // In a tiebreak the raw point count is shown instead of tennis calls. It goes in the
        // column just after the last set column.
        if (this.tiebreak) {
            bmFont.drawString(graphics, new StringBuffer().append("").append(this.pointsInGame[0]).toString(), n + array.length * n4 + (spriteSheet.frameWidth(2) >> 1), y, 3 );
        } else {
            // Values outside 0 to 4 match no case and draw nothing.
            switch (this.pointsInGame[0]) {
                case 0: {
                    bmFont.drawString(graphics, "0", n + array.length * n4 + (spriteSheet.frameWidth(2) >> 1), y, 3 );
                    break;
                }
                case 1: {
                    bmFont.drawString(graphics, "15", n + array.length * n4 + (spriteSheet.frameWidth(2) >> 1), y, 3 );
                    break;
                }
                case 2: {
                    bmFont.drawString(graphics, "30", n + array.length * n4 + (spriteSheet.frameWidth(2) >> 1), y, 3 );
                    break;
                }
                case 3: {
                    bmFont.drawString(graphics, "40", n + array.length * n4 + (spriteSheet.frameWidth(2) >> 1), y, 3 );
                    break;
                }
                case 4: {
                    bmFont.drawString(graphics, "A", n + array.length * n4 + (spriteSheet.frameWidth(2) >> 1), y, 3 );
                    break;
                }
            }
        }
        // Moves down one row spacing for the second player's line, which repeats the first row's
        // layout.
        y += n3;
        bmFont.setStyle(0);
        bmFont.drawString(graphics, this.secondIcon.name, n-4-(spriteSheet.frameWidth(3)<<1)+4, y, 6 );
        if (!firstTurn) {
            ball.drawShadow(graphics, n-4-(spriteSheet.frameWidth(3)<<1), y );
        }
        bmFont.setStyle(1);
        // The second row reads gameScores[1] and pointsInGame[1] at the same x positions as the
        // first row.
        int[] array2 = this.gameScores[1];
        for (int j = 0; j < array2.length; j++) {
            bmFont.drawString(graphics, new StringBuffer().append("").append(array2[j]).toString(), n + j * n4 + (data[2] >> 1), y, 3 );
        }
        if (this.tiebreak) {
            bmFont.drawString(graphics, new StringBuffer().append("").append(this.pointsInGame[1]).toString(), n + array2.length * n4 + (spriteSheet.frameWidth(2) >> 1), y, 3 );
        } else {
            switch (this.pointsInGame[1]) {
                case 0: {
                    bmFont.drawString(graphics, "0", n + array2.length * n4 + (spriteSheet.frameWidth(2) >> 1), y, 3 );
                    break;
                }
                case 1: {
                    bmFont.drawString(graphics, "15", n + array2.length * n4 + (spriteSheet.frameWidth(2) >> 1), y, 3 );
                    break;
                }
                case 2: {
                    bmFont.drawString(graphics, "30", n + array2.length * n4 + (spriteSheet.frameWidth(2) >> 1), y, 3 );
                    break;
                }
                case 3: {
                    bmFont.drawString(graphics, "40", n + array2.length * n4 + (spriteSheet.frameWidth(2) >> 1), y, 3 );
                    break;
                }
                case 4: {
                    bmFont.drawString(graphics, "A", n + array2.length * n4 + (spriteSheet.frameWidth(2) >> 1), y, 3 );
                    break;
                }
            }
        }
    }

    /**
     * Draws the same two-row board as paintScoreAt, but with the frame at x 320 and y 0. From
     * there every position derives from the frame rectangle and the sprite sizes.
     */
    public final void paintScore(Graphics graphics, int n, int n2, BitmapFont bmFont, SpriteSheet spriteSheet, Ball ball) {
        int y = 0;
        y += spriteSheet.imageHeight(0);
        y -= spriteSheet.imageHeight(0);
        spriteSheet.draw(graphics, this.columnCount - 1, 320, y);
        int[] data = spriteSheet.frameRect(this.columnCount - 1);
        // n4 here plays the role of n in paintScoreAt: the left edge of the text area inside the
        // frame.
        int n4 = 320 + data[0];
        y += data[1] + (data[3] >> 1);
        int n5 = spriteSheet.imageHeight(3) + 4;
        int n6 = spriteSheet.frameWidth(1) + 4;
        bmFont.setStyle(0);
        bmFont.drawString(graphics, this.firstIcon.name, n4-4-(spriteSheet.frameWidth(3)<<1)+4, y, 6 );
        if (firstTurn) {
            ball.drawShadow(graphics, n4-4-(spriteSheet.frameWidth(3)<<1), y);
        }
        bmFont.setStyle(1);
        int[] array = this.gameScores[0];
        for (int i = 0; i < array.length; i++) {
            bmFont.drawString(graphics, new StringBuffer().append("").append(array[i]).toString(), n4 + i * n6 + (data[2] >> 1), y, 3 );
        }
        if (this.tiebreak) {
            // The tiebreak count is offset by half the column spacing n6. Normal calls below are
            // offset by half of frame 2's width, so the two can land at slightly different x
            // positions.
            bmFont.drawString(graphics, new StringBuffer().append("").append(this.pointsInGame[0]).toString(), n4 + array.length * n6 + (n6 >> 1), y, 3 );
        } else {
            switch (this.pointsInGame[0]) {
                case 0: {
                    bmFont.drawString(graphics, "0", n4 + array.length * n6 + (spriteSheet.frameWidth(2) >> 1), y, 3 );
                    break;
                }
                case 1: {
                    bmFont.drawString(graphics, "15", n4 + array.length * n6 + (spriteSheet.frameWidth(2) >> 1), y, 3 );
                    break;
                }
                case 2: {
                    bmFont.drawString(graphics, "30", n4 + array.length * n6 + (spriteSheet.frameWidth(2) >> 1), y, 3 );
                    break;
                }
                case 3: {
                    bmFont.drawString(graphics, "40", n4 + array.length * n6 + (spriteSheet.frameWidth(2) >> 1), y, 3 );
                    break;
                }
                case 4: {
                    bmFont.drawString(graphics, "A", n4 + array.length * n6 + (spriteSheet.frameWidth(2) >> 1), y, 3 );
                    break;
                }
            }
        }
        // Second row, one row spacing (n5) below the first.
        y += n5;
        bmFont.setStyle(0);
        bmFont.drawString(graphics, this.secondIcon.name, n4-4-(spriteSheet.frameWidth(3)<<1)+4, y, 6 );
        if (!firstTurn) {
            ball.drawShadow(graphics, n4-4-(spriteSheet.frameWidth(3)<<1), y);
        }
        bmFont.setStyle(1);
        int[] array2 = this.gameScores[1];
        for (int j = 0; j < array2.length; j++) {
            bmFont.drawString(graphics, new StringBuffer().append("").append(array2[j]).toString(), n4 + j * n6 + (data[2] >> 1), y, 3 );
        }
        if (this.tiebreak) {
            bmFont.drawString(graphics, new StringBuffer().append("").append(this.pointsInGame[1]).toString(), n4 + array2.length * n6 + (n6 >> 1), y, 3 );
        } else {
            switch (this.pointsInGame[1]) {
                case 0: {
                    bmFont.drawString(graphics, "0", n4 + array2.length * n6 + (spriteSheet.frameWidth(2) >> 1), y, 3 );
                    break;
                }
                case 1: {
                    bmFont.drawString(graphics, "15", n4 + array2.length * n6 + (spriteSheet.frameWidth(2) >> 1), y, 3 );
                    break;
                }
                case 2: {
                    bmFont.drawString(graphics, "30", n4 + array2.length * n6 + (spriteSheet.frameWidth(2) >> 1), y, 3 );
                    break;
                }
                case 3: {
                    bmFont.drawString(graphics, "40", n4 + array2.length * n6 + (spriteSheet.frameWidth(2) >> 1), y, 3 );
                    break;
                }
                case 4: {
                    bmFont.drawString(graphics, "A", n4 + array2.length * n6 + (spriteSheet.frameWidth(2) >> 1), y, 3 );
                    break;
                }
            }
        }
    }

    /**
     * True only when both indexes equal 3, the 40-40 state. An advantage (4 against 3) returns
     * false. Tiebreaks share the same array, so a 3-3 tiebreak count also returns true.
     */
    public final boolean isDeuce() {
        if ((this.pointsInGame[1] == 3) && (this.pointsInGame[0] == 3)) {
            return true;
        }
        return false;
    }
}
