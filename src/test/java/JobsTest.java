/*
 * Drives the running MIDlet through each of its jobs by key presses and checks the canvas fields
 * and stored records that each job leaves: splash, story, menu, new game, play, disk numbers,
 * winning, saving, records, settings, help, more games, exit and pause. Every test starts where
 * the harness leaves the MIDlet, with the story on screen, so each key sequence begins with a FIVE
 * that leaves it. Since key() waits on the event thread after each code, every assertion sees the
 * state after all queued events. Tests that add or replace a canvas stop its loop themselves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * One short test for each job of the game.
 */
public class JobsTest extends GameHarness {

	/**
	 * Right after start, the canvas is current at state 10 with the story's glyphs. One FIVE moves
	 * to state 0 and loads the help text into textGlyphs, so the second glyph changes from 2 to 15
	 * while the first stays 0.
	 */
	@Test
	public void startShowsTheSplashThenTheStoryAndFiveLeavesItForTheMenu() throws Exception {
		assertEquals(1, midlet.splash.splashIndex);
		assertSame(game, display.getCurrent());
		assertEquals(10, game.screenState);
		assertEquals(0, game.textGlyphs[0][0]); // "В", the first letter of intro.dat
		assertEquals(2, game.textGlyphs[0][1]);
		key(FIVE);
		assertEquals(0, game.screenState);
		assertEquals(0, game.textGlyphs[0][0]); // "П", the first letter of help.dat
		assertEquals(15, game.textGlyphs[0][1]);
	}

	/**
	 * A second headless start replaces the harness's MIDlet. Repainting its splash three times
	 * while at index 1 must still create one canvas only, which shows as next.game being the same
	 * object 1.5 s later.
	 */
	@Test
	public void theSecondSplashRepaintedSeveralTimesStartsOneGame() throws Exception {
		Headless.main(HEADLESS);
		Towers next = (Towers)MIDletBridge.getCurrentMIDlet();
		for (int n = 0; n < 100 && (next.splash == null || next.splash.splashIndex != 1); n++) Thread.sleep(50);
		for (int n = 0; n < 3; n++) {
			next.splash.repaint();
			next.splash.serviceRepaints();
			Thread.sleep(300);
		}
		for (int n = 0; n < 100 && next.game == null; n++) Thread.sleep(50);
		// game is reassigned so that the harness's @After stops this canvas's loop.
		game = next.game;
		Thread.sleep(1500);
		assertSame(game, next.game);
	}

	/**
	 * With no save, the menu opens at entry 1 and wraps both ways: TWO from 1 goes to 6, and EIGHT
	 * from 6 goes back to 1, so entry 0 is skipped.
	 */
	@Test
	public void mainMenuWrapsAndOffersContinueOnlyWithASavedGame() throws Exception {
		key(FIVE);
		assertEquals(1, game.menuSelection);
		key(TWO);
		assertEquals(6, game.menuSelection);
		key(EIGHT);
		assertEquals(1, game.menuSelection);
		assertTrue(framesRise());
		// After a game is started and left with STAR, TWO now reaches entry 0, which the earlier
		// wrap skipped.
		key(FIVE, FIVE, STAR, TWO);
		assertEquals(0, game.menuSelection);
	}

	/**
	 * FIVE, FIVE open the disk choice, and TWO, FIVE take its back entry to the menu. Back in the
	 * choice, FOUR wraps the count from 3 down to 12, and SIX wraps it from 12 up to 3.
	 */
	@Test
	public void newGameChoosesThreeToTwelveDisksAndBackReturnsToTheMenu() throws Exception {
		key(FIVE, FIVE, TWO, FIVE);
		assertEquals(0, game.screenState);
		key(FIVE, FOUR);
		assertEquals(12, game.chosenDisks);
		assertTrue(framesRise());
		key(SIX);
		assertEquals(3, game.chosenDisks);
		// SIX raises the count to 4, and EIGHT, FIVE start the game. Pole 0 is stored bottom
		// first, so four disks give disk 3 at index 0 and disk 0 on top at index 3.
		key(SIX, EIGHT, FIVE);
		assertEquals(2, game.screenState);
		assertEquals(4, game.poleSizes[0]);
		assertEquals(3, game.poleDisks[0][0]);
		assertEquals(0, game.poleDisks[0][3]);
	}

	/**
	 * TWO takes the top disk of pole 0 into the hand, and the take already counts as one move.
	 * FOUR moves the selection left from pole 0, wrapping to pole 2, and EIGHT puts the disk
	 * there, so the hand returns to -1.
	 */
	@Test
	public void playingTakesTheTopDiskAndPutsItOnAnotherPole() throws Exception {
		newGame();
		key(TWO);
		assertEquals(0, game.pickedDisk);
		assertEquals(1, game.moveCount);
		assertEquals(2, game.poleSizes[0]);
		key(FOUR);
		assertEquals(2, game.selectedTower);
		key(EIGHT);
		assertEquals(-1, game.pickedDisk);
		assertEquals(0, game.poleDisks[2][0]);
		assertEquals(1, game.poleSizes[2]);
	}

	/**
	 * The numbers start out shown: one HASH hides them, and RIGHT_SOFT shows them again.
	 */
	@Test
	public void rightSoftKeyOrHashShowsOrHidesTheDiskNumbers() throws Exception {
		newGame();
		key(HASH);
		assertFalse(game.numbersShown);
		key(RIGHT_SOFT);
		assertTrue(game.numbersShown);
	}

	/**
	 * Seven moves on three disks reach state 4, which keeps drawing. Record 1 begins with the best
	 * move count and then the seconds, both as ints, and FIVE returns to the menu.
	 */
	@Test
	public void winningOpensTheCongratulationsAndKeepsTheRecord() throws Exception {
		newGame();
		solve(FIVE, FIVE);
		assertEquals(4, game.screenState);
		assertTrue(framesRise());
		assertEquals(7, game.bestResults[0][0]);
		DataInputStream scores = record(1);
		assertEquals(7, scores.readInt());
		assertEquals(game.secondsElapsed, scores.readInt());
		key(FIVE);
		assertEquals(0, game.screenState);
	}

	/**
	 * One move, 0 to 1, and a take of disk 1 from pole 0 leave that disk in hand with moveCount 2.
	 * The sleep lets a second pass so that secondsElapsed is above zero. The minute, hour and
	 * reserved fields are set by hand so that each stored field has a value of its own to compare.
	 */
	@Test
	public void savedGameContinuesInANewCanvasWithEveryField() throws Exception {
		newGame();
		play(FIVE, FIVE, 0, 1);
		select(0);
		key(FIVE);
		Thread.sleep(1100);
		game.minutesElapsed = 2;
		game.hoursElapsed = 1;
		game.reservedValue = 5;
		key(LEFT_SOFT);
		assertEquals(0, game.screenState);
		assertTrue(game.saveMade);
		// A fresh canvas on the same MIDlet opens its menu at entry 0 because a save exists, and
		// FIVE, FIVE continue that game with every field restored.
		TowersCanvas next = new TowersCanvas(midlet);
		try {
			display.setCurrent(next);
			sync();
			assertEquals(0, next.menuSelection);
			key(FIVE, FIVE);
			assertEquals(2, next.screenState);
			assertEquals(game.selectedTower, next.selectedTower);
			assertEquals(1, next.pickedDisk);
			assertEquals(2, next.moveCount);
			assertEquals(3, next.diskCount);
			assertTrue(next.secondsElapsed > 0);
			assertEquals(game.secondsElapsed, next.secondsElapsed);
			assertEquals(2, next.minutesElapsed);
			assertEquals(1, next.hoursElapsed);
			assertEquals(5, next.reservedValue);
			for (int pole = 0; pole < 3; pole++) {
				assertEquals(game.poleSizes[pole], next.poleSizes[pole]);
				for (int n = 0; n < 12; n++) assertEquals(game.poleDisks[pole][n], next.poleDisks[pole][n]);
			}
		} finally {
			// The extra canvas's loop is stopped here, since @After stops only game.
			next.running = false;
		}
	}

	/**
	 * Animations are turned off and records are set for 3 and 12 disks only, before the records
	 * screen, state 6, is opened.
	 */
	@Test
	public void recordsShowTheBestResultsForThreeToTwelveDisks() throws Exception {
		game.animationsOn = false;
		game.bestResults[0][0] = 7;
		game.bestResults[9][0] = 9;
		key(FIVE, EIGHT, FIVE);
		assertEquals(6, game.screenState);
		// paint gets a scratch Graphics, and the pixels are then read back from the canvas's 176
		// by 220 offscreen image, row by row.
		final int[] screen = new int[176 * 220];
		onEventThread(new Runnable() {
			public void run() {
				game.paint(Image.createImage(176, 220).getGraphics());
				game.offscreen.getRGB(screen, 0, 176, 0, 0, 176, 220);
			}
		});
		// For 3 disks, n = 3 gives y = 21 + 28 = 49, and 5 rows into the glyph gives 54. The pixel
		// index is y * 176 + x, and the mask drops alpha.
		int moves = GameTables.recordColumnXs[1]; // the moves column; the row for n disks is drawn at y 21 + 14 * (n - 1)
		assertEquals(0x406090, screen[(21 + 14 * 2 + 5) * 176 + moves] & 0xFFFFFF); // 3 disks, in the blank font
		assertEquals(0xE8F0F8, screen[(21 + 14 * 3 + 5) * 176 + moves] & 0xFFFFFF); // 4 disks: no record, the back shows
		assertEquals(0x406090, screen[(21 + 14 * 11 + 5) * 176 + moves] & 0xFFFFFF); // 12 disks
	}

	/**
	 * SIX on the first option turns music off. Four SIX presses on the volume stop at 5, and six
	 * FOUR presses stop at 0, not below it. EIGHT, FOUR then turn animation off. EIGHT twice from
	 * the third entry wraps to 0, and TWO from 0 reaches the last entry, whose FIVE returns to the
	 * menu.
	 */
	@Test
	public void settingsTurnMusicAndAnimationAndSetTheVolumeFromZeroToFive() throws Exception {
		key(FIVE, EIGHT, EIGHT, FIVE);
		assertEquals(9, game.screenState);
		assertTrue(framesRise());
		key(SIX);
		assertFalse(TowersCanvas.musicOn);
		key(EIGHT, SIX, SIX, SIX, SIX);
		assertEquals(5, game.volume);
		key(FOUR, FOUR, FOUR, FOUR, FOUR, FOUR);
		assertEquals(0, game.volume);
		key(EIGHT, FOUR);
		assertFalse(game.animationsOn);
		key(EIGHT, EIGHT);
		assertEquals(0, game.optionSelection);
		key(TWO, FIVE);
		assertEquals(0, game.screenState);
	}

	@Test
	public void helpShowsTheHelpTextScrolledWithTwoAndEight() throws Exception {
		key(FIVE, EIGHT, EIGHT, EIGHT, FIVE);
		assertEquals(7, game.screenState);
		// lineStarts[maxLineCount] holds the number of wrapped lines. Eleven fit on screen, so one
		// EIGHT per line stops the offset at lines - 11, and TWO moves it back by one.
		int lines = game.lineStarts[game.maxLineCount];
		assertTrue(lines > 11);
		for (int n = 0; n < lines; n++) key(EIGHT);
		assertEquals(lines - 11, game.scrollOffset);
		key(TWO);
		assertEquals(lines - 12, game.scrollOffset);
	}

	@Test
	public void moreGamesHandsTheWapLinkToThePlatform() throws Exception {
		// The listener is added before the keys so that it catches the message the platform shows
		// for the opened link. The loop waits up to 2 s for that message, whose text ends with the
		// Wap-Link attribute read from Towers.jad.
		final List<String> messages = new ArrayList<String>();
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				messages.add(text);
			}
		});
		key(FIVE, EIGHT, EIGHT, EIGHT, EIGHT, FIVE);
		for (int n = 0; n < 40 && messages.isEmpty(); n++) Thread.sleep(50);
		assertEquals("http://localhost/", midlet.getAppProperty("Wap-Link"));
		assertTrue(messages.toString(), messages.get(0).endsWith(": http://localhost/"));
	}

	@Test
	public void exitSavesRecordsAndSettingsAndDestroysTheMIDlet() throws Exception {
		// The first sequence changes a setting on the settings screen and returns to the menu, and
		// the second walks the menu to its exit entry.
		key(FIVE, EIGHT, EIGHT, FIVE, EIGHT, SIX, EIGHT, EIGHT, FIVE);
		key(EIGHT, EIGHT, EIGHT, EIGHT, EIGHT, FIVE);
		// Once the MIDlet is destroyed, its context becomes null.
		for (int n = 0; n < 40 && MIDletBridge.getMIDletContext(midlet) != null; n++) Thread.sleep(50);
		assertFalse(game.running);
		assertNull(MIDletBridge.getMIDletContext(midlet));
		DataInputStream scores = record(1);
		// Ten pairs of move and time ints, 10 * 2 * 4 = 80 bytes, come before the settings, which
		// are stored as single bytes.
		scores.skipBytes(80);
		assertEquals(3, scores.read());
		assertEquals(3, scores.read());
	}

	/**
	 * pauseApp stops the clock, so secondsElapsed stays the same over 1.2 s. Each later pass then
	 * either pauses the MIDlet or shows another screen, the first pass reusing the earlier pause.
	 * In both cases no frames are drawn until startApp runs and the canvas is shown again after a
	 * Form.
	 */
	@Test
	public void pauseAndHideStopTheGameAndShowingItAgainResumesIt() throws Exception {
		newGame();
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		Thread.sleep(150);
		int seconds = game.secondsElapsed;
		Thread.sleep(1200);
		assertEquals(seconds, game.secondsElapsed);
		for (int n = 0; n < 10; n++) {
			if (n > 0 && n % 2 == 0) MIDletBridge.getMIDletAccess(midlet).pauseApp();
			if (n % 2 == 1) display.setCurrent(new Form(""));
			assertFalse(framesRise());
			if (n % 2 == 0) MIDletBridge.getMIDletAccess(midlet).startApp();
			sync();
			display.setCurrent(new Form(""));
			sync();
			display.setCurrent(game);
			sync();
			assertTrue("resume " + n, framesRise());
		}
		Thread.sleep(1100);
		// After the last resume, the clock runs again.
		assertTrue(game.secondsElapsed > seconds);
	}
}
