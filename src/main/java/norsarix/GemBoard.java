/*
 * Runs a match-three gem board on an 8x8 grid of Cell objects, in a timed classic mode (gameMode
 * 0) and an endless mode (gameMode 1) that opens an item shop between stages. startGame builds and
 * randomises the board; the host then calls update each tick. While gameState is 1, update drops
 * the cells in one at a time through stepFall. While gameState is 2, update ticks the cursor Cell,
 * whose state machine moves, swaps, resolves matches, collapses columns and refills them.
 * handleKey turns keys into cursor moves or shop navigation, and onTimerTick drains classic-mode
 * time. Both host and listener must be assigned before startGame, because reset calls the listener
 * and sounds, key codes and shop text go through the host.
 */
package norsarix;

import gameobject.Cell;
import util.CasinoGame;

/**
 * Cells are indexed [col][row] with row 0 at the top. A positive type 1..7 is a gem, and a
 * negative type marks a cell that is matched or waiting to be replaced.
 */
public final class GemBoard {

	/**
	 * Many loops use ROWS for columns and hard-code 7 or 8 as edges, so both sizes must stay 8
	 * together.
	 */
	private static final int COLS = 8;
	private static final int ROWS = 8;
	
	/**
	 * Supplies sound, key codes, canBuy and setItemDescription; it must be assigned before
	 * setGameMode, startGame or handleKey run.
	 */
	public CasinoGame host;
	/**
	 * reset calls releaseRoomImages in classic mode and loadRoomImages in endless mode, so
	 * setListener must come before startGame.
	 */
	private BoardRenderer listener;
	
	/**
	 * The values which represent possible directions in the game.
	 */
	private static final int UP = 1;
	/**
	 * A moveDirection of 0 means no movement, and moveCursor ignores any value outside 1..4.
	 */
	private static final int DOWN = 2;
	private static final int LEFT = 3;
	private static final int RIGHT = 4;					
	
	public Cell[][] iconsTable;								// 2D array of the board cells
	/**
	 * Six trail points, each [x, y, flag]. Entry 0 is the head, placed in screen pixels by
	 * beginSelect, and each later entry copies the previous one. Flag 1 means shown, -2 means
	 * gone, and resetPieces clears only the flag column.
	 */
	public int[][] updateList;							// 2D array to store updating information.
	/**
	 * 26 rows of [type, x, y]. initSpawnTable writes negative placeholder types, and each purchase
	 * flips one of them positive through addSpawn.
	 */
	int[][] spawnTable;
	/**
	 * Indexed by shop item 0..5 and compared with itemLimit in hasCapacity.
	 */
	int[] itemCounts;										// how many of each shop item is bought
	
        /**
         * The cursor's type is -1, which selects the branch in updateCursorObject. Its direction
         * field is the swap phase: 0 idle, 1 cell selected, 2 swapping forward, 3 swapping back.
         * Its interval of 100 ms throttles tickCell.
         */
        public Cell cursor;									// a cell used to move around the board
        
	/**
	 * Board phase used while the cursor is idle: 1 collapses matched cells, 2 searches for
	 * matches, 3 means no match was found, and 4 means a random column is being refilled in
	 * classic mode.
	 */
	int animatingState;						
	public int selectedCol;								// column of the hinted cell
	public int selectedRow;								// row of the hinted cell
	/**
	 * stepFall's stage 1 also uses swappedCol as a tick delay counter.
	 */
	public int swappedCol;								// column of swapped cell used when letting player swap cells
	public int swappedRow;								// row of swapped cell used when letting player swap cells
	
        /**
         * Set by setTarget; targetRow sits 10 pixels above the y it is given.
         */
        int targetCol;
	int targetRow;
	
	/**
	 * Chooses the stepFall branch; reset always leaves it at 2.
	 */
	public int updateStage;								// how the board is filled at the start of a stage
	/**
	 * handleKey sets it to 30 when the last item is bought, and the endless stage clear sets it to
	 * 100 when nothing is left to buy.
	 */
	int itemsBought;										// how many shop items are bought in all
	
	int menuTick;
	/**
	 * 0 is classic timed play; 1 is endless play with the shop.
	 */
	public int gameMode;
	
	/**
	 * While true, beginSelect will not restart the trail, and animatingState 2 waits before
	 * searching again.
	 */
	boolean selected;										// Is the removal effect running?
	/**
	 * Recorded by moveCursor only while a cell is selected; it is used to refuse a swap past the
	 * board edge.
	 */
	int lastMoveDirection;							// the last direction the cursor moved
	int removeCounter;
	public int moveDirection;							// the direction the cursor is moving
	/**
	 * -1 means no hint is chosen, so resolveMatches searches for one. selectCell sets it to 1, and
	 * settleFalling clears it again after a collapse.
	 */
	public int hintState;
	
	public int stage; 										// Which stage is the player in?
	/**
	 * Drives the trail animation: stages 0..5 move the head and grow the trail, 6..11 hide one
	 * point each, and the trail ends at 12.
	 */
	int effectStage;
	int effectCounter;
	/**
	 * Counts idle ticks in classic mode; once it passes 100 the hinted cell is highlighted.
	 */
	int counter;
	/**
	 * Reused across states: it is zeroed on reset and by notifyHost, tested against -50 for stage
	 * clear, and in the shop holds the 0 (buy) or 1 (cancel) choice toggled by the up and down
	 * keys.
	 */
	int animCounter;
	
	public int score;
	public int levelBonus;
	public int levelProgress;
	/**
	 * Classic mode only: it starts at 200, loses 3 per timer tick and gains 15 per match, and
	 * reaching 400 clears the stage.
	 */
	public int timeRemaining;								// Time remaining to finish this level.
	/**
	 * 1 drops in the new board, 2 is play, and -1 (endless) idles until endSelection sets it back
	 * to 1.
	 */
	public int gameState;
	/**
	 * 1 while playing; -1 once the game is over.
	 */
	public int status;
	
	/**
	 * Endless-mode menu: -3 intro, -2 shop list, -22 after a purchase, -1 playing.
	 */
	public int menuState;
	/**
	 * In resolveMatches these hold the start and the extra length of the current run. In the shop,
	 * matchLength is the highlighted item index, where -1 means leave the shop.
	 */
	int matchPos;
	int matchLength;
	int refillColumn;										// the column marked to be refilled
	
	/**
	 * Initialize data structures and fill the board.
	 */
	private void initBoard() {
            this.iconsTable = new Cell[COLS][ROWS];
            
		for (int i=0; i<ROWS; i++)
			for (int j=0; j<COLS; j++)
				this.iconsTable[j][i] = new Cell();
                
                this.cursor = new Cell();
		
                // Six trail points with x, y and flag.
                this.updateList = new int[6][3];
		this.itemCounts=new int[6];
		this.spawnTable=new int[26][3];
		// Randomises every cell and sets the per-stage state.
		this.reset();
	}
        
        /**
         * Resets the game information.
         */
        private void reset()
        {
            // Initialize game table information.
            for (int i=0; i<8; i++)
                    for (int j=0; j<8; j++)
                            this.initCell(j, i);
            
            // Makes update run stepFall, so the new board drops in before play starts.
            this.gameState=1;
            
            this.initCursor();
            
            // Clearing the hint lets the next resolveMatches search for one again.
            this.hintState=-1;
            
            // initialize update process information
            this.animatingState=2;
            this.resetPieces();
            this.updateStage=randomInt(3);
            this.updateStage=2;
            
                switch (this.gameMode)
                {
                    case 0: // classic play
                        this.timeRemaining=200;
                        this.listener.releaseRoomImages();
                        break;
                    case 1: // endless play
                        this.listener.loadRoomImages();
                        // Endless mode stays idle here until the shop closes through endSelection.
                        this.gameState=-1;
                       break;
                }
            
            this.animCounter=0;
            this.levelProgress=0;
            
        }
        
        /**
         * Sets the specified cell to a random icon.
         * @param col the column to set.
         * @param row the row to set.
         */
        private void initCell(int col, int row)
	{
		// Worked example: fillCell picks a type in 1..7; if that type equals the two cells above
		// it, matchTriple bumps it by one, so 7 becomes 1. Only one direction is tested (above
		// from row 2 on, left in rows 0 and 1), and the bumped type is not rechecked, so the board
		// can still hold runs for the first match search to clear.
		this.resetCell(col, row);
		this.fillCell(col, row);
		
		// If this cell forms three in a row, change its icon once.
		this.checkMatchAt(col, row);
		// A mark of -1 tells stepFall this cell has not yet been dropped in.
		this.markCell(col, row);
	}
	
	/**
	 * Initialize spawnTable with the type and position of each entry.
	 */
	private void initSpawnTable()
	{
		// Each entry's negative type is a placeholder for shop item -type-1. The counts per type
		// (six of -1, one of -2, twelve of -3, three of -4, three of -5, one of -6) equal
		// itemLimit for items 0..5 and add up to all 26 rows.
		int type=0, x=0, y=0;
		for (int i=0; i<this.spawnTable.length; i++)
		{
			switch (i)
			{
			case 2:
				type=-2; x=20; y=97; break;
			case 5:
				type=-6; x=147; y=23; break;
			case 6:
				type=-5; x=91; y=92; break;
			case 8:
				type=-5; x=-15; y=132; break;
			case 19:
				type=-5; x=124; y=180; break;
			case 7:
				type=-4; x=38; y=113; break;
			case 18:
				type=-4; x=164; y=163; break;
			case 20:
				type=-4; x=84; y=204; break;
			case 10:
				type=-1; x=120; y=130; break;
			case 21:
				type=-1; y=222; x=-17; break;
			case 22:
				type=-1; x=30; y=245; break;
			case 23:
				type=-1; x=80; y=255; break;
			case 24:
				type=-1; x=135; y=245; break;
			case 25:
				type=-1; x=180; y=235; break;
			default:
				type=-3;
				if (i==0||i==1)
				{
					// Entries in one group lie on a line. For example, entry 13 gets x = 116 +
					// (-20)*(13-11) = 76 and y = 139 + 10*2 = 159.
					x=interpolate(80, 0, i, -18); y=interpolate(66, 0, i, 8);
				}
				else if (i==3||i==4)
				{
					x=interpolate(10, 3, i, -18); y=interpolate(93, 3, i, 8);
				}
				else if (i>=11&&i<=16)
				{
					x=interpolate(116, 11, i, -20); y=interpolate(139, 11, i, 10);
				}
				else if (i==9||i==17)
				{
					// Entry 17 is placed as the step after entry 9, at (180+20, 130+8) = (200,
					// 138).
					x=interpolate(180, 9, i==9?9:10, 20); y=interpolate(130, 9, i==9?9:10, 8);
				}
				break;
			}
			spawnTable[i][0]=type;
			spawnTable[i][1]=x;
			spawnTable[i][2]=y;
		}
	}
	
	/** 
	 * Interpolate algorithm
	 */
	private static int interpolate(int c, int m, int n, int factor)
	{
		// Returns c offset by factor per step from m. For example, c=80, m=0, n=1, factor=-18
		// gives 62.
		return c + factor*(n - m);
	}
	
	/**
	 * Generate a random integer between 1 and range.
	 * 
	 * @param range the range of the number to be generate
	 * @return generated integer	
	 */
	static int randomInt(int range)
	{
		// Masking the sign bit keeps the dividend non-negative, so the result is always 1..range.
		// For example, range 8 yields 1..8.
		return (CasinoGame.random.nextInt()&Integer.MAX_VALUE) % range + 1;
	}
	
	/**
	 * Clear up update list.
	 */
	private void resetPieces()
	{
                        // Only the visibility flags are cleared; the stale positions are
                        // overwritten when beginSelect starts a new trail.
                        for (int i=0; i<this.updateList.length; i++)
                            this.updateList[i][2]=0;
		this.effectCounter=0;
		this.effectStage=0;
		this.selected=false;
	}
	
	/**
	 * Reset the cursor.
	 */
	private void initCursor()
	{
		this.cursor.direction=0;
		this.cursor.type=-1;
		// The cursor logic runs at most once per 100 ms through tickCell.
		this.cursor.interval=100;
		this.cursor.col=this.cursor.row=0;
	}

	/**
	 * Clear the animation frame of a specific cell.
	 */
	private void resetCell(int col, int row)
	{
		this.iconsTable[col][row].animFrame=0;
	}
	
	/**
	 * Fill a specific cell with position data and a random cell type.
	 */
	private void fillCell(int col, int row)
	{
		this.iconsTable[col][row].col=col;
		this.iconsTable[col][row].row=row;
		// Clears any highlight and animation before the new type is set.
		this.setCellFlag(col, row, 0);
		this.iconsTable[col][row].type=(CasinoGame.random.nextInt()&Integer.MAX_VALUE)%7+1;
	}
	
	/**
	 * Set specified cell's flag value to the specified value.
	 */
	private void setCellFlag(int col, int row, int flag)
	{
            // On board cells, direction 1 means highlighted (hinted or selected) and 0 means
            // plain.
            this.iconsTable[col][row].direction=flag;
            this.iconsTable[col][row].animFrame=0;
            this.iconsTable[col][row].animOffset=0;
	}
	
	/**
	 * Mark a specific cell as not yet placed.
	 */
	private void markCell(int col, int row)
	{
		this.iconsTable[col][row].mark=-1;
	}
	
	/**
	 * Check if a cell forms three in a row with its two previous neighbours.
	 * 
	 * @return true if there are 3 in a row in game table, otherwise false
	 */
	private boolean checkMatchAt(int col, int row)
	{
            // Looks at the two cells above when row is at least 2; otherwise it looks at the two
            // cells to the left. initCell ignores the result.
            if (row>=2) return this.matchTriple(col, col, row-1, row-2, col, row);
		else if (col>=2) return this.matchTriple(col-1, col-2, row, row, col, row);
		return false;
	}
	
	/**
	 * Check if 3 cells are the same icon type, if so, change the last cell's icon type.
	 */
	private boolean matchTriple(int c1, int c2, int rA, int rB, int cC, int rC)
	{
		if (this.iconsTable[c1][rA].type==this.iconsTable[cC][rC].type &&this.iconsTable[c2][rB].type==this.iconsTable[cC][rC].type)
		{
			this.iconsTable[cC][rC].type++;
			// Wraps the type so it stays in 1..7.
			this.iconsTable[cC][rC].type=this.iconsTable[cC][rC].type>7?1:this.iconsTable[cC][rC].type;
			return true;
		}
		return false;
	}
	
	/**
	 * Updates the game state once per tick.
	 */
	public final void update()
	{
		switch (gameState)
		{
		case 1:
			// One drop step per tick until every cell has been placed.
			this.stepFall();
			return;
		case 2: // remove&update
			if (this.selected)
			{
				if (effectStage<updateList.length) // moving the effect
				{
					// The loop runs from the back so each point copies its predecessor's old
					// position before that point moves. This makes each entry lag one tick behind
					// the head.
					for (int i=effectStage; i>=0; i--)
					{
						if (i==0) // update the first entry
						{
                            switch(effectStage)
						{
						case 0:
							this.updateList[i][0]+=5; this.updateList[i][1]-=10; break;
						case 1:
							this.updateList[i][0]+=8; this.updateList[i][1]-=15; break;
						case 2:
							this.updateList[i][0]+=15; this.updateList[i][1]-=15; break;
						case 3:
							this.updateList[i][0]+=25; this.updateList[i][1]-=5; break;
						case 4:
							this.updateList[i][0]+=15; this.updateList[i][1]-=15; break;
						case 5:
							this.updateList[i][0]+=20; this.updateList[i][1]-=15; break;
						}
						}
						else
						{
							// following entries take the previous position
							this.updateList[i][0]=this.updateList[i-1][0];
							this.updateList[i][1]=this.updateList[i-1][1];
							this.updateList[i][2]=1;
						}
					}
					effectStage++;	
				}
				else if (effectStage<2*updateList.length) // hold, then disappearing
				{
					// At effectStage 6 point 0 is hidden; at 11 the loop is empty and point 5 is
					// hidden. The count then reaches 12 and the trail ends.
					for (int i=5; i>=effectStage-updateList.length+1; i--)
					{
						this.updateList[i][0]=this.updateList[i-1][0];
						this.updateList[i][1]=this.updateList[i-1][1];
					}
					this.updateList[effectStage-updateList.length][2]=-2;
					this.updateList[effectStage-updateList.length][0]=0;
					this.updateList[effectStage-updateList.length][1]=0;
					effectStage++;
				}	
				effectCounter=0;
				if (effectStage>=12)
				{
					this.selected=false;
					effectStage=0;
					effectCounter=0;
				}
			}	
			
			switch (this.gameMode)
                        {
                            // Classic checks run in order: out of time ends the game; time at 400
                            // or more waits for animCounter to finish the stage; otherwise the
                            // idle counter drives the hint.
                            case 0: tickCell(cursor);
                                if (this.timeRemaining<=0) this.status=-1; // Game over
                                else if (this.timeRemaining>=400)
                                {
                                        if (this.animCounter<=-50) // Stage clear
                                        {
                                                this.stage++;
                                                this.gameState=1;
                                                this.reset(); //Do stage initialization
                                        }
                                }
                                else if (this.counter>100&&this.cursor.direction!=1) // player has been idle, show the hint
                                {
                                        // Highlights the hinted cell only if it is not already
                                        // highlighted.
                                        if (this.iconsTable[this.selectedCol][this.selectedRow].direction==0) this.setCellFlag(this.selectedCol, this.selectedRow, 1);
                                }
                                else if (this.cursor.direction!=1&&this.animatingState!=4) this.counter++;
                                else this.counter=0;
                                break;

                            case 1:
                                    if (this.menuState==-1)
                                    {
                                        this.tickCell(this.cursor);
                                        // stage clear
                                        if (this.levelProgress>=500&&this.animCounter<=-50)
                                        {
                                                this.menuState=1;
                                                this.stage++;
                                                this.matchPos=0;
                                                this.gameState=1;
                                                this.reset(); //Do stage initialization
                                                this.animCounter=0;
                                                this.menuState=-2;
                                                // With items still unbought the shop opens on the
                                                // leave option (matchLength -1).
                                                if (this.itemsBought<this.spawnTable.length) // not finished
                                                {
                                                    this.notifyHost(-2);
                                                    this.matchLength=-1;
                                                }
                                                else this.itemsBought=100;
                                        }
                                    }
                                break;
                        }
		
	}
        }
        
        /**
         * Advance the initial filling of the board by one step.
         */
        private void stepFall()
        {
                int i, j=0;
                switch(updateStage)
                {
                    case 1:
                	for (i=0; i<ROWS; i++)
                	{
				for (j=0; j<ROWS; j++)
				{
                                    if (swappedCol<=5) // wait a few ticks between steps
                                    {
                                            this.swappedCol++;
                                            return;
                                    }
                                    // Stage 1 copies types rather than swapping them, shifting
                                    // rows 0..j down by one and loading row 0 from row 7-j.
                                    for (int k=j; k>=0; k--)
                                    {
                                        if (iconsTable[i][k].mark<0) this.iconsTable[i][k].mark=1;
                                    	if (k==0)
                                    	{
                                            this.iconsTable[i][k].type=iconsTable[i][7-j].type;
                                            this.swappedCol=0;
                                    	}
                                        else this.iconsTable[i][k].type=iconsTable[i][k-1].type;
                                    	this.swappedCol=0;
                                    }
				}
                	}
                	// Both loop counters reach ROWS only when no early return happened.
                	if (i==ROWS&&j==ROWS) // All icons are updated
			{
                           this.gameState=2; this.swappedCol=0;
                           return;
                        }
                        break;

                    case 2:
			for (i=0; i<ROWS; i++)
			{// continue fall in each column
				for (j=0; j<ROWS; j++)
				{
                                    // Each call drops exactly one unplaced cell. Worked example
                                    // with j=3 on rows a0..a7: the swaps leave row 0 = a4 and rows
                                    // 1..4 = a0..a3, rotating rows 0..4 down by one. Types are
                                    // only permuted, never created.
                                    if (iconsTable[i][j].mark<0)
                                    {
                                        this.iconsTable[i][j].mark=1;
                                        for (int k=j; k>=0; k--)
                                        {
                                            if (k==0) this.swapCells(i, k, i, 7-j);
                                            else this.swapCells(i, k, i, k-1);
                                        }
                                        return; // update once per time
                                    }
				}
			}
			if (i==ROWS&&j==ROWS) // All icons have been updated
			{
				this.gameState=2;
			}
			break;
                }
        }

        /**
	 * set the hinted cell
	 */
	private void selectCell(int c, int r)
	{
		this.selectedRow=r;
		this.selectedCol=c;
		this.hintState=1;
		// Restarts the idle count so the highlight waits another 100 ticks.
		this.counter=0;
	}
	
	/**
	 * Start the removal effect at the given cell.
	 */
	private void beginSelect(int c, int r)
	{
                if (!this.selected)
                {
                    // Converts board position to screen pixels on a 226-pixel board centred on
                    // screen with 28-pixel cells. For example, screenWidth 240 and c=2 give x =
                    // 7+56+14 = 77, and r=3 gives y = 64+84+5 = 153.
                    this.updateList[0][0]=(CasinoGame.screenWidth-226)/2+c*28+14;
                    this.updateList[0][1]=64+r*28+5;
                    this.updateList[0][2]=1;
                    this.setTarget(this.updateList[0][0], this.updateList[0][1]);
                    this.selected=true;
                    this.host.playSoundEffect();
		}
	}
	
	/**
	 * set current target point to (c, r)
	 */
	private void setTarget(int c, int r)
	{
		this.targetCol=c;
		this.targetRow=r-10;
		this.animCounter=0;
	}
	
	/**
	 * Mark the current run in the given column for removal.
	 */
	private boolean markColumnRun(int c)
	{
		// matchLength counts cells beyond the first, so 2 or more means at least three in a row.
		// For example, a run on rows 2..5 has matchPos 2 and matchLength 3, negates four cells and
		// scores 20.
		if (matchLength>=2)
		{
			for (int i=this.matchPos; i<=this.matchPos+matchLength; i++)
			{
                            // Already negative cells are left negative, so runs that cross keep
                            // their mark.
                            if (this.iconsTable[c][i].type>0) this.iconsTable[c][i].type*=-1;
			}
                        beginSelect(c, matchPos);
                        addScore(matchLength);
			return true;
		}
		return false;
	}
	
	/**
	 * Mark the current run in the given row for removal.
	 */
	private boolean markRowRun(int r)
	{
		if (matchLength>=2)
		{
			for (int i=this.matchPos; i<=this.matchPos+matchLength; i++)
			{
				if (iconsTable[i][r].type>0) iconsTable[i][r].type*=-1;
			}
                        beginSelect(matchPos, r);
			addScore(matchLength);
			return true;
		}
		return false;
	}
	
	/**
	 * Update score and statistic information
	 */
	private void addScore(int len)
	{
		// Three cells (len 2) give 15 points, and each extra cell adds 5; the same amount counts
		// toward the stage's levelProgress.
		this.levelBonus=(len-2)*5+15;
		this.levelProgress+=this.levelBonus;
		this.score+=this.levelBonus;
		this.timeRemaining+=15; // get time bonus
	}
	
	/**
	 * Check if any match exists in game table, horizontally or vertically, and look for a hint while no hint is shown.
	 */
	private boolean resolveMatches()
	{
            boolean match=false;
            for (int c=0; c<ROWS; c++)
	    {
		int pre=this.iconsTable[c][0].type;
                this.resetRun();
		for (int r=1; r<ROWS; r++)
		{
                    // Cells already marked negative still extend a run of the same gem, because
                    // pre + type == 0 for a gem and its negation.
                    if (pre==this.iconsTable[c][r].type||pre+this.iconsTable[c][r].type==0)
                    {
                        this.matchLength++;
                    }
                    else
                    {
                        // The hint search runs only at run breaks while no hint is chosen. It
                        // picks a cell near the run whose move could complete three of type pre.
                        if (this.hintState==-1)
                        {
                        // cells that can form three in a row with one move will be chosen.
                            if (this.matchLength==0)
                            {
                                if (r+1<ROWS&&this.iconsTable[c][r+1].type==pre)
                                {
                                    if (r+2<ROWS&&this.iconsTable[c][r+2].type==pre)
                                    {
                                            this.selectCell(c, r);
                                    }
                                    else if (c-1>=0&&this.iconsTable[c-1][r].type==pre) this.selectCell(c-1, r);
                                    else if (c+1<ROWS&&this.iconsTable[c+1][r].type==pre) this.selectCell(c+1, r);
                                }
                            }
                            else if (this.matchLength==1)
                            {
                                if (c-1>=0&&r-3>=0&&this.iconsTable[c-1][r-3].type==pre) this.selectCell(c-1, r-3);
                                else if (c-1>=0&&this.iconsTable[c-1][r].type==pre) this.selectCell(c-1, r);
                                else if (r-4>=0&&this.iconsTable[c][r-4].type==pre) this.selectCell(c, r-4);
                                else if (r+1<ROWS&&this.iconsTable[c][r+1].type==pre) this.selectCell(c, r+1);
                                else if (c+1<ROWS&&r-3>=0&&this.iconsTable[c+1][r-3].type==pre) this.selectCell(c+1, r-3);
                                else if (c+1<ROWS&&this.iconsTable[c+1][r].type==pre) this.selectCell(c+1, r); 
                            }
                        }
			// At most one run is marked per call, because the next run break or column end returns
			// as soon as match is true. Rows are scanned only when no column run was found, and
			// animatingState 2 repeats the call until none are left.
			if (match) return match;
                            if (this.markColumnRun(c)) match=true;
                        pre=this.iconsTable[c][r].type;
                        this.matchPos=r;
                        this.matchLength=0;
                    }
                }
                if (match) return match;
		if (this.markColumnRun(c)) match=true;
	    }
	    // vertical
	    for (int r=0; r<ROWS; r++)
	    {
                int pre=this.iconsTable[0][r].type;
                this.resetRun();
                for (int c=1; c<ROWS; c++)
		{
                    if (pre==this.iconsTable[c][r].type||pre+this.iconsTable[c][r].type==0)
                    {
                        this.matchLength++;
                    }
		    else
		    {
                            if (this.hintState==-1)
                            {
                            // cells that can form three in a row with one move will be chosen.
                                if (this.matchLength==0)
				{
                                    if (c+1<ROWS&&this.iconsTable[c+1][r].type==pre)
                                    {
					if (c+2<ROWS&&this.iconsTable[c+2][r].type==pre)
					{
                                            this.selectCell(c - 1, r);
                                        }
					else if (r-1>=0&&c+1<ROWS&&this.iconsTable[c][r-1].type==pre)
					{
                                            this.selectCell(c, r-1);
                                        }
					else if (r+1<ROWS&&c+1<ROWS&&this.iconsTable[c][r+1].type==pre)
					{
                                            this.selectCell(c, r+1);
                                        }
                                    }
				}
                                else if (this.matchLength==1)
				{
                                    if (c-4>=0&&this.iconsTable[c-4][r].type==pre) this.selectCell(c-4, r);
				    else if (c+1<ROWS&&this.iconsTable[c+1][r].type==pre) this.selectCell(c+1, r);
				    else if (r+1<ROWS&&this.iconsTable[c][r+1].type==pre) this.selectCell(c, r+1);
				    else if (r+1<ROWS&&c-3>=0&&this.iconsTable[c-3][r+1].type==pre) this.selectCell(c-3, r+1);
				    else if (r-1>=0&&this.iconsTable[c][r-1].type==pre) this.selectCell(c, r-1);
				    else if (r-1>=0&&c-3>=0&&this.iconsTable[c-3][r-1].type==pre) this.selectCell(c-3, r-1); 
				}
                            }   
			if (match) return match;
			if (this.markRowRun(r)) match=true;
                        pre=this.iconsTable[c][r].type;
                        this.matchPos=c;
                        this.matchLength=0;
		    }
                }
                if (match) return match;
                if (this.markRowRun(r)) match=true;
            }
            // false leaves animatingState at 3, which triggers a refill in classic mode or ends
            // the game in endless mode when hintState is still -1.
            return match;
	}
	
	/**
	 * Reset the current run
	 */
	private void resetRun()
	{
		// matchPos stays 0 until the first break moves it to the breaking cell.
		this.matchPos=0;
		this.matchLength=0;
	}
	
	/**
	 * Update the cell once its interval has passed.
	 */
	private void tickCell(Cell cell)
	{
		// Cell logic runs at most once per interval, however often update is called.
		if (System.currentTimeMillis()-cell.lastTick>=cell.interval)
		{
			this.updateCursorObject(cell);
			cell.lastTick=System.currentTimeMillis();
		}
	}
	
	/**
	 * Start a new game.
	 */
	public final void startGame()
	{
		this.score=0;
		this.stage=1;
		this.status=1;
		// gameMode must already be set, because reset and the spawn table setup below both depend
		// on it.
		this.initBoard();
		this.reset();
		if (this.gameMode==1)
		{
			this.initSpawnTable();
			this.itemsBought=0;
		}
	}
	
	private void updateCursorObject(Cell cur)
	{
		switch (cur.type)
		{	
		// Only the cursor's type -1 is handled.
		case -1:
			if (cur.direction==0)
			{
                            // Moves one cell per tick while moveDirection is non-zero.
                            this.moveCursor(); // Move the cursor
                            switch (this.animatingState)
				{
				// Collapses one matched cell per tick until none are left.
				case 1: this.settleFalling(); return;
				case 2:
                                    // Searches only after the previous trail effect has finished.
                                    if (!this.selected)
                                    {
                                        if (this.resolveMatches()) this.animatingState=1;
                                        else this.animatingState=3;
                                    }  
                                    
                                    break;
				case 3: case 4: 
                                    // Reached only when the hint search found no candidate move.
                                    if (this.hintState==-1)
					{
						switch (this.gameMode)
						{
						case 0: if (this.timeRemaining>=0) // not game over
						{	
							// Mark a random column to be refilled
							if (this.animatingState==3)
							{
								this.animatingState=4;
								// randomInt(8)-1 gives a column in 0..7. Setting every cell to -1
								// lets dropColumnCells replace the whole column.
								this.refillColumn=randomInt(ROWS)-1;
								for (int i=0; i<ROWS; i++)
								{
									this.iconsTable[this.refillColumn][i].type=-1;
								}
							}
							else if (this.animatingState==4)
							{	
								// Worked example: each call replaces one cell of the column. After
								// eight calls all are fresh, and the ninth call returns true,
								// which restarts the match search.
								if (this.dropColumnCells())
									{
									this.animatingState=2;
								}
							}				
						}break;
						case 1: // endless game
                                                    // In endless mode a board with no hint ends the
                                                    // game.
                                                    this.status=-1;
							break;
						}            
					}
				}return;
			}
			if (cur.direction==1)
			{	
				if (this.moveDirection>0) // Start switching
				{
					// Once this swap finishes, settleFalling finds no negatives and returns to
					// match search with the hint cleared.
					this.animatingState=1;
					this.hintState=-1;
					this.swappedCol=this.cursor.col; this.swappedRow=this.cursor.row;
					this.moveCursor();
					// moveCursor wraps at the edges, so a move off the board from an edge cell is
					// cancelled instead of swapping with the far side.
					switch (this.lastMoveDirection)
					{
					case UP:if (this.swappedRow==0) this.moveDirection=0; break;
					case DOWN:if (this.swappedRow==7) this.moveDirection=0; break;
					case LEFT:if (swappedCol==0) this.moveDirection=0; break;
					case RIGHT:if (swappedCol==7) this.moveDirection=0; break;
					}
                               if (this.moveDirection!=0) cur.direction=2;
					else
					{
                                            this.moveDirection=0;
                                            cur.direction=0;
                                            this.lastMoveDirection=0;
					}
					return;	
				}
			}
			else if (cur.direction==2)
			{
				// removeCounter is the swap animation offset. It rises by 7 per tick to 28, four
				// cursor ticks, before the types are swapped.
				if (this.removeCounter>=28)
				{	
					// Swap the 2 cells at the end of animation
					this.swapCells(this.cursor.col, this.cursor.row, this.swappedCol, this.swappedRow);
					if (!this.resolveMatches()) // swap back if there is no match
					{
						// Phase 3 runs the offset back down by 7 per tick and then swaps the cells
						// back.
						cur.direction=3;
						return;
					}
                                       this.moveDirection=0;
					cur.direction=0;this.lastMoveDirection=0;
                                       this.removeCounter=0;
					
				}else this.removeCounter+=7;
			}
			else if (cur.direction==3)
			{
				if (this.removeCounter<=0)
				{	
					this.swapCells(this.swappedCol, this.swappedRow, this.cursor.col, this.cursor.row); 
                                       this.moveDirection=0;
					cur.direction=0;this.lastMoveDirection=0;
					return;
				}
				else this.removeCounter-=7;
			}
		}
	}
	
	/**
	 * Slide the marked column down by one cell and refill its top.
	 * @return true when no marked cell is left in the column
	 */
	private boolean dropColumnCells()
	{
		// found is never set, so this returns false after refilling one cell and true once no
		// negative cell remains.
		boolean found = false;
		// Search for the first marked piece in the column
		for (int y = 0; y < ROWS; y++)
		{
			if (this.iconsTable[this.refillColumn][y].type < 0)
			{
				// Slide all pieces above it down
				for (int slideY = y; slideY >= 0; slideY--)
				{
					if (slideY == 0)
					{
                                            // Add a new random icon at the top
						this.fillCell(this.refillColumn, slideY);
						return found;
					} 
					else
					{		
						// Bubbles the marked cell up to row 0 while the cells above move down one
						// row.
						this.swapCells(this.refillColumn, slideY, this.refillColumn, slideY - 1);
					}
				}	
			}
		}
		return !found;
	}
	
	/**
	 * Scans column by column and handles only the first negative cell per call. It shifts rows
	 * 0..r down by copying, gives row 0 a new random gem, and clears any highlight on the scanned
	 * cells. When nothing negative remains, it returns to match search and drops the old hint.
	 */
	private void settleFalling()
	{
            for (int c=0; c<COLS; c++)
                for (int r=0; r<ROWS; r++)
            {
                if (this.iconsTable[c][r].type<0)
                {
                    // found a matched piece, slide the pieces above it down
                    for (int cT=r; cT >=0;cT--)
                    {
                        if (cT == 0)
                        {
                            // add a new piece
                            this.fillCell(c, 0);
                        } else {
                            // Rows are copied from the bottom up so each cell takes the type above
                            // it before that type is overwritten.
                            this.iconsTable[c][cT].type = iconsTable[c][cT - 1].type;
                        }
                    }
                    if (iconsTable[c][r].direction==1)
                    {
                        iconsTable[c][r].direction=0;
                        iconsTable[c][r].animFrame=0;
                    }
                    return;
                }else
                {
                    if (iconsTable[c][r].direction==1)
                    {
                        iconsTable[c][r].direction=0;
                        iconsTable[c][r].animFrame=0;
                    }
                }
            }
            this.animatingState=2;
            if (this.hintState==1)	this.hintState=-1;
	}
	
	/**
	 * Select the cell on which the cursor stands.
	 */
	private void markSelected()
	{
		// Direction 1 makes the next move key start a swap instead of moving the cursor.
		this.cursor.direction=1;
		this.moveDirection=0;
	}
	
	/**
	 * Swap 2 cells with given positions' information.
	 */
	private void swapCells(int c0, int r0, int c1, int r1)
	{
		// Only types move; flags, marks and animation stay with the board position.
		int temp=iconsTable[c0][r0].type;
		iconsTable[c0][r0].type=iconsTable[c1][r1].type;
		iconsTable[c1][r1].type=temp;
	}
	
	/**
	 * Move the cursor in the current direction, wrapping around the board edges.
	 */
	private void moveCursor()
	{
		switch (this.moveDirection)
		{
		case UP:
			this.cursor.row--;
			// Wraps around the board, so row 0 moving UP becomes row 7.
			this.cursor.row=cursor.row<0?7:cursor.row; break; 
			
		case DOWN:
			this.cursor.row++; 
			this.cursor.row=cursor.row>7?0:cursor.row; break;
			
		case LEFT:
			this.cursor.col--; 	
			this.cursor.col=cursor.col<0?7:cursor.col;	break;
	
		case RIGHT:
			this.cursor.col++; 
			this.cursor.col=cursor.col>7?0:cursor.col; break;
		}
		// While a cell is selected, both cells lose their highlight, and the direction is kept for
		// the edge test in updateCursorObject.
		if (this.cursor.direction==1)
		{	// reset the flags of the destination cell and the previous cell
			this.setCellFlag(this.cursor.col, this.cursor.row, 0);
                       this.setCellFlag(swappedCol, swappedRow, 0);
			this.lastMoveDirection=this.moveDirection;
		}
	}
	
	/**
	 * Initialize mode
	 */
	public final void setGameMode(int mode)
	{
		this.gameMode=mode;
		if (mode==1) 
                {
                    // Endless play starts on the intro screen, which needs a select key to open
                    // the shop.
                    this.menuState=-3;
                    this.notifyHost(-3);
                }
	}
	
	/**
	 * Notify the host
	 */
	private void notifyHost(int i)
	{
            // Sends a description code together with the current score to the host. Zeroing
            // animCounter resets the shop's buy or cancel choice.
            this.host.setItemDescription(i, this.score);
            this.animCounter=0;
	}
	
	void resetRound()
	{
            this.animCounter=0;
            this.menuState=-2;
            // Skips the list text once everything has been bought (itemsBought 30).
            if (this.itemsBought!=30) this.notifyHost(-2);
            this.matchLength=-1;
            this.menuTick=0;
	}
	
	/**
	 * Handle a key press.
	 */
	public final void handleKey(int key)
	{
            switch (this.gameMode)
            {
            	case 0: this.mapKeyToDirection(key); return;
                case 1:
                    switch (this.menuState)
                    {
                        case -3:
                            // Only the select keys leave the intro.
                            if (key!=this.host.selectKey&&key!=this.host.selectKeyAlt) return;
                            this.menuState=-2;
                            this.notifyHost(-2);
                            this.matchLength=-1;
                            this.matchPos=0;
                            return;
                        case -2:
                            if (key==this.host.selectKey||key==this.host.selectKeyAlt)
                            {
                                // The leave option ends shopping and drops in the next board.
                                if (this.matchLength==-1)
                                {
                                    this.endSelection();
                                    return;
                                }
                                if (this.itemsBought<this.spawnTable.length)
                                {
                                    // animCounter 0 means buy and 1 means cancel.
                                    if (this.animCounter==0)
                                    {
                                        if (this.host.canBuy)
                                        {
                                            this.recordPurchase(this.matchLength);
                                            // Items cost 1500 plus 500 per index; for example,
                                            // item 2 costs 2500. Buying the last unbought item
                                            // pays back a 25000 bonus.
                                            this.score-=1500+this.matchLength*500;
                                            if (this.itemsBought==this.spawnTable.length)
                                            {
                                                this.score+=25000;
                                                this.host.setItemDescription(10, -1);
                                                this.itemsBought=30;
                                            }
                                        }
                                        this.menuState=-22;
                                        return;
                                    }
                                    if (this.animCounter==1) this.resetRound();
                                    return;
                                }
                                this.endSelection();
                                return;
                            }
                            if (key==this.host.keyLeft||key==this.host.keyLeft2)
                            {
                                // Item index moves between -1 (leave) and 5. Full items have their
                                // description replaced by code -1.
                                if (this.matchLength>-1)
                                {
                                    this.matchLength--;
                                    if (this.matchLength==-1)
                                    {
                                        this.menuState=-2;
                                        this.notifyHost(-2);
                                        return;
                                    }
                                    this.notifyHost(this.matchLength);
                                    if (!this.hasCapacity(itemLimit(this.matchLength), this.matchLength)) this.host.setItemDescription(this.matchLength, -1);
                                }
                                return;
                            }
                            if (key==this.host.keyRight||key==this.host.keyRight2)
                            {
                                if (this.matchLength<5)
                                {
                                    this.matchLength++;
                                    this.notifyHost(this.matchLength);
                                    if (!this.hasCapacity(itemLimit(this.matchLength), this.matchLength)) this.host.setItemDescription(this.matchLength, -1);
                                }
                                return;
                            }
                            if (key==this.host.upKey||key==this.host.upKeyAlt)
                            {
                                if (this.animCounter>0) this.animCounter--;
                                return;
                            }
                            if ((key==this.host.downKey||key==this.host.downKeyAlt)&&this.animCounter<1) this.animCounter++;
                            return;
                        case -1:
                            this.mapKeyToDirection(key);
                            return;
                        default: return;
                    }
                default: return;
            }
	}
            
        private void endSelection()
	{
            // Sets gameState to 1, so the next update drops in a fresh board, and menuState to -1,
            // so keys drive the cursor again.
            this.animCounter=0;
            this.menuState=-1;
            this.host.itemDescription=null;
            this.matchLength=0;
            this.gameState=1;
	}
        
	/**
	 * How many of shop item s the room has places for.
	 */
	static int itemLimit(int s)
	{
		int x=0;
		// Each limit equals the number of spawnTable entries of type -(s+1). Any s outside 0..5
		// gets 0.
		switch (s+1)
		{
		case 1: x=6; break;
		case 2: x=1; break;
		case 3: x=12; break;
		case 4: case 5: x=3; break;
		case 6: x=1; break;
		}
		return x;
	}
	
	private boolean hasCapacity(int limit, int index)
	{
		// index must be 0..5, the length of itemCounts.
		if (this.itemCounts[index]<limit) return true;
		return false;
	}
        
	private void recordPurchase(int l)
	{
            // Item l is stored as spawn type l+1.
            this.addSpawn(l+1);
            this.itemCounts[l]++;
            this.itemsBought++;
	}
	
	private void addSpawn(int s)
	{
            for (int i=0; i<spawnTable.length; i++)
            {
                // Claims the first free slot of type -s. If every slot is taken, the purchase
                // changes nothing here.
                if (spawnTable[i][0]+s==0)
                {
                    spawnTable[i][0]=s;
                    return;
                }
            }
	}
	
	final int unlockedItems()
	{
            // Counts how many items the score can pay for, since item n costs 1500+500n. For
            // example, score 2600 returns 3 because items 0..2 cost 1500, 2000 and 2500.
            if (this.score>=1500)
            {
                if (this.score<2000) return 1;
                else if (score>=2000&&score<2500) return 2;
                else if (score>=2500&&score<3000) return 3;
                else if (score>=3000&&score<3500) return 4;
                else if (score>=3500&&score<4000) return 5;
                else if (score>=4000) return 6;
            }
            return 0;
	}
        
        /**
	 * Map a key to a cursor direction or to selection.
	 */
	private void mapKeyToDirection(int key)
	{
            if (key==this.host.upKey||key==this.host.upKeyAlt) this.moveDirection=UP;
            else if (key==this.host.downKey||key==this.host.downKeyAlt) this.moveDirection=DOWN;
            else if (key==this.host.keyLeft||key==this.host.keyLeft2) this.moveDirection=LEFT;
            else if (key==this.host.keyRight||key==this.host.keyRight2) this.moveDirection=RIGHT;
            else if ((key==this.host.selectKey||key==this.host.selectKeyAlt)&&(this.gameMode==1?this.levelProgress<500:this.timeRemaining<400))
            {
                this.toggleSelection();
            }    
	}
	
	/**
        * Toggles the cursor between selecting and selected states.
        */
	private void toggleSelection()
	{
		if (this.cursor.direction==0)
		{
                    this.markSelected();
                    // Selecting a cell removes the hint highlight and restarts the idle count.
                    if (this.iconsTable[this.selectedCol][this.selectedRow].direction==1) 
                    {
                        this.setCellFlag(this.selectedCol, this.selectedRow, 0); // clear the hint
                        this.counter=0;
                    }
                    this.setCellFlag(this.cursor.col, this.cursor.row, 1);
                }
		else if (this.cursor.direction==1)
		{
			this.cursor.direction=0;
                       this.setCellFlag(this.cursor.col, this.cursor.row, 0);
		}
	}
        
	public final void onTimerTick(boolean running)
	{
            if (this.gameMode==0)
            {
		// Time drains only during classic play and between 1 and 399. For example, 200 falls to 2
		// after 66 ticks and to -1 on the next tick, after which update sets the game over.
		if (this.gameState==2 && running && this.timeRemaining > 0&&this.timeRemaining<400)
                    this.timeRemaining-=3;
            }
	}
	
	public final void setListener(BoardRenderer listener) 
	{
		// Must be called before startGame, because reset uses the listener.
		this.listener=listener;
	}
}
