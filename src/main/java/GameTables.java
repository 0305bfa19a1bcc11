/**
 * Game tables and other constants
 */

public final class GameTables {
  
	/**
	 * data for stages
	 */
	final static byte[] stageData = {
		0x45, 0x41, 0x3D, 0x39, 0x35, 0x31, 0x2D, 0, 0, 0, 0, 0, 0x56, 0x3D, 0x69, 0x6F, 0x69, 0x6F, 0, 0x5, 0xA, 0xD, 0x10, 0x13, 0x16
	};
	
	/**
	 * tower costs
	 */
	final static byte[] towerCosts = {
	    0x14, 0x1F, 0x2B, 0x39, 0x4A, 0x5D, 0x71, 0x6F, 0x56, 0x3B, 0x1E, 0, 0, 0, 0x18, 0x18, 0x39, 0x39, 9, 9, 9, 9, 9, 9, 9
	};
	
    /**
     * tower ranges
     */
	final static byte[] towerRanges = {
	    0x11, 0x15, 0x19, 0x1D, 0x21, 0x25, 0x29, 0x2D, 0x31, 0x35, 0x39, 0x3D, 5, 12, 6, 6, 6, 6, 5, 5, 3, 3, 3, 3, 3
	};
	
    /**
     * tower damage
     */
	final static byte[] towerDamage = {
	    0xB, 0xC, 0xE, 0x11, 0x13, 0x14, 0x16, 0x18, 0x19, 0x1B, 0x1D, 0x1E, 0x69, 7, 7, 7, 7, 7, 5, 5, 5, 5, 5, 3, 3
	};
	
    /**
     * how many enemies in wave
     */
	final static byte[] waveSizes = {
	    3, 4, 5, 6, 7, 8, 9, 10, 0xA, 0xB, 0xD, 0xD
	};
	
	/**
	 * flags for waves
	 */
	final static byte[] waveFlags = {
		1, 1, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1
	};
	
    /**
     * Path X
     */
	final static short[] pathXs = {
	    0x23, 0x58, 0x8D
	};
	
	/**
	 * Path Y
	 */
	final static short[] pathYs = {
	    0xA2, 0xA2
	};
	
	/**
	 * Exit X
	 */
	final static short[] exitXs = {
	    0x19, 0xBD
	};
	
	/**
	 * Gate coords
	 */
	final static short[] gateCoords = {
	    0x6F, 0x20, 0x66, 0x2A, 0x21
	};
	
	/**
	 * Gate limits
	 */
	final static short[] gateLimits = {
	    0x23, 0xDC, 0x26, 0x35, 0xA2
	};
	
	/**
	 * Gate offsets
	 */
	final static short[] gateOffsets = {
	    gateCoords[4], (short)(gateCoords[4] + gateCoords[0]), gateCoords[3], 0, 0
	};
	
	/**
	 * Gate spans
	 */
	final static short[] gateSpans = {
	    0, 0, (short)((short)0xdc - gateLimits[2]), gateLimits[4], 0
	};
	
	/**
	 * X coords of enemy spawn points
	 */
	final static short[] spawnXs = {
	    0x2E, 0x7A
	};
	
	/**
	 * Y coords of enemy spawn points
	 */
	final static short[] spawnYs = {
	    0x1E, 0x55, 0x8C
	};
	
	/**
	 * Delays for spawn
	 */
	final static short[] spawnDelays = {
	    0x94, 1, 9, 9, 0x14
	};
	
	/**
	 * Bonuses codes
	 */
	final static byte[] bonusCodes = {
	    0x16, 0x37
	};

	/**
	 * Volume bar widths
	 */
	final static byte[] volumeBarWidths = {
	    0, 4, 9, 0xE, 0x13, 0x18
	};
}
