/*
 * Drives the tournament mode: it loads resources over several update calls, shows the chosen
 * opponent rows, saves or clears the tournament in SaveData, and hosts a MatchScreen between
 * rounds. The update method moves through `loaded`, then `state` 0 (selection or result) and
 * `state` 1 (match), while `step` == -1 marks a phase that still needs setup and suppresses
 * painting. The `matchResult` field is static, so a win or loss outlives this screen and sets what
 * the next `loadAssets` builds. Touch input uses the shared `GameCanvas.buttonRects` that
 * `loadAssets` fills and `finishSelection` releases.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayerSelectScreen {
	
    private boolean loaded;
    /**
     * Loading counter while `loaded` is false; later -1 means the current state still needs
     * `loadAssets` or its first match update.
     */
    private byte step;
    private byte state = -1;
    private String[] players;
    private byte playerCount;
    private boolean championship;
    private static byte matchResult;
    private byte mode;
    private boolean fromSave;
    private byte char_index;
    private byte diff_index;
    /**
     * Indexes into `players` for the four tournament rounds; -1 marks an unfilled round.
     */
    private byte[] rowSelections;
    private byte gameLength;
    private byte matchStyle;
    private Image preloader;
    private Image splashScreen;
    private SpriteSheet menuSprite;
    private SpriteSheet selectionSprite;
    private Image bgDark;
    private Image bg;
    private int[] destAreas;
    private int[] confirmArea;
    private int[] lastArea;
    private String headerText;
    private String promptText;
    private String lineText;
    private String arrowText;
    private String softKeyLabel;
    private String[] arrowTexts;
    private Image resultBg;
    private Image winIcon;
    private SaveData temp_sr1;

    /**
     * Stores the match settings and loads the loading-bar images; a failed load is only printed
     * and leaves the image null.
     */
    public PlayerSelectScreen(byte mode, byte char_index, byte diff_index, int gameLength, int matchStyle, boolean fromSave) {
    	Font.getDefaultFont();
    	championship = false;
        this.mode = mode;
        this.char_index = char_index;
        this.diff_index = diff_index;
        this.gameLength = (byte)gameLength;
        this.matchStyle = (byte)matchStyle;
        this.fromSave = fromSave;
        try{
		  preloader = Fighter.loadImage("/loadingscreen.png");
		  bg = Fighter.loadImage("/Trans_BG.png");
        }
        catch(Exception e){
          System.out.println(" ERROR LOADING SPLASH IMAGE "+e);

        }
        
        step = 0;
    }

    /**
     * Returns false only when the right soft key is touched in the selection state, which leaves
     * this screen; every other call returns true.
     */
    public final boolean update() {
       // Each call does at most one step, so the loading bar advances between steps; steps 4 to 11
       // do no work and only move the bar on.
       if(!loaded) {
         // resources are prepared step by step while the loading bar is shown
         if (step == 0) {
           // Clearing the static result on entry means an earlier champion or loss screen is not
           // shown again.
           matchResult = 0;
         } else if (step == 1) {
           // New tournament: slot 0 of `players` is the player's own name, and the opponent names
           // follow from slot 1.
           if (!fromSave) {
        	   String[] opponentNames = new String[Constants.OPPONENT_NAMES.length];
        	   for(int i=0; i<Constants.OPPONENT_NAMES.length; i++)
        		   opponentNames[i] = Constants.OPPONENT_NAMES[i];
        	   this.players = new String[16];
		       
		       if(char_index == 0)
		        this.players[0] = "Liam Smith";
		       else if(char_index == 1)
		        this.players[0] = "Andy Rodham";
		       else if(char_index == 2)
		           this.players[0] = "Micheal Stuart";
		       else if(char_index == 3)
		           this.players[0] = "Rafael Ramos";
		       
		       for(int i=0; i<opponentNames.length; i++)
		    	   this.players[i+1] = opponentNames[i];
        	

			   rowSelections = new byte[4];
			
			   // The +1 keeps a non-negative pick off slot 0, the player's own name.
			   rowSelections[0] = (byte)(GameUtil.currentTimeMod(players.length-1) + 1);
			   rowSelections[1] = -1;
			   rowSelections[2] = -1;
			   rowSelections[3] = -1;
		        
				// Only the first round is drawn, so one row is active.
				playerCount = 1;
				championship = false;
           }
         } else if (step == 2) {
        	 // Restores the rows from slots 10 to 13 and the match settings from slots 14 to 17,
        	 // the same slots `finishSelection` writes.
        	 if(fromSave){
        		// load rows
        	   temp_sr1 = new SaveData();
        	   this.rowSelections = new byte[4];
        	   temp_sr1.open();
        	   temp_sr1.load();
        	   
        	   this.rowSelections[0] = SaveData.read((byte) 10);
        	   this.rowSelections[1] = SaveData.read((byte) 11);
        	   this.rowSelections[2] = SaveData.read((byte)12);
        	   this.rowSelections[3] = SaveData.read((byte)13);
        	   // read match details
        	   this.char_index = SaveData.read((byte)14);
        	   this.diff_index = SaveData.read((byte)15);
        	   this.gameLength = SaveData.read((byte)16);
        	   this.matchStyle = SaveData.read((byte)17);
    			
        	   String[] opponentNames = new String[Constants.OPPONENT_NAMES.length];
        	   for(int i=0; i<Constants.OPPONENT_NAMES.length; i++)
        		   opponentNames[i] = Constants.OPPONENT_NAMES[i];
        	   this.players = new String[16];
		       
		       if(this.char_index == 0)
		        this.players[0] = "Liam Smith";
		       else if(this.char_index == 1)
		        this.players[0] = "Andy Rodham";
		       else if(this.char_index == 2)
		           this.players[0] = "Micheal Stuart";
		       else if(this.char_index == 3)
		           this.players[0] = "Rafael Ramos";
		       
		       for(int i=0; i<opponentNames.length; i++)
		    	   this.players[i+1] = opponentNames[i];
		       
		       // Counts leading rows until the first -1; with rows {3, 7, -1, -1} this gives 2.
		       this.playerCount = 0;
		       for(int i=0; i<rowSelections.length && rowSelections[i] != -1; i++)
		    		this.playerCount++;
		       
		       // All four rows filled means the next match is played as the championship round.
		       if(playerCount == 4)
		    	   championship = true;
		       else
		    	   championship = false;
		       
		       
		       temp_sr1.close();
		       temp_sr1 = null;
        	 }
			   
         } else if (step == 3) {
                // Loaded here for the background drawn behind the loading bar and selection.
                menuSprite = new SpriteSheet("/menu.png", "/menu.bin");
                menuSprite.load();

                try{
                	this.splashScreen = Fighter.loadImage("/splash.png");
                }
                   catch(Exception e){
                           System.out.println(" ERROR LOADING SPLASH IMAGE "+e);
                   }
         }

         step = (byte)(step + 1);
         // After step 11 the screen is marked loaded and `step` -1 makes the first selection
         // update call `loadAssets`.
         if (step == 12) {
           loaded = true;
           step = -1;
           state = 0;
         }

         return true;
       } else {
         switch (state){
         
 			case 0:
                // Runs once per entry into the selection state, since `loadAssets` raises `step`
                // from -1 to 0.
                if (step == -1) {
                    this.loadAssets();
                }
                
                // Right soft key: leaves the screen whether or not a result is shown.
                if(GameUtil.pointInRect(GameCanvas.touchX, GameCanvas.touchY, GameCanvas.buttonRects[0], GameCanvas.buttonRects[1], GameCanvas.buttonRects[2], GameCanvas.buttonRects[3]))
                {
                	finishSelection();
                    return false;
                }
                // Left soft key starts the next match, but only while no champion or loss result
                // is shown.
                if(PlayerSelectScreen.matchResult==0 && GameUtil.pointInRect(GameCanvas.touchX, GameCanvas.touchY, GameCanvas.buttonRects[4], GameCanvas.buttonRects[5], GameCanvas.buttonRects[6], GameCanvas.buttonRects[7]))
                {
                	finishSelection();
                    if(playerCount == 4)
                    	championship = true;
                    else
                    	championship = false;
                    // The last match's outcome is cleared, so a match quit before its first serve
                    // counts as neither a win nor a loss.
                    MatchScreen.pointOutcome = 0;
                    // Rows hold `players` indexes while opponent names start at slot 1, so 1 is
                    // subtracted; a last row of 5 passes opponent 4.
                    matchScreen = new MatchScreen(mode, char_index, diff_index, gameLength, matchStyle, championship, (byte)(rowSelections[playerCount-1]-1));
                    state = 1;
                }

                // Requests a repaint every frame while selecting.
                GameCanvas.needToWipe = true;
                return true;
                
         case 1:
            // When the match ends, `advanceMatch` has already updated the rows or result, and
            // `step` -1 makes the selection state rebuild its assets.
            if (!this.advanceMatch()) {
                state = (byte)0;
                step = (byte)(-1);
            }
            break;
         }

         return true;
       }
     }

    // Pauses the running match, as GameCanvas.hideNotify does for a quick match.
    public final void stopSound() {
       // Null between matches, when there is nothing to pause.
       if(matchScreen != null)
          matchScreen.pause();
       }

    /**
     * Callers must only use this while a match exists, since the match is not checked for null.
     */
    public final void updateMatch() {

       matchScreen.update();
       }

    public final void paint(Graphics g) {
      	// Nothing is drawn while a phase awaits setup, when its images may be released or not yet
      	// loaded.
      	if(step != -1)
       if(GameCanvas.needToWipe) {
         GameUtil.clearScreen(g);
         
         if (state == 0){
        	g.drawImage(splashScreen,0,0,Graphics.TOP|Graphics.LEFT);
            // Tiles the stripe image down the 360-pixel height, centred at x 320.
            for (int row = 0; row < 360 / GameCanvas.stripeHeight; ++row) {
                 g.drawImage(GameCanvas.stripeImage, 320, row * GameCanvas.stripeHeight, Graphics.TOP | Graphics.HCENTER);
            }
         
            drawTitleBand(g);
            
            menuSprite.draw(g, 1, 0, 0);
            
         }
         // Before loading finishes only the bar is drawn, with `step` as its progress.
         if (!this.loaded) {
             g.setColor(255, 255, 255);
             GameUtil.drawLoadingBar(g, this.step, this.preloader, bg);
           } else {
             switch (this.state) {
             case 0:
            	 paintSelection(g, this.step != -1);
                 break;

               case 1:
                 if (this.step != -1) {
                   matchScreen.paint(g);
                 }
                 break;

               }

             switch (state){
             case 0 :
                     GameCanvas.drawSoftKeys(g, "", "Back");
                     break;
             }
			// Reset so the next frame repaints only if update asks for it again.
			GameCanvas.needToWipe = false;
         }
       }
     }

    // black title band framed by two green stripes
    private void drawTitleBand(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 9, 640, 74);
        g.setColor(180, 218, 79);
        g.fillRect(0, 0, 640, 9);
        g.setColor(180, 218, 79);
        g.fillRect(0, 83, 640, 9);
    }
    
    
    /**
     * Draws either the champion or loss panel when `matchResult` is set, or the three-column table
     * of rounds otherwise.
     */
    public void paintSelection(Graphics g, boolean paintAll)
    {   
    	if(paintAll){
    		GameCanvas._menuFont.setStyle(Font.STYLE_PLAIN);
    		GameCanvas._menuFont.drawString(g, headerText, 320, 46, 3);
    		GameCanvas._menuFont.setStyle(Font.STYLE_BOLD);
    		// Vertical centre of the text band; in the result layout with a font height of 20 the
    		// band starts at 240, is 40 tall, and this gives 260.
    		int textY = destAreas[1]+(destAreas[3]>>1);
    		if(matchResult != 0){
    			g.setColor(0);
    			g.drawImage(resultBg, 320, 180, 3);
    			g.drawImage(winIcon, 320, 180, 3);
    			// Three rectangles 1, 2 and 3 pixels outside the centred result image form a
    			// 3-pixel frame.
    			g.drawRect((640 - resultBg.getWidth() >> 1) - 1, (360 - resultBg.getHeight() >> 1) - 1,
    					resultBg.getWidth() + 1, resultBg.getHeight() + 1);
    			g.drawRect((640 - resultBg.getWidth() >> 1) - 2, (360 - resultBg.getHeight() >> 1) - 2,
    					resultBg.getWidth() + 3, resultBg.getHeight() + 3);
    			g.drawRect((640 - resultBg.getWidth() >> 1) - 3, (360 - resultBg.getHeight() >> 1) - 3,
    					resultBg.getWidth() + 5, resultBg.getHeight() + 5);
    			GameUtil.tileImage(g,destAreas,bg);
    			GameCanvas._menuFont.setStyle(Font.STYLE_PLAIN);
    			if(matchResult == 1)
    				GameCanvas._menuFont.drawString(g, promptText, 320, textY, 3);
    			else if(matchResult == -1)
    				GameCanvas._menuFont.drawString(g, lineText, 320, textY, 3);
    		}
    		else {
	    	// The middle column uses the dark tile so the opponent names stand out between the two
	    	// light columns.
	    	GameUtil.tileImage(g,destAreas,bg);
	    	GameUtil.tileImage(g,confirmArea,bgDark);
	    	GameUtil.tileImage(g,lastArea,bg);
	        
	        selectionSprite.draw(g, 9, 0, 0);
	
	        // Horizontal centres of the round, opponent and arrow columns.
	        int[] ar = new int[3];
	    	ar[0]=destAreas[0]+(destAreas[2]>>1);
	    	ar[1]=confirmArea[0]+(confirmArea[2]>>1);
	    	ar[2]=lastArea[0]+(lastArea[2]>>1);
	    	for(int i=0; i<playerCount; i++){
	    		// Rows are 33 pixels apart and the column headings sit one row above the first;
	    		// with a band top of 100, row 0 is at 149, headings at 116, row 1 at 182.
	    		int tby = destAreas[1]+16+(i+1)*33;
	    		
	            GameCanvas._menuFont.setStyle(Font.STYLE_BOLD);
	            
	            if(i==0) {
	            	GameCanvas._menuFont.drawString(g, arrowTexts[0], ar[0], tby-33, 3);
	               	GameCanvas._menuFont.drawString(g, arrowTexts[1], ar[1], tby-33, 3);
	               	GameCanvas._menuFont.drawString(g, arrowTexts[2], ar[2], tby-33, 3);
	            }
	            GameCanvas._menuFont.drawString(g, Constants.ROUND_LABELS[i], ar[0], tby, 3);
	
	            GameCanvas._menuFont.setStyle(Font.STYLE_PLAIN);
	            
	            int k = rowSelections[i];
	            	                                       
	            GameCanvas._menuFont.drawString(g, players[k], ar[1], tby, 3);
	    		// The arrow links each round to the next, so the last active row gets none.
	    		if(i<playerCount-1)
	    			GameCanvas._menuFont.drawString(g, arrowText, ar[2], tby, 3);
	        }
    		}
    		if(matchResult != 0)
    			GameCanvas.drawSoftKeys(g, "", softKeyLabel);
    		else
    			GameCanvas.drawSoftKeys(g, "Select", softKeyLabel);
    	}
    }

    /**
     * Builds the touch areas, strings, images and layout for the selection or result view,
     * choosing by `matchResult`, and ends the setup by raising `step` from -1.
     */
    private void loadAssets() {
    	softKeyLabel= GameUtil.loadString(20);
       	GameCanvas.buttonRects = new int[8];
        int[] tempArray = null;
        // touch area of the right soft key
        tempArray= GameCanvas.softKeySheet.frameRect(0);
        GameCanvas.buttonRects[0] = tempArray[0];
        GameCanvas.buttonRects[1] = tempArray[1];
        GameCanvas.buttonRects[2] = tempArray[2];
        GameCanvas.buttonRects[3] = tempArray[3];
        
        // Moves the frame offsets to the bottom-right corner for the right soft key, 3 pixels in
        // from each edge.
        GameCanvas.buttonRects[0]+=640-3;
        GameCanvas.buttonRects[1]+=360-3;
        
        // touch area of the left soft key
        tempArray= GameCanvas.softKeySheet.frameRect(3);
        GameCanvas.buttonRects[4] = tempArray[0];
        GameCanvas.buttonRects[5] = tempArray[1];
        GameCanvas.buttonRects[6] = tempArray[2];
        GameCanvas.buttonRects[7] = tempArray[3];
        // The left soft key is placed 3 pixels from the left and bottom edges.
        GameCanvas.buttonRects[4]+=3;
        GameCanvas.buttonRects[5]+=360-3;
       if(matchResult == 0){
    	   this.arrowText = GameUtil.loadString(66);
    	   headerText = GameUtil.loadString(43);
    	   
           this.arrowTexts = new String[3];
    	   this.arrowTexts[0] = GameUtil.loadString(63);
           this.arrowTexts[1] = GameUtil.loadString(64);
           this.arrowTexts[2] = GameUtil.loadString(65);
    	   
           try{
           
			   // Each image is loaded only if absent, since `finishSelection` releases them before
			   // a match.
			   if(bgDark==null) bgDark = Fighter.loadImage("/Trans_BG_Dark.png");
			   if(bg==null) bg = Fighter.loadImage("/Trans_BG.png");
			   if(splashScreen==null) splashScreen = Fighter.loadImage("/splash.png");
           }
               catch(Exception e){
                       System.out.println(" ERROR LOADING TRANS IMAGE "+e);
               }


		  selectionSprite = new SpriteSheet("/playerselection_sprite.png", "/playerSel.bin");
		  selectionSprite.load();
		
		  tempArray = null;
		  
		  // Frame 9 is split into three columns sharing its top and height: left from the frame's
		  // x to the rectangle's x, middle the rectangle itself, right from its right edge to x
		  // 640.
		  tempArray= selectionSprite.frameRect(9);

		  // With a frame x of 40 and a rectangle at x 200 and 240 wide, the columns span 40 to
		  // 200, 200 to 440 and 440 to 640.
		  destAreas = new int[4];
		  destAreas[0] = selectionSprite.getX(9);
		  destAreas[1] = selectionSprite.getY(9);
		  destAreas[2] = tempArray[0]-selectionSprite.getX(9);
		  destAreas[3] = selectionSprite.getHeight(9);

		  confirmArea = new int[4];
		  confirmArea[0] = tempArray[0];
		  confirmArea[1] = tempArray[1];
		  confirmArea[2] = tempArray[2];
		  confirmArea[3] = tempArray[3];

		  lastArea = new int[4];
		  lastArea[0] = tempArray[0]+tempArray[2];
		  lastArea[1] = selectionSprite.getY(9);
		  lastArea[2] = 640-(tempArray[0]+tempArray[2]);
		  lastArea[3] = selectionSprite.getHeight(9);

       } else {
        try{
         if(matchResult==1)
        	 bg=Fighter.loadImage("/BG_Grey.png");
         else
        	 bg=Fighter.loadImage("/BG_Red.png");
         if(splashScreen==null) splashScreen=Fighter.loadImage("/splash.png");
        }
    	catch(Exception e){
           System.out.println(" ERROR LOADING TRANS IMAGE "+e);
    	}

       // The result view uses one full-width band, two font heights tall, for its message.
       destAreas = new int[4];
       destAreas[0] = 0;
       destAreas[1] = 270-GameCanvas._menuFont.getHeight() - (GameCanvas._menuFont.getHeight()>>1);
       destAreas[2] = 640;
       destAreas[3] = GameCanvas._menuFont.getHeight()<<1;

       // `promptText` is shown after a win and `lineText` after a loss.
       promptText="Champion";
       lineText="Tough Luck";
       resultBg=Fighter.loadImage("/wlBG.png");
       if(matchResult==1){
        headerText = GameUtil.loadString(61);
        winIcon=Fighter.loadImage("/pw0.png");
       }
       else{
        headerText = GameUtil.loadString(62);
        winIcon=Fighter.loadImage("/pl0.png");
       }
      }

        // `finishSelection` releases the menu sprite, so it is reloaded here after a match.
        if(menuSprite==null)
        {
        	menuSprite = new SpriteSheet("/menu.png", "/menu.bin");
        	menuSprite.load();
        }

       // Setting `step` to 0 stops update calling this again and lets paint draw.
       if(step==-1) step = (byte)(step+1);
    }
    
    /**
     * Leaves the selection view: it marks setup as needed again, releases its images, strings and
     * touch areas, and writes the tournament to SaveData while no result is shown.
     */
    private void finishSelection(){
        
        step = (byte)(-1);
        GameCanvas.needToWipe = true;
        selectionSprite=null;
        this.bg=null;
        this.bgDark=null;
        this.destAreas=null;
        this.confirmArea=null;
        this.lastArea=null;
        this.menuSprite=null;
        this.splashScreen=null;
        this.headerText=null;
        
        // save the tournament rows and match settings
        if(matchResult==0)
        {
            // Slots 10 to 17 match the ones read back in update's step 2, so an unfinished
            // tournament can be resumed.
            temp_sr1 = new SaveData();
            temp_sr1.open();
            temp_sr1.load();

            SaveData.write((byte) 10, rowSelections[0]);
            SaveData.write((byte) 11, rowSelections[1]);
            SaveData.write((byte) 12, rowSelections[2]);
            SaveData.write((byte) 13, rowSelections[3]);
            SaveData.write((byte) 14, char_index);
            SaveData.write((byte) 15, diff_index);
            SaveData.write((byte) 16, gameLength);
            SaveData.write((byte) 17, matchStyle);

            
            temp_sr1.flush();
            temp_sr1.close();

            temp_sr1 = null;
        }
        
        arrowTexts=null;
        lineText=null;
        promptText=null;
        arrowText=null;
        softKeyLabel=null;
        // `loadAssets` rebuilds this array, so touches are not tested against stale areas.
        GameCanvas.buttonRects = null;
        
        resultBg=null;
        winIcon=null;

    }
    
    // clears all saved tournament rows and match settings
    private void clearSaveData(){
    	
    	temp_sr1 = new SaveData();
        temp_sr1.open();
        temp_sr1.load();
    	
        // -1 in every slot marks rounds and settings as unset.
        SaveData.write((byte) 10, (byte)-1);
        SaveData.write((byte) 11, (byte)-1);
        SaveData.write((byte) 12, (byte)-1);
        SaveData.write((byte) 13, (byte)-1);
        
        SaveData.write((byte) 14, (byte)-1);
        SaveData.write((byte) 15, (byte)-1);
        SaveData.write((byte) 16, (byte)-1);
        SaveData.write((byte) 17, (byte)-1);
        
        temp_sr1.flush();
        temp_sr1.close();
        temp_sr1 = null;
    }

    /**
     * Updates the match each frame and, once it reports it has ended, records the round's outcome
     * and returns false so update returns to the selection state.
     */
    private boolean advanceMatch() {
        // The first call after a match starts clears the -1 set by `finishSelection`, which lets
        // paint draw the match.
        if(step == -1){
            if(step == -1) step = (byte)(step+1);
        }
        GameCanvas.needToWipe = true;
     
        if(!matchScreen.update()){
        	int k;
        	boolean contt;
        	// A won round adds a fresh opponent: picks are redrawn until one is not already in an
        	// active row.
        	if(MatchScreen.pointOutcome == 1){
	        	
        		// pick the next opponent that is not yet in the rows
        		k = (GameUtil.currentTimeMod(players.length-1) + 1);
        		
        		do{
        			contt=false;
        			
        			for(int j=0; j<playerCount; j++)
        				if(rowSelections[j] == k){
        					contt=true;
        					break;
        				}
        			
        			if(contt==false)
        			{
        				
        				// Only four rows exist, so a win with all four filled only raises the
        				// count, to 5.
        				if(playerCount<rowSelections.length)
        					rowSelections[playerCount] = (byte)k;
        				playerCount++;
            			break;
        			}
                    
        			k = (GameUtil.currentTimeMod(players.length-1) + 1);
        		}while(true);
        				
            	
        	}
            		
        	// Wins take the count from 1 to 5 over four rounds; reaching 5 makes the player
        	// champion, and the saved tournament is cleared so it cannot be resumed.
        	if(MatchScreen.pointOutcome == 1 && playerCount==5){
        		
        		System.out.println("came in Tour Win");
        		PlayerSelectScreen.matchResult = 1;
        		this.clearSaveData();
        		
        	}
            else if(MatchScreen.pointOutcome == -1)
            {
            	PlayerSelectScreen.matchResult = -1;
            	this.clearSaveData();
            }
            // Dropped so `stopSound` and the next start see no running match.
            this.matchScreen = null;
            return false;
        }

        return true;
    }
    
    private MatchScreen matchScreen;


}
