/*
 * Drives the main menu of one MIDlet, which starts once for the class and returns to the menu
 * before each test. It covers the wrapping highlight, the sound toggle, the help, about and top
 * score pages and the mode choice, and the last test wraps text in a box directly.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import util.CasinoGame;

public class MainMenuTest {
	@BeforeClass
	public static void startMidlet() throws Exception {
		start("http://localhost:1/scores");
	}

	@Before
	public void backToMainMenu() {
		mainMenu();
	}

	@Test
	public void loadingLeadsToTheMainMenuWhoseHighlightWraps() {
		assertEquals(MainCanvas.MAINMENU, canvas.state);
		assertEquals(Arrays.asList("Start Game", "Instructions", "Sound off", "Top Score", "Global Scorecard",
				"About Fugumobile", "Exit"), Arrays.asList(menu()));
		assertEquals("Start Game", highlighted());
		press(UP);
		assertEquals("Exit", highlighted());
		// DOWN and '8' each move the highlight down one, so from Exit it wraps to Start Game and
		// then reaches Instructions.
		press(DOWN, '8');
		assertEquals("Instructions", highlighted());
		press('2');
		assertEquals("Start Game", highlighted());
	}

	@Test
	public void soundItemTogglesTheMusic() {
		choose("Sound off");
		// Sound state 2 pairs with the item reading Sound on, and state 1 with Sound off.
		assertEquals(2, canvas.resources.soundState);
		assertEquals("Sound on", highlighted());
		press(SELECT);
		assertEquals(1, canvas.resources.soundState);
		assertEquals("Sound off", highlighted());
	}

	@Test
	public void instructionsShowEachModesHelpAndGoBack() {
		choose("Instructions");
		assertEquals(Arrays.asList("Main Menu", "Time Mode", "Build Mode"), Arrays.asList(menu()));
		choose("Time Mode");
		// Help pages are screens 211 and 212 under the instructions menu, screen 21; '5' or SELECT
		// goes back.
		assertEquals(211, canvas.stateScreen.screenId);
		assertTrue(CasinoGame.canvas.lines.size() > 3);
		assertEquals("The game ends when the", CasinoGame.canvas.lines.elementAt(0));
		press('5');
		assertEquals(21, canvas.stateScreen.screenId);
		choose("Build Mode");
		assertEquals(212, canvas.stateScreen.screenId);
		press(SELECT);
		choose("Main Menu");
		assertEquals(0, canvas.stateScreen.screenId);
	}

	@Test
	public void aboutAndTopScorePagesGoBackOnSelect() {
		choose("About Fugumobile");
		assertEquals(5, canvas.stateScreen.screenId);
		assertEquals("Did you know that", CasinoGame.canvas.lines.elementAt(0));
		press(SELECT);
		assertEquals(0, canvas.stateScreen.screenId);
		choose("Top Score");
		assertEquals(3, canvas.stateScreen.screenId);
		assertEquals(5, midlet.topScores.length);
		press(SELECT);
		assertEquals(0, canvas.stateScreen.screenId);
	}

	@Test
	public void startGameOffersTheTwoModes() {
		choose("Start Game");
		assertEquals(Arrays.asList("ARCADE", "BUILD"), Arrays.asList(menu()));
	}

	@Test
	public void helpTextIsWrappedAtSpacesToTheGivenWidth() {
		GameCanvas box = new GameCanvas(240, 320);
		// With width 9, the double space gives an empty word that is skipped, and three no longer
		// fits after one two. Then fourfivesix is cut after nine characters, leaving ix to join
		// seven.
		box.setText("one two  three fourfivesix seven", 9);
		assertEquals(Arrays.asList("one two", "three", "fourfives", "ix seven"), box.lines);
	}
}
