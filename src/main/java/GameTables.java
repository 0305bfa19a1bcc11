/**
 * Game tables and other constants
 */

public final class GameTables {
  
	/**
	 * X of each sprite on its sheet: disks 0-11, pole 12, pointer 13, value arrows 14-17, falling sprites 18-24
	 */
	final static byte[] spriteSrcXs = {
		0x45, 0x41, 0x3D, 0x39, 0x35, 0x31, 0x2D, 0, 0, 0, 0, 0, 0x56, 0x3D, 0x69, 0x6F, 0x69, 0x6F, 0, 0x5, 0xA, 0xD, 0x10, 0x13, 0x16
	};
	
	/**
	 * Y of each sprite on its sheet
	 */
	final static byte[] spriteSrcYs = {
	    0x14, 0x1F, 0x2B, 0x39, 0x4A, 0x5D, 0x71, 0x6F, 0x56, 0x3B, 0x1E, 0, 0, 0, 0x18, 0x18, 0x39, 0x39, 9, 9, 9, 9, 9, 9, 9
	};
	
    /**
     * width of each sprite
     */
	final static byte[] spriteWidths = {
	    0x11, 0x15, 0x19, 0x1D, 0x21, 0x25, 0x29, 0x2D, 0x31, 0x35, 0x39, 0x3D, 5, 12, 6, 6, 6, 6, 5, 5, 3, 3, 3, 3, 3
	};
	
    /**
     * height of each sprite
     */
	final static byte[] spriteHeights = {
	    0xB, 0xC, 0xE, 0x11, 0x13, 0x14, 0x16, 0x18, 0x19, 0x1B, 0x1D, 0x1E, 0x69, 7, 7, 7, 7, 7, 5, 5, 5, 5, 5, 3, 3
	};
	
    /**
     * how far each disk is drawn below its place on the pole
     */
	final static byte[] diskOffsetYs = {
	    3, 4, 5, 6, 7, 8, 9, 10, 0xA, 0xB, 0xD, 0xD
	};
	
	/**
	 * how far the pole reaches into each disk when it is the top one
	 */
	final static byte[] poleOverlaps = {
		1, 1, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1
	};
	
    /**
     * X of the three poles
     */
	final static short[] poleXs = {
	    0x23, 0x58, 0x8D
	};
	
	/**
	 * X of the scroll arrows, up and down
	 */
	final static short[] arrowXs = {
	    0xA2, 0xA2
	};
	
	/**
	 * Y of the scroll arrows, up and down
	 */
	final static short[] arrowYs = {
	    0x19, 0xBD
	};
	
	/**
	 * Widths of the frame pieces: top, right, bottom, snowman, left
	 */
	final static short[] frameWidths = {
	    0x6F, 0x20, 0x66, 0x2A, 0x21
	};
	
	/**
	 * Heights of the frame pieces
	 */
	final static short[] frameHeights = {
	    0x23, 0xDC, 0x26, 0x35, 0xA2
	};
	
	/**
	 * X of the frame pieces
	 */
	final static short[] frameXs = {
	    frameWidths[4], (short)(frameWidths[4] + frameWidths[0]), frameWidths[3], 0, 0
	};
	
	/**
	 * Y of the frame pieces
	 */
	final static short[] frameYs = {
	    0, 0, (short)(0xdc - frameHeights[2]), frameHeights[4], 0
	};
	
	/**
	 * X of the labels and of the values on the congratulations screen
	 */
	final static short[] resultXs = {
	    0x2E, 0x7A
	};
	
	/**
	 * X of the columns on the records screen: disks, moves, time
	 */
	final static short[] recordColumnXs = {
	    0x1E, 0x55, 0x8C
	};
	
	/**
	 * Corner icon of the game screen on the font sheet: X, Y, width, height, right margin
	 */
	final static short[] cornerIcon = {
	    0x94, 1, 9, 9, 0x14
	};
	
	/**
	 * Y of the volume bar on the font sheet, plain and highlighted
	 */
	final static byte[] volumeBarSrcYs = {
	    0x16, 0x37
	};

	/**
	 * Volume bar widths
	 */
	final static byte[] volumeBarWidths = {
	    0, 4, 9, 0xE, 0x13, 0x18
	};
}
