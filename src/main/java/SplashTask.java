/*
 * Stage 0 shows splash 1 by repainting the splash canvas, and stage 1 creates the game canvas and
 * makes it current.
 */
import java.util.TimerTask;

import javax.microedition.lcdui.Display;

/**
 * Splash screen task
 */

public final class SplashTask extends TimerTask {
	
	int stage = 0;
	
	Towers owner;
	
	SplashTask(Towers owner) {
		
		this.owner = owner;
	}
	
	public final void run() {
		
		if (stage == 0) {
			owner.splash.splashIndex = 1;
			owner.splash.repaint();
		}
		if (stage == 1) {
			owner.game = new TowersCanvas(owner);		
			Display.getDisplay(owner).setCurrent(owner.game);		
		}
	}
}
