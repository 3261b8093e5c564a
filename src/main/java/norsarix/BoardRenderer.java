/*
 * Draws each frame of an 8 by 8 board of swappable pieces and of a room scene with shop popups,
 * using the state held in a GemBoard and choosing what to paint from gameMode, menuState,
 * gameState and updateStage. render is the single entry point. It resets the clip to the full
 * screen; board frames then run drawGrid, which fixes originX and originY before cells, markers
 * and the cursor are placed against that origin, and drawBottomBar runs last because it leaves a
 * narrowed clip behind. Drawing also changes state: several paths advance counters on the game and
 * on its icons (menuTick, matchPos, animCounter, animOffset, animFrame), so each render call is
 * also one animation tick. Images come in three groups, each loaded before the paths that use it:
 * loadImages for the board, loadRoomImages for the room and popups, and loadEffectImages for
 * type-7 cells.
 */
package norsarix;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import util.CasinoGame;

public final class BoardRenderer
{
    /**
     * Source of every value drawn. Only the GemBoard constructor sets it, so it stays null when
     * the no-argument constructor is used.
     */
    GemBoard game;
    /**
     * Cell size used only by drawCursor. drawCell, drawMoves and the hint image use a literal 28,
     * so changing these fields moves only the cursor frame.
     */
    int cellWidth = 28;
    int cellHeight = 28;
    /**
     * Null if loading failed in the constructor, or when the no-argument constructor built this
     * renderer. Every text path calls it directly.
     */
    public Font.TextFont font;
    /**
     * Two colour pairs handed to the font loader along with the font file. Text later switches
     * between styles 0 and 1 with setStyle.
     */
    private static final int[][] palette =
    {
        { 0xFFFFFF, 0xFFFFFF },
        { 0xDDC12E, 0xDDC12E }
    };
    /**
     * Shared loop counter used by drawBackdrop, drawScene, drawObjects, drawMoves, drawGrid and
     * the image loaders. A loop over it must not call another method that also loops over it, or
     * the two loops would overwrite each other's position.
     */
    int index;
    /**
     * Holds the per-slot gap in drawScene and doubles as the row counter in drawMoves, so its
     * value between calls carries no meaning.
     */
    int spacing;
    /**
     * Board top-left corner, set by drawGrid on every board frame and read by drawCell, drawCursor
     * and drawMoves. The shop popup in render reuses the pair as the sparkle position; this does
     * not disturb the board because drawGrid recomputes both before any cell is drawn.
     */
    int originX;
    int originY;
    /**
     * Step 0 to 5 of the sparkle that circles the highlighted slot in the shop popup. It is
     * separate from the per-icon animFrame.
     */
    int animFrame;
    /**
     * Wall sprite counter cycling from 0 to 8. It advances once per wall entry drawn, so several
     * walls in spawnTable share one cycle and speed it up.
     */
    int blinkFrame;
    public Image overlayImage;
    public Image headerImage;
    Image boardImage;
    Image highlightImage;
    /**
     * Each piece array holds three frames, indexed by the swap argument of drawCell: 0 at rest,
     * and 1 or 2 while the cell bobs.
     */
    Image[] pieceImagesA;
    Image[] pieceImagesB;
    Image[] pieceImagesC;
    Image[] pieceImagesD;
    Image[] pieceImagesE;
    Image[] pieceImagesF;
    /**
     * One marker per row of game.updateList, drawn by drawSlots.
     */
    Image[] markerImages;
    Image noticeImage;
    Image popImage;
    Image cursorImage;
    Image pickedCursorImage;
    Image verticalSwapImage;
    Image horizontalSwapImage;
    Image tokenImage;
    Image bottomBarImage;
    Image timerImage;
    Image hintImage;
    Image playerBarImage;
    Image slotImage;
    Image slotHighlightImage;
    Image lockImage;
    Image sideTileImage;
    Image sideTileSmallImage;
    Image bombImage;
    Image wallImage;
    Image roomTopImage;
    Image roomMiddleImage;
    Image roomBottomImage;
    /**
     * Six item icons, one per slot of the player bar. The array length sets how many slots
     * drawScene draws and which matchLength values the popup can show.
     */
    Image[] roomTiles;
    /**
     * Two sparkle variants, picked at random for the shop popup.
     */
    Image[] roomSideImages;
    Image[] tileSetS;
    Image[] tileSetT;
    Image[] spriteSet;
    Image[] wallSprites;
    /**
     * Both digit arrays hold ten images, indexed 0 to 9 by drawNumber.
     */
    public Image[] countDigits;
    public Image[] timerDigits;
    /**
     * Three frames for type-7 cells; null until loadEffectImages runs.
     */
    public Image[] effectImages;
    /**
     * True between loadRoomImages and releaseRoomImages. Both methods check it, so a repeated call
     * does nothing.
     */
    public boolean roomImagesLoaded;

    /**
     * Sets only game and font and loads no images, so loadImages (and loadRoomImages for the room)
     * must run on this instance before render.
     */
    public BoardRenderer(GemBoard game)
    {
        this.game = game;
        try
        {
            // On any exception the stack trace is printed, font stays null and the constructor
            // still completes.
            font = Font.TextFont.load("/t/text_N60.fnt", palette);
        }
        catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    /**
     * Loads the board images only. game and font stay null, yet render and every draw method read
     * game.
     */
    public BoardRenderer()
    {
        loadImages();
    }

    /**
     * The clip is reset first because drawBottomBar ends with a narrow clip that would otherwise
     * cut off this frame. gameMode 0 always draws the board. gameMode 1 picks a view by menuState,
     * and any other mode or unlisted menuState paints nothing.
     */
    public final void render(Graphics graphics)
    {
        graphics.setClip(0, 0, CasinoGame.screenWidth, CasinoGame.screenHeight);
        switch (game.gameMode)
        {
            case 0:
                drawBoard(graphics);
                drawBottomBar(graphics);
                return;
            case 1:
                switch (game.menuState)
                {
                    // menuTick counts frames in this state; once it reaches 20, resetRound is
                    // called. For example, 19 becomes 20 on the next frame and the round resets.
                    case -22:
                        game.menuTick++;
                        drawScene(graphics);
                        drawObjects(graphics);
                        if (game.menuTick >= 20)
                        {
                            game.resetRound();
                        }
                        return;
                    // All four states draw the room. The popup appears only while itemsBought is
                    // 30 or below spawnTable.length: states 1 and 2 show the empty popup, -3 shows
                    // plain text and -2 shows the item view.
                    case -3:
                    case -2:
                    case 1:
                    case 2:
                        drawScene(graphics);
                        // Description line i sits at y 130 + 10i, except that the first line moves
                        // up 10 and the last moves down 20. With four lines they land at 120, 140,
                        // 150 and 180, the first and last in style 1.
                        if (game.itemsBought == 30)
                        {
                            graphics.drawImage(popImage, CasinoGame.screenWidth / 2, CasinoGame.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                            // This loop and the one below use locals, so the shared index field is
                            // left untouched.
                            for (int lineIndex = 0; lineIndex < game.host.itemDescription.length; lineIndex++)
                            {
                                if (lineIndex == 0)
                                {
                                    font.setStyle(1);
                                    font.drawText(graphics, game.host.itemDescription[lineIndex], CasinoGame.screenWidth / 2, 120 + lineIndex * 10, Graphics.HCENTER | Graphics.TOP);
                                }
                                else if (lineIndex == game.host.itemDescription.length - 1)
                                {
                                    font.setStyle(1);
                                    font.drawText(graphics, game.host.itemDescription[lineIndex], CasinoGame.screenWidth / 2, 150 + lineIndex * 10, Graphics.HCENTER | Graphics.TOP);
                                }
                                else
                                {
                                    font.setStyle(0);
                                    font.drawText(graphics, game.host.itemDescription[lineIndex], CasinoGame.screenWidth / 2, 130 + lineIndex * 10, Graphics.HCENTER | Graphics.TOP);
                                }
                            }
                        }
                        else if (game.itemsBought < game.spawnTable.length)
                        {
                            graphics.drawImage(popImage, CasinoGame.screenWidth / 2, CasinoGame.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                            // Width of one slot plus its 3-pixel gap. Slot n starts at 3 + n *
                            // xOffset, the same layout drawScene uses.
                            int xOffset = 3 + slotImage.getWidth();
                            switch (game.menuState)
                            {
                                case -3:
                                    drawDescription(graphics);
                                    break;
                                case -2:
                                    // A negative matchLength falls back to the plain description.
                                    if (game.matchLength >= 0)
                                    {
                                        // The item image's x depends on the slot. The default is
                                        // centre - 40; slots 3 and 4 sit 10 pixels further left,
                                        // and slot 5 sits 20 pixels right of the default.
                                        switch (game.matchLength)
                                        {
                                            case 3:
                                            case 4:
                                                graphics.drawImage(roomTiles[game.matchLength], CasinoGame.screenWidth / 2 - 40 - 10, 95, Graphics.TOP | Graphics.LEFT);
                                                break;
                                            case 5:
                                                graphics.drawImage(roomTiles[game.matchLength], CasinoGame.screenWidth / 2 - 20, 95, Graphics.TOP | Graphics.LEFT);
                                                break;
                                            default:
                                                graphics.drawImage(roomTiles[game.matchLength], CasinoGame.screenWidth / 2 - 40, 95, Graphics.TOP | Graphics.LEFT);
                                                break;
                                        }
                                        // Red frame with a 2-pixel black inset, 2 * buttonOffset
                                        // wide, whose top works out to 201 + 15 * animCounter.
                                        // With animCounter 0 the top is 201, around the line drawn
                                        // at 205; with 1 it is 216, around the line at 220.
                                        // animCounter thus picks which of the last two description
                                        // lines is framed.
                                        graphics.setColor(0xFF0000);
                                        graphics.fillRect(CasinoGame.screenWidth / 2 - game.host.buttonOffset, 160 + ( - 2 + game.animCounter) * 15 + 30 + 15 + 26, 2 * game.host.buttonOffset, 15);
                                        graphics.setColor(0x0);
                                        graphics.fillRect(CasinoGame.screenWidth / 2 + 2 - game.host.buttonOffset, 160 + ( - 2 + game.animCounter) * 15 + 30 + 15 + 26 + 2, 2 * game.host.buttonOffset - 4, 11);
                                        for (int index = game.host.itemDescription.length - 1; index >= 0; index--)
                                        {
                                            if (index >= game.host.itemDescription.length - 2)
                                            {
                                                font.setStyle(0);
                                                font.drawText(graphics, game.host.itemDescription[index], CasinoGame.screenWidth / 2, 160 + (index - game.host.itemDescription.length) * 15 + 30 + 15 + 30, Graphics.HCENTER | Graphics.TOP);
                                            }
                                            else if (index == game.host.itemDescription.length - 3)
                                            {
                                                font.setStyle(1);
                                                font.drawText(graphics, game.host.itemDescription[index], CasinoGame.screenWidth / 2, 190, Graphics.HCENTER | Graphics.TOP);
                                            }
                                            else if (index == 0)
                                            {
                                                font.setStyle(1);
                                                font.drawText(graphics, game.host.itemDescription[index], CasinoGame.screenWidth / 2 + 20, 105, Graphics.HCENTER | Graphics.TOP);
                                            }
                                            else
                                            {
                                                font.setStyle(0);
                                                font.drawText(graphics, game.host.itemDescription[index], CasinoGame.screenWidth / 2, 120 + index * 10, Graphics.HCENTER | Graphics.TOP);
                                            }
                                        }
                                        // Marks the slot of the current item on the player bar.
                                        graphics.drawImage(slotHighlightImage, 3 + game.matchLength * xOffset, CasinoGame.screenHeight, Graphics.BOTTOM | Graphics.LEFT);

                                        // matchPos runs a nine-frame cycle. It takes values 1 to 9
                                        // after the increment: a sparkle is drawn on 5 to 9, the
                                        // next of six positions is chosen on 5, and after 9 it
                                        // restarts at 0.
                                        game.matchPos++;
                                        if (game.matchPos >= 5)
                                        {
                                            if (game.matchPos == 5)
                                            {
                                                animFrame++;
                                                if (animFrame >= 6)
                                                {
                                                    animFrame = 0;
                                                }
                                                // The six positions cycle between the slot's left
                                                // edge, its centre and a point near its right edge,
                                                // at 0, 13 or 30 pixels above the screen bottom,
                                                // with the image anchored bottom-left.
                                                switch (animFrame)
                                                {
                                                    case 0:
                                                        originX = 3 + game.matchLength * xOffset + (xOffset) / 2;
                                                        originY = CasinoGame.screenHeight - 30;
                                                        break;
                                                    case 1:
                                                        originX = 3 + game.matchLength * xOffset;
                                                        originY = CasinoGame.screenHeight;
                                                        break;
                                                    case 2:
                                                        originX = game.matchLength * xOffset + xOffset - 5;
                                                        originY = CasinoGame.screenHeight - 13;
                                                        break;
                                                    case 3:
                                                        originX = 3 + (game.matchLength) * xOffset;
                                                        originY = CasinoGame.screenHeight - 30;
                                                        break;
                                                    case 4:
                                                        originX = game.matchLength * xOffset + xOffset - 5;
                                                        originY = CasinoGame.screenHeight;
                                                        break;
                                                    case 5:
                                                        originX = 3 + (game.matchLength) * xOffset;
                                                        originY = CasinoGame.screenHeight - 13;
                                                        break;
                                                }
                                            }
                                            // The index stays inside the two-image array only if
                                            // GemBoard.randomInt(2) returns 1 or 2. Here originX
                                            // and originY hold the sparkle position chosen above,
                                            // not the board origin.
                                            graphics.drawImage(roomSideImages[GemBoard.randomInt(2) - 1], originX, originY, Graphics.BOTTOM | Graphics.LEFT);
                                            if (game.matchPos > 8)
                                            {
                                                game.matchPos = 0;
                                            }
                                        }
                                    }
                                    else
                                    {
                                        drawDescription(graphics);
                                    }
                                    break;
                            }
                        }
                        return;
                    // Same board view as gameMode 0, but drawBottomBar then shows levelProgress
                    // instead of timeRemaining.
                    case -1:
                        drawBoard(graphics);
                        drawBottomBar(graphics);
                        return;
                }
                return;
        }
    }

    /**
     * Draws each description line centred in style 0, 15 pixels apart, starting at y 110.
     */
    private void drawDescription(Graphics graphics)
    {
        font.setStyle(0);
        for (int lineIndex = 0; lineIndex < game.host.itemDescription.length; lineIndex++)
        {
            font.setStyle(0);
            font.drawText(graphics, game.host.itemDescription[lineIndex], CasinoGame.screenWidth / 2, 95 + lineIndex * 15 + 15, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Draws the stage at x 10 and the score at x 214 with three-pixel digit spacing, then reveals
     * the timer image by clipping it to the bar value. For example, timeRemaining 200 gives a
     * 50-pixel clip in gameMode 0, and levelProgress 250 gives the same 50 pixels in gameMode 1.
     * Both reach 100 pixels at 400 and 500, the thresholds drawBoard uses for drawFlash.
     */
    private void drawBottomBar(Graphics graphics)
    {
        graphics.drawImage(bottomBarImage, 0, CasinoGame.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        drawNumber(graphics, timerDigits, 10, CasinoGame.screenHeight - 9, game.stage, 3, Graphics.BOTTOM | Graphics.HCENTER);
        drawNumber(graphics, timerDigits, 214, CasinoGame.screenHeight - 9, game.score, 3, Graphics.BOTTOM | Graphics.HCENTER);

        // The clip stays narrowed after return, which is why this runs last in a frame and why
        // render resets the clip.
        switch (game.gameMode)
        {
            case 1:
                graphics.setClip(60, CasinoGame.screenHeight - 16, game.levelProgress / 5, 8);
                graphics.drawImage(timerImage, 62, CasinoGame.screenHeight - 16, Graphics.TOP | Graphics.LEFT);
                return;
            case 0:
                graphics.setClip(60, CasinoGame.screenHeight - 16, game.timeRemaining / 4, 8);
                graphics.drawImage(timerImage, 62, CasinoGame.screenHeight - 16, Graphics.TOP | Graphics.LEFT);
                return;
            default:
                return;
        }
    }

    /**
     * Paints the room background: the top image, then a 6 by 10 grid of middle tiles (42 wide, 20
     * high) starting at y 129, then the bottom image anchored at y 320, a literal rather than
     * screenHeight.
     */
    private void drawBackdrop(Graphics graphics)
    {
        graphics.drawImage(roomTopImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        for (index = 0; index < 10; index++)
        {
            for (int tileX = 0; tileX < 6; tileX++)
            {
                graphics.drawImage(roomMiddleImage, tileX * 42, 129 + index * 20, Graphics.TOP | Graphics.LEFT);
            }
        }
        graphics.drawImage(roomBottomImage, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * Also draws the spawned objects, the player bar and the slots with their item icons. It then
     * puts lock icons on slots not yet unlocked and on slots whose count has reached its limit.
     */
    private void drawScene(Graphics graphics) //render scene, score, gold...
    {
        drawBackdrop(graphics);
        drawObjects(graphics);
        graphics.drawImage(playerBarImage, 0, CasinoGame.screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
        // Slots step by xOffset, but icons step by roomTiles[0] width plus a per-index gap, so
        // icon and slot positions are set separately.
        int xOffset = 3 + slotImage.getWidth();
        for (index = 0; index < roomTiles.length; index++)
        {
            graphics.drawImage(slotImage, 3 + index * xOffset, CasinoGame.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            // Gaps per slot: 5 for slots 0, 2 and 5; 7 for slot 1; 4 for slots 3 and 4. An index
            // above 5 would reuse the previous gap.
            switch (index)
            {
                case 0:
                case 2:
                case 5:
                    spacing = 5;
                    break;
                case 1:
                    spacing = 7;
                    break;
                case 3:
                case 4:
                    spacing = 4;
                    break;
            }
            graphics.drawImage(roomTiles[index], 3 + index * (spacing + roomTiles[0].getWidth()), CasinoGame.screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
        }
        // Locks every slot from the first not-yet-unlocked one through slot 5. For example,
        // unlockedItems() returning 4 locks slots 4 and 5, and a result of 6 or more locks none.
        index = game.unlockedItems();
        while (index < 6)
        {
            graphics.drawImage(lockImage, slotImage.getWidth() + index * xOffset - 3, CasinoGame.screenHeight - slotImage.getHeight() + 10, Graphics.BOTTOM | Graphics.LEFT);
            index++;
        }

        // A slot can be locked by both loops; the lock is then drawn twice at the same position.
        for (index = 0; index < 6; ++index)
        {
            if (game.itemCounts[index] == GemBoard.itemLimit(index))
            {
                graphics.drawImage(lockImage, slotImage.getWidth() + index * xOffset - 3, CasinoGame.screenHeight - slotImage.getHeight() + 10, Graphics.BOTTOM | Graphics.LEFT);
            }
        }
    }

    /**
     * Each spawnTable row holds a kind in [0] and a top-left x and y in [1] and [2]; kinds outside
     * 1 to 6 draw nothing. Some row indices pick variants: row 10 for kind 1, rows 9 and 17 for
     * kind 3.
     */
    private void drawObjects(Graphics graphics) //draw object
    {
        for (index = 0; index < game.spawnTable.length; index++)
        {
            switch (game.spawnTable[index][0])
            {
                case 1:
                    if (index == 10)
                    {
                        graphics.drawImage(sideTileSmallImage, game.spawnTable[index][1], game.spawnTable[index][2], Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    graphics.drawImage(sideTileImage, game.spawnTable[index][1], game.spawnTable[index][2], Graphics.TOP | Graphics.LEFT);
                    break;
                case 3:
                    if (index == 9 || index == 17)
                    {
                        graphics.drawImage(spriteSet[1], game.spawnTable[index][1], game.spawnTable[index][2], Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    graphics.drawImage(spriteSet[0], game.spawnTable[index][1], game.spawnTable[index][2], Graphics.TOP | Graphics.LEFT);
                    break;
                case 5:
                    // Rows 0 to 17 use the first image and rows 18 to 35 the second. A row index
                    // of 36 or more would fall outside the two-image array.
                    graphics.drawImage(tileSetS[index / 18], game.spawnTable[index][1], game.spawnTable[index][2], Graphics.TOP | Graphics.LEFT);
                    break;
                case 6:
                    graphics.drawImage(bombImage, game.spawnTable[index][1], game.spawnTable[index][2], Graphics.TOP | Graphics.LEFT);
                    break;
                case 4:
                    // Here the split falls at 17: rows 0 to 16 take the first image and rows 17 to
                    // 33 the second.
                    graphics.drawImage(tileSetT[index / 17], game.spawnTable[index][1], game.spawnTable[index][2], Graphics.TOP | Graphics.LEFT);
                    break;
                case 2:
                    graphics.drawImage(wallImage, game.spawnTable[index][1], game.spawnTable[index][2], Graphics.TOP | Graphics.LEFT);
                    // blinkFrame goes from 0 to 8 and then wraps, so blinkFrame / 3 picks sprite
                    // 0, 1 or 2. For example, 7 steps to 8 (sprite 2), and 8 wraps to 0 (sprite
                    // 0).
                    if (blinkFrame > 7)
                    {
                        blinkFrame = 0;
                    }
                    else
                    {
                        blinkFrame++;
                    }
                    graphics.drawImage(wallSprites[blinkFrame / 3], game.spawnTable[index][1] + 28, game.spawnTable[index][2] + 18, Graphics.BOTTOM | Graphics.HCENTER); //draw sprite on wall
                    break;
            }
        }
    }

    /**
     * drawGrid comes first because it sets the origin every later call reads. Cells are drawn
     * before the markers and the cursor so those stay on top, and the overlay for status -2 is
     * drawn last.
     */
    private void drawBoard(Graphics graphics)
    {
        drawGrid(graphics);
        // gameState 1 draws only the cells marked 1, and gameState 2 draws the full board with any
        // move in progress. Any other state draws the grid with no pieces.
        switch (game.gameState)
        {
            case 1:
                switch (game.updateStage)
                {
                    case 1:
                    case 3:
                        drawFlagsByRow(graphics);
                        break;
                    case 2:
                        drawFlagsByColumn(graphics);
                        break;
                }
                break;
            case 2:
                drawMoves(graphics);
                break;
        }
        drawSlots(graphics);
        drawCursor(graphics);
        // rising bonus points
        if (game.selected && game.animCounter > -40)
        {
            // targetCol and targetRow are used directly as pixel coordinates. animCounter falls by
            // one per frame, so the bonus rises from there until the counter passes -40, and the
            // sound stops at -28.
            graphics.drawImage(tokenImage, game.targetCol - 15, game.targetRow + game.animCounter, Graphics.TOP | Graphics.LEFT);
            drawNumber(graphics, countDigits, game.targetCol, game.targetRow + game.animCounter, game.levelBonus, 9, Graphics.TOP | Graphics.LEFT);
            game.animCounter--;
            if (game.animCounter == -28)
            {
                game.host.stopSoundEffect();
            }
        }
        // The notice flashes once the bar is full, i.e. when it is 100 pixels wide in
        // drawBottomBar. drawFlash also decrements animCounter, so with both active the counter
        // drops by two per frame.
        switch (game.gameMode)
        {
            case 0:
                if (game.timeRemaining >= 400)
                {
                    drawFlash(graphics);
                }
                break;
            case 1:
                if (game.levelProgress >= 500)
                {
                    drawFlash(graphics);
                }
                break;
        }
        if (game.status == -2)
        {
            graphics.drawImage(overlayImage, CasinoGame.screenWidth / 2, CasinoGame.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Shows the notice while animCounter is above -60, decrementing the counter on each call, so
     * the notice lasts until the counter reaches -60.
     */
    private void drawFlash(Graphics graphics)
    {
        if (game.animCounter > -60)
        {
            graphics.drawImage(noticeImage, CasinoGame.screenWidth / 2, CasinoGame.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            game.animCounter--;
        }
    }

    /**
     * Draws only the marked cells, in their rest frame, visiting column by column, whereas
     * drawFlagsByColumn visits row by row. The two differ only in drawing order, which matters
     * only where images overlap.
     */
    private void drawFlagsByRow(Graphics graphics)
    {
        for (int tileX = 0; tileX < 8; tileX ++)
        {
            for (int tileY = 0; tileY < 8; tileY ++)
            {
                if (game.iconsTable [ tileX ] [ tileY ].mark == 1)
                {
                    drawCell(graphics, tileX, tileY, 0, 0, 0);
                }
            }
        }
    }

    private void drawFlagsByColumn(Graphics graphics)
    {
        for (int tileY = 0; tileY < 8; tileY ++)
        {
            for (int tileX = 0; tileX < 8; tileX ++)
            {
                if (game.iconsTable [ tileX ] [ tileY ].mark == 1)
                {
                    drawCell(graphics, tileX, tileY, 0, 0, 0);
                }
            }
        }
    }

    /**
     * Each updateList row holds x, y and a visibility flag; a marker is drawn for each of the six
     * pieces whose flag is 1.
     */
    private void drawSlots(Graphics graphics)
    {
        for (int piece = 0; piece < 6; piece ++)
        {
            if (game.updateList[piece][2] == 1)
            {
                graphics.drawImage(markerImages [piece], game.updateList[piece][0], game.updateList[piece][1] , Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Directions 0 and 1 draw the normal or picked frame on the cursor cell. Directions 2 and 3
     * draw a swap frame chosen by lastMoveDirection: vertical for 1 and 2, horizontal for 3 and 4,
     * on the cursor cell for odd values and on the swapped cell for even ones. The -4 shifts the
     * frame 4 pixels up and left of the cell corner.
     */
    private void drawCursor( Graphics graphics ) //cursor and swap piece
    {
        switch( game.cursor.direction )
        {
            case 0:
                graphics.drawImage( cursorImage, originX + game.cursor.col * cellWidth - 4, originY + game.cursor.row * cellHeight - 4, Graphics.TOP | Graphics.LEFT );
                break;
            case 1:
                graphics.drawImage( pickedCursorImage, originX + game.cursor.col * cellWidth - 4, originY + game.cursor.row * cellHeight - 4, Graphics.TOP | Graphics.LEFT );
                break;
            case 2:
            case 3:
                switch ( game.lastMoveDirection )
                {
                    case 1:
                        graphics.drawImage( verticalSwapImage, originX + game.cursor.col * cellWidth - 4, originY + game.cursor.row * cellHeight - 4, Graphics.TOP | Graphics.LEFT );
                        return;
                    case 2:
                        graphics.drawImage( verticalSwapImage, originX + game.swappedCol * cellWidth - 4, originY + game.swappedRow * cellHeight - 4, Graphics.TOP | Graphics.LEFT );
                        return;
                    case 3:
                        graphics.drawImage( horizontalSwapImage, originX + game.cursor.col * cellWidth - 4, originY + game.cursor.row * cellHeight - 4, Graphics.TOP | Graphics.LEFT );
                        return;
                    case 4:
                        graphics.drawImage( horizontalSwapImage, originX + game.swappedCol * cellWidth - 4, originY + game.swappedRow * cellHeight - 4, Graphics.TOP | Graphics.LEFT );
                        return;
                    default:
                        return;
                }
        }
    }

    /**
     * Draws the two swapping cells shifted by removeCounter in opposite directions, then every
     * other cell, advancing the bob animation of cells whose direction is 1.
     */
    private void drawMoves(Graphics graphics)
    {
        int notX = -1;
        int notY = -1;
        boolean movePiece = game.lastMoveDirection > 0;
        // Direction 1 slides the cursor cell down and the swapped cell up, and the full pass skips
        // the cell below the cursor. Direction 2 is the reverse and skips the cell above.
        // Directions 3 and 4 do the same horizontally and skip the cell to the right or to the
        // left.
        switch ( game.lastMoveDirection )
        {
            case 1:
                drawCell( graphics, game.cursor.col, game.cursor.row, 0, 0, game.removeCounter );
                drawCell( graphics, game.swappedCol, game.swappedRow, 0, 0, -game.removeCounter );
                notX = game.cursor.col;           //X of the cell that should be skipped
                notY = game.cursor.row + 1;       //Y of the cell that should be skipped
                break;
            case 2:
                drawCell( graphics, game.cursor.col, game.cursor.row, 0, 0, -game.removeCounter );
                drawCell( graphics, game.swappedCol, game.swappedRow, 0, 0, game.removeCounter );
                notX = game.cursor.col;           //X of the cell that should be skipped
                notY = game.cursor.row - 1;       //Y of the cell that should be skipped
                break;
            case 3:
                drawCell( graphics, game.cursor.col, game.cursor.row, 0, game.removeCounter, 0 );
                drawCell( graphics, game.swappedCol, game.swappedRow, 0, -game.removeCounter, 0 );
                notX = game.cursor.col + 1;       //X of the cell that should be skipped
                notY = game.cursor.row;           //Y of the cell that should be skipped
                break;
            case 4:
                drawCell( graphics, game.cursor.col, game.cursor.row, 0, -game.removeCounter, 0 );
                drawCell( graphics, game.swappedCol, game.swappedRow, 0, game.removeCounter, 0 );
                notX = game.cursor.col - 1;       //X of the cell that should be skipped
                notY = game.cursor.row;           //Y of the cell that should be skipped
                break;
        }
        // The shared fields index and spacing serve as column and row here.
        for( index = 0; index < 8; index++ )
        {
            for( spacing = 0; spacing < 8; spacing++ )
            {
                // && binds tighter than ||, so while a move is shown a cell is skipped if it is
                // the cursor cell or the neighbour chosen above; both have already been drawn
                // offset.
                if( !movePiece || ( index != game.cursor.col || spacing != game.cursor.row ) && ( index != notX || spacing != notY ) )
                {
                    // For bobbing cells animOffset counts 0 to 3, and every fourth frame it
                    // advances animFrame, so the cell changes picture every four renders.
                    if( game.iconsTable[index][spacing].direction == 1 )
                    {
                        if( game.iconsTable[index][spacing].animOffset < 3 )
                        {
                            game.iconsTable[index][spacing].animOffset++;
                        }
                        else
                        {
                            game.iconsTable[index][spacing].animFrame++;
                            game.iconsTable[index][spacing].animOffset = 0;
                        }
                        // In gameMode 0 the hint image floats 20 pixels above the selected cell,
                        // raised a further animOffset pixels (0 to 3), unless a piece is picked.
                        if( game.gameMode == 0 && index == game.selectedCol && spacing == game.selectedRow && game.cursor.direction != 1 )
                        {
                            graphics.drawImage( hintImage, originX + index * 28 + 14, originY + spacing * 28 - 20 - game.iconsTable[index][spacing].animOffset, Graphics.TOP | Graphics.HCENTER );
                        }
                    }
                    // animFrame 0 to 3 maps to pictures 0, 1, 2 and 1. A value of 4 wraps back to
                    // 0 in place, and any other value leaves the cell undrawn.
                    switch( game.iconsTable[index][spacing].animFrame )
                    {
                        case 0:
                            drawCell( graphics, index, spacing, 0, 0, 0 );
                            break;
                        case 1:
                        case 3:
                            drawCell( graphics, index, spacing, 1, 0, 0 );
                            break;
                        case 2:
                            drawCell( graphics, index, spacing, 2, 0, 0 );
                            break;
                        case 4:
                            game.iconsTable[index][spacing].animFrame = 0;
                            drawCell( graphics, index, spacing, 0, 0, 0 );
                            break;
                    }
                }
            }
        }
    }


    /**
     * drawX is the cell's horizontal centre (14 is half of 28) and drawY is 5 pixels below the
     * cell's top, both shifted by hDiff and vDiff. swap picks frame 0 to 2. Types 1 to 6 choose a
     * piece set, type 7 an effect image, and any other type draws nothing.
     */
    private void drawCell(Graphics graphics, int xIndex, int yIndex, int swap, int hDiff, int vDiff)
    {
        int drawX = hDiff + (originX + xIndex * 28 + 14);
        int drawY = vDiff + (originY + yIndex * 28 + 5);
        switch(game.iconsTable[xIndex][yIndex].type)
        {
            case 1:
                graphics.drawImage(pieceImagesA[swap], drawX, drawY, Graphics.TOP | Graphics.HCENTER);
                return;
            case 2:
                graphics.drawImage(pieceImagesB[swap], drawX, drawY, Graphics.TOP | Graphics.HCENTER);
                return;
            case 3:
                graphics.drawImage(pieceImagesC[swap], drawX, drawY, Graphics.TOP | Graphics.HCENTER);
                return;
            case 4:
                graphics.drawImage(pieceImagesD[swap], drawX, drawY, Graphics.TOP | Graphics.HCENTER);
                return;
            case 5:
                graphics.drawImage(pieceImagesE[swap], drawX, drawY, Graphics.TOP | Graphics.HCENTER);
                return;
            case 6:
                graphics.drawImage(pieceImagesF[swap], drawX, drawY, Graphics.TOP | Graphics.HCENTER);
                return;
            // Type 7 needs loadEffectImages to have run. At rest it also runs a 30-step shine that
            // shares animOffset with the bob counter. The counter climbs by one per call, and the
            // highlight shows on steps 1 to 4, 12 to 15 and 22 to 25, drifting right by offset/10,
            // /8 and /5; step 24, for example, shifts it 4 right and 4 down. On reaching 30 the
            // counter resets to 0 without drawing.
            case 7:
                graphics.drawImage(effectImages[swap], drawX, drawY, Graphics.TOP | Graphics.HCENTER);
                if (swap == 0)
                {
                    if (game.iconsTable[xIndex][yIndex].animOffset < 30)
                    {
                        game.iconsTable[xIndex][yIndex].animOffset++;
                        if (game.iconsTable[xIndex][yIndex].animOffset <= 4)
                        {
                            graphics.drawImage(highlightImage, drawX - 5 + game.iconsTable[xIndex][yIndex].animOffset / 10, drawY - 3 + game.iconsTable[xIndex][yIndex].animOffset / 5, Graphics.TOP | Graphics.LEFT);
                            return;
                        }
                        else if ((game.iconsTable[xIndex][yIndex].animOffset > 11) && (game.iconsTable[xIndex][yIndex].animOffset <= 15))
                        {
                            graphics.drawImage(highlightImage, drawX - 5 + game.iconsTable[xIndex][yIndex].animOffset / 8, drawY - 3 + game.iconsTable[xIndex][yIndex].animOffset / 5, Graphics.TOP | Graphics.LEFT);
                            return;
                        }
                        else if ((game.iconsTable[xIndex][yIndex].animOffset > 21) && (game.iconsTable[xIndex][yIndex].animOffset <= 25))
                        {
                            graphics.drawImage(highlightImage, drawX - 5 + game.iconsTable[xIndex][yIndex].animOffset / 5, drawY - 3 + game.iconsTable[xIndex][yIndex].animOffset / 5, Graphics.TOP | Graphics.LEFT);
                        }
                        return;
                    }
                    game.iconsTable[xIndex][yIndex].animOffset = 0;
                }
                return;
        }
    }

    /**
     * Centres the board image horizontally, fixes the top at 64 and stacks eight copies at the
     * image's own height. Every cell position is measured from the origin set here.
     */
    private void drawGrid(Graphics graphic)
    {
        originX = (CasinoGame.screenWidth - boardImage.getWidth()) / 2;
        originY = 64;
        for(index = 0; index < 8; index ++)
        {
            graphic.drawImage(boardImage, originX, originY + index * boardImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        //display grid
    }

    /**
     * Draws a non-negative integer with its digits 2 * spacing apart and the last digit at boxX,
     * which centres the digits on x + spacing. For example, 123 with x 10 and spacing 3 has three
     * digits and boxX 10 + 6 + 3 = 19, so 1, 2 and 3 land at 7, 13 and 19. Zero draws image 0 at x
     * + spacing; a negative number counts zero digits and draws nothing.
     */
    public static void drawNumber(Graphics graphics, Image[] image, int x, int y, int number, int spacing, int anchor)
    {
        int digits = 0;
        int boxX = 0;
        int newNumber = number;
        if (number != 0)
        {
            while( newNumber > 0 )
            {
                newNumber /= 10;
                digits++;
            }
            boxX = x + digits / 2 * 2 * spacing + ( digits & 1 ) * spacing;
            int splitter = number;
            int divider = 1;
            for(int place = 1; place <= digits; place ++)
            {
                // Builds divider as 10 to the power of the digits remaining after this one, so
                // splitter / divider is the leading digit. divider is reset to 1 after each place.
                for( int space = 1; space < digits - (place -1); space++)
                {
                    divider *= 10;
                }
                graphics.drawImage(image[splitter / divider], boxX + (place - digits) * 2 * spacing, y, anchor);
                splitter %= divider;
                divider = 1;
            }
        }
        else
        {
            graphics.drawImage(image[0], x + spacing, y, anchor);
        }
    }

    /**
     * Loads the board-mode images: the six three-frame piece sets, the markers, both digit sets,
     * the cursor frames and the bar parts. Room and effect images are left to their own loaders.
     */
    public final void loadImages()
    {
        noticeImage = CasinoGame.loadImage( "/cr" );
        timerImage = CasinoGame.loadImage( "/p/tm" );
        tokenImage = CasinoGame.loadImage("/c/+");
        bottomBarImage = CasinoGame.loadImage("/p/pbg");
        boardImage = CasinoGame.loadImage("/gd");
        highlightImage = CasinoGame.loadImage("/6l");
        pieceImagesA = new Image[3];
        for ( index = 0; index < pieceImagesA.length; index++ )
        {
            pieceImagesA[index] = CasinoGame.loadImage( "/0" + index );
        }
        pieceImagesB = new Image[3];
        for(index = 0; index < pieceImagesB.length; index++)
        {
            pieceImagesB[index] = CasinoGame.loadImage("/1" + index);
        }
        pieceImagesC = new Image[3];
        for(index = 0; index < pieceImagesC.length; index++)
        {
            pieceImagesC[index] = CasinoGame.loadImage("/2" + index);
        }
        pieceImagesD = new Image[3];
        for(index = 0; index < pieceImagesD.length; index++)
        {
            pieceImagesD[index] = CasinoGame.loadImage("/3" + index);
        }
        pieceImagesE = new Image[3];
        for(index = 0; index < pieceImagesE.length; index++)
        {
            pieceImagesE[index] = CasinoGame.loadImage("/4" + index);
        }
        pieceImagesF = new Image[3];
        for(index = 0; index < pieceImagesF.length; index++)
        {
            pieceImagesF[index] = CasinoGame.loadImage("/5" + index);
        }
        markerImages = new Image[6];
        for(index = 0; index < markerImages.length; index++)
        {
            markerImages[index] = CasinoGame.loadImage("/s" + index);
        }
        countDigits = new Image[10];
        for(index = 0; index < countDigits.length; index++)
        {
            countDigits[index] = CasinoGame.loadImage("/c/" + index);
        }
        timerDigits = new Image[10];
        for(index = 0; index < timerDigits.length; index++)
        {
            timerDigits[index] = CasinoGame.loadImage("/p/" + index);
        }
        cursorImage = CasinoGame.loadImage("/c0");
        pickedCursorImage = CasinoGame.loadImage("/c1");
        verticalSwapImage = CasinoGame.loadImage("/c2");
        horizontalSwapImage = CasinoGame.loadImage("/c3");
        hintImage = CasinoGame.loadImage("/a");
    }

    /**
     * Loads the room images once. The flag turns repeat calls into no-ops until releaseRoomImages
     * clears it. drawScene, drawObjects and the shop popup all read these images.
     */
    public final void loadRoomImages()
    {
        if (!roomImagesLoaded)
        {
            System.out.println("create room Image");

            roomTopImage = CasinoGame.loadImage("/b/r_up");
            roomMiddleImage = CasinoGame.loadImage("/b/r_m");
            roomBottomImage = CasinoGame.loadImage("/b/r_b");
            playerBarImage = CasinoGame.loadImage("/b/p/pl");
            slotImage = CasinoGame.loadImage("/b/p/b0");
            slotHighlightImage = CasinoGame.loadImage("/b/p/b1");
            lockImage = CasinoGame.loadImage("/b/p/lk");
            popImage = CasinoGame.loadImage("/b/pop");

            wallSprites = new Image[3];
            for (index = 0; index < wallSprites.length; index++)
            {
                wallSprites[index] = CasinoGame.loadImage("/b/w" + index);
            }

            roomTiles = new Image[6];
            for (index = 0; index < roomTiles.length; index++)
            {
                roomTiles[index] = CasinoGame.loadImage("/b/p/" + index);
            }

            roomSideImages = new Image[2];
            for (index = 0; index < roomSideImages.length; index++)
            {
                roomSideImages[index] = CasinoGame.loadImage("/b/p/s" + index);
            }
            sideTileImage = CasinoGame.loadImage("/b/t_b");
            sideTileSmallImage = CasinoGame.loadImage("/b/t_s");
            bombImage = CasinoGame.loadImage("/b/b");
            wallImage = CasinoGame.loadImage("/b/w");
            spriteSet = new Image[2];
            for (index = 0; index < spriteSet.length; index++)
            {
                spriteSet[index] = CasinoGame.loadImage("/b/s" + index);
            }

            tileSetS = new Image[2];
            for (index = 0; index < tileSetS.length; index++)
            {
                tileSetS[index] = CasinoGame.loadImage("/b/t0" + index);
            }
            tileSetT = new Image[2];
            for (index = 0; index < tileSetT.length; index++)
            {
                tileSetT[index] = CasinoGame.loadImage("/b/t1" + index);
            }
            roomImagesLoaded = true;
        }
    }

    /**
     * Drops the reference to every room image and clears the flag, so a later loadRoomImages loads
     * them again. Until then the room paths in render would draw null images.
     */
    public final void releaseRoomImages()
    {
        if (roomImagesLoaded)
        {
            System.out.println("release room Image");
            popImage = null;
            lockImage = null;
            slotHighlightImage = null;
            slotImage = null;
            playerBarImage = null;
            roomBottomImage = null;
            roomMiddleImage = null;
            roomTopImage = null;

            roomSideImages = null;
            roomTiles = null;
            wallSprites = null;
            wallImage = null;
            bombImage = null;

            sideTileSmallImage = null;
            sideTileImage = null;
            tileSetT = null;
            tileSetS = null;
            spriteSet = null;
            roomImagesLoaded = false;
        }
    }

    /**
     * Loads the three type-7 frames on the first call only; nothing in this class releases them.
     */
    public final void loadEffectImages()
    {
        if (effectImages == null)
        {
            effectImages = new Image[3];
            for(index = 0; index < effectImages.length; index++)
            {
                effectImages[index] = CasinoGame.loadImage("/6" + index);
            }
        }
    }
}
