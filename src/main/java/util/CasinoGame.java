/*
 * Holds device-wide setup and shared interface and audio state for a casino game. setDeviceType
 * picks the screen size from a device code, fills the menu layout offsets, builds the canvas from
 * that size and loads two images. setMenuItems and setItemDescription replace string arrays that
 * callers draw, and the store entries also set canBuy and buttonOffset from a points balance.
 * loadMusic reads two MIDI resources and prepares a looping background player, which the play,
 * pause and stop methods drive. toggleSound flips soundState and rewrites menuItems[2], so it
 * relies on the main menu having been built first. Screen size, device code, canvas, logo and the
 * last loaded image are static, shared by every instance.
 */
package util;

import game.GameCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class CasinoGame {
	// device-specific values set by configureLayout
	public int menuTopY;
	public int menuOffsetX;
	public int menuSpacing;
	public int menuCursorOffset;
	public int menuRowHeight;
	public int menuLabelX;
	public int menuIconX;
	public int menuIconOffset;
	public int menuBottomY;
	public int menuTextOffset;
	public int menuHalfSize;
	public int menuCenterOffset;
	public int menuHeight;
	public int menuLastOffset;

	/**
	 * Screen size in pixels, set by setDeviceType; an unrecognised device code leaves the earlier
	 * values (zero at first), and the canvas is built from whatever they hold.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static String deviceType;
	public static String playerName;
	public static final Random random = new Random();

	public static int defaultCount = 20;
	public static GameCanvas canvas;

	public Image backgroundImage; // main screen background
	public static Image logoImage;

	/**
	 * Any value other than 1 or 2, such as 0 before loadSettings runs, makes toggleSound and the
	 * main menu's sound row do nothing.
	 */
	public int soundState; // 1: sound on, 2: sound off
	public int musicIndex;
	public int labelBottom; // height of the "Back(#)/Continue(*)" labels above the screen bottom

	// key codes: FullCanvas arrows and select, number keys and soft keys
	public int selectKey = -5, selectKeyAlt = '5';
	/**
	 * Each action accepts two codes; the char literals store the character code of the number key,
	 * e.g. '2' is 50.
	 */
	public int upKey = -1, upKeyAlt = '2';
	public int downKey = -2, downKeyAlt = '8';
	public int keyLeft = -3, keyLeft2 = '4';
	public int keyRight = -4, keyRight2 = '6';
	public int starKey = '*', starKeyAlt = -6;
	public int poundKey = '#', poundKeyAlt = -7;

	/**
	 * Background and effect players plus the raw MIDI bytes they are built from; clearMusic drops
	 * all four references together.
	 */
	Player bgPlayer;
	Player sfxPlayer;
	byte[] bgMidiData;
	byte[] sfxMidiData;

	// layout of the menu and page texts: first line y, label inset from the sides, line step
	public int textY;
	public int labelInset;
	public int lineStep;

	public String[] menuItems;
	public int menuCount;
	public String[] itemDescription;
	public int buttonOffset;
	/**
	 * Set with buttonOffset only by the priced store entries of setItemDescription: true with
	 * offset 25 when the balance covers the cost, otherwise false with 50; other entries leave
	 * both unchanged.
	 */
	public boolean canBuy;

	// last successfully loaded image
	static Image loadedImage;
	
	/**
	 * Must run before menus or layout are used. A null code throws NullPointerException at the
	 * first equals call.
	 */
	public final void setDeviceType(String deviceType) {				

		if (deviceType.equals("N60") || deviceType.equals("M2")
				|| deviceType.equals("S4")) {
			screenWidth = 176;
			screenHeight = 208;
		} else if (deviceType.equals("N240_320") || deviceType.equals("M3")
				|| deviceType.equals("S3")) {
			screenWidth = 240;
			screenHeight = 320;
		}

		else if (deviceType.equals("N40") || deviceType.equals("S1")
				|| deviceType.equals("S2") || deviceType.equals("SE1")) {
			screenWidth = 128;
			screenHeight = 128;
		}

		else if (deviceType.equals("N40_128_160")) {
			screenWidth = 128;
			screenHeight = 160;
		}

		// The parameter shadows the static field, so the class name is needed to store it.
		CasinoGame.deviceType = deviceType; // assign device type

        configureLayout(deviceType);
		
		// Built after the size branches so the canvas gets the chosen dimensions.
		canvas = new GameCanvas(screenWidth, screenHeight);

		// If loading fails, loadImage returns the image of an earlier successful call, or null if
		// there was none.
		this.backgroundImage = loadImage("/t/bNT"); // main screen background loader

		// If this load fails, the logo becomes the same image as the background.
		logoImage = loadImage("/t/wNT");
		
	}
	
	 /**
	  * Fills the fourteen menu offsets. M2 and M3 get a set with larger negative horizontal
	  * offsets (menuOffsetX -20 instead of -5); every other listed code shares the first set; an
	  * unlisted code leaves the fields unchanged.
	  */
	 private void configureLayout(String deviceType) {
	        if (deviceType.equals("N60") || deviceType.equals("N40")
			|| deviceType.equals("S1") || deviceType.equals("S2")
			|| deviceType.equals("S3") || deviceType.equals("S4")
			|| deviceType.equals("SE1") || deviceType.equals("N240_320")
			|| deviceType.equals("N40_128_160")) {

            menuTopY = 53;
			menuOffsetX = -5;
			menuSpacing = 50;
			menuCursorOffset = -1;
			menuRowHeight = 56; 
			menuLabelX = -2;
			menuIconX = 52;
			menuIconOffset = -3;
			menuBottomY = 54;
			menuTextOffset = -4;
			menuHalfSize = 42;
			menuCenterOffset = -6;
			menuHeight = 35;
			menuLastOffset = -7;
		}else if (deviceType.equals("M2") || deviceType.equals("M3")) {
			menuTopY = 53;
			menuOffsetX = -20;
			menuSpacing = 50;
			menuCursorOffset = -1;
			menuRowHeight = 56;
			menuLabelX = -6;
			menuIconX = 52;
			menuIconOffset = -2;
			menuBottomY = 54;
			menuTextOffset = -5;
			menuHalfSize = 42;
			menuCenterOffset = -21;
			menuHeight = 35;
			menuLastOffset = -22;
		}	        
	        
	 
	 }
	
	 
	 /**
	  * An id with no case, or id 0 on an unlisted device, leaves menuItems null. For id 0, the
	  * larger-screen devices get seven rows with a sound row at index 2 and restart the music; the
	  * smaller ones get six rows and no audio calls.
	  */
	 public final void setMenuItems(int menuId) {
			if (menuItems != null)
				menuItems = null;
			switch (menuId) {
			case 10:
				menuItems = new String[] { "ARCADE", "BUILD" };
				break;
			case 0:
				if (deviceType.equals("N60") || deviceType.equals("M2")
						|| deviceType.equals("S4")
						|| deviceType.equals("N240_320")
						|| deviceType.equals("M3") || deviceType.equals("S3") || deviceType.equals("N40_128_160"))
					menuItems = new String[] { "Start Game", "Instructions",
							"", "Top Score", "Global Scorecard",
							"About Fugumobile", "Exit" };
				else if (deviceType.equals("N40") || deviceType.equals("S1")
						|| deviceType.equals("S2") || deviceType.equals("SE1"))
					menuItems = new String[] { "Start Game", "Instructions",
							"Top Score", "Global Scorecard",
							"About Fugumobile", "Exit" };

				// The old background player is closed before loadMusic builds a new one, so only
				// one background player exists at a time.
				if (deviceType.equals("N60") || deviceType.equals("M2")
						|| deviceType.equals("S4")
						|| deviceType.equals("N240_320")
						|| deviceType.equals("M3") || deviceType.equals("S3") || deviceType.equals("N40_128_160")) {
					// show sound menu & play music..
					stopMusic();
					System.out.println("11111");
					loadMusic();
					System.out.println("2222");
					// State 1 labels the row with the action that turns sound off and starts the
					// music; state 2 stops playback and drops the data and players that were just
					// loaded.
					switch (soundState) {
					case 1:
						menuItems[2] = "Sound off";
						// Start music.
						playMusic();
						break;
					case 2:
						menuItems[2] = "Sound on";
						// clear music.
						pauseMusic();
						clearMusic();
						break;
					}
				}
				break;
			case 30:
				menuItems = new String[] { "Buy", "Cancle" };
				break;
			case 99:
				menuItems = new String[] { "Continue", "New Game", "Main Menu",
						"Exit" };
				break;
			case 21:

				menuItems = new String[] { "Main Menu", "Time Mode",
						"Build Mode" };
				break;
			}
		}
	 
	 /**
	  * Priced entries end with two null slots, which are filled with the buy row and "Close".
	  * Their indexes follow the text length: the fountain (1) has 9 entries, so the buy row is
	  * index 7; the palm trees (0) have 7, so index 5. Unknown numbers leave itemDescription null.
	  */
	 public final void setItemDescription(int itemno, int balancePoints) {
			if (itemDescription != null)
				itemDescription = null;
			switch (itemno) {
			// The pages -3, -2 and 10 show text only and set no buy state, so canBuy and
			// buttonOffset keep their earlier values.
			case -3:
				itemDescription = new String[] { "You begin with a bare",
						" room. Use your skill", " and buy items to turn",
						" it into Golden Nuggets,",
						" the best Casino in town.",
						" Press 5 to continue..." };
				break;
			case 1:
				itemDescription = new String[] { "Fountain",
						"Beautify your casino with", "this Italian marble fountain.",
						"The soothing sounds of", "water will be appreciated",
						"by all.", "Cost:2,000 points", null, null };

				// The comparison is inclusive: a balance of 2000 gives "Buy Now" with offset 25,
				// while 1999 gives "Item unavailable" with offset 50.
				if (balancePoints >= 2000) {
					itemDescription[7] = "Buy Now";
					buttonOffset = 25;
					canBuy = true;
				} else {
					itemDescription[7] = "Item unavailable";
					buttonOffset = 50;
					canBuy = false;
				}

				itemDescription[8] = "Close";
				break;
			case 0:
				itemDescription = new String[] { " Palm trees",
						"Palm trees add ambience ", "to your casino and are",
						"soothing to your customers",
						"Cost:1,500 points", null, null
						  };

				
				if (balancePoints >= 1500) {
					itemDescription[5] = "Buy Now";
					buttonOffset = 25;
					canBuy = true;
				} else {
					itemDescription[5] = "Item unavailable";
					buttonOffset = 50;
					canBuy = false;
				}

				itemDescription[6] = "Close";
				break;
			case 3:
				itemDescription = new String[] { "Roulette Table",
						"Take your casino to the", " next level with a few",
						" well placed roulette", " tables.",
						"Cost:3,500 points", null, null };

				if (balancePoints >= 3500) {
					itemDescription[6] = "Buy Now";
					buttonOffset = 25;
					canBuy = true;
				} else {
					itemDescription[6] = "Item unavailable";
					buttonOffset = 50;
					canBuy = false;
				}

				itemDescription[7] = "Close";
				break;
			case 4:
				itemDescription = new String[] { "Roulette Table",
						"For the high rollers. The","high stakes and winnings",
						"always guarantee a raucous",
						"crowd. ", "Cost:5,000 points", null, null };

				if (balancePoints >= 5000) {
					itemDescription[6] = "Buy Now";
					buttonOffset = 25;
					canBuy = true;
				} else {
					itemDescription[6] = "Item unavailable";
					buttonOffset = 50;
					canBuy = false;
				}

				itemDescription[7] = "Close";
				break;
			case 5:
				itemDescription = new String[] { "Bar",
						"What good is a casino ", "without a world class",
						"bar with a Michelin rated", "bartender.",
						" Cost:10,000 points", null, null };
				 if (balancePoints >= 10000) {
					    itemDescription[6] = "Buy Now";
					    buttonOffset = 25;
					    canBuy = true;
					   } else {
					    itemDescription[6] = "Item unavailable";
					    buttonOffset = 50;
					    canBuy = false;
					   }
					   itemDescription[7] = "Close";
				break;
			case 2:
				itemDescription = new String[] { "Slot Machine",
						"The goose that lays the",
						"golden eggs. The mainstay ",
						"of your casino, you ", "just can't have enough",
						" of them.", "Cost:2,500 points", null, null };
				if (balancePoints >= 2500) {
					itemDescription[7] = "Buy Now";
					buttonOffset = 25;
					canBuy = true;
				} else {
					itemDescription[7] = "Item unavailable";
					buttonOffset = 50;
					canBuy = false;
				}

				itemDescription[8] = "Close";
				break;
			case 10:
				itemDescription = new String[] {
						"Congratulation!!!",
						"You have bought everything",
						"that's there too be",
						"bought. You are truly",
						"a CASINO MOGUL.",
						"Bonus points: 25,000"};
				break;
			case -2:
				itemDescription = new String[] {
						"Use 4&6 to browse ", " through the items that",
						" you casino. Press 5 to", " go to the next level" };
				break;
			}
		}
	 
	 // Sets the starting settings: sound on.
	 public final void loadSettings() {
			soundState = 1;
		}

	 /**
	  * Writes menuItems[2] directly, so menuItems must hold the main menu or the call throws.
	  */
	 public final void toggleSound() {
			switch (soundState) {
			case 1:
				menuItems[2] = "Sound on";
				soundState = 2;
				// clear music.
				pauseMusic();
				clearMusic();
				break;
			case 2:
				menuItems[2] = "Sound off";
				// Start music
				loadMusic();
				soundState = 1;
				playMusic();
				break;
			}
		}

	 

		public final void setTextLayout(int y, int inset, int step) {
			textY = y;
			labelInset = inset;
			lineStep = step;
		}

		// Creates a midi player for the given data
		private static Player createMidiPlayer(byte[] midiData) {
			// Stays null when creation fails; null midiData also ends up here, because the stream
			// constructor throws and the catch prints the error.
			Player player = null;
			try {
				ByteArrayInputStream midiStream = new ByteArrayInputStream(
						midiData);
				player = Manager.createPlayer(midiStream, "audio/midi");
			} catch (Exception e) {
				System.out.println(e);
			}
			return player;
		}

		// Retrieves midi data from resources
		private byte[] loadResource(String filename) {
			byte[] data = null;
			try {
				DataInputStream is = new DataInputStream(getClass()
						.getResourceAsStream(filename));
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int ch;
				// read returns -1 only at end of stream, so every byte is copied one at a time.
				while ((ch = is.read()) > -1) {
					bos.write(ch);
				}
				data = bos.toByteArray();
				is.close();
				bos.close();
			} catch (Exception e) {
			}
			return data;
		}

		// Loads the background music and the sound effect
		public final void loadMusic() {
			// Load background music from memory..
			bgMidiData = loadResource("/s/bg.mid");
			// Initialize background music.
			prepareBackgroundMusic();

			// Only the bytes are kept; playSoundEffect creates the effect player on first use.
			sfxMidiData = loadResource("/s/ps.mid");
		}

		// Clears the midi byte array from memory.
		private void clearMusic() {
			// Drops references without stopping or closing the players, so callers stop playback
			// first.
			bgMidiData = null;
			sfxMidiData = null;
			sfxPlayer = null;
			bgPlayer = null;
		}

		// Prepares the background music to play
		public final void prepareBackgroundMusic() {
			// With null data the player is null, prefetch throws NullPointerException and the
			// catch swallows it, leaving bgPlayer null so playMusic does nothing.
			try {
				bgPlayer = null;
				bgPlayer = createMidiPlayer(bgMidiData);
				bgPlayer.prefetch();
				bgPlayer.realize();
				// -1 repeats indefinitely; it is set before any start, since a started player
				// rejects setLoopCount.
				bgPlayer.setLoopCount(-1); // Looping
			} catch (Exception ex) {
			}
		}

		// Start a player.
		private static void startPlayer(Player player) {
			try {
				if (player != null) {
					player.start();
				}
			} catch (Exception e) {
			}
		}

		// Plays the background music
		public final void playMusic() {
			// A stopped player resumes from where it was paused, because pauseMusic only stops it.
			try {
				if (bgPlayer != null)
					bgPlayer.start();
			} catch (Exception e) {
			}
		}

		// Pauses the background music
		private void pauseMusic() {
			try {
				if (bgPlayer != null)
					bgPlayer.stop();
			} catch (Exception e) {
			}
		}

		// Stops the Background Music
		public final void stopMusic() {
			// Closing frees the player for good, so the reference is cleared and the next
			// loadMusic builds a fresh one.
			try {
				if (bgPlayer != null) {
					bgPlayer.stop();
					bgPlayer.close();
					bgPlayer = null;
				} // Discarding background player
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Plays sound effect
		public final void playSoundEffect() {
			// Created once and reused; if sfxMidiData is null, creation yields null, startPlayer
			// skips it, and the next call tries again.
			if (sfxPlayer == null)
				sfxPlayer = createMidiPlayer(sfxMidiData);
			startPlayer(sfxPlayer);
		}

		// Stops sound effect
		public final void stopSoundEffect() {
			// After close the player cannot be restarted, so it is nulled and playSoundEffect
			// creates a new one.
			try {
				if (sfxPlayer != null) {
					sfxPlayer.stop();
					sfxPlayer.close();
					sfxPlayer = null;
				} // Discarding
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Returns the previously loaded image if loading fails
		public static Image loadImage(String imageName) {
			try {
				// ".png" is appended, so callers pass paths without an extension; loadedImage is
				// static, so a failed load returns the image of any earlier call.
				loadedImage = Image.createImage(imageName + ".png");
			} catch (Exception e) {
			
			}
			return loadedImage;
		}

		/**
		 * Stored in a static field, so every instance sees the same name.
		 */
		public final void setPlayerName(String name) {
			playerName = name;
		}
}
