/*
 * Runs a full-screen game canvas as a state machine: the integer state picks what paint draws and
 * how keyPressed reacts, and key handlers move the canvas between states. A timer task repaints
 * about every 60 ms and passes a periodic tick to the board controller. The inner StateScreen
 * draws and navigates menus and text pages keyed by its screenId, while IntroScreen draws the
 * board, advances it and hands gameplay keys to the controller. The canvas and both inner classes
 * share frameCount and levelScore, which act as animation counter, help page index, menu flag or
 * saved score depending on the state. While a waiting animation plays, a separate thread builds
 * the load screen.
 */
package game;

import com.nokia.mid.ui.FullCanvas;

import norsarix.BoardRenderer;
import norsarix.GemBoard;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import util.CasinoGame;

public final class MainCanvas extends FullCanvas
{
  /**
   * MAINMENU is used as a canvas state value and means StateScreen is in control; the other
   * constants are screenId values or, for SHOW_CONTROLS, a state.
   */
  final static int OPTIONS=0, MAINMENU=1, SHOW_CONTROLS=6, MODE_MENU=10, PAUSE_MENU=99;
    
  public GameMIDlet midlet;
  /**
   * Per-state animation counter shared with the inner classes; most state changes set it back to 0
   * so each screen's animation starts fresh.
   */
  int frameCount;
  /**
   * Selects the paint branch and the key branch; states with no branch in either method draw
   * nothing and ignore keys.
   */
  int state;
  /**
   * Its meaning depends on the state: it is the current help page (showHelp always leaves it equal
   * to index), the score saved at level end, or a 0/1/2 flag on screen 30.
   */
  int levelScore;
  
  StateScreen stateScreen;
  Image background;
  
  ScoreForm scoreForm;
  LoadScreen loadScreen;
  JClosure submitScreen;
  
  CasinoGame resources;
  IntroScreen introScreen;
  GemBoard controller;
  BoardRenderer hud;
  /**
   * Toggled by the star or pound key during play; while set, the timer's tick counter stops
   * advancing.
   */
  boolean paused;
  
  /**
   * Runs on the Timer's own thread, so its repaint calls only request painting and paint runs
   * later on the UI side.
   */
  TimerTask ticker;
  
  
  public MainCanvas(GameMIDlet midlet, CasinoGame resources)
  {
    this.midlet = midlet;
    this.resources = resources;
    
    // The renderer is built around the controller and then registered as the controller's
    // listener, so board events reach the renderer.
    controller = new GemBoard();
    controller.host = resources;
    hud = new BoardRenderer(controller);
    controller.setListener(hud);
    
    // State -1 is the progress-bar splash, which draws overlayImage, so the image is loaded here
    // before the first paint.
    state = -1;
    hud.overlayImage = CasinoGame.loadImage("/l_s60");
    
    // Repaints on every tick and notifies the board once ticks reach 17; ticks do not advance while paused.
    ticker = new TimerTask()
    {
    
    // Counts timer runs since the last board notification.
    int ticks;
      
    public final void run() {
      repaint();
      
      // Unpaused, ticks climbs 0 to 17 over 18 runs, so at 60 ms a period onTimerTick(true) fires
      // about every 1.08 s; once ticks reaches 17 the board is still called, with false, even if
      // paused, while a pause below 17 freezes the count.
      if (this.ticks >= 17) {
        controller.onTimerTick(!paused);
        this.ticks = 0;
      } else {
        if (paused) {
          return;
        }
        this.ticks += 1;
      }
    }
    
    };
    
    
    
    Timer timer = new Timer();
    // First run after 1 ms, then one run every 60 ms for the life of the canvas.
    timer.schedule(this.ticker, 1, 60);
  }
  
  /**
   * Enters play (state 3) with counters cleared; IntroScreen.update relies on frameCount starting
   * at 0 to time the end-of-game sequence.
   */
  final void startGame()
  {
    frameCount = 0;
    state = 3;
    paused = false;
    levelScore = 0;
    
    // The first game builds IntroScreen, whose constructor resets the board and loads renderer
    // images; later games only reset the board.
    if (introScreen == null)
      introScreen = new IntroScreen();
    else
      introScreen.reset();
  }
  
  /**
   * Drops the score form and the submit screen so both are rebuilt on next use, then asks for a
   * collection.
   */
  final void releaseResources()
  {
    scoreForm = null;
    submitScreen = null;
    
    System.gc();
  }
  
  /**
   * Dispatches on state; each branch draws one screen, and several also advance frameCount or
   * switch state as a side effect.
   */
  public final void paint(Graphics g)
  {
    
    switch (state)
    {
    default: 
      break;
    case 8: 
      drawFrame(g);
      break;
    case -3: 
      g.setColor(0);
      g.fillRect(0, 0, CasinoGame.screenWidth, CasinoGame.screenHeight);
      
      // frameCount climbs to 21 and is stepped back to 20, so it stays at 20 from then on.
      frameCount += 1;
      switch (frameCount) {
      case 21: 
        frameCount -= 1;
        break;
      }
      break;
    case 3: 
      // While paused only a black bar with the pause text is drawn, and the board is neither
      // rendered nor updated.
      if (paused)
      {
        
        g.setColor(0);
        g.fillRect((CasinoGame.screenWidth - 100) / 2, CasinoGame.screenHeight / 2 - 20, 100, 20);
        TextRenderer.drawString(g, "- PAUSE -", CasinoGame.screenWidth / 2, CasinoGame.screenHeight / 2 - 15, resources.backgroundImage);
      }
      else
      {
        // The board is drawn before update runs, so any state change made by update first shows on
        // the next paint.
        introScreen.draw(g);
        introScreen.update();
      }
      break;
    // Splash image shown after the progress bar finishes; the select key leaves it for the main
    // menu.
    case 0: 
      g.drawImage(hud.overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      
      break;
    case -4: 
      drawFrame(g);
      loadScreen.draw(g);
      break;
    case 11: 
      g.setColor(0);
      g.fillRect(0, 0, CasinoGame.screenWidth, CasinoGame.screenHeight);
      drawFrame(g);
      drawLevelAndScore(g);
      break;
    case 10: 
      drawFrame(g);
      submitScreen.draw(g);
      break;
    // Initial state: the loading bar that ends by switching to state 0.
    case -1: 
      drawProgressBar(g);
      break;
    case 1: 
      stateScreen.draw(g);
      break;
    case 12: 
      drawFrame(g);
      drawPleaseWait(g);
    }
  }
  

  /**
   * Shows the waiting text with 0 to 5 dots while the load screen is built, and moves to state -4
   * once loading is done.
   */
  private void drawPleaseWait(Graphics g)
  {
    TextRenderer.drawString(g, "Please wait", CasinoGame.screenWidth / 2, CasinoGame.screenHeight / 2, CasinoGame.logoImage);
    

    // frameCount cycles 0 to 20, and the dot count is frameCount / 4: at 13 it draws 3 dots at x
    // offsets -10, -5 and 0 from the center.
    frameCount += 1;
    if (frameCount > 20) {
      frameCount = 0;
    }
    int i = 0;
    for (i = 0; i < frameCount / 4; i++)
    {
      TextRenderer.drawString(g, ".", CasinoGame.screenWidth / 2 - 10 + 5 * i, CasinoGame.screenHeight / 2 + 10, CasinoGame.logoImage);
    }
    
    // The load screen is built on a separate thread while the dots animate.
    if ((frameCount == 1) && (loadScreen == null)) {
      // loadScreen is assigned before load() runs, so once the thread has assigned it, later
      // passes through frameCount 1 start no further thread.
      new Thread()
      {
        public final void run()
        {
          loadScreen = new LoadScreen(midlet, resources, 110);
          loadScreen.load();
          System.out.println("run ... ");
        }
      }.start();
    }
    
    // Until load() has set loaded, the waiting screen keeps animating; then the load screen takes
    // over with a fresh frameCount.
    if ((loadScreen != null) && (loadScreen.loaded))
    {
      state = -4;
      frameCount = 0;
    }
  }
  
  /**
   * Draws the stage number under overlayImage and the score under headerImage, both right-aligned
   * on the horizontal center.
   */
  private void drawLevelAndScore(Graphics g)
  {
    g.drawImage(hud.overlayImage, CasinoGame.screenWidth / 2, 110, Graphics.TOP | Graphics.HCENTER);
    
    BoardRenderer.drawNumber(g, hud.countDigits, CasinoGame.screenWidth / 2, 125, 
      controller.stage, 9, Graphics.TOP | Graphics.RIGHT);
    g.drawImage(hud.headerImage, CasinoGame.screenWidth / 2, 170, Graphics.TOP | Graphics.HCENTER);
    
    BoardRenderer.drawNumber(g, hud.countDigits, CasinoGame.screenWidth / 2, 185, 
      controller.score, 9, Graphics.TOP | Graphics.RIGHT);
  }
  
  /**
   * Draws the splash image with a 100-pixel bar whose red fill is frameCount - 5 wide, then hands
   * over to state 0 when frameCount reaches 106.
   */
  private void drawProgressBar(Graphics g)
  {
    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, CasinoGame.screenWidth, CasinoGame.screenHeight);
    
    g.drawImage(hud.overlayImage, CasinoGame.screenWidth / 2, 
      CasinoGame.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    
    // The grey-free black track is drawn only until frameCount reaches 105, the point where the
    // red fill covers all 100 pixels.
    frameCount += 1;
    if (frameCount < 105) {
      g.setColor(0, 0, 0);
      g.fillRect((CasinoGame.screenWidth - 100) / 2, CasinoGame.screenHeight - 20, 100, 6);
    }
    
    // Between 11 and 90 an extra step doubles the speed, and between 16 and 60 an extra step back
    // cancels it: from 12 the count goes 14, then 1 a paint from 15 to 60, then 2 a paint to 91,
    // then 1 a paint to 106.
    if ((frameCount <= 105) && (frameCount >= 5)) {
      if ((frameCount > 10) && (frameCount <= 90))
        frameCount += 1;
      if ((frameCount > 15) && (frameCount <= 60)) {
        frameCount -= 1;
      }
      g.setColor(0xFF0000);
      g.fillRect((CasinoGame.screenWidth - 100) / 2, CasinoGame.screenHeight - 20, frameCount - 5, 6);
    }
    
    // 106 is reached exactly because the last stretch moves by 1 a paint; there the image is
    // swapped, settings are loaded, musicIndex is set to 1, and music is stopped, loaded and
    // played in that order.
    switch (frameCount)
    {
    case 106: 
      state = 0;
      frameCount = 0;
      hud.overlayImage = null;
      hud.overlayImage = CasinoGame.loadImage("/it");
      
      resources.loadSettings();
      resources.musicIndex = 1;
      
      resources.stopMusic();
      

      resources.loadMusic();
      resources.playMusic();
    }
  }
  
  /**
   * Routes a key press by state; in several states only the select key (either of its two codes)
   * acts and the rest are ignored.
   */
  public final void keyPressed(int keyCode)
  {
    switch (state)
    {
    default: 
      break;
    case -4: 
      // Select leaves the load screen for the main menu; clearing loadScreen lets a later waiting
      // screen build a new one, since drawPleaseWait only builds when it is null.
      if ((keyCode == resources.selectKey) || (keyCode == resources.selectKeyAlt)) {
        state = MAINMENU;
        stateScreen.enter(OPTIONS);
        loadScreen = null;
        return;
      }
      loadScreen.handleKey(keyCode);
      break;
    case -10: 
      // Select moves to menu state 1 and drops the overlay image.
      if ((keyCode == resources.selectKey) || (keyCode == resources.selectKeyAlt)) {
        state = 1;
        hud.overlayImage = null;
        return;
      }
      break;
    case 1: 
      stateScreen.handleKey(keyCode);
      break;
    case -3: 
      // Screen id -99 sends select back to the main menu; any other screen id starts a new game.
      if ((keyCode == resources.selectKey) || (keyCode == resources.selectKeyAlt)) {
        if (stateScreen.screenId == -99)
        {
          stateScreen.enter(OPTIONS);
        }
        else {
          startGame();
        }
      }
      break;
    case 10: 
      submitScreen.handleKey(keyCode);
      break;
    case 11: 
      // Keeps the final score, then opens screen 7; enter also puts the canvas in menu state, and
      // the level-end images are dropped.
      if ((keyCode == resources.selectKey) || (keyCode == resources.selectKeyAlt)) {
        levelScore = controller.score;
        System.out.println("GameCanvas levelScore = " + levelScore);
        
        stateScreen.enter(7);
        hud.overlayImage = null;
        hud.headerImage = null; }
      break;
    case 0: 
      // The StateScreen constructor enters screen 0, which already sets state to MAINMENU; the
      // background must be loaded here because drawFrame draws it on every menu.
      if ((keyCode == resources.selectKey) || (keyCode == resources.selectKeyAlt)) {
        hud.overlayImage = null;
        // drawOptions draws hud.effectImages next to the selected row, so they must be loaded
        // before the menu is shown.
        hud.loadEffectImages();
        stateScreen = new StateScreen(0);
        background = CasinoGame.loadImage("/mbg");
        state = MAINMENU;
        return;
      }
      break;
    case 8: 
      break;
    case 3: 
      // In game mode 1 with controller.menuState 1, star sets menuState to -1 and releases room
      // images instead of pausing.
      if ((keyCode == resources.starKey) || (keyCode == resources.starKeyAlt))
      {
        if ((controller.gameMode == 1) && 
          (controller.menuState == 1))
        {
          controller.menuState = -1;
          hud.releaseRoomImages();
          return;
        }
        


        // Star toggles paused and opens the pause menu (screen 99); choosing its first row clears
        // paused and returns to play.
        paused = (!paused);
        
        if (stateScreen == null) {
          stateScreen = new StateScreen(PAUSE_MENU);
        } else
          stateScreen.enter(PAUSE_MENU);
        state = MAINMENU; } else {
        // Pound toggles paused in place without leaving play; any other key goes to the board
        // through IntroScreen.
        if ((keyCode == resources.poundKey) || (keyCode == resources.poundKeyAlt)) {
          paused = (!paused); return;
        }
        introScreen.handleKey(keyCode);
      }
      break;
    }
  }
  

  /**
   * During play, releasing any key sets controller.moveDirection to 0.
   */
  public final void keyReleased(int keyCode)
  {
    switch (state)
    {
    default: 
      break;
    case 3: 
      introScreen.clearDirection();
    }
  }
  
  /**
   * Draws the background, then a 2-pixel gold border 205 by 202 at y 80 around a black 201 by 198
   * panel; at width 240 the border starts at x 17.
   */
  public final void drawFrame(Graphics g)
  {
    g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
    

    g.setColor(0xDDC12E);
    g.drawRect((CasinoGame.screenWidth - 205) / 2, 80, 205, 202);
    g.drawRect((CasinoGame.screenWidth - 205) / 2 + 1, 
      81, 203, 200);
    g.setColor(0);
    g.fillRect((CasinoGame.screenWidth - 205) / 2 + 2, 82, 201, 198);
  }
  

  // Sets the text shown on a help screen, lineLength characters a line; index is kept as the current page.
  final void showHelp(int helpType, int index, int lineLength)
  {
    // Text is set only in state 1; in any other state, and for an unknown helpType, only
    // levelScore is updated.
    switch (state)
    {
    case 1: 
      switch (helpType)
      {
      case 211: 
        CasinoGame.canvas.setText("The game ends when the timer bar at the bottom runs out. Each successful move adds some time to the bar. Fill up the bar to move to the next level.", lineLength);
        
        break;
      case 212: 
        CasinoGame.canvas.setText("Fill up the progress bar at the bottom to move to the next level. Collect points along the way that can be used to purchase items for your casino. Build up your casino and be crowned a Casino mogul.  Play until no more combinations are possible.", lineLength);
        
        break;
      case 1: 
        if (index == 0) {
          CasinoGame.canvas.setText("Daisy the Cow leads a typical bovine lifestyle soaking in the sun, munching cud and farting. Yes,farting!!.That seemingly innocent cow is actually releasing toxic methane vapours, quietly responsible for an", lineLength);
        }
        else
        {
          if (index == 1) {
            CasinoGame.canvas.setText("Daisy the Cow leads a typical bovine lifestyle soaking in the sun, munching cud and farting. Yes,farting!!.That seemingly innocent cow is actually releasing toxic methane vapours, quietly responsible for an", lineLength);
          }
          else
          {
            // Screen 1 has text for pages 0 and 1 only; any other index just records the page
            // number.
            levelScore = index;
            return;
          }
        }
        
        break;
      case 4: 
        CasinoGame.canvas.setText("Retrieval of Global Scorecard depends on carrier network and handset compatibility", lineLength);
        
        break;
      
      case 5: 
        CasinoGame.canvas.setText("Did you know that Blowfish is a fatal delicacy? Now experience the same heart pounding but  yet deliciously prepared menu of games  @www.blowfishgames.example. What r u waiting  for? Get Hooked!", lineLength);
        
        break;
      case 7: 
        // This screen always wraps at 20 characters whatever lineLength is passed.
        CasinoGame.canvas.setText("Submit your score to compete with gamers all around the globe. (This feature will depend on carrier networks and handset compatibility)", 20);
        
        break;
      }
    }
    // Storing the page lets drawHelp pick the page glyph and lets handleKey allow paging only from
    // page 0 down or page 1 up.
    levelScore = index;
  }
  
  /**
   * Hands the display to scoreForm, which exists only after screen 7 or its load path has built
   * it.
   */
  public final void restoreDisplay()
  {
    midlet.display.setCurrent(scoreForm);
  }
  
  /**
   * Menu and text screens chosen by screenId; enter always sets the canvas to MAINMENU, so callers
   * that want another state assign it after calling enter.
   */
  final class StateScreen
  {
    /**
     * Row highlighted in a menu; every enter resets it to 0, even when re-entering the same
     * screen.
     */
    int selected;
    int screenId;
    private final MainCanvas canvas;
    
    /**
     * The state argument is a screenId and is passed straight to enter.
     */
    StateScreen(int state)
    {
      canvas = MainCanvas.this;
      enter(state);
    }
    
    final void enter(int state) {
      canvas.state = MainCanvas.MAINMENU;
      screenId = state;
      
      switch (screenId)
      {
      // Returning to the main menu drops the score form and submit screen built by screen 7.
      case 0: 
        if (canvas.scoreForm != null) canvas.scoreForm = null;
        if (canvas.submitScreen != null) canvas.submitScreen = null;
        canvas.resources.setMenuItems(screenId);
        canvas.resources.setTextLayout(94, 25, 25);
        break;
      // Screens 10, 21 and 99 share one menu layout; setMenuItems receives the screenId to pick
      // the items.
      case 10: 
      case 21: 
      case 99: 
        canvas.resources.setMenuItems(screenId);
        canvas.resources.setTextLayout(94, 25, 25);
        if (screenId == MainCanvas.MODE_MENU) System.out.println("10000");
        break;
      // Screen 30 sets no text or items, only the flag that up and down later change.
      case 30: 
        canvas.levelScore = 1;
        break;
      case 1: 
        canvas.showHelp(screenId, 0, 25);
        canvas.resources.setTextLayout(100, 50, 12);
        break;
      case 2: 
        canvas.showHelp(screenId, 0, 25);
        canvas.resources.setTextLayout(99, 50, 12);
        break;
      // Screen 4 also moves its bottom labels via labelBottom, matching the Back and Continue
      // labels that draw adds.
      case 4: 
        canvas.showHelp(screenId, 0, 20);
        canvas.resources.setTextLayout(94, 50, 15);
        canvas.resources.labelBottom = 58;
        break;
      case 5: 
        canvas.showHelp(screenId, 0, 22);
        canvas.resources.setTextLayout(95, 50, 15);
        break;
      case 7: 
        canvas.showHelp(screenId, 0, 20);
        canvas.resources.setTextLayout(94, 50, 12);
        canvas.resources.labelBottom = 58;
        break;
      case 211: 
        canvas.resources.setTextLayout(114, 25, 13);
        canvas.showHelp(screenId, 0, 25);
        break;
      case 212: 
        canvas.resources.setTextLayout(114, 25, 13);
        canvas.showHelp(screenId, 0, 25);
        break;
      }
      

      // Cleared last so it is reset for every screenId, including those with no case above.
      selected = 0;
    }
    
    /**
     * Clears the screen, draws the frame, then draws the content for screenId; unknown ids show
     * only the frame.
     */
    final void draw(Graphics g) {
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, CasinoGame.screenWidth, CasinoGame.screenHeight);
      canvas.drawFrame(g);
      
      switch (screenId)
      {
      case 0: 
      case 10: 
      case 21: 
      case 99: 
        drawOptions(g, canvas.resources.menuItems, canvas.resources.textY, canvas.resources.lineStep);
        return;
      case 1: 
      case 2: 
      case 6: 
      case 7: 
      case 30: 
      case 211: 
      case 212: 
        drawHelp(g);
        break;
      case 3: 
        
        TextRenderer.drawString(g, "Top Score", CasinoGame.screenWidth / 2, 100, CasinoGame.logoImage);
        
        TextRenderer.drawString(g, "Top 5", 75, 120, CasinoGame.logoImage);
        
        TextRenderer.drawString(g, "Score", 157, 120, CasinoGame.logoImage);
        
        g.setColor(0xFFFFFF);
        int i;
        // Top-five table rows are 17 pixels apart: separators at y 135 + 17i and text at 139 +
        // 17i, so row 3 (i = 2) has its line at 169 and text at 173.
        for (i = 0; i < 5; i++) {
          g.fillRect(45, 95 + i * 17 + 10 + 30, 150, 1);
        }
        
        for (i = 0; i < 5; i++) {
          TextRenderer.drawString(g, String.valueOf(i + 1), 80, 39 + i * 17 + 60 + 10 + 30, 
            CasinoGame.logoImage);
        }
        
        for (i = 0; i < 5; i++) {
          // Reads midlet.topScores[0] to [4], so that array needs at least five entries.
          TextRenderer.drawString(g, String.valueOf(canvas.midlet.topScores[i]), 157, 39 + i * 17 + 60 + 10 + 30, 
            CasinoGame.logoImage);
        }
        
        break;
      // Screen 4 adds Back(#) and Continue(*) labels; handleKey matches them, with pound returning
      // to the main menu and star moving to state 12.
      case 4: 
      case 5: 
        CasinoGame.canvas.drawText(g, canvas.resources.textY, canvas.resources.lineStep, CasinoGame.logoImage);
        if (screenId == 4) {
          TextRenderer.drawString(g, "Back(#)", CasinoGame.screenWidth - canvas.resources.labelInset, CasinoGame.screenHeight - canvas.resources.labelBottom, CasinoGame.logoImage);
          
          TextRenderer.drawString(g, "Continue(*)", canvas.resources.labelInset + 10, CasinoGame.screenHeight - canvas.resources.labelBottom, CasinoGame.logoImage);
          return;
        }
        break;
      default: 
        break;
      }
    }
    
    /**
     * Draws each item centered, step pixels apart, using backgroundImage as font for the selected
     * row, then animated icons and gold lines around that row.
     */
    private void drawOptions(Graphics g, String[] menu, int offsetY, int step)
    {
      int i = 0;
      for (i = 0; i < menu.length; i++) {
        // The selected row is told apart only by the font image passed to TextRenderer.
        if (i == selected) {
          TextRenderer.drawString(g, menu[i], CasinoGame.screenWidth / 2, offsetY + i * step, 
            canvas.resources.backgroundImage);
        } else {
          TextRenderer.drawString(g, menu[i], CasinoGame.screenWidth / 2, offsetY + i * step, CasinoGame.logoImage);
        }
      }
      

      int dx = 0; int dy = 0; int j = 0;
      // frameCount cycles 0 to 12, and frameCount / 3 picks the icon frame: 0-2 gives 0, 3-5 gives
      // 1, 6-8 gives 2, 9-11 gives 1, and 12 falls to default and keeps 0.
      canvas.frameCount = (canvas.frameCount > 11 ? 0 : canvas.frameCount + 1);
      switch (canvas.frameCount / 3) {
      default: 
        break;
      case 0: 
        j = 0; break;
      case 1: 
        j = 1; break;
      case 2: 
        j = 2; break;
      case 3: 
        j = 1;
      }
      // Horizontal gap per row: rows 0-3 use 40, rows 4-5 use 60, row 6 uses 30; any other row
      // leaves dx and dy at 0.
      switch (selected)
      {
      case 6: 
        dy = offsetY + selected * step; dx = 30;
        break;
      case 4: 
      case 5: 
        dy = offsetY + selected * step; dx = 60;
        break;
      case 0: 
      case 1: 
      case 2: 
      case 3: 
        dy = offsetY + selected * step; dx = 40;
        break;
      default: 
        break;
      }
      g.drawImage(canvas.hud.effectImages[j], CasinoGame.screenWidth / 2 - dx, dy - 8, 
        Graphics.TOP | Graphics.HCENTER);
      g.drawImage(canvas.hud.effectImages[j], CasinoGame.screenWidth / 2 + dx, dy - 8, 
        Graphics.TOP | Graphics.HCENTER);
      // The lines run from 18 pixels in from each edge to the icons: at width 240 and dx 40, left
      // from 18 to 80 and right from 160 to 222.
      g.setColor(0xDDC12E);
      g.fillRect(18, dy + 2, CasinoGame.screenWidth / 2 - dx - 18, 1);
      
      g.fillRect(CasinoGame.screenWidth / 2 + dx, dy + 2, CasinoGame.screenWidth / 2 - dx - 18, 1);
    }
    

    /**
     * Draws the wrapped text for text screens; several screens add a title, page glyph or key
     * labels.
     */
    private void drawHelp(Graphics g)
    {
      switch (screenId)
      {
      case 1: 
      case 2: 
        CasinoGame.canvas.drawText(g, canvas.resources.textY, canvas.resources.lineStep, CasinoGame.logoImage);
        
        // Page 0 draws the "}" glyph and page 1 the "{" glyph; any other levelScore draws nothing.
        drawArrow(g, canvas.levelScore, CasinoGame.screenWidth / 2, 190, CasinoGame.logoImage);
        
        break;
      case 211: 
        TextRenderer.drawString(g, "Time Mode", CasinoGame.screenWidth / 2, canvas.resources.textY - 20, CasinoGame.logoImage);
        CasinoGame.canvas.drawText(g, canvas.resources.textY, canvas.resources.lineStep, CasinoGame.logoImage);
        break;
      case 212: 
        TextRenderer.drawString(g, "Build Mode", CasinoGame.screenWidth / 2, canvas.resources.textY - 20, CasinoGame.logoImage);
        CasinoGame.canvas.drawText(g, canvas.resources.textY, canvas.resources.lineStep, CasinoGame.logoImage);
        break;
      case 6: 
        CasinoGame.canvas.drawText(g, canvas.resources.textY, canvas.resources.lineStep, CasinoGame.logoImage);
        
        break;
      case 7: 
        CasinoGame.canvas.drawText(g, canvas.resources.textY, canvas.resources.lineStep, CasinoGame.logoImage);
        
        TextRenderer.drawString(g, "No(#)", CasinoGame.screenWidth - canvas.resources.labelInset, CasinoGame.screenHeight - canvas.resources.labelBottom, CasinoGame.logoImage);
        TextRenderer.drawString(g, "Yes(*)", canvas.resources.labelInset, CasinoGame.screenHeight - canvas.resources.labelBottom, CasinoGame.logoImage);
        

        break;
      case 5: 
        CasinoGame.canvas.drawText(g, 70, 12, CasinoGame.logoImage);
        

        break;
      default: 
        CasinoGame.canvas.drawText(g, canvas.resources.textY, canvas.resources.lineStep, CasinoGame.logoImage); }
    }
    
    /**
     * Draws one glyph for direction 0 or 1 and nothing for other values.
     */
    private void drawArrow(Graphics g, int direction, int offsetX, int offsetY, Image font) {
      switch (direction) {
      case 0: 
        TextRenderer.drawString(g, "}", offsetX, offsetY, font);
        break;
      case 1: 
        TextRenderer.drawString(g, "{", offsetX, offsetY, font);
      }
    }
    
    /**
     * Handles keys for paged and yes/no screens here; any screenId without a case goes to
     * selectKey.
     */
    final void handleKey(int keyCode) {
      switch (screenId)
      {
      default: 
        selectKey(keyCode);
        break;
      case -200: 
        if ((keyCode == canvas.resources.selectKey) || (keyCode == canvas.resources.selectKeyAlt)) {
          enter(-20);
        }
        break;
      // Select opens the mode menu (10); up shows page 0 only from page 1, and down shows page 1,
      // wrapped at 26, only from page 0.
      case 1: 
        if ((keyCode == canvas.resources.selectKey) || (keyCode == canvas.resources.selectKeyAlt)) { enter(10);
        }
        else if ((keyCode == canvas.resources.upKey) || (keyCode == canvas.resources.upKeyAlt)) {
          if (canvas.levelScore == 1) {
            canvas.showHelp(screenId, 0, 25);
          }
        }
        else if ((keyCode == canvas.resources.downKey) || (keyCode == canvas.resources.downKeyAlt)) {
          if (canvas.levelScore == 0) {
            canvas.showHelp(screenId, 1, 26); }
        }
        break;
      case 2: 
        if ((keyCode == canvas.resources.selectKey) || (keyCode == canvas.resources.selectKeyAlt)) { enter(0);
        }
        else if ((keyCode == canvas.resources.upKey) || (keyCode == canvas.resources.upKeyAlt)) {
          if (canvas.levelScore == 1) {
            canvas.showHelp(screenId, 0, 25);
          }
        }
        else if ((keyCode == canvas.resources.downKey) || (keyCode == canvas.resources.downKeyAlt)) {
          if (canvas.levelScore == 0) { canvas.showHelp(screenId, 1, 25);
          }
        }
        break;
      case 3: 
      case 5: 
        if ((keyCode == canvas.resources.selectKey) || (keyCode == canvas.resources.selectKeyAlt)) enter(0);
        break;
      case 4: 
        // Star sets state 12 while screenId stays 4, so the waiting screen runs and builds the
        // load screen.
        if ((keyCode == canvas.resources.poundKey) || (keyCode == canvas.resources.poundKeyAlt)) { enter(0);
        } else if ((keyCode == canvas.resources.starKey) || (keyCode == canvas.resources.starKeyAlt)) {
          canvas.state = 12;
        }
        break;
      case 6: 
        // Any key enters 66, and the state is set afterward because enter forces MAINMENU.
        enter(66);
        canvas.state = MainCanvas.SHOW_CONTROLS;
        break;
      case 7: 
        // Star builds the submit screen and score form if absent, sets up the form with true and
        // the current score, and enters state 10, where paint and keys go to the submit screen.
        if ((keyCode == canvas.resources.starKey) || (keyCode == canvas.resources.starKeyAlt))
        {
          if (canvas.submitScreen == null)
            canvas.submitScreen = new JClosure(canvas);
          if (canvas.scoreForm == null)
            canvas.scoreForm = new ScoreForm(canvas.midlet);
          canvas.levelScore = canvas.controller.score;
          canvas.scoreForm.setup(true, canvas.levelScore);
          canvas.state = 10;
        }
        else if ((keyCode == canvas.resources.poundKey) || (keyCode == canvas.resources.poundKeyAlt)) {
          if (canvas.scoreForm == null)
            canvas.scoreForm = new ScoreForm(canvas.midlet);
          canvas.levelScore = canvas.controller.score;
          canvas.scoreForm.setup(false, canvas.levelScore);
          canvas.scoreForm.save();
          enter(0);
          
          canvas.state = 1;
        }
        break;
      }
    }
    
    /**
     * Select acts on the current screen and row; down and up move the selection on menu screens
     * and change the flag on screen 30.
     */
    private void selectKey(int keyCode)
    {
      if ((keyCode == canvas.resources.selectKey) || (keyCode == canvas.resources.selectKeyAlt))
      {
        // Select on screen -20 row 0 returns to the main menu; any other row clears frameCount,
        // sets levelScore to 1 and switches to screen -200 without calling enter, so selected is
        // kept.
        switch (screenId)
        {
        default: 
          break;
        case -30: 
          break;
        case -20: 
          switch (selected)
          {
          case 0: 
            enter(0);
            break;
          default: 
            canvas.frameCount = 0;
            canvas.levelScore = 1;
            screenId = -200;
          }
          break;
        // Main menu rows: 0 mode menu (music stopped, page reset), 1 screen 21, 2 sound toggle in
        // place, 3 top scores, 4 and 5 text screens, 6 exit.
        case 0: 
          switch (selected)
          {
          case 0: 
            enter(10);
            canvas.levelScore = 0;
            canvas.resources.stopMusic();
            break;
          case 1: 
            enter(21);
            break;
          case 2: 
            canvas.resources.toggleSound();
            break;
          case 3: 
            enter(3);
            break;
          case 4: 
            enter(4);
            break;
          case 5: 
            enter(5);
            break;
          case 6: 
            canvas.resources.stopMusic();
            canvas.midlet.exitGame();
            break;
          default:
            break;
          }
          
          return;
        case 10: 
          if ((keyCode == canvas.resources.selectKey) || (keyCode == canvas.resources.selectKeyAlt)) {
            // The selected row becomes the game mode, set before startGame reaches
            // controller.startGame through IntroScreen; menuItems is then cleared.
            canvas.controller.setGameMode(selected);
            canvas.startGame();
            canvas.resources.menuItems = null;
          }
          break;
        
        // Row 0 goes back to the main menu and rows 1 and 2 open screens 211 and 212, whose select
        // returns here.
        case 21: 
          switch (selected) {
          case 0: 
            enter(0);
            break;
          case 1: 
            enter(211);
            break;
          case 2: 
            enter(212);
          }
          
          break;
        case 30: 
          canvas.state = 3;
          canvas.levelScore = 0;
          break;
        case 211: 
        case 212: 
          enter(21);
          break;
        case 99: 
          // Pause menu rows: 0 resumes play unpaused, 1 restarts the game, 2 frees room images and
          // resources and returns to the main menu, 3 exits.
          switch (selected) {
          case 0: 
            canvas.state = 3;
            canvas.paused = false;
            break;
          case 1: 
            canvas.startGame();
            // gameState is set after startGame, so the board reset done inside startGame runs
            // first.
            canvas.controller.gameState = 1;
            canvas.resources.itemDescription = null;
            break;
          case 2: 
            canvas.hud.releaseRoomImages();
            canvas.resources.itemDescription = null;
            canvas.releaseResources();
            canvas.stateScreen.enter(0);
            canvas.state = 1;
            break;
          case 3: 
            canvas.midlet.exitGame(); }
          break;
        }
        
      }
      else if ((keyCode == canvas.resources.downKey) || (keyCode == canvas.resources.downKeyAlt))
      {
        // Wraps the selection forward with modulo the item count: with 7 items, 6 goes to 0.
        switch (screenId) {
        case 30: 
          canvas.levelScore = 2;
          break;
        case 0: 
        case 10: 
        case 21: 
        case 99: 
          selected = (selected + 1) % canvas.resources.menuItems.length;
          break;
        default: 
          break;
        }
      }
      else if ((keyCode == canvas.resources.upKey) || (keyCode == canvas.resources.upKeyAlt))
      {
        switch (screenId) {
        case 30: 
          canvas.levelScore = 1;
          break;
        case 0: 
        case 10: 
        case 21: 
        case 99: 
          // Wraps backward: with 7 items, 0 becomes -1 and then 6.
          if (--selected < 0) selected += canvas.resources.menuItems.length;
          break;
        default: 
          break;
        }
      }
    }
  }
  
  /**
   * Game-side screen: resets the board, draws background and board, advances the controller, and
   * runs the sequence that ends in the level-end screen.
   */
  final class IntroScreen
  {
    private final MainCanvas canvas;
    
    /**
     * The board reset comes before loadImages, and loading happens only once because startGame
     * reuses this object.
     */
    IntroScreen()
    {
      canvas = MainCanvas.this;
      reset();
      canvas.hud.loadImages();
    }
    
    final void reset() {
      canvas.controller.startGame();
    }
    
    final void draw(Graphics g) {
      g.drawImage(canvas.background, 0, 0, Graphics.TOP | Graphics.LEFT);
      canvas.hud.render(g);
    }
    
    /**
     * While controller.status is positive the board advances each paint; once it is not,
     * frameCount counts paints to time the closing sequence.
     */
    final void update() {
      if (canvas.controller.status > 0) {
        canvas.controller.update();
      } else {
        // frameCount is still 0 here when play ends, because startGame cleared it and nothing else
        // changes it in state 3.
        MainCanvas.this.frameCount += 1;
        if (canvas.frameCount < 50) {
          if (canvas.frameCount == 5) {
            canvas.hud.overlayImage = null;
            
            switch (canvas.controller.gameMode) {
            case 0: 
              canvas.hud.overlayImage = CasinoGame.loadImage("/tgo");
              break;
            case 1: 
              canvas.hud.overlayImage = CasinoGame.loadImage("/mgo");
              break;
            }
            

            // At paint 5 the image for mode 0 or 1 is loaded (other modes leave none), and status
            // -2 keeps status non-positive so counting continues.
            canvas.controller.status = -2;
          }
        } else {
          // At paint 50, about 3 s at the timer rate, the canvas switches to the level-end screen
          // with its two images loaded.
          canvas.state = 11;
          canvas.hud.overlayImage = null;
          canvas.hud.overlayImage = CasinoGame.loadImage("/t_l");
          canvas.hud.headerImage = null;
          canvas.hud.headerImage = CasinoGame.loadImage("/t_s");
        }
      }
    }
    
    final void handleKey(int keyCode) {
      canvas.controller.handleKey(keyCode);
    }
    
    final void clearDirection() { canvas.controller.moveDirection = 0; }
  }
}
