/*
 * Wraps one MMAPI Player loaded from a resource under /sound/ and offers play, stop, close, loop
 * and volume calls on it. Every method catches and drops its own exceptions, and each one returns
 * at once if the player could not be created.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Sound player
 */

public final class SoundPlayer {
	
	private Player player;
	
	private static VolumeControl volumeControl;
	
	public SoundPlayer(String resourceName, String MIMEType) {
		
		try {
			InputStream inputStream = getClass().getResourceAsStream("/sound/" + resourceName);
			player = Manager.createPlayer(inputStream, MIMEType);
			player.realize();
		}
		catch (Exception exception) {}
	}
	
	public final void play() {
		
		try {
			if (player == null) return;
			if (player.getState() == Player.PREFETCHED) player.stop();
			player.prefetch();
			player.start();
		}
		catch (Exception exception) {}
	}
	
	public final void stop() {
		
		try {
			if (player == null) return;
			// The rewind sits in its own try, so a player that cannot seek is still stopped, and
			// the next play starts from the beginning.
			try {player.setMediaTime(0);} catch (Exception exception) {}
			player.stop();
		}
		catch (Exception exception) {}
	}
	
	public final void close() {
		
		try {
			if (player == null) return;
			player.close();
		}
		catch (Exception exception) {}
	}
	
	public final void setLoopCount(int loopCount) {
		
		try {
			if (player == null) return;
			player.setLoopCount(loopCount);
		}
		catch (Exception exception) {}
	}
	
	public final void setVolume(int volume) {
		
		try {
			if (player == null) return;
			// The control is fetched again on each call and kept in a static field shared by all
			// players, so it holds whichever player set it last.
			volumeControl = (VolumeControl)player.getControl("VolumeControl");
			// A volume of zero stops the sound, and raising the volume from a level of zero
			// restarts it before the new level is set.
			if (volume == 0) stop();
			else if (volumeControl.getLevel() == 0) play();
			// The level is the volume times 20, so a volume of 3 sets level 60.
			volumeControl.setLevel(volume * 20);
		}
		catch (Exception exception) {}
	}
}
