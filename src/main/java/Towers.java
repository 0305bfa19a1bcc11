/*
 * Runs the MIDlet. A first start shows the splash canvas and schedules the stage 0 task 1700 ms
 * later, and a later start resumes the existing game canvas.
 */
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Towers extends MIDlet {
	
	/**
	 * Main game canvas
	 */
	public TowersCanvas game;
	
	/**
	 * Splash screen canvas
	 */
	SplashCanvas splash;
	
	/**
	 * Start, pause and destroy methods
	 */
	public final void startApp() {	    
		// game stays null until the stage 1 splash task builds it.
		if (game == null) {
			System.gc();
		    splash = new SplashCanvas(this);
		    
		    SplashTask task = new SplashTask(this); 
		    task.stage = 0;
		    
		    Display.getDisplay(this).setCurrent(splash);
		    
		    new Timer().schedule(task, 1700);			
		}
		else {
			// appHidden is set on pause and cleared here on resume.
			game.appHidden = false;	
			Display.getDisplay(this).setCurrent(game);
		}
	}

	public final void pauseApp() {		
		if (game != null) game.appHidden = true;
	}

	public final void destroyApp(boolean unconditional) {		
		if (game != null) game.exitGame();	
	}
}
