import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the Towers MIDlet in MicroEmulator with no window, as its host runs it, and presses its keys.
 */
public abstract class GameHarness {

	/** Towers from the classpath, its attributes from Towers.jad, its records in memory. */
	static final String[] HEADLESS = {"--rms", "memory", "--appclassloader", "system", "--propertiesjad", "Towers.jad", "Towers"};

	/**
	 * Key codes: the digit, star and hash keys use their ASCII codes ('2' is 50, '*' is 42), and
	 * the soft keys use negative codes.
	 */
	static final int TWO = 50, FOUR = 52, FIVE = 53, SIX = 54, EIGHT = 56, STAR = 42, HASH = 35, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	Towers midlet;

	TowersCanvas game;

	Display display;

	@Before
	public final void startMIDlet() throws Exception {
		Headless.main(HEADLESS);
		midlet = (Towers)MIDletBridge.getCurrentMIDlet();
		display = Display.getDisplay(midlet);
		// Waits up to 5 s (100 × 50 ms) for the MIDlet to create its canvas.
		for (int n = 0; n < 100 && midlet.game == null; n++) Thread.sleep(50);
		game = midlet.game;
		// until run() has its player: the next start destroys this MIDlet, and exitGame closes the player
		for (int n = 0; n < 100 && game.player == null; n++) Thread.sleep(50);
		sync();
	}

	@After
	public final void stopGame() {
		game.running = false;
	}

	/** Runs r on the emulator's event thread, after the events already queued, and waits for it (2 s at most). */
	final void onEventThread(final Runnable r) throws InterruptedException {
		final Object lock = new Object();
		// The flag is read and set under the lock, so a notify that comes before wait is not lost.
		final boolean[] done = {false};
		display.callSerially(new Runnable() {
			public void run() {
				r.run();
				synchronized (lock) {
					done[0] = true;
					lock.notify();
				}
			}
		});
		synchronized (lock) {
			// If the runnable never runs, the wait simply ends after 2 s and the caller goes on
			// without an error.
			if (!done[0]) lock.wait(2000);
		}
	}

	/**
	 * An empty runnable: this returns once every event queued before it has been handled.
	 */
	final void sync() throws InterruptedException {
		onEventThread(new Runnable() {
			public void run() {}
		});
	}

	final void key(int... codes) throws InterruptedException {
		for (int code : codes) {
			DisplayAccess access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
			access.keyPressed(code);
			access.keyReleased(code);
			// Each key is handled before the next is sent, so the next one sees the state this one
			// left.
			sync();
		}
	}

	/** From the story: the menu, "Новая игра", a game of three disks. */
	final void newGame() throws InterruptedException {
		key(FIVE, FIVE, FIVE);
	}

	final void select(int pole) throws InterruptedException {
		// Stops after three presses even if the pole was not reached.
		for (int n = 0; n < 3 && game.selectedTower != pole; n++) key(SIX);
	}

	/** Moves a disk for each pair of poles: take with one key, put with another. */
	final void play(int take, int put, int... poles) throws InterruptedException {
		for (int n = 0; n < poles.length; n += 2) {
			select(poles[n]);
			key(take);
			select(poles[n + 1]);
			key(put);
		}
	}

	/** The seven moves that solve three disks. */
	final void solve(int take, int put) throws InterruptedException {
		// Pairs of (from, to) poles.
		play(take, put, 0, 2, 0, 1, 2, 1, 0, 2, 1, 0, 1, 2, 0, 2);
	}

	/** Whether the game goes on drawing. */
	final boolean framesRise() throws InterruptedException {
		// The first sleep lets a frame already under way finish, and the second gives a 350 ms
		// window for the count to rise.
		Thread.sleep(150);
		int frames = game.frameCount;
		Thread.sleep(350);
		return game.frameCount > frames;
	}

	final DataInputStream record(int id) throws Exception {
		// The store must already exist, because false does not create it.
		RecordStore store = RecordStore.openRecordStore("towersSave", false);
		try {
			return new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
		} finally {
			store.closeRecordStore();
		}
	}
}
