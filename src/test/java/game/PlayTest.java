/*
 * Plays both modes through the emulator with one MIDlet for the class, starting each test from the
 * main menu. Positions are set by writing the controller's cells and fields on the event thread,
 * and keys move the cursor. The tests then wait for the score, time, types, stage or menu state
 * the game produces.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import norsarix.GemBoard;

public class PlayTest {
	static GemBoard board;

	@BeforeClass
	public static void startMidlet() throws Exception {
		start("http://localhost:1/scores");
		board = canvas.controller;
	}

	@Before
	public void backToMainMenu() {
		mainMenu();
	}

	static void startMode(String mode) throws InterruptedException {
		choose("Start Game");
		choose(mode);
		assertEquals(3, canvas.state);
	}

	static void startArcadeBoard() throws InterruptedException {
		startMode("ARCADE");
		// Tests press direction keys or edit cells only after game state 2.
		until(() -> board.gameState == 2, 10000);
	}

	// A board without any match and without any move that makes one; a hint
	// stands so that the game does not refill a column.
	static void plainBoard() {
		ui(() -> {
			for (int c = 0; c < 8; c++)
				for (int r = 0; r < 8; r++)
					board.iconsTable[c][r].type = (c + 2 * r) % 6 + 1;
			board.hintState = 1;
			board.cursor.col = board.cursor.row = 0;
		});
	}

	// Holds a direction key until the game takes it.
	static void step(final int key) throws InterruptedException {
		// The starting cell is taken before the press; if the cursor never moves, the wait times
		// out after three seconds.
		final int col = board.cursor.col, row = board.cursor.row;
		ui(() -> canvas.keyPressed(key));
		until(() -> board.cursor.col != col || board.cursor.row != row, 3000);
		ui(() -> canvas.keyReleased(key));
	}

	static int type(int c, int r) {
		return board.iconsTable[c][r].type;
	}

	@Test
	public void arcadePlaysUntilTheTimeRunsOutThenAsksToSubmitTheScore() throws Exception {
		startArcadeBoard();
		assertEquals(1, board.stage);
		step(RIGHT);
		step('2');
		assertEquals("wraps at the top edge", 7, board.cursor.row);
		step(LEFT);
		step('4');
		assertEquals("wraps at the left edge", 7, board.cursor.col);

		runOutOfTime();
		press(SELECT);
		assertEquals(1, canvas.state);
		assertEquals(7, canvas.stateScreen.screenId);
	}

	@Test
	public void aSwapThatMakesThreeRemovesThemScoresAndAddsTime() throws Exception {
		startArcadeBoard();
		plainBoard();
		ui(() -> {
			// Type 7 goes at (0,1), (1,1) and (2,2), so swapping the cursor at (2,1) down brings a
			// 7 into row 1 beside the other two.
			board.iconsTable[0][1].type = board.iconsTable[1][1].type = board.iconsTable[2][2].type = 7;
			board.cursor.col = 2;
			board.cursor.row = 1;
		});
		int score = board.score, time = board.timeRemaining;
		press(SELECT);
		step(DOWN);
		until(() -> board.score != score, 3000);
		// Three pieces score 15; the time check allows 6 less than the 15 added, for time that
		// passes while the match clears.
		assertEquals(score + 15, board.score);
		assertTrue(board.timeRemaining >= time + 15 - 6);
		// A removed cell holds its type negated, here -7, and the 5 swapped down stays.
		assertEquals(-7, type(2, 1));
		assertEquals(5, type(2, 2));
		until(() -> type(0, 1) > 0 && type(1, 1) > 0 && type(2, 1) > 0, 3000);
		// Row 1 then holds 1, 2, 3, the plain board's row 0 values, so each column above fell one
		// row.
		assertEquals("the pieces above fall in", 1, type(0, 1));
		assertEquals(2, type(1, 1));
		assertEquals(3, type(2, 1));
	}

	@Test
	public void aSwapWithoutAMatchSwapsBack() throws Exception {
		startArcadeBoard();
		plainBoard();
		int score = board.score;
		// '5' selects (0,0) and '6' swaps it right; without a match, types 1 and 2 return to their
		// places.
		press('5');
		step('6');
		until(() -> board.cursor.direction == 0, 3000);
		assertEquals(1, type(0, 0));
		assertEquals(2, type(1, 0));
		assertEquals(score, board.score);
	}

	@Test
	public void aSwapLeavesAColumnMarkedForRefillMarked() throws Exception {
		startArcadeBoard();
		plainBoard();
		play(300);
		ui(() -> {
			for (int r = 0; r < 8; r++)
				board.iconsTable[3][r].type = -1;
		});
		press(SELECT);
		step(RIGHT);
		until(() -> board.cursor.direction == 0, 3000);
		assertTrue("still marked, not turned into eight alike", type(3, 7) < 0);
	}

	@Test
	public void aFullTimeBarClearsTheStageAndAnIdlePlayerIsShownAHint() throws Exception {
		startArcadeBoard();
		// Setting 400 clears stage 1, and stage 2 then starts with status 1.
		ui(() -> board.timeRemaining = 400);
		until(() -> board.stage == 2, 10000);
		assertEquals(1, board.status);
		until(() -> board.gameState == 2, 10000);
		// No keys follow; a selected cell's direction turning 1 is taken as the hint shown to an
		// idle player.
		until(() -> board.iconsTable[board.selectedCol][board.selectedRow].direction == 1, 15000);
	}

	@Test
	public void buildShopSellsOnlyWhatThePointsPayForThenStartsTheBoard() throws Exception {
		startMode("BUILD");
		// Menu state -3 is the build mode's opening page, -2 the shop and -1 the board starting,
		// as the steps below show.
		assertEquals(-3, board.menuState);
		press(SELECT);
		assertEquals("Use 4&6 to browse ", canvas.resources.itemDescription[0]);
		press('6');
		assertEquals(" Palm trees", canvas.resources.itemDescription[0]);
		assertEquals("Item unavailable", canvas.resources.itemDescription[5]);
		press(SELECT);
		until(() -> board.menuState == -2, 3000);
		assertEquals(0, board.score);

		ui(() -> board.score = 2100);
		press(RIGHT);
		assertEquals("Buy Now", canvas.resources.itemDescription[5]);
		// The purchase costs 1500 of the 2100 points, leaving 600.
		press(SELECT);
		assertEquals(600, board.score);
		until(() -> board.menuState == -2, 3000);
		press(SELECT);
		assertEquals(-1, board.menuState);
		until(() -> board.gameState == 2, 10000);

		ui(() -> board.levelProgress = 500);
		until(() -> board.menuState == -2, 10000);
		assertEquals("the shop reopens at the next stage", 2, board.stage);
	}

	@Test
	public void aBuildBoardWithoutMovesEndsTheGame() throws Exception {
		startMode("BUILD");
		press(SELECT, SELECT);
		until(() -> board.gameState == 2, 10000);
		plainBoard();
		ui(() -> board.hintState = -1);
		until(() -> canvas.state == 11, 10000);
	}

	@Test
	public void buyingEverythingGivesTheMogulBonus() throws Exception {
		startMode("BUILD");
		press(SELECT);
		ui(() -> board.score = 200000);
		// These are the counts to buy per item. Item k costs 1500 + 500k and gets k + 1 RIGHT
		// presses before each SELECT, with 21 frames after.
		int[] counts = { 6, 1, 12, 3, 3, 1 };
		int price = 0;
		for (int item = 0; item < 6; item++) {
			for (int n = 0; n < counts[item]; n++) {
				for (int i = 0; i <= item; i++)
					press(RIGHT);
				press(SELECT);
				price += 1500 + item * 500;
				frames(21);
			}
		}
		// Spent: 6×1500 + 2000 + 12×2500 + 3×3000 + 3×3500 + 4000 = 64500, so 200000 − 64500 +
		// 25000 bonus = 160500.
		assertEquals(200000 - price + 25000, board.score);
		assertEquals("a CASINO MOGUL.", canvas.resources.itemDescription[4]);
		press(SELECT);
		until(() -> board.gameState == 2, 10000);
		ui(() -> board.levelProgress = 500);
		until(() -> board.menuState == -2, 10000);
		press(SELECT);
		until(() -> board.gameState == 2, 10000);
	}

	@Test
	public void pauseMenuContinuesStartsANewGameOrLeaves() throws Exception {
		startArcadeBoard();
		press(POUND);
		assertTrue(canvas.paused);
		// Time is read after pausing, so 1.5 seconds of frames must leave it as it was.
		int time = board.timeRemaining;
		play(1500);
		assertEquals("no time passes while paused", time, board.timeRemaining);
		press(POUND);
		assertFalse(canvas.paused);

		press(STAR);
		assertEquals(99, canvas.stateScreen.screenId);
		choose("Continue");
		assertEquals(3, canvas.state);
		assertFalse(canvas.paused);

		ui(() -> board.score = 90);
		press(STAR);
		choose("New Game");
		assertEquals(3, canvas.state);
		assertEquals(0, board.score);
		until(() -> board.gameState == 2, 10000);

		press(STAR);
		choose("Main Menu");
		assertEquals(1, canvas.state);
		assertEquals(0, canvas.stateScreen.screenId);
	}
}
