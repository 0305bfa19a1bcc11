/*
 * Fills the screen white and draws splashN.png centred, where N is splashIndex. When it paints
 * splash 1 or 2, it schedules a SplashTask with that stage 1700 ms later, and does so only once
 * for each splash.
 */
import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash screen canvas
 */

public final class SplashCanvas extends Canvas {
	
	Towers owner;
	
	byte splashIndex = 0;
	
	/**
	 * Splash whose task is scheduled, so that a repaint schedules no other
	 */
	byte scheduledIndex = 0;
	
	int imageHeight = 0, imageWidth = 0, imageX, imageY;
	
	SplashCanvas(Towers owner) {
		
		this.owner = owner;	
		setFullScreenMode(true);
	}
	
	protected final void paint(Graphics graphics) {
		
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(0, 0, getWidth(), getHeight());
		
		try {
			Image image = Image.createImage("/splash" + splashIndex + ".png");
			imageHeight = image.getHeight();
			imageWidth = image.getWidth();
			// This centres the image: on a screen 240 wide, an image 100 wide gets X 70. Anchor 20
			// is TOP|LEFT.
			imageX = getWidth() / 2 - imageWidth / 2;
			imageY = getHeight() / 2 - imageHeight / 2;
			graphics.drawImage(image, imageX, imageY, 20);
		} catch (IOException exception) {}
		
		// Checking scheduledIndex keeps repeated repaints from starting more timers.
		if (splashIndex == 1 && scheduledIndex != 1) {
			scheduledIndex = 1;
			SplashTask task = new SplashTask(owner);
			task.stage = 1;
			new Timer().schedule(task, 1700);
		}
		
		if (splashIndex == 2 && scheduledIndex != 2) {
			scheduledIndex = 2;
			SplashTask task = new SplashTask(owner);
			task.stage = 2;
			new Timer().schedule(task, 1700);
		}
				
		System.gc();
	}
}
