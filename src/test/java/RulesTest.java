/*
 * Checks the rules that the jobs rest on: moves that must be refused, when a game counts as won,
 * how moves and time records are kept, the settings in record 1, and how the story text is split
 * into lines. Like the job tests, it plays through keys after the harness starts the MIDlet. It
 * also sets fields and calls saveScores directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The rules that the game's jobs rest on.
 */
public class RulesTest extends GameHarness {

	/**
	 * SIX selects the empty pole 1, where TWO takes nothing, so the hand stays -1 and no move
	 * counts. Later, disk 1 taken from pole 0 can't be put over disk 0 on pole 1 by EIGHT or by
	 * FIVE: it stays in hand, and pole 1 keeps one disk.
	 */
	@Test
	public void aLargerDiskIsNeverPutOnASmallerOneAndAnEmptyPoleGivesNothing() throws Exception {
		newGame();
		key(SIX, TWO, FIVE);
		assertEquals(-1, game.pickedDisk);
		assertEquals(0, game.moveCount);
		play(TWO, EIGHT, 0, 1);
		select(0);
		key(TWO);
		select(1);
		key(EIGHT);
		assertEquals(1, game.pickedDisk);
		key(FIVE);
		assertEquals(1, game.pickedDisk);
		assertEquals(1, game.poleSizes[1]);
		assertEquals(-1, game.poleDisks[1][1]);
	}

	/**
	 * With poles 0 and 1 empty but disk 2 in hand, the game is not won. Stacking all three disks
	 * on pole 1 is not a win either, so only a full pole 2 wins.
	 */
	@Test
	public void theGameIsWonOnlyWithTheFirstTwoPolesEmptyAndNoDiskInHand() throws Exception {
		newGame();
		play(FIVE, FIVE, 0, 1, 0, 2, 1, 2, 0, 2);
		assertEquals(0, game.poleSizes[0] + game.poleSizes[1]);
		assertEquals(2, game.pickedDisk);
		assertEquals(2, game.screenState);
		select(1);
		key(FIVE);
		play(FIVE, FIVE, 2, 0, 2, 1, 0, 1);
		assertEquals(3, game.poleSizes[1]);
		assertEquals(2, game.screenState);
	}

	/**
	 * Moves and time are compared each on their own. Against a record of 5 moves and 3600 s, a
	 * 7-move solve keeps the 5 but takes its own faster time. Against 8 moves and a faster kept
	 * time, 7 replaces the moves while the time stays, and the empty 4-disk slot reads -1, -1.
	 */
	@Test
	public void aResultReplacesARecordOnlyWhenBetterMovesAndTimeEachOnTheirOwn() throws Exception {
		newGame();
		game.bestResults[0][0] = 5;
		game.bestResults[0][1] = 3600;
		solve(TWO, EIGHT);
		assertEquals(4, game.screenState);
		assertEquals(5, game.bestResults[0][0]);
		assertEquals(game.secondsElapsed, game.bestResults[0][1]);
		// FIVE leaves the congratulations, and FIVE, FIVE start another three-disk game.
		key(FIVE, FIVE, FIVE);
		game.bestResults[0][0] = 8;
		Thread.sleep(1100);
		solve(TWO, EIGHT);
		assertTrue(game.secondsElapsed > game.bestResults[0][1]);
		DataInputStream scores = record(1);
		assertEquals(7, scores.readInt());
		assertEquals(game.bestResults[0][1], scores.readInt());
		assertEquals(-1, scores.readInt());
		assertEquals(-1, scores.readInt());
	}

	/**
	 * Each pass stores the opposite value of each setting with saveScores, and a new canvas loads
	 * them back as it is built. musicOn is static, so it is set and checked on the class.
	 */
	@Test
	public void settingsAndVolumeRoundTripThroughTheFirstRecord() throws Exception {
		for (int n = 0; n < 2; n++) {
			game.animationsOn = n == 0;
			TowersCanvas.musicOn = n == 1;
			game.volume = (byte)(5 * n);
			game.saveScores();
			TowersCanvas next = new TowersCanvas(midlet);
			next.running = false;
			assertEquals(n == 0, next.animationsOn);
			assertEquals(n == 1, TowersCanvas.musicOn);
			assertEquals(5 * n, next.volume);
		}
	}

	/**
	 * Counts the glyphs of intro.dat up to '#', leaving out each '|' and noting the glyph index
	 * where each one falls. Every bar must start a line, and having more lines than bars plus one
	 * shows that width wrapping happened.
	 */
	@Test
	public void theTextReaderBreaksAtBarsWrapsLongLinesAndEndsAtHash() throws Exception {
		InputStream in = getClass().getResourceAsStream("/intro.dat");
		List<Integer> breaks = new ArrayList<Integer>();
		int glyphs = 0;
		for (int b = in.read(); b != '#'; b = in.read()) {
			if (b == '|') breaks.add(glyphs);
			else glyphs++;
		}
		int lines = game.lineStarts[game.maxLineCount];
		// The entry after the last line equals the total glyph count.
		assertEquals(glyphs, game.lineStarts[lines]);
		assertTrue(lines > breaks.size() + 1);
		List<Integer> starts = new ArrayList<Integer>();
		for (int n = 0; n < lines; n++) {
			starts.add((int)game.lineStarts[n]);
			// 176 * 9 / 10 is 158 in int arithmetic, and the trailing space brings the limit to
			// 165.
			assertTrue(game.lineWidths[n] <= 176 * 9 / 10 + 7); // a wrapped line ends with its space, 7 px
		}
		assertTrue(starts.containsAll(breaks));
	}
}
