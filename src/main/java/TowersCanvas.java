/*
 * Runs a Towers of Hanoi game. Each frame is composed on a fixed 176 by 220 offscreen image, which
 * paint then copies, centered, onto the device canvas. A game thread started by the constructor
 * requests a repaint about every 100 ms and advances the play clock. Meanwhile keyPressed changes
 * screenState, the menu selections and the pole arrays, and paint reads those same fields to draw
 * the screen that screenState selects. Text comes from a bitmap font: decodeChar maps a character
 * to a row and column of the font sheet, drawText lays a string into one of 25 numbered slots,
 * drawSlot draws a slot, and loadNextText prepares the longer scrolled pages. Loop counters and
 * text parameters are fields shared by many methods rather than locals, so a caller sets them in
 * fields before each call. Best results and settings live in record 1 of one record store and a
 * game in progress in record 2, which is why loadScores creates record 1 before any game is saved.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class TowersCanvas extends Canvas implements Runnable {
    /**
     * Owning MIDlet. It is used to end the application, to read an application property and to
     * make a platform request.
     */
    Towers midlet;
    /**
     * Buffer that every frame is drawn into before paint copies it to the device. Its size is
     * canvasWidth by canvasHeight.
     */
    Image offscreen;
    Graphics offscreenGraphics;
    /**
     * Sheet holding the disk sprites, the pole as sprite 12 and the marker above the selected pole
     * as sprite 13. Each is cut out with the GameTables sprite coordinates.
     */
    Image disksImage;
    /**
     * Bitmap font sheet whose glyph rows sit heightF pixels apart. Highlighted glyphs come from a
     * copy three rows further down. It also holds the value arrows, the volume bar and the corner
     * icon.
     */
    Image fontImage;
    Image backImage;
    /**
     * Sheet for the falling background sprites and the two scroll arrows.
     */
    Image difImage;
    /**
     * Five frame pieces drawn around menu-type screens at the GameTables frame positions.
     */
    Image[] frameImages;
    Thread gameThread;
    boolean running;
    StringBuffer timeText;
    StringBuffer numberText;
    char zeroChar;
    char colonChar;
    Random random;
    /**
     * Time of the last repaint request. run uses it to space ticks more than 100 ms apart.
     */
    long lastTickTime;
    long nowTime;
    int frameCount;
    /**
     * Start of the second being counted. On the board it advances in whole 1000 ms steps; on every
     * other screen it follows the current time.
     */
    long secondTimer;
    byte hoursElapsed;
    byte minutesElapsed;
    byte secondsElapsed;
    /**
     * Written by the system callbacks hideNotify and showNotify and read by the game thread, hence
     * volatile. While it is set, run requests no frames.
     */
    volatile boolean appHidden;
    /**
     * True for the whole of paint, so that run does not request another frame while one is still
     * being drawn.
     */
    boolean painting;
    /**
     * Selects the screen: 0 main menu, 1 disk count submenu, 2 board, 4 result, 6 best results
     * table, 9 options, 7 and 10 text pages with a title, 11 a text page with a two-choice line.
     * It starts at 10, which shows the text loaded in the constructor.
     */
    byte screenState;
    /**
     * Index of the first visible line on text pages, from 0 up to the line count minus 11. The
     * results table also uses it as a row offset.
     */
    int scrollOffset;
    /**
     * Set by loadGame when a game record was read; keyPressed then switches to the board.
     */
    boolean gameLoaded;
    /**
     * True once a game record exists. It makes the first main menu entry, which continues a saved
     * game, visible and selectable.
     */
    boolean saveMade;
    /**
     * Top-left of the play area inside the offscreen image; every drawing position adds it.
     */
    int originX;
    int originY;
    int canvasWidth;
    int canvasHeight;
    /**
     * Bottom edge for the next disk while a pole's stack is drawn. It moves up 6 pixels per disk.
     */
    int baseY;
    /**
     * Visible height of the pole being drawn. It shrinks by 6 per disk, so the pole is clipped
     * away below the top of its stack.
     */
    short poleHeight;
    /**
     * Size of the highest disk found while drawing a pole, or -1 for an empty pole.
     */
    int poleTopDisk;
    int drawX;
    int drawY;
    /**
     * GameTables sprite indices for the arrows beside a value: 16 and 17 when the row is selected,
     * 14 and 15 otherwise.
     */
    byte leftArrowFrame;
    byte rightArrowFrame;
    /**
     * Whether the board labels the top disks and the held disk with their numbers. The right soft
     * key toggles it.
     */
    boolean numbersShown;
    /**
     * Font metrics. Each of the three rows lists the cumulative x positions of glyph columns in
     * the font sheet, so glyph c of row r is table[r][c+1] - table[r][c] pixels wide. In
     * tableLarge, row 2 column 0 spans 0 to 8, a width of 8.
     */
    short[][] tableSmall;
    /**
     * Height of a glyph row for tableSmall, in pixels.
     */
    byte heightSmall;
    final short[][] tableLarge;
    byte heightLarge;
    /**
     * Active metrics and row height. The constructor picks them from the small or large set by
     * canvas width.
     */
    short[][] tableF;
    byte heightF;
    /**
     * Pole under the cursor, 0 to 2, wrapping at both ends.
     */
    byte selectedTower;
    /**
     * Size of the disk held above the poles, or -1 when none is held. Sizes run from 0 for the
     * smallest to diskCount - 1.
     */
    int pickedDisk;
    int moveCount;
    int gameAction;
    /**
     * Three stacks of 12 slots each, with the bottom at index 0. Filled slots hold a disk size and
     * the rest hold -1. keyPressed only adds a disk just above the top or at slot 0 of an empty
     * pole, so each stack stays contiguous from slot 0.
     */
    int[][] poleDisks;
    /**
     * Disk count on each pole, kept in step with poleDisks by every pick-up and drop.
     */
    int[] poleSizes;
    /**
     * Number of disks in the current game, 3 to 12 when set from the submenu.
     */
    int diskCount;
    int i;
    int j;
    int reservedValue;
    int reservedState;
    /**
     * Best move count and best time in seconds for each disk count: row 0 for 3 disks through row
     * 9 for 12. An entry of -1 means no result yet.
     */
    int[][] bestResults;
    /**
     * Outputs of findTopDisk for the pole in inspectedTower: the top disk's size, or -1 when the
     * pole is empty, and its slot. topDiskPos keeps its previous value for an empty pole.
     */
    int topDiskSize;
    int inspectedTower;
    int topDiskPos;
    /**
     * State of 15 falling background sprites: base position, path shape and path step, animation
     * type, current animation step, frames between animation steps, and a counter toward the next
     * step. Sprites 0 to 6 are drawn behind the screen content and 7 to 14 in front of it.
     */
    int[] spriteX;
    int[] spriteY;
    byte[] spriteShape;
    byte[] spriteFrame;
    byte[] spriteSpeed;
    byte[] spriteAnim;
    byte[] spriteAnimType;
    byte[] spriteAnimDelay;
    byte[] spriteTimer;
    /**
     * Path for each shape, given as offsets added to the base position at each step. After the
     * last step the base moves to the last drawn point. Since the final offsets are positive, each
     * pass moves the sprite right and down.
     */
    short[][] spriteOffsetX;
    short[][] spriteOffsetY;
    /**
     * Four-step animation cycles. Each entry is a sprite index into the GameTables tables used
     * with difImage.
     */
    short[][] animFrames;
    /**
     * Disk count chosen in the submenu, 3 to 12, wrapping at both ends.
     */
    byte chosenDisks;
    byte maxDisks;
    boolean animationsOn;
    static boolean musicOn;
    /**
     * Lowest selectable options row. At 0 the music and volume rows are shown; at a higher value
     * they are hidden and the rows below move up.
     */
    byte minMenu;
    /**
     * Music volume step from 0 to 5. It is passed to the player and saved with the settings.
     */
    byte volume;
    /**
     * Main menu entries in display order. Each value is both the action FIRE runs and the slot
     * holding its label: 1 continues a saved game, 0 opens the disk count submenu, 2 the results
     * table, 3 the options, 4 the text page, 16 a platform request, and 5 exits. Position 0 stays
     * hidden until a save exists.
     */
    byte[] menuItems;
    int menuSelection;
    int submenuSelection;
    int optionSelection;
    int menuAction;
    /**
     * Choice on screen 11, either 0 or 1, moved by left and right.
     */
    int dialogChoice;
    /**
     * Inputs read by drawText, which the caller sets beforehand. They give the source (text, or
     * bytes when textIsBytes is set), a start offset and maximum length, a position, a right bound
     * (-1 for the canvas edge), a mode, a state flag, a highlight, centering and a wrap flag.
     */
    String text;
    byte[] bytes;
    int charIndex;
    int textX;
    int textAnchorX;
    int textY;
    int textOffset;
    int textLength;
    int textMode;
    int textFlag;
    byte textHighlight;
    byte glyphRow;
    byte glyphCol;
    boolean textCentered;
    boolean textWrap;
    boolean textIsBytes;
    char currentChar;
    int glyphWidth;
    int penX;
    int loopK;
    int loopL;
    int rangeStart;
    int rangeEnd;
    int frameOffset;
    boolean clipOk;
    /**
     * Target slot for drawText and drawSlot. The value 100 makes drawSlot draw all 25 slots, and
     * 20 is the scratch slot used by drawLabel.
     */
    byte slotIndex;
    /**
     * Laid-out text per slot: glyph columns and rows for up to 25 characters, the glyph count and
     * pixel width, the position, right bound and scroll offset, the mode (0 hidden, 1 fixed, 2
     * scrolling), the state, the highlight and flags. initLabels fills slots 0 to 19 with the
     * fixed labels.
     */
    byte[][] slotGlyphCols;
    byte[][] slotGlyphRows;
    int[] slotLengths;
    int[] slotWidth;
    int[] slotY;
    int[] slotX;
    int[] slotRight;
    int[] slotScroll;
    int[] slotMode;
    int[] slotState;
    byte[] slotHighlight;
    boolean[] slotCentered;
    boolean[] slotWraps;
    /**
     * Most lines a text page can hold. lineStarts[maxLineCount] doubles as the line counter.
     */
    byte maxLineCount;
    /**
     * Glyph row and column for each character of the loaded text page, up to 500 characters.
     */
    byte[][] textGlyphs;
    /**
     * Index in textGlyphs where each text line starts, so line n spans lineStarts[n] up to
     * lineStarts[n+1]. The extra last entry holds the line count.
     */
    short[] lineStarts;
    /**
     * Pixel width of each text line, used to center it on the page.
     */
    short[] lineWidths;
    /**
     * Which text resource loadNextText reads next: 0 the first, 1 the second; later values read
     * nothing.
     */
    byte introStage;
    /**
     * Source rectangles in difImage for the two scroll arrows. Index 0 is shown when lines lie
     * above the view and index 1 when lines lie below.
     */
    static final byte[] arrowSrcX;
    static final byte[] arrowSrcY;
    static final byte[] arrowWidth;
    static final byte[] arrowHeight;
    InputStream dataInput;
    /**
     * Buffers reused by saveGame and saveScores to build a record before it is written.
     */
    ByteArrayOutputStream byteBuffer;
    DataOutputStream dataOut;
    RecordStore recordStore;
    /**
     * Music player. It is created on the game thread and closed by exitGame.
     */
    SoundPlayer player;

    public TowersCanvas(final Towers midlet) {
        this.timeText = new StringBuffer("0:00:00");
        this.numberText = new StringBuffer("00000");
        this.zeroChar = '0';
        this.colonChar = ':';
        // A fixed seed, so the falling sprites start from the same layout on every launch.
        this.random = new Random(123L);
        this.lastTickTime = 0L;
        this.nowTime = 0L;
        this.frameCount = 0;
        this.secondTimer = 0L;
        this.hoursElapsed = 0;
        this.minutesElapsed = 0;
        this.secondsElapsed = 0;
        this.appHidden = false;
        this.painting = false;
        this.screenState = 10;
        this.saveMade = false;
        this.originX = 0;
        this.originY = 0;
        // The play area is fixed at 176 by 220, and paint centers it on whatever canvas size the
        // device has.
        this.canvasWidth = 176;
        this.canvasHeight = 220;
        this.baseY = 0;
        this.numbersShown = true;
        this.tableSmall = new short[][] { { 0, 8, 16, 24, 31, 40, 47, 57, 65, 73, 81, 89, 97, 106, 114, 122, 130 }, { 0, 8, 16, 24, 32, 42, 50, 59, 67, 77, 88, 97, 107, 115, 123, 133, 141 }, { 0, 7, 14, 21, 29, 36, 43, 50, 57, 64, 71, 74, 77, 80, 86, 90, 96 } };
        this.heightSmall = 10;
        this.tableLarge = new short[][] { { 0, 9, 18, 27, 35, 45, 53, 65, 74, 83, 92, 101, 110, 121, 130, 139, 148 }, { 0, 9, 18, 28, 37, 47, 56, 66, 75, 87, 100, 110, 121, 130, 139, 150, 159 }, { 0, 8, 16, 24, 32, 40, 48, 56, 64, 72, 80, 83, 86, 89, 95, 99, 105 } };
        this.heightLarge = 11;
        this.selectedTower = 0;
        this.pickedDisk = -1;
        // Twelve slots per pole, matching maxDisks.
        this.poleDisks = new int[3][12];
        this.poleSizes = new int[3];
        // Ten rows for 3 to 12 disks, each starting at -1 for no result. loadScores replaces them
        // with the stored values.
        this.bestResults = new int[][] { { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 } };
        this.spriteX = new int[15];
        this.spriteY = new int[15];
        this.spriteShape = new byte[15];
        this.spriteFrame = new byte[15];
        this.spriteSpeed = new byte[15];
        this.spriteAnim = new byte[15];
        this.spriteAnimType = new byte[15];
        this.spriteAnimDelay = new byte[15];
        this.spriteTimer = new byte[15];
        this.spriteOffsetX = new short[][] { { 2, 5, 8, 11, 15, 19, 24, 29, 34, 40, 45, 49, 49, 49, 49, 48, 46, 45, 43, 41, 37, 33, 28, 23, 17, 11, 6 }, { 2, 5, 8, 11, 15, 19, 24, 29, 34, 40, 45, 49, 49, 49, 49, 48, 46, 45, 43, 41, 37, 33, 28, 23, 17, 11, 6 }, { 2, 5, 8, 11, 15, 19, 24, 29, 34, 40, 45, 49, 49, 49, 49, 48, 46, 45, 43, 41, 37, 33, 28, 23, 17, 11, 6 } };
        this.spriteOffsetY = new short[][] { { 4, 8, 12, 15, 18, 21, 23, 25, 26, 26, 25, 23, 29, 36, 42, 48, 53, 58, 63, 67, 70, 73, 75, 77, 78, 78, 77 }, { 8, 16, 23, 28, 32, 36, 38, 40, 41, 41, 40, 38, 45, 53, 59, 65, 70, 75, 80, 84, 87, 90, 92, 94, 95, 95, 94 }, { 8, 16, 23, 28, 32, 36, 38, 40, 41, 41, 40, 38, 45, 53, 59, 65, 70, 75, 80, 84, 87, 90, 92, 94, 95, 95, 94 } };
        this.animFrames = new short[][] { { 18, 20, 22, 21 }, { 23, 23, 24, 24 }, { 19, 20, 21, 19 }, { 18, 18, 18, 19 }, { 19, 19, 19, 18 }, { 18, 18, 18, 18 }, { 19, 19, 19, 19 }, { 23, 23, 23, 23 }, { 24, 24, 24, 24 }, { 20, 22, 21, 22 } };
        this.chosenDisks = 3;
        this.maxDisks = 12;
        this.animationsOn = true;
        this.minMenu = 2;
        this.volume = 2;
        this.menuItems = new byte[] { 1, 0, 2, 3, 4, 16, 5 };
        this.menuSelection = 0;
        this.submenuSelection = 0;
        this.optionSelection = 1;
        this.menuAction = 0;
        this.textLength = 0;
        this.textMode = 1;
        this.textFlag = 0;
        this.textIsBytes = false;
        this.slotIndex = 0;
        // 25 slots of up to 25 glyphs each.
        this.slotGlyphCols = new byte[25][25];
        this.slotGlyphRows = new byte[25][25];
        this.slotLengths = new int[25];
        this.slotWidth = new int[25];
        this.slotY = new int[25];
        this.slotX = new int[25];
        this.slotRight = new int[25];
        this.slotScroll = new int[25];
        this.slotMode = new int[25];
        this.slotState = new int[25];
        this.slotHighlight = new byte[25];
        this.slotCentered = new boolean[25];
        this.slotWraps = new boolean[25];
        this.maxLineCount = 70;
        // Room for the glyphs of a 500-character page.
        this.textGlyphs = new byte[500][2];
        this.lineStarts = new short[this.maxLineCount + 1];
        this.lineWidths = new short[this.maxLineCount];
        this.introStage = 0;
        this.dataInput = null;
        this.midlet = midlet;
        this.setFullScreenMode(true);
        // canvasWidth was set to 176 just above, so this test picks the large metrics.
        if (this.canvasWidth < 150) {
            this.tableF = this.tableSmall;
            this.heightF = this.heightSmall;
        }
        else {
            this.tableF = this.tableLarge;
            this.heightF = this.heightLarge;
        }
        // A default only; loadScores overrides it from the stored settings when a record exists.
        TowersCanvas.musicOn = true;
        // Shows the music and volume rows on the options screen.
        this.minMenu = 0;
        // tableF must be chosen before this call, because initLabels measures every label with it.
        this.loadImages();
        // Loads the first text page, which the starting screen 10 shows.
        this.loadNextText();
        // Settings must be loaded before the game thread starts, because run applies musicOn and
        // volume to the player it creates.
        this.loadScores();
        // Without a save, entry 0 is hidden, so the selection starts on entry 1.
        if (!this.saveMade) {
            this.menuSelection = 1;
        }
        this.startGameThread();
        this.repaint();
    }
    
    public final void startGameThread() {
        // running is set before the thread starts so that the loop in run does not exit at once.
        this.running = true;
        (this.gameThread = new Thread(this)).start();
    }
    
    public final void exitGame() {
        // Clearing running ends the loop in run after its current pass.
        this.running = false;
        this.player.close();
        this.midlet.notifyDestroyed();
    }
    
    public final void hideNotify() {
        this.appHidden = true;
    }
    
    public final void showNotify() {
        this.appHidden = false;
    }
    
    public final void loadImages() {
        try {
            // The offscreen buffer takes the fixed play area size, not the device canvas size.
            this.offscreen = Image.createImage(this.canvasWidth, this.canvasHeight);
            this.offscreenGraphics = this.offscreen.getGraphics();
            this.disksImage = Image.createImage("/disks.png");
            this.fontImage = Image.createImage("/font.png");
            this.backImage = Image.createImage("/back.png");
            this.difImage = Image.createImage("/dif.png");
            this.frameImages = new Image[] { Image.createImage("/frame_top.png"), Image.createImage("/frame_right.png"), Image.createImage("/frame_bottom.png"), Image.createImage("/frame_snowman.png"), Image.createImage("/frame_left.png") };
            // Label slots are laid out once here; screens only reposition and draw them later.
            this.initLabels();
            for (this.i = 0; this.i < 15; ++this.i) {
                // Masking with 0xFFF gives 0 to 4095 and is never negative, so the modulo stays in
                // range. With width 176, x ends up in -35 to 140 and y anywhere in the height.
                this.spriteX[this.i] = this.originX + (this.random.nextInt() & 0xFFF) % this.canvasWidth - 35;
                this.spriteY[this.i] = this.originY + (this.random.nextInt() & 0xFFF) % this.canvasHeight;
                this.spriteShape[this.i] = (byte)((this.random.nextInt() & 0xF) % this.spriteOffsetX.length);
                this.spriteFrame[this.i] = (byte)((this.random.nextInt() & 0xF) % this.spriteOffsetX[this.spriteShape[this.i]].length);
                this.spriteSpeed[this.i] = (byte)(18 + (this.random.nextInt() & 0xFF) % 7);
                // Start delays of 4 to 13 frames, and timers of 0 to 9, so the sprites do not
                // animate in step.
                this.spriteAnimType[this.i] = (byte)((this.random.nextInt() & 0xF) % this.animFrames.length);
                this.spriteAnimDelay[this.i] = (byte)(4 + (this.random.nextInt() & 0xFF) % 10);
                this.spriteTimer[this.i] = (byte)((this.random.nextInt() & 0xFF) % 10);
            }
        }
        catch (IOException ex) {}
    }
    
    // Reads the next text resource and splits it into lines that fit the screen width.
    public final void loadNextText() {
        // Stage 0 reads intro.dat and stage 1 reads help.dat. Any later call returns and keeps the
        // current page.
        try {
            if (this.introStage == 0) {
                this.dataInput = this.getClass().getResourceAsStream("/intro.dat");
            }
            else {
                if (this.introStage != 1) {
                    return;
                }
                this.dataInput = this.getClass().getResourceAsStream("/help.dat");
            }
            // The stage advances even when the resource is missing, in which case the previous
            // page stays loaded.
            ++this.introStage;
            if (this.dataInput != null) {
                // lineStarts[maxLineCount] serves as the line counter n and starts at 1. j holds
                // the pixel width of the current line and starts at -1, because each glyph adds
                // its width plus a one-pixel gap.
                this.scrollOffset = 0;
                this.lineStarts[0] = 0;
                this.j = -1;
                this.lineStarts[this.maxLineCount] = 1;
                this.i = 0;
                while (true) {
                    // Each byte read becomes one character, and a '#' ends the text.
                    this.currentChar = (char)this.dataInput.read();
                    if (this.currentChar == '#') {
                        break;
                    }
                    // A '|' forces a line break. The next line starts at the current glyph index,
                    // and the decrement cancels the shared increment so the bar uses no glyph
                    // slot.
                    if (this.currentChar == '|') {
                        this.lineStarts[this.lineStarts[this.maxLineCount]] = (short)this.i;
                        this.lineWidths[this.lineStarts[this.maxLineCount] - 1] = (short)this.j;
                        this.j = -1;
                        ++this.lineStarts[this.maxLineCount];
                        --this.i;
                    }
                    else {
                        this.decodeChar();
                        this.textGlyphs[this.i][0] = this.glyphRow;
                        this.textGlyphs[this.i][1] = this.glyphCol;
                        // With the large table, a glyph spanning 0 to 8 adds 9. The first glyph of
                        // a line therefore leaves j at 8, its true width.
                        this.j += this.tableF[this.glyphRow][this.glyphCol + 1] - this.tableF[this.glyphRow][this.glyphCol] + 1;
                        // A space records a candidate break just after itself, together with the
                        // line width up to and including the space.
                        if (this.currentChar == ' ') {
                            this.lineStarts[this.lineStarts[this.maxLineCount]] = (short)(this.i + 1);
                            this.lineWidths[this.lineStarts[this.maxLineCount] - 1] = (short)this.j;
                        }
                        // Past 90 percent of the width (158 pixels at 176), the line is cut at the
                        // last recorded space. Subtracting that width plus one leaves j as the
                        // width of the text after the space, measured with the same -1 start, and
                        // the counter moves to the next line.
                        if (this.j > this.canvasWidth * 9 / 10) {
                            this.j -= this.lineWidths[this.lineStarts[this.maxLineCount] - 1] + 1;
                            ++this.lineStarts[this.maxLineCount];
                        }
                    }
                    ++this.i;
                }
                // Closes the last line, after which the counter equals the number of lines.
                this.lineStarts[this.lineStarts[this.maxLineCount]] = (short)this.i;
                this.lineWidths[this.lineStarts[this.maxLineCount] - 1] = (short)this.j;
                this.dataInput.close();
            }
        }
        catch (IOException ex) {}
    }
    
    public final void startLevel() {
        // Resets the cursor, the held disk, the move count and the clock for a new game.
        this.selectedTower = 0;
        this.pickedDisk = -1;
        // The clock starts now, and run counts whole seconds from this moment.
        this.secondTimer = System.currentTimeMillis();
        this.secondsElapsed = 0;
        this.minutesElapsed = 0;
        this.hoursElapsed = 0;
        this.moveCount = 0;
        this.diskCount = this.chosenDisks;
        this.poleSizes[0] = this.diskCount;
        this.poleSizes[1] = 0;
        this.poleSizes[2] = 0;
        // Clears every slot, including slots beyond diskCount left over from a larger game.
        for (this.j = 0; this.j < 3; ++this.j) {
            for (this.i = 0; this.i < 12; ++this.i) {
                this.poleDisks[this.j][this.i] = -1;
            }
        }
        for (this.i = 0; this.i < this.diskCount; ++this.i) {
            // Stacks the disks on pole 0 with the largest at the bottom. With 3 disks, slots 0 to
            // 2 hold 2, 1 and 0.
            this.poleDisks[0][this.i] = this.diskCount - this.i - 1;
        }
        this.reservedState = 0;
    }
    
    public final void run() {
        // Created here, after loadScores has set musicOn and volume, so the stored settings apply
        // from the first note.
        this.player = new SoundPlayer("entry.mid", "audio/midi");
        this.player.setLoopCount(6000);
        this.player.setVolume(this.volume);
        if (TowersCanvas.musicOn) {
            this.player.play();
        }
        while (this.running) {
            // While hidden, the loop neither counts time nor requests frames.
            if (this.appHidden) {
                continue;
            }
            this.nowTime = System.currentTimeMillis();
            // A tick runs only when over 100 ms have passed and no paint is in progress; otherwise
            // the thread yields.
            if (this.nowTime - this.lastTickTime > 100L && !this.painting) {
                // Time is counted only on the board. Adding 1000 to secondTimer, rather than
                // setting it to now, keeps the fractions: a tick at 1050 ms counts one second and
                // leaves 50 ms toward the next.
                if (this.screenState == 2) {
                    if (this.nowTime - this.secondTimer >= 1000L) {
                        this.secondTimer += 1000L;
                        ++this.secondsElapsed;
                        // Seconds and minutes roll over at 60 into the next unit.
                        if (this.secondsElapsed == 60) {
                            this.secondsElapsed = 0;
                            ++this.minutesElapsed;
                            if (this.minutesElapsed == 60) {
                                this.minutesElapsed = 0;
                                ++this.hoursElapsed;
                            }
                        }
                    }
                }
                else {
                    // Off the board the timer follows the clock, so time spent on other screens is
                    // not counted once play resumes.
                    this.secondTimer = this.nowTime;
                }
                this.repaint();
                this.lastTickTime = this.nowTime;
            }
            else {
                Thread.yield();
            }
        }
    }
    
    protected final void keyPressed(final int keyCode) {
        // Each direction accepts either its game action or the matching number key: 4, 6, 8, 2 and
        // 5 for fire. The blocks are tested in turn, and each acts on the screenState current at
        // that point.
        try {
            // The left soft key codes and star save the game and return to the menu. The game
            // record then exists, so the continue entry appears.
            if ((keyCode == -6 || keyCode == 6 || keyCode == Canvas.KEY_STAR) && this.screenState == 2) {
                this.saveGame();
                this.screenState = 0;
                return;
            }
            // The right soft key codes and pound toggle the disk numbers on the board.
            if ((keyCode == -7 || keyCode == 7 || keyCode == Canvas.KEY_POUND) && this.screenState == 2) {
                this.numbersShown = !this.numbersShown;
                return;
            }
            this.gameAction = this.getGameAction(keyCode);
            if (this.gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
                if (this.screenState == 2) {
                    // The cursor wraps from pole 0 to pole 2.
                    --this.selectedTower;
                    if (this.selectedTower == -1) {
                        this.selectedTower = 2;
                    }
                }
                else if (this.screenState == 1 && this.submenuSelection == 0) {
                    // The disk count steps down and wraps from 3 to 12.
                    --this.chosenDisks;
                    if (this.chosenDisks <= 2) {
                        this.chosenDisks = this.maxDisks;
                    }
                }
                else if (this.screenState == 9) {
                    // On the options screen, left toggles music just as right does, and on the
                    // volume row it lowers the volume down to 0.
                    if (this.optionSelection == 0) {
                        TowersCanvas.musicOn = !TowersCanvas.musicOn;
                        if (TowersCanvas.musicOn) {
                            this.player.play();
                        }
                        else {
                            this.player.stop();
                        }
                    }
                    else if (this.optionSelection == 1) {
                        if (this.volume > 0) {
                            --this.volume;
                            this.player.setVolume(this.volume);
                        }
                    }
                    else if (this.optionSelection == 2) {
                        this.animationsOn = !this.animationsOn;
                    }
                }
                else if (this.screenState == 11 && this.dialogChoice > 0) {
                    --this.dialogChoice;
                }
            }
            if (this.gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
                if (this.screenState == 2) {
                    // The cursor wraps from pole 2 back to pole 0.
                    ++this.selectedTower;
                    if (this.selectedTower == 3) {
                        this.selectedTower = 0;
                    }
                }
                else if (this.screenState == 1 && this.submenuSelection == 0) {
                    // The disk count steps up and wraps from 12 back to 3.
                    ++this.chosenDisks;
                    if (this.chosenDisks > this.maxDisks) {
                        this.chosenDisks = 3;
                    }
                }
                else if (this.screenState == 9) {
                    if (this.optionSelection == 0) {
                        TowersCanvas.musicOn = !TowersCanvas.musicOn;
                        if (TowersCanvas.musicOn) {
                            this.player.play();
                        }
                        else {
                            this.player.stop();
                        }
                    }
                    else if (this.optionSelection == 1) {
                        // Right raises the volume up to 5 and passes it to the player.
                        if (this.volume < 5) {
                            ++this.volume;
                            this.player.setVolume(this.volume);
                        }
                    }
                    else if (this.optionSelection == 2) {
                        this.animationsOn = !this.animationsOn;
                    }
                }
                else if (this.screenState == 11 && this.dialogChoice < 1) {
                    ++this.dialogChoice;
                }
            }
            if (this.gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
                if (this.screenState == 2) {
                    // On the board, down only drops a held disk: onto an empty pole at slot 0, or
                    // above a larger top disk. A disk larger than the top disk stays held.
                    this.inspectedTower = this.selectedTower;
                    this.findTopDisk();
                    if (this.pickedDisk != -1) {
                        if (this.topDiskSize == -1) {
                            this.poleDisks[this.selectedTower][0] = this.pickedDisk;
                            this.pickedDisk = -1;
                            ++this.poleSizes[this.selectedTower];
                        }
                        else if (this.pickedDisk < this.topDiskSize) {
                            this.poleDisks[this.selectedTower][this.topDiskPos + 1] = this.pickedDisk;
                            this.pickedDisk = -1;
                            ++this.poleSizes[this.selectedTower];
                        }
                        // The game is won when no disk is held and poles 0 and 1 are empty, which
                        // means every disk is on pole 2.
                        if (this.pickedDisk == -1 && this.poleSizes[0] == 0 && this.poleSizes[1] == 0) {
                            // Row diskCount - 3 holds the record for this disk count. A negative
                            // entry means none yet, so the first win always sets it, and each
                            // improved record is saved at once.
                            if (this.moveCount < this.bestResults[this.diskCount - 3][0] || this.bestResults[this.diskCount - 3][0] < 0) {
                                this.bestResults[this.diskCount - 3][0] = this.moveCount;
                                this.saveScores();
                            }
                            // Times are compared in seconds: 1 hour, 2 minutes and 5 seconds gives
                            // 3600 + 120 + 5 = 3725.
                            if (this.hoursElapsed * 3600 + this.minutesElapsed * 60 + this.secondsElapsed < this.bestResults[this.diskCount - 3][1] || this.bestResults[this.diskCount - 3][1] < 0) {
                                this.bestResults[this.diskCount - 3][1] = this.hoursElapsed * 3600 + this.minutesElapsed * 60 + this.secondsElapsed;
                                this.saveScores();
                            }
                            // Switches to the result screen, which shows this game's moves and
                            // time.
                            this.screenState = 4;
                        }
                    }
                }
                else if (this.screenState == 0) {
                    // The menu wraps to entry 0 when a save exists and to entry 1 otherwise,
                    // skipping the hidden continue entry.
                    ++this.menuSelection;
                    if (this.menuSelection >= this.menuItems.length) {
                        if (this.saveMade) {
                            this.menuSelection = 0;
                        }
                        else {
                            this.menuSelection = 1;
                        }
                    }
                }
                else if (this.screenState == 1) {
                    ++this.submenuSelection;
                    if (this.submenuSelection > 2) {
                        this.submenuSelection = 0;
                    }
                }
                else if (this.screenState == 9) {
                    // The options selection wraps from 3 back to minMenu.
                    ++this.optionSelection;
                    if (this.optionSelection > 3) {
                        this.optionSelection = this.minMenu;
                    }
                }
                else if (this.screenState == 6) {
                    if (this.scrollOffset < 0) {
                        ++this.scrollOffset;
                    }
                }
                else if ((this.screenState == 7 || this.screenState == 10 || this.screenState == 11) && this.scrollOffset < this.lineStarts[this.maxLineCount] - 11) {
                    ++this.scrollOffset;
                }
            }
            if (this.gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
                if (this.screenState == 2) {
                    // On the board, up only picks up: the top disk of the selected pole is lifted
                    // and counted as a move. Lifting a disk and putting it back on the same pole
                    // still costs a move.
                    this.inspectedTower = this.selectedTower;
                    this.findTopDisk();
                    if (this.pickedDisk == -1 && this.topDiskSize > -1) {
                        this.pickedDisk = this.topDiskSize;
                        this.poleDisks[this.selectedTower][this.topDiskPos] = -1;
                        --this.poleSizes[this.selectedTower];
                        ++this.moveCount;
                    }
                }
                else if (this.screenState == 0) {
                    --this.menuSelection;
                    // Without a save, moving above entry 1 wraps to the last entry; with a save,
                    // moving above entry 0 does.
                    if ((this.menuSelection < 1 && !this.saveMade) || this.menuSelection < 0) {
                        this.menuSelection = this.menuItems.length - 1;
                    }
                }
                else if (this.screenState == 1) {
                    --this.submenuSelection;
                    if (this.submenuSelection < 0) {
                        this.submenuSelection = 2;
                    }
                }
                else if (this.screenState == 9) {
                    --this.optionSelection;
                    // The options selection wraps from minMenu to 3.
                    if (this.optionSelection < this.minMenu) {
                        this.optionSelection = 3;
                    }
                }
                else if ((this.screenState == 6 || this.screenState == 7 || this.screenState == 10 || this.screenState == 11) && this.scrollOffset > 0) {
                    --this.scrollOffset;
                }
            }
            if (this.gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                if (this.screenState == 2) {
                    // On the board, fire combines up and down. It picks up when nothing is held
                    // and drops otherwise, with the same rules and the same win check.
                    this.inspectedTower = this.selectedTower;
                    this.findTopDisk();
                    if (this.pickedDisk == -1) {
                        if (this.topDiskSize > -1) {
                            this.pickedDisk = this.topDiskSize;
                            this.poleDisks[this.selectedTower][this.topDiskPos] = -1;
                            --this.poleSizes[this.selectedTower];
                            ++this.moveCount;
                        }
                    }
                    else {
                        if (this.topDiskSize == -1) {
                            this.poleDisks[this.selectedTower][0] = this.pickedDisk;
                            this.pickedDisk = -1;
                            ++this.poleSizes[this.selectedTower];
                        }
                        else if (this.pickedDisk < this.topDiskSize) {
                            this.poleDisks[this.selectedTower][this.topDiskPos + 1] = this.pickedDisk;
                            this.pickedDisk = -1;
                            ++this.poleSizes[this.selectedTower];
                        }
                        if (this.pickedDisk == -1 && this.poleSizes[0] == 0 && this.poleSizes[1] == 0) {
                            if (this.moveCount < this.bestResults[this.diskCount - 3][0] || this.bestResults[this.diskCount - 3][0] < 0) {
                                this.bestResults[this.diskCount - 3][0] = this.moveCount;
                                this.saveScores();
                            }
                            if (this.hoursElapsed * 3600 + this.minutesElapsed * 60 + this.secondsElapsed < this.bestResults[this.diskCount - 3][1] || this.bestResults[this.diskCount - 3][1] < 0) {
                                this.bestResults[this.diskCount - 3][1] = this.hoursElapsed * 3600 + this.minutesElapsed * 60 + this.secondsElapsed;
                                this.saveScores();
                            }
                            this.screenState = 4;
                        }
                    }
                }
                else if (this.screenState == 0) {
                    // The value at the selected position decides the action, as listed for
                    // menuItems.
                    this.menuAction = this.menuItems[this.menuSelection];
                    if (this.menuAction == 0) {
                        this.screenState = 1;
                        this.submenuSelection = 0;
                    }
                    else if (this.menuAction == 1) {
                        // Switches to the board only if a saved game record was read.
                        this.loadGame();
                        if (this.gameLoaded) {
                            this.screenState = 2;
                        }
                    }
                    else if (this.menuAction == 2) {
                        this.screenState = 6;
                        this.scrollOffset = 0;
                    }
                    else if (this.menuAction == 3) {
                        this.screenState = 9;
                        // Options open on the first visible row.
                        this.optionSelection = this.minMenu;
                    }
                    else if (this.menuAction == 4) {
                        this.screenState = 7;
                    }
                    else if (this.menuAction == 5) {
                        // Settings are saved before exiting so that option changes persist.
                        this.saveScores();
                        this.exitGame();
                    }
                    else if (this.menuAction == 16) {
                        try {
                            // Passes the application property Wap-Link to the platform; any
                            // failure is ignored.
                            this.midlet.platformRequest(this.midlet.getAppProperty("Wap-Link"));
                        }
                        catch (Exception ex) {}
                    }
                }
                else if (this.screenState == 1) {
                    // Rows 0 and 1 both start a game with the chosen disk count, and row 2 returns
                    // to the menu.
                    if (this.submenuSelection == 0 || this.submenuSelection == 1) {
                        this.startLevel();
                        this.screenState = 2;
                    }
                    else if (this.submenuSelection == 2) {
                        this.screenState = 0;
                        if (this.saveMade) {
                            this.menuSelection = 0;
                        }
                        else {
                            this.menuSelection = 1;
                        }
                    }
                }
                else if (this.screenState == 9) {
                    if (this.optionSelection == 0) {
                        TowersCanvas.musicOn = !TowersCanvas.musicOn;
                        if (TowersCanvas.musicOn) {
                            this.player.play();
                        }
                        else {
                            this.player.stop();
                        }
                    }
                    else if (this.optionSelection == 1) {
                        // Fire on the volume row raises the volume up to 5, as right does.
                        if (this.volume < 5) {
                            ++this.volume;
                            this.player.setVolume(this.volume);
                        }
                    }
                    else if (this.optionSelection == 2) {
                        this.animationsOn = !this.animationsOn;
                    }
                    else if (this.optionSelection == 3) {
                        this.screenState = 0;
                        if (this.saveMade) {
                            this.menuSelection = 0;
                        }
                        else {
                            this.menuSelection = 1;
                        }
                    }
                }
                else if (this.screenState == 4) {
                    // Fire on the result screen returns to the menu with the first visible entry
                    // selected.
                    this.screenState = 0;
                    if (this.saveMade) {
                        this.menuSelection = 0;
                    }
                    else {
                        this.menuSelection = 1;
                    }
                }
                else if (this.screenState == 6 || this.screenState == 7 || this.screenState == 10) {
                    // Leaving screen 10 loads the second text resource, so later visits to screen
                    // 7 show it.
                    if (this.screenState == 10) {
                        this.loadNextText();
                    }
                    this.screenState = 0;
                }
                else if (this.screenState == 11 && this.dialogChoice == 1) {
                    this.screenState = 0;
                }
            }
        }
        catch (Exception ex) {}
    }
    
    public final void paint(final Graphics graphics) {
        // Marks a paint in progress, so run skips ticks until the frame is finished.
        this.painting = true;
        ++this.frameCount;
        // Resets the text inputs each frame to what the drawLabel callers expect: centered, not
        // highlighted, at most 20 characters.
        this.textHighlight = 0;
        this.textMode = 1;
        this.textFlag = 1;
        this.textOffset = 0;
        this.textLength = 20;
        this.textAnchorX = -1;
        this.textCentered = true;
        this.textIsBytes = false;
        this.offscreenGraphics.setClip(this.originX, this.originY, this.canvasWidth, this.canvasHeight);
        // Fills the play area with a solid colour, then draws the background image over it.
        this.offscreenGraphics.setColor(15989749);
        this.offscreenGraphics.fillRect(this.originX, this.originY, this.canvasWidth, this.canvasHeight);
        this.offscreenGraphics.drawImage(this.backImage, this.originX, this.originY, 20);
        // Sprites 0 to 6 are drawn first so that the screen content covers them.
        if (this.animationsOn) {
            for (this.i = 0; this.i < 7; ++this.i) {
                // The animation step advances once every spriteAnimDelay frames, cycling through
                // the four entries of its animFrames row.
                ++this.spriteTimer[this.i];
                if (this.spriteTimer[this.i] >= this.spriteAnimDelay[this.i]) {
                    this.spriteTimer[this.i] = 0;
                    ++this.spriteAnim[this.i];
                    if (this.spriteAnim[this.i] >= this.animFrames[this.spriteAnimType[this.i]].length) {
                        this.spriteAnim[this.i] = 0;
                    }
                }
                // The drawn position is the base plus the path offset for the current step.
                this.drawX = this.spriteX[this.i] + this.spriteOffsetX[this.spriteShape[this.i]][this.spriteFrame[this.i]];
                this.drawY = this.spriteY[this.i] + this.spriteOffsetY[this.spriteShape[this.i]][this.spriteFrame[this.i]];
                // Clips to one sprite cell and shifts the sheet so that the cell lands at drawX,
                // drawY. The same clip-and-offset pattern draws every sprite taken from a sheet.
                this.offscreenGraphics.setClip(this.drawX, this.drawY, GameTables.spriteWidths[this.animFrames[this.spriteAnimType[this.i]][this.spriteAnim[this.i]]], GameTables.spriteHeights[this.animFrames[this.spriteAnimType[this.i]][this.spriteAnim[this.i]]]);
                this.offscreenGraphics.drawImage(this.difImage, this.drawX - GameTables.spriteSrcXs[this.animFrames[this.spriteAnimType[this.i]][this.spriteAnim[this.i]]], this.drawY - GameTables.spriteSrcYs[this.animFrames[this.spriteAnimType[this.i]][this.spriteAnim[this.i]]], 20);
                // At the end of the path the base jumps to the last drawn point, so the next pass
                // continues from there instead of snapping back.
                ++this.spriteFrame[this.i];
                if (this.spriteFrame[this.i] >= this.spriteOffsetX[this.spriteShape[this.i]].length) {
                    this.spriteFrame[this.i] = 0;
                    this.spriteX[this.i] = this.drawX;
                    this.spriteY[this.i] = this.drawY;
                }
                // Once below the play area, the sprite respawns 0 to 39 pixels above it with a new
                // random x, shape, animation and a delay of 1 to 10.
                if (this.drawY > this.originY + this.canvasHeight) {
                    this.spriteX[this.i] = this.originX + (this.random.nextInt() & 0xFFF) % this.canvasWidth - 35;
                    this.spriteY[this.i] = this.originY - (this.random.nextInt() & 0xFFF) % 40;
                    this.spriteShape[this.i] = (byte)((this.random.nextInt() & 0xF) % this.spriteOffsetX.length);
                    this.spriteFrame[this.i] = 0;
                    this.spriteSpeed[this.i] = (byte)(18 + (this.random.nextInt() & 0xFF) % 7);
                    this.spriteAnimType[this.i] = (byte)((this.random.nextInt() & 0xF) % this.animFrames.length);
                    this.spriteAnimDelay[this.i] = (byte)(1 + (this.random.nextInt() & 0xFF) % 10);
                    this.spriteTimer[this.i] = (byte)((this.random.nextInt() & 0xFF) % 10);
                }
            }
        }
        this.offscreenGraphics.setClip(this.originX, this.originY, this.canvasWidth, this.canvasHeight);
        // Menu-type screens get the five frame pieces; the board and the text screens do not.
        if (this.screenState != 2 && this.screenState != 6 && this.screenState != 7 && this.screenState != 10 && this.screenState != 11) {
            for (this.i = 0; this.i < 5; ++this.i) {
                this.offscreenGraphics.setClip(GameTables.frameXs[this.i] + this.originX, GameTables.frameYs[this.i] + this.originY, GameTables.frameWidths[this.i], GameTables.frameHeights[this.i]);
                this.offscreenGraphics.drawImage(this.frameImages[this.i], GameTables.frameXs[this.i] + this.originX, GameTables.frameYs[this.i] + this.originY, 20);
            }
        }
        if (this.screenState == 2) {
            try {
                for (this.j = 0; this.j < 3; ++this.j) {
                    // Each pole's stack starts just above the pole's foot: with a pole sprite h
                    // pixels tall, the first disk's bottom sits at 77 + h - 2.
                    this.baseY = 77 + GameTables.spriteHeights[12] - 2;
                    this.poleHeight = GameTables.spriteHeights[12];
                    this.poleTopDisk = -1;
                    for (this.i = 0; this.i < this.diskCount; ++this.i) {
                        if (this.poleDisks[this.j][this.i] != -1) {
                            // A disk's sprite index equals its size. The disk is centered on the
                            // pole's x, with its bottom at baseY adjusted by diskOffsetYs for that
                            // size.
                            this.offscreenGraphics.setClip(this.originX + GameTables.poleXs[this.j] - GameTables.spriteWidths[this.poleDisks[this.j][this.i]] / 2, this.originY + this.baseY - GameTables.spriteHeights[this.poleDisks[this.j][this.i]] + GameTables.diskOffsetYs[this.poleDisks[this.j][this.i]], GameTables.spriteWidths[this.poleDisks[this.j][this.i]], GameTables.spriteHeights[this.poleDisks[this.j][this.i]]);
                            this.offscreenGraphics.drawImage(this.disksImage, this.originX + GameTables.poleXs[this.j] - GameTables.spriteWidths[this.poleDisks[this.j][this.i]] / 2 - GameTables.spriteSrcXs[this.poleDisks[this.j][this.i]], this.originY + this.baseY - GameTables.spriteHeights[this.poleDisks[this.j][this.i]] + GameTables.diskOffsetYs[this.poleDisks[this.j][this.i]] - GameTables.spriteSrcYs[this.poleDisks[this.j][this.i]], 20);
                            // Only the top disk of a pole gets a number, drawn as size plus 1 just
                            // right of the disk's center.
                            if (this.numbersShown && this.i == this.poleSizes[this.j] - 1) {
                                this.slotIndex = 20;
                                this.numberText.delete(0, 100);
                                this.numberText.append(this.poleDisks[this.j][this.i] + 1);
                                this.text = this.numberText.toString();
                                this.textCentered = false;
                                this.textX = this.originX + GameTables.poleXs[this.j] + GameTables.spriteWidths[this.poleDisks[this.j][this.i]] / 2 - 5;
                                this.textY = this.originY + this.baseY - this.heightF;
                                this.drawLabel();
                                this.textCentered = true;
                            }
                            // Each disk raises the next one by 6 pixels and hides 6 more pixels of
                            // the pole.
                            this.baseY -= 6;
                            this.poleHeight -= 6;
                            this.poleTopDisk = this.poleDisks[this.j][this.i];
                        }
                    }
                    // poleOverlaps adds back the part of the pole that shows above the top disk.
                    if (this.poleTopDisk != -1) {
                        this.poleHeight += GameTables.poleOverlaps[this.poleTopDisk];
                    }
                    // The pole is drawn after the disks and clipped to poleHeight from y 77, so it
                    // appears only above the stack.
                    this.offscreenGraphics.setClip(this.originX + GameTables.poleXs[this.j] - 2, this.originY + 77, GameTables.spriteWidths[12], this.poleHeight);
                    this.offscreenGraphics.drawImage(this.disksImage, this.originX + GameTables.poleXs[this.j] - GameTables.spriteSrcXs[12] - 2, this.originY + 77 - GameTables.spriteSrcYs[12], 20);
                    this.offscreenGraphics.setClip(this.originX, this.originY, this.canvasWidth, this.canvasHeight);
                    // A pole holding disks gets a short 3-pixel line at the bottom of its visible
                    // part.
                    if (this.poleSizes[this.j] > 0) {
                        this.offscreenGraphics.setColor(9339510);
                        this.offscreenGraphics.drawLine(this.originX + GameTables.poleXs[this.j] - 1, this.originY + 77 + this.poleHeight - 1, this.originX + GameTables.poleXs[this.j] + 1, this.originY + 77 + this.poleHeight - 1);
                    }
                }
                // Above the selected pole at y 35, it draws the marker sprite 13 when
                // empty-handed, or otherwise the held disk with its number.
                if (this.pickedDisk == -1) {
                    this.offscreenGraphics.setClip(this.originX + GameTables.poleXs[this.selectedTower] - 5, this.originY + 35, GameTables.spriteWidths[13], GameTables.spriteHeights[13]);
                    this.offscreenGraphics.drawImage(this.disksImage, this.originX + GameTables.poleXs[this.selectedTower] - 5 - GameTables.spriteSrcXs[13], this.originY + 35 - GameTables.spriteSrcYs[13], 20);
                }
                else {
                    this.offscreenGraphics.setClip(this.originX + GameTables.poleXs[this.selectedTower] - GameTables.spriteWidths[this.pickedDisk] / 2, this.originY + 35 - GameTables.spriteHeights[this.pickedDisk] + GameTables.diskOffsetYs[this.pickedDisk], GameTables.spriteWidths[this.pickedDisk], GameTables.spriteHeights[this.pickedDisk]);
                    this.offscreenGraphics.drawImage(this.disksImage, this.originX + GameTables.poleXs[this.selectedTower] - GameTables.spriteWidths[this.pickedDisk] / 2 - GameTables.spriteSrcXs[this.pickedDisk], this.originY + 35 - GameTables.spriteHeights[this.pickedDisk] + GameTables.diskOffsetYs[this.pickedDisk] - GameTables.spriteSrcYs[this.pickedDisk], 20);
                    if (this.numbersShown) {
                        this.slotIndex = 20;
                        this.numberText.delete(0, 100);
                        this.numberText.append(this.pickedDisk + 1);
                        this.text = this.numberText.toString();
                        this.textCentered = false;
                        this.textX = this.originX + GameTables.poleXs[this.selectedTower] + GameTables.spriteWidths[this.pickedDisk] / 2 - 5;
                        this.textY = this.originY + 35 - this.heightF;
                        this.drawLabel();
                        this.textCentered = true;
                    }
                }
                // The move count goes at the top left.
                this.slotIndex = 20;
                this.numberText.delete(0, 100);
                this.numberText.append(this.moveCount);
                this.text = this.numberText.toString();
                this.textCentered = false;
                this.textX = this.originX + this.canvasWidth / 15;
                this.textY = this.originY + 4;
                this.drawLabel();
                this.textCentered = true;
                this.slotIndex = 20;
                // The time goes at the top right as h:mm:ss; 0 hours, 5 minutes and 7 seconds give
                // 0:05:07.
                this.timeText.delete(0, 100);
                this.timeText.append(this.hoursElapsed);
                this.timeText.append(this.colonChar);
                if (this.minutesElapsed < 10) {
                    this.timeText.append(this.zeroChar);
                }
                this.timeText.append(this.minutesElapsed);
                this.timeText.append(this.colonChar);
                if (this.secondsElapsed < 10) {
                    this.timeText.append(this.zeroChar);
                }
                this.timeText.append(this.secondsElapsed);
                this.text = this.timeText.toString();
                this.textX = this.originX + this.canvasWidth - 35;
                this.textY = this.originY + 4;
                this.drawLabel();
                // Draws the slot 7 label at the bottom left, and a corner icon from the font sheet
                // at the bottom right. cornerIcon supplies the source x, source y, width, height
                // and right margin.
                this.slotIndex = 7;
                this.slotY[this.slotIndex] = this.originY + this.canvasHeight - 14;
                this.slotX[this.slotIndex] = this.originX + this.canvasWidth / 15;
                this.slotHighlight[this.slotIndex] = 0;
                this.drawSlot();
                this.offscreenGraphics.setClip(this.originX + this.canvasWidth - GameTables.cornerIcon[4] - GameTables.cornerIcon[2], this.originY + this.canvasHeight - 14, GameTables.cornerIcon[2], GameTables.cornerIcon[3]);
                this.offscreenGraphics.drawImage(this.fontImage, this.originX + this.canvasWidth - GameTables.cornerIcon[4] - GameTables.cornerIcon[2] - GameTables.cornerIcon[0], this.originY + this.canvasHeight - 14 - GameTables.cornerIcon[1], 20);
            }
            catch (Exception ex) {}
        }
        else if (this.screenState == 0) {
            try {
                // Entry 0 is skipped without a save. Entries sit 18 pixels apart from y 47,
                // shifted up 9 when the first is hidden. The selected entry's highlight is set
                // only while it is drawn, then cleared.
                for (this.i = 0; this.i < this.menuItems.length; ++this.i) {
                    if (this.saveMade || this.i != 0) {
                        if (this.menuSelection == this.i) {
                            this.slotHighlight[this.menuItems[this.i]] = 1;
                        }
                        this.slotY[this.menuItems[this.i]] = this.originY + 47 + this.i * 18;
                        if (!this.saveMade) {
                            this.slotY[this.menuItems[this.i]] -= 9;
                        }
                        this.slotIndex = this.menuItems[this.i];
                        this.drawSlot();
                        this.slotHighlight[this.menuItems[this.i]] = 0;
                    }
                }
            }
            catch (Exception ex) {}
        }
        else if (this.screenState == 1) {
            try {
                // Slots 8 and 9 are fixed labels placed by initLabels.
                this.slotIndex = 8;
                this.drawSlot();
                this.slotIndex = 9;
                this.drawSlot();
                // The disk count sits between two arrows, which take the selected frames while row
                // 0 is selected.
                if (this.submenuSelection == 0) {
                    this.leftArrowFrame = 16;
                    this.rightArrowFrame = 17;
                    this.textHighlight = 1;
                }
                else {
                    this.leftArrowFrame = 14;
                    this.rightArrowFrame = 15;
                    this.textHighlight = 0;
                }
                this.slotIndex = 20;
                this.text = new StringBuffer().append("").append(this.chosenDisks).toString();
                this.textX = this.originX + this.canvasWidth / 2;
                this.textY = this.originY + 71 + 36 - 5;
                this.drawLabel();
                this.drawX = this.textX;
                this.drawY = this.textY + 2;
                this.offscreenGraphics.setClip(this.drawX - 15, this.drawY, GameTables.spriteWidths[this.leftArrowFrame], GameTables.spriteHeights[this.leftArrowFrame]);
                this.offscreenGraphics.drawImage(this.fontImage, this.drawX - 15 - GameTables.spriteSrcXs[this.leftArrowFrame], this.drawY - GameTables.spriteSrcYs[this.leftArrowFrame], 20);
                this.offscreenGraphics.setClip(this.drawX + 11, this.drawY, GameTables.spriteWidths[this.rightArrowFrame], GameTables.spriteHeights[this.rightArrowFrame]);
                this.offscreenGraphics.drawImage(this.fontImage, this.drawX + 11 - GameTables.spriteSrcXs[this.rightArrowFrame], this.drawY - GameTables.spriteSrcYs[this.rightArrowFrame], 20);
                // Rows 1 and 2 reuse slots 10 and 11, highlighted when selected.
                if (this.submenuSelection == 1) {
                    this.slotHighlight[10] = 1;
                }
                else {
                    this.slotHighlight[10] = 0;
                }
                this.slotIndex = 10;
                this.slotY[10] = this.originY + 71 + 18 * 3;
                this.drawSlot();
                if (this.submenuSelection == 2) {
                    this.slotHighlight[11] = 1;
                }
                else {
                    this.slotHighlight[11] = 0;
                }
                this.slotIndex = 11;
                this.slotY[11] = this.originY + 71 + 18 * 4;
                this.drawSlot();
            }
            catch (Exception ex) {}
        }
        else if (this.screenState == 9) {
            try {
                // The music and volume rows appear only when minMenu is 0; otherwise the animation
                // row and the back entry move up.
                if (this.minMenu == 0) {
                    this.slotIndex = 20;
                    this.textHighlight = 0;
                    this.text = "Музыка";
                    this.textX = this.originX + this.canvasWidth / 2;
                    this.textY = this.originY + 49;
                    this.drawLabel();
                    if (this.optionSelection == 0) {
                        this.leftArrowFrame = 16;
                        this.rightArrowFrame = 17;
                        this.textHighlight = 1;
                    }
                    else {
                        this.leftArrowFrame = 14;
                        this.rightArrowFrame = 15;
                        this.textHighlight = 0;
                    }
                    // Shows the state word chosen by musicOn.
                    if (TowersCanvas.musicOn) {
                        this.text = "вкл";
                    }
                    else {
                        this.text = "выкл";
                    }
                    this.textX = this.originX + this.canvasWidth / 2;
                    this.textY = this.originY + 49 + 18 - 3;
                    this.drawLabel();
                    this.drawX = this.textX;
                    this.drawY = this.textY + 2;
                    this.offscreenGraphics.setClip(this.drawX - 27, this.drawY, GameTables.spriteWidths[this.leftArrowFrame], GameTables.spriteHeights[this.leftArrowFrame]);
                    this.offscreenGraphics.drawImage(this.fontImage, this.drawX - 27 - GameTables.spriteSrcXs[this.leftArrowFrame], this.drawY - GameTables.spriteSrcYs[this.leftArrowFrame], 20);
                    this.offscreenGraphics.setClip(this.drawX + 22, this.drawY, GameTables.spriteWidths[this.rightArrowFrame], GameTables.spriteHeights[this.rightArrowFrame]);
                    this.offscreenGraphics.drawImage(this.fontImage, this.drawX + 22 - GameTables.spriteSrcXs[this.rightArrowFrame], this.drawY - GameTables.spriteSrcYs[this.rightArrowFrame], 20);
                    this.slotIndex = 18;
                    this.slotY[this.slotIndex] = this.originY + 49 + 36;
                    this.drawSlot();
                    if (this.optionSelection == 1) {
                        this.leftArrowFrame = 16;
                        this.rightArrowFrame = 17;
                        this.textHighlight = 1;
                    }
                    else {
                        this.leftArrowFrame = 14;
                        this.rightArrowFrame = 15;
                        this.textHighlight = 0;
                    }
                    this.drawY = this.originY + 49 + 54 - 1;
                    // The volume bar is clipped to the width for the current volume but positioned
                    // for the full width, so it grows rightward from a fixed left edge.
                    // textHighlight picks the source row of a selected or a plain bar.
                    this.offscreenGraphics.setClip(this.drawX - GameTables.volumeBarWidths[5] / 2, this.drawY - 3, GameTables.volumeBarWidths[this.volume], this.heightF);
                    this.offscreenGraphics.drawImage(this.fontImage, this.drawX - GameTables.volumeBarWidths[5] / 2 - 117, this.drawY - 3 - GameTables.volumeBarSrcYs[this.textHighlight], 20);
                    this.offscreenGraphics.setClip(this.drawX - 27, this.drawY, GameTables.spriteWidths[this.leftArrowFrame], GameTables.spriteHeights[this.leftArrowFrame]);
                    this.offscreenGraphics.drawImage(this.fontImage, this.drawX - 27 - GameTables.spriteSrcXs[this.leftArrowFrame], this.drawY - GameTables.spriteSrcYs[this.leftArrowFrame], 20);
                    this.offscreenGraphics.setClip(this.drawX + 22, this.drawY, GameTables.spriteWidths[this.rightArrowFrame], GameTables.spriteHeights[this.rightArrowFrame]);
                    this.offscreenGraphics.drawImage(this.fontImage, this.drawX + 22 - GameTables.spriteSrcXs[this.rightArrowFrame], this.drawY - GameTables.spriteSrcYs[this.rightArrowFrame], 20);
                }
                this.slotIndex = 20;
                this.textHighlight = 0;
                this.text = "Анимация";
                this.textX = this.originX + this.canvasWidth / 2;
                if (this.minMenu == 0) {
                    this.textY = this.originY + 49 + 72;
                }
                else {
                    this.textY = this.originY + 49 + 18;
                }
                this.drawLabel();
                if (this.optionSelection == 2) {
                    this.leftArrowFrame = 16;
                    this.rightArrowFrame = 17;
                    this.textHighlight = 1;
                }
                else {
                    this.leftArrowFrame = 14;
                    this.rightArrowFrame = 15;
                    this.textHighlight = 0;
                }
                if (this.animationsOn) {
                    this.text = "вкл";
                }
                else {
                    this.text = "выкл";
                }
                this.textX = this.originX + this.canvasWidth / 2;
                if (this.minMenu == 0) {
                    this.textY = this.originY + 49 + 18 * 5 - 3;
                }
                else {
                    this.textY = this.originY + 49 + 36 - 3;
                }
                this.drawLabel();
                this.drawX = this.textX;
                this.drawY = this.textY + 2;
                this.offscreenGraphics.setClip(this.drawX - 27, this.drawY, GameTables.spriteWidths[this.leftArrowFrame], GameTables.spriteHeights[this.leftArrowFrame]);
                this.offscreenGraphics.drawImage(this.fontImage, this.drawX - 27 - GameTables.spriteSrcXs[this.leftArrowFrame], this.drawY - GameTables.spriteSrcYs[this.leftArrowFrame], 20);
                this.offscreenGraphics.setClip(this.drawX + 22, this.drawY, GameTables.spriteWidths[this.rightArrowFrame], GameTables.spriteHeights[this.rightArrowFrame]);
                this.offscreenGraphics.drawImage(this.fontImage, this.drawX + 22 - GameTables.spriteSrcXs[this.rightArrowFrame], this.drawY - GameTables.spriteSrcYs[this.rightArrowFrame], 20);
                // The back entry uses slot 11, highlighted while row 3 is selected.
                if (this.optionSelection == 3) {
                    this.slotHighlight[11] = 1;
                }
                else {
                    this.slotHighlight[11] = 0;
                }
                this.slotIndex = 11;
                if (this.minMenu == 0) {
                    this.slotY[11] = this.originY + 49 + 18 * 6 + 3;
                }
                else {
                    this.slotY[11] = this.originY + 49 + 18 * 5 + 3;
                }
                this.drawSlot();
            }
            catch (Exception ex) {}
        }
        else if (this.screenState == 4) {
            try {
                // Draws labels 12 to 14, with the finished game's moves and time beside labels 13
                // and 14 at resultXs[1].
                this.slotIndex = 20;
                this.textHighlight = 0;
                this.text = MenuStrings.labels[12];
                this.textX = this.originX + this.canvasWidth / 2;
                this.textY = this.originY + 49 + 18;
                this.drawLabel();
                this.text = MenuStrings.labels[13];
                this.textX = this.originX + GameTables.resultXs[0];
                this.textY = this.originY + 49 + 54;
                this.textHighlight = 0;
                this.drawLabel();
                this.text = MenuStrings.labels[14];
                this.textX = this.originX + GameTables.resultXs[0];
                this.textY = this.originY + 49 + 72;
                this.textHighlight = 0;
                this.drawLabel();
                this.slotIndex = 7;
                // Centered by hand: x is the middle minus half of slot 7's width, which initLabels
                // measured.
                this.slotX[this.slotIndex] = this.originX + this.canvasWidth / 2 - this.slotWidth[this.slotIndex] / 2;
                this.slotY[this.slotIndex] = this.originY + 49 + 108;
                this.slotHighlight[this.slotIndex] = 1;
                this.drawSlot();
                this.slotIndex = 20;
                this.timeText.delete(0, 100);
                this.timeText.append(this.hoursElapsed);
                this.timeText.append(this.colonChar);
                if (this.minutesElapsed < 10) {
                    this.timeText.append(this.zeroChar);
                }
                this.timeText.append(this.minutesElapsed);
                this.timeText.append(this.colonChar);
                if (this.secondsElapsed < 10) {
                    this.timeText.append(this.zeroChar);
                }
                this.timeText.append(this.secondsElapsed);
                this.text = this.timeText.toString();
                this.textX = this.originX + GameTables.resultXs[1];
                this.textY = this.originY + 49 + 72;
                this.drawLabel();
                this.slotIndex = 20;
                this.text = new StringBuffer().append("").append(this.moveCount).toString();
                this.textX = this.originX + GameTables.resultXs[1];
                this.textY = this.originY + 49 + 54;
                this.drawLabel();
            }
            catch (Exception ex) {}
        }
        // Draws a title slot, three column headers, ten rows of results and a highlighted back
        // slot.
        if (this.screenState == 6) {
            try {
                this.slotIndex = 2;
                this.slotY[this.slotIndex] = this.originY + 10;
                this.slotHighlight[this.slotIndex] = 0;
                this.drawSlot();
                this.slotIndex = 20;
                this.textHighlight = 0;
                this.text = MenuStrings.labels[15];
                this.textX = this.originX + GameTables.recordColumnXs[0];
                this.textY = this.originY + 21 + 14;
                this.drawLabel();
                this.text = MenuStrings.labels[13];
                this.textX = this.originX + GameTables.recordColumnXs[1];
                this.textY = this.originY + 21 + 14;
                this.textHighlight = 0;
                this.drawLabel();
                this.text = MenuStrings.labels[14];
                this.textX = this.originX + GameTables.recordColumnXs[2];
                this.textY = this.originY + 21 + 14;
                this.textHighlight = 0;
                this.drawLabel();
                // Ten rows: row i shows the disk count i + scrollOffset + 2 with results from
                // bestResults[i + scrollOffset - 1]. At offset 0, row 1 is 3 disks from entry 0
                // and row 10 is 12 disks from entry 9.
                for (this.i = 1; this.i < 11; ++this.i) {
                    this.slotIndex = 20;
                    this.text = new StringBuffer().append("").append(this.i + this.scrollOffset + 2).toString();
                    this.textX = this.originX + GameTables.recordColumnXs[0];
                    this.textY = this.originY + 21 + 14 * (this.i + 1);
                    this.drawLabel();
                    // Only positive results are printed, so an entry of -1 leaves the cell blank.
                    if (this.bestResults[this.i + this.scrollOffset - 1][0] > 0) {
                        this.slotIndex = 20;
                        this.text = new StringBuffer().append("").append(this.bestResults[this.i + this.scrollOffset - 1][0]).toString();
                        this.textX = this.originX + GameTables.recordColumnXs[1];
                        this.textY = this.originY + 21 + 14 * (this.i + 1);
                        this.drawLabel();
                    }
                    if (this.bestResults[this.i + this.scrollOffset - 1][1] > 0) {
                        this.slotIndex = 20;
                        this.timeText.delete(0, 100);
                        // Splits seconds into h:mm:ss; 3725 gives 1 hour, then 125 / 60 = 2
                        // minutes and 5 seconds, so 1:02:05.
                        this.timeText.append(this.bestResults[this.i + this.scrollOffset - 1][1] / 3600);
                        this.timeText.append(this.colonChar);
                        if (this.bestResults[this.i + this.scrollOffset - 1][1] % 3600 / 60 < 10) {
                            this.timeText.append(this.zeroChar);
                        }
                        this.timeText.append(this.bestResults[this.i + this.scrollOffset - 1][1] % 3600 / 60);
                        this.timeText.append(this.colonChar);
                        if (this.bestResults[this.i + this.scrollOffset - 1][1] % 60 < 10) {
                            this.timeText.append(this.zeroChar);
                        }
                        this.timeText.append(this.bestResults[this.i + this.scrollOffset - 1][1] % 60);
                        this.text = this.timeText.toString();
                        this.textX = this.originX + GameTables.recordColumnXs[2];
                        this.textY = this.originY + 21 + 14 * (this.i + 1);
                        this.drawLabel();
                    }
                }
                this.slotIndex = 11;
                this.slotY[this.slotIndex] = this.originY + 179 + 20;
                this.slotHighlight[this.slotIndex] = 1;
                this.drawSlot();
                for (this.i = 0; this.i < 2; ++this.i) {
                    // Arrow 0 shows when scrollOffset is at least 1, and arrow 1 when it is -1 or
                    // less.
                    if ((this.i != 0 || this.scrollOffset >= 1) && (this.i != 1 || this.scrollOffset <= -1)) {
                        this.offscreenGraphics.setClip(GameTables.arrowXs[this.i], GameTables.arrowYs[this.i], TowersCanvas.arrowWidth[this.i], TowersCanvas.arrowHeight[this.i]);
                        this.offscreenGraphics.drawImage(this.difImage, GameTables.arrowXs[this.i] - TowersCanvas.arrowSrcX[this.i], GameTables.arrowYs[this.i] - TowersCanvas.arrowSrcY[this.i], 20);
                    }
                }
            }
            catch (Exception ex) {}
        }
        if (this.screenState == 7 || this.screenState == 10 || this.screenState == 11) {
            try {
                // Screens 7 and 10 show a title slot at the top, 4 or 17 respectively; screen 11
                // has none.
                if (this.screenState != 11) {
                    if (this.screenState == 7) {
                        this.slotIndex = 4;
                    }
                    else if (this.screenState == 10) {
                        this.slotIndex = 17;
                    }
                    this.slotY[this.slotIndex] = this.originY + 10;
                    this.slotHighlight[this.slotIndex] = 0;
                    this.drawSlot();
                }
                this.i = 0;
                // Draws up to 11 lines starting at scrollOffset, each 14 pixels below the last
                // from y 35, stopping early at the last line.
                while (this.i < 11 && this.i + this.scrollOffset < this.lineStarts[this.maxLineCount]) {
                    this.penX = 3;
                    this.j = 0;
                    // Draws the glyphs of a line left to right. The line is centered by its stored
                    // width and shifted right by 3, each glyph is clipped to its own cell, and
                    // penX advances by the glyph width plus 1.
                    while (this.j < this.lineStarts[this.i + this.scrollOffset + 1] - this.lineStarts[this.i + this.scrollOffset]) {
                        this.offscreenGraphics.setClip(this.originX + (this.canvasWidth - this.lineWidths[this.i + this.scrollOffset]) / 2 + this.penX, this.originY + 21 + 14 * (this.i + 1), this.tableF[this.textGlyphs[this.lineStarts[this.i + this.scrollOffset] + this.j][0]][this.textGlyphs[this.lineStarts[this.i + this.scrollOffset] + this.j][1] + 1] - this.tableF[this.textGlyphs[this.lineStarts[this.i + this.scrollOffset] + this.j][0]][this.textGlyphs[this.lineStarts[this.i + this.scrollOffset] + this.j][1]], this.heightF);
                        this.offscreenGraphics.drawImage(this.fontImage, this.originX + (this.canvasWidth - this.lineWidths[this.i + this.scrollOffset]) / 2 + this.penX - this.tableF[this.textGlyphs[this.lineStarts[this.i + this.scrollOffset] + this.j][0]][this.textGlyphs[this.lineStarts[this.i + this.scrollOffset] + this.j][1]], this.originY + 21 + 14 * (this.i + 1) - this.heightF * this.textGlyphs[this.lineStarts[this.i + this.scrollOffset] + this.j][0], 20);
                        this.penX += this.tableF[this.textGlyphs[this.lineStarts[this.i + this.scrollOffset] + this.j][0]][this.textGlyphs[this.lineStarts[this.i + this.scrollOffset] + this.j][1] + 1] - this.tableF[this.textGlyphs[this.lineStarts[this.i + this.scrollOffset] + this.j][0]][this.textGlyphs[this.lineStarts[this.i + this.scrollOffset] + this.j][1]] + 1;
                        ++this.j;
                    }
                    ++this.i;
                }
                // Screens 7 and 10 end with a highlighted slot at the bottom, 11 or 10. Screen 11
                // instead shows two choices at a quarter and three quarters of the width, with the
                // chosen one highlighted.
                if (this.screenState != 11) {
                    if (this.screenState == 7) {
                        this.slotIndex = 11;
                    }
                    else if (this.screenState == 10) {
                        this.slotIndex = 10;
                    }
                    this.slotY[this.slotIndex] = this.originY + 179 + 20;
                    this.slotHighlight[this.slotIndex] = 1;
                    this.drawSlot();
                }
                else {
                    this.slotIndex = 20;
                    this.textCentered = true;
                    if (this.dialogChoice == 0) {
                        this.textHighlight = 1;
                    }
                    else {
                        this.textHighlight = 0;
                    }
                    this.text = MenuStrings.labels[19];
                    this.textX = this.originX + this.canvasWidth / 4;
                    this.textY = this.originY + 179 + 20;
                    this.drawLabel();
                    if (this.dialogChoice == 1) {
                        this.textHighlight = 1;
                    }
                    else {
                        this.textHighlight = 0;
                    }
                    this.text = MenuStrings.labels[7];
                    this.textX = this.originX + this.canvasWidth * 3 / 4;
                    this.textY = this.originY + 179 + 20;
                    this.drawLabel();
                }
                for (this.i = 0; this.i < 2; ++this.i) {
                    // Arrow 1 shows while a line remains below the view, that is while
                    // scrollOffset is at most the count minus 12.
                    if ((this.i != 0 || this.scrollOffset >= 1) && (this.i != 1 || this.scrollOffset <= this.lineStarts[this.maxLineCount] - 11 - 1)) {
                        this.offscreenGraphics.setClip(GameTables.arrowXs[this.i], GameTables.arrowYs[this.i], TowersCanvas.arrowWidth[this.i], TowersCanvas.arrowHeight[this.i]);
                        this.offscreenGraphics.drawImage(this.difImage, GameTables.arrowXs[this.i] - TowersCanvas.arrowSrcX[this.i], GameTables.arrowYs[this.i] - TowersCanvas.arrowSrcY[this.i], 20);
                    }
                }
            }
            catch (Exception ex) {}
        }
        if (this.animationsOn) {
            // Sprites 7 to 14 are drawn last, over the content. Respawned ones start at path step
            // 15 instead of 0, with delays of 2 to 7.
            for (this.i = 7; this.i < 15; ++this.i) {
                ++this.spriteTimer[this.i];
                if (this.spriteTimer[this.i] >= this.spriteAnimDelay[this.i]) {
                    this.spriteTimer[this.i] = 0;
                    ++this.spriteAnim[this.i];
                    if (this.spriteAnim[this.i] >= this.animFrames[this.spriteAnimType[this.i]].length) {
                        this.spriteAnim[this.i] = 0;
                    }
                }
                this.drawX = this.spriteX[this.i] + this.spriteOffsetX[this.spriteShape[this.i]][this.spriteFrame[this.i]];
                this.drawY = this.spriteY[this.i] + this.spriteOffsetY[this.spriteShape[this.i]][this.spriteFrame[this.i]];
                this.offscreenGraphics.setClip(this.drawX, this.drawY, GameTables.spriteWidths[this.animFrames[this.spriteAnimType[this.i]][this.spriteAnim[this.i]]], GameTables.spriteHeights[this.animFrames[this.spriteAnimType[this.i]][this.spriteAnim[this.i]]]);
                this.offscreenGraphics.drawImage(this.difImage, this.drawX - GameTables.spriteSrcXs[this.animFrames[this.spriteAnimType[this.i]][this.spriteAnim[this.i]]], this.drawY - GameTables.spriteSrcYs[this.animFrames[this.spriteAnimType[this.i]][this.spriteAnim[this.i]]], 20);
                ++this.spriteFrame[this.i];
                if (this.spriteFrame[this.i] >= this.spriteOffsetX[this.spriteShape[this.i]].length) {
                    this.spriteFrame[this.i] = 0;
                    this.spriteX[this.i] = this.drawX;
                    this.spriteY[this.i] = this.drawY;
                }
                if (this.drawY > this.originY + this.canvasHeight) {
                    this.spriteX[this.i] = this.originX + (this.random.nextInt() & 0xFFF) % this.canvasWidth - 35;
                    this.spriteY[this.i] = this.originY - (this.random.nextInt() & 0xFFF) % 40;
                    this.spriteShape[this.i] = (byte)((this.random.nextInt() & 0xF) % this.spriteOffsetX.length);
                    this.spriteFrame[this.i] = 15;
                    this.spriteSpeed[this.i] = (byte)(18 + (this.random.nextInt() & 0xFF) % 7);
                    this.spriteAnimType[this.i] = (byte)((this.random.nextInt() & 0xF) % this.animFrames.length);
                    this.spriteAnimDelay[this.i] = (byte)(2 + (this.random.nextInt() & 0xFF) % 6);
                    this.spriteTimer[this.i] = (byte)((this.random.nextInt() & 0xFF) % 10);
                }
            }
        }
        // Copies the buffer centered on the device canvas; on a 240 by 320 canvas it lands at 32,
        // 50.
        graphics.setClip((this.getWidth() - this.canvasWidth) / 2, (this.getHeight() - this.canvasHeight) / 2, this.canvasWidth, this.canvasHeight);
        graphics.drawImage(this.offscreen, (this.getWidth() - this.canvasWidth) / 2, (this.getHeight() - this.canvasHeight) / 2, 0);
        // Lets run request the next frame.
        this.painting = false;
    }
    
    final void findTopDisk() {
        // Scans all 12 slots of pole inspectedTower and keeps the last filled one; since stacks
        // are contiguous from slot 0, that is the top. For a stack of 2, 1 and 0 it gives size 0
        // at slot 2. It reuses the shared counter i.
        try {
            this.topDiskSize = -1;
            for (this.i = 0; this.i < 12; ++this.i) {
                if (this.poleDisks[this.inspectedTower][this.i] > -1) {
                    this.topDiskSize = this.poleDisks[this.inspectedTower][this.i];
                    this.topDiskPos = this.i;
                }
            }
        }
        catch (Exception ex) {}
    }
    
    final void initLabels() {
        // Lays out labels 0 to 19 into slots of the same numbers, centered on the canvas at y 0.
        // Screens set slotY before drawing, except for slots 8 and 9, which keep the positions
        // given below.
        this.i = 0;
        while (this.i <= 19) {
            this.slotIndex = (byte)this.i;
            this.textHighlight = 0;
            this.text = MenuStrings.labels[this.i];
            this.textX = this.originX + this.canvasWidth / 2;
            this.textAnchorX = -1;
            this.textY = 0;
            this.textOffset = 0;
            this.textLength = 20;
            this.textMode = 1;
            this.textFlag = 1;
            this.textCentered = true;
            this.textIsBytes = false;
            this.drawText();
            ++this.i;
        }
        // Gives slots 8 to 11 the submenu rows: 8 at y 71, 9 at 87, 10 at 125 and 11 at 143,
        // relative to originY.
        this.slotIndex = 8;
        this.text = MenuStrings.labels[8];
        this.textY = this.originY + 71;
        this.drawText();
        this.slotIndex = 9;
        this.text = MenuStrings.labels[9];
        this.textY = this.originY + 71 + 18 - 2;
        this.drawText();
        this.slotIndex = 10;
        this.text = MenuStrings.labels[10];
        this.textY = this.originY + 71 + 18 * 3;
        this.drawText();
        this.slotIndex = 11;
        this.text = MenuStrings.labels[11];
        this.textY = this.originY + 71 + 18 * 4;
        this.drawText();
    }
    
    // Maps currentChar to its row and column in the font sheet.
    final void decodeChar() {
        // Codes above 1000 are shifted down by 848, so 1040 becomes 192 and lands on row 0, column
        // 0.
        if (this.currentChar > '\u03e8') {
            this.currentChar -= '\u0350';
        }
        // Codes above 223 lose 32, so 1072 becomes 224 and then 192, sharing a glyph with 1040.
        // Codes 192 to 207 use row 0 and 208 to 223 use row 1.
        if (this.currentChar > '\u00df') {
            this.currentChar -= ' ';
        }
        if (this.currentChar >= '\u00c0' && this.currentChar < '\u00d0') {
            this.glyphRow = 0;
            this.glyphCol = (byte)(this.currentChar - 192);
        }
        else if (this.currentChar >= '\u00d0' && this.currentChar <= '\u00df') {
            this.glyphRow = 1;
            this.glyphCol = (byte)(this.currentChar - 208);
        }
        else if (this.currentChar >= '0' && this.currentChar <= '9') {
            this.glyphRow = 2;
            this.glyphCol = (byte)(this.currentChar - 48);
        }
        else {
            // Every other character defaults to row 2, column 15, the column used for a space.
            // Known punctuation picks columns 10 to 14, and several dash codes share column 13.
            this.glyphRow = 2;
            this.glyphCol = 15;
            switch (this.currentChar) {
                case ' ': {
                    this.glyphCol = 15;
                    break;
                }
                case ':': {
                    this.glyphCol = 12;
                    break;
                }
                case ',': {
                    this.glyphCol = 11;
                    break;
                }
                case '-':
                case '\u00ad':
                case '\u0096':
                case '\u0097': {
                    this.glyphCol = 13;
                    break;
                }
                case '.': {
                    this.glyphCol = 10;
                    break;
                }
                case '!': {
                    this.glyphCol = 14;
                    break;
                }
            }
        }
    }
    
    // Lays out the current text into the slot given by slotIndex.
    final void drawText() {
        try {
            // Copies the caller's text inputs into the slot, and a right bound of -1 becomes the
            // canvas's right edge.
            this.slotY[this.slotIndex] = this.textY;
            this.slotX[this.slotIndex] = this.textX;
            this.slotRight[this.slotIndex] = this.textAnchorX;
            if (this.slotRight[this.slotIndex] == -1) {
                this.slotRight[this.slotIndex] = this.originX + this.canvasWidth;
            }
            this.slotMode[this.slotIndex] = this.textMode;
            this.slotState[this.slotIndex] = this.textFlag;
            this.slotLengths[this.slotIndex] = this.textLength;
            this.slotWidth[this.slotIndex] = 0;
            this.slotScroll[this.slotIndex] = 0;
            this.slotHighlight[this.slotIndex] = this.textHighlight;
            this.slotWraps[this.slotIndex] = this.textWrap;
            this.slotCentered[this.slotIndex] = this.textCentered;
            // The length is clamped to what remains of the source after textOffset: with offset 0,
            // length 20 and a 6-character string, the slot holds 6 glyphs.
            if (this.textIsBytes) {
                if (this.textOffset + this.textLength >= this.bytes.length) {
                    this.slotLengths[this.slotIndex] = this.bytes.length - this.textOffset;
                }
            }
            else if (this.textOffset + this.textLength >= this.text.length()) {
                this.slotLengths[this.slotIndex] = this.text.length() - this.textOffset;
            }
            // Each character becomes one glyph, and the slot width adds each glyph's width plus 1,
            // so it includes a trailing pixel.
            for (this.charIndex = 0; this.charIndex < this.slotLengths[this.slotIndex]; ++this.charIndex) {
                if (this.textIsBytes) {
                    this.currentChar = (char)(this.bytes[this.textOffset + this.charIndex] & 0xFF);
                }
                else {
                    this.currentChar = this.text.charAt(this.textOffset + this.charIndex);
                }
                this.decodeChar();
                this.slotGlyphRows[this.slotIndex][this.charIndex] = this.glyphRow;
                this.slotGlyphCols[this.slotIndex][this.charIndex] = this.glyphCol;
                this.slotWidth[this.slotIndex] += this.tableF[this.slotGlyphRows[this.slotIndex][this.charIndex]][this.slotGlyphCols[this.slotIndex][this.charIndex] + 1] - this.tableF[this.slotGlyphRows[this.slotIndex][this.charIndex]][this.slotGlyphCols[this.slotIndex][this.charIndex]] + 1;
            }
            // Centering moves x left by half the width less 1, so a 40-pixel label at x 88 starts
            // at 69.
            if (this.slotCentered[this.slotIndex]) {
                this.slotX[this.slotIndex] -= this.slotWidth[this.slotIndex] / 2 - 1;
            }
            // A scrolling slot starts with its text just beyond the right bound.
            if (this.slotMode[this.slotIndex] == 2) {
                this.slotScroll[this.slotIndex] = this.slotRight[this.slotIndex] - this.slotX[this.slotIndex];
            }
        }
        catch (Exception ex) {}
    }
    
    // Draws the slot given by slotIndex, or every slot when it is 100.
    final void drawSlot() {
        try {
            if (this.slotIndex == 100) {
                this.rangeStart = 0;
                this.rangeEnd = 25;
            }
            else {
                this.rangeStart = this.slotIndex;
                this.rangeEnd = this.slotIndex + 1;
            }
            for (this.loopK = this.rangeStart; this.loopK < this.rangeEnd; ++this.loopK) {
                if (this.slotMode[this.loopK] != 0) {
                    this.penX = 0;
                    // Highlighted glyphs are read three glyph rows lower in the font sheet, which
                    // is 33 pixels with heightF 11.
                    this.frameOffset = this.slotHighlight[this.loopK] * this.heightF * 3;
                    // Only states 1 and 2 draw. State 3, set when a non-wrapping scroll ends,
                    // draws nothing.
                    if (this.slotState[this.loopK] == 1 || this.slotState[this.loopK] == 2) {
                        // A mode 2 slot in state 1 moves left 3 pixels per call, while state 2
                        // draws it without moving. Once the text has fully left, it restarts at
                        // the right bound if it wraps, or stops otherwise.
                        if (this.slotMode[this.loopK] == 2 && this.slotState[this.loopK] != 2) {
                            this.slotScroll[this.loopK] -= 3;
                            if (this.slotScroll[this.loopK] + this.slotWidth[this.loopK] <= 0) {
                                if (this.slotWraps[this.loopK]) {
                                    this.slotScroll[this.loopK] = this.slotRight[this.loopK] - this.slotX[this.loopK];
                                }
                                else {
                                    this.slotState[this.loopK] = 3;
                                }
                            }
                        }
                        this.loopL = 0;
                        while (this.loopL < this.slotLengths[this.loopK]) {
                            this.glyphWidth = this.tableF[this.slotGlyphRows[this.loopK][this.loopL]][this.slotGlyphCols[this.loopK][this.loopL] + 1] - this.tableF[this.slotGlyphRows[this.loopK][this.loopL]][this.slotGlyphCols[this.loopK][this.loopL]];
                            this.clipOk = false;
                            // There are three clip cases: the glyph lies wholly inside the slot's
                            // span, crosses its right bound, or crosses its left edge. A glyph
                            // wholly outside is skipped but still advances penX.
                            if (this.slotScroll[this.loopK] + this.penX >= 0 && this.slotScroll[this.loopK] + this.penX + this.glyphWidth <= this.slotRight[this.loopK] - this.slotX[this.loopK]) {
                                this.offscreenGraphics.setClip(this.slotScroll[this.loopK] + this.slotX[this.loopK] + this.penX, this.slotY[this.loopK], this.glyphWidth, this.heightF);
                                this.clipOk = true;
                            }
                            else if (this.slotScroll[this.loopK] + this.penX <= this.slotRight[this.loopK] - this.slotX[this.loopK] && this.slotScroll[this.loopK] + this.penX + this.glyphWidth >= this.slotRight[this.loopK] - this.slotX[this.loopK]) {
                                this.offscreenGraphics.setClip(this.slotScroll[this.loopK] + this.slotX[this.loopK] + this.penX, this.slotY[this.loopK], this.slotRight[this.loopK] - this.slotX[this.loopK] - this.penX - this.slotScroll[this.loopK], this.heightF);
                                this.clipOk = true;
                            }
                            else if (this.slotScroll[this.loopK] + this.penX <= 0 && this.slotScroll[this.loopK] + this.penX + this.glyphWidth >= 0) {
                                this.offscreenGraphics.setClip(this.slotX[this.loopK], this.slotY[this.loopK], this.slotScroll[this.loopK] + this.penX + this.glyphWidth, this.heightF);
                                this.clipOk = true;
                            }
                            if (this.clipOk) {
                                // The sheet is shifted so that the glyph's column and row, plus
                                // the highlight offset, fall inside the clip.
                                this.offscreenGraphics.drawImage(this.fontImage, this.slotScroll[this.loopK] + this.slotX[this.loopK] + this.penX - this.tableF[this.slotGlyphRows[this.loopK][this.loopL]][this.slotGlyphCols[this.loopK][this.loopL]], this.slotY[this.loopK] - this.heightF * this.slotGlyphRows[this.loopK][this.loopL] - this.frameOffset, 20);
                            }
                            this.penX += this.glyphWidth + 1;
                            ++this.loopL;
                        }
                    }
                    // Restores the full play area clip for whatever is drawn next.
                    this.offscreenGraphics.setClip(this.originX, this.originY, this.canvasWidth, this.canvasHeight);
                }
            }
        }
        catch (Exception ex) {}
    }
    
    final void drawLabel() {
        // Draws the current text once through scratch slot 20, then sets that slot's mode to 0 so
        // that drawing all slots with index 100 skips it. textAnchorX and textMode are forced, so
        // a label never scrolls.
        this.slotIndex = 20;
        this.textAnchorX = -1;
        this.textMode = 1;
        this.drawText();
        this.drawSlot();
        this.slotMode[20] = 0;
    }
    
    // Record 2 of the store holds the game in progress.
    final void saveGame() {
        // Record layout: a byte for the pole; an int for the held disk; bytes for seconds, minutes
        // and hours; ints for moves and disk count; three ints of pole sizes; 36 ints of pole
        // slots; and two more ints, 180 bytes in all. loadGame reads fields in this same order.
        try {
            this.byteBuffer = new ByteArrayOutputStream();
            this.dataOut = new DataOutputStream(this.byteBuffer);
            this.dataOut.write(this.selectedTower);
            this.dataOut.writeInt(this.pickedDisk);
            this.dataOut.write(this.secondsElapsed);
            this.dataOut.write(this.minutesElapsed);
            this.dataOut.write(this.hoursElapsed);
            this.dataOut.writeInt(this.moveCount);
            this.dataOut.writeInt(this.diskCount);
            for (this.j = 0; this.j < 3; ++this.j) {
                this.dataOut.writeInt(this.poleSizes[this.j]);
            }
            for (this.j = 0; this.j < 3; ++this.j) {
                for (this.i = 0; this.i < 12; ++this.i) {
                    this.dataOut.writeInt(this.poleDisks[this.j][this.i]);
                }
            }
            this.dataOut.writeInt(this.reservedState);
            this.dataOut.writeInt(this.reservedValue);
            // Writes only if the store has room. With two or more records, record 2 is replaced;
            // otherwise the data is added, which gives it id 2 when score record 1 already exists.
            this.recordStore = RecordStore.openRecordStore("towersSave", true);
            if (this.recordStore.getSizeAvailable() >= this.byteBuffer.size()) {
                if (this.recordStore.getNumRecords() > 1) {
                    this.recordStore.setRecord(2, this.byteBuffer.toByteArray(), 0, this.byteBuffer.size());
                }
                else {
                    this.recordStore.addRecord(this.byteBuffer.toByteArray(), 0, this.byteBuffer.size());
                }
                // The continue entry is shown from now on.
                this.saveMade = true;
            }
            this.recordStore.closeRecordStore();
            this.dataOut.close();
        }
        catch (Exception ex) {}
    }
    
    final void loadGame() {
        // gameLoaded tells the caller whether a game was read; it stays false when the store is
        // empty or any read fails.
        this.gameLoaded = false;
        try {
            final RecordStore store = RecordStore.openRecordStore("towersSave", true);
            if (store.getNumRecords() > 0) {
                // Reads fields in saveGame's order, and the values replace the current game
                // entirely.
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(store.getRecord(2)));
                this.selectedTower = (byte)dataInputStream.read();
                this.pickedDisk = dataInputStream.readInt();
                this.secondsElapsed = (byte)dataInputStream.read();
                this.minutesElapsed = (byte)dataInputStream.read();
                this.hoursElapsed = (byte)dataInputStream.read();
                this.moveCount = dataInputStream.readInt();
                this.diskCount = dataInputStream.readInt();
                for (this.j = 0; this.j < 3; ++this.j) {
                    this.poleSizes[this.j] = dataInputStream.readInt();
                }
                for (this.j = 0; this.j < 3; ++this.j) {
                    for (this.i = 0; this.i < 12; ++this.i) {
                        this.poleDisks[this.j][this.i] = dataInputStream.readInt();
                    }
                }
                this.reservedState = dataInputStream.readInt();
                this.reservedValue = dataInputStream.readInt();
                dataInputStream.close();
                this.gameLoaded = true;
            }
            store.closeRecordStore();
        }
        catch (Exception ex) {}
    }
    
    // Record 1 of the store holds the best results and the settings.
    final void saveScores() {
        // Layout: 20 ints of best results, a flags byte (2 for animations plus 1 for music) and a
        // volume byte, 82 bytes in all. With animations on and music off, the flags byte is 2.
        try {
            this.byteBuffer = new ByteArrayOutputStream();
            this.dataOut = new DataOutputStream(this.byteBuffer);
            for (this.i = 0; this.i < 10; ++this.i) {
                for (this.j = 0; this.j < 2; ++this.j) {
                    this.dataOut.writeInt(this.bestResults[this.i][this.j]);
                }
            }
            this.i = 0;
            if (this.animationsOn) {
                this.i += 2;
            }
            if (TowersCanvas.musicOn) {
                ++this.i;
            }
            this.dataOut.write(this.i);
            this.dataOut.write(this.volume);
            // Replaces record 1 if any record exists; otherwise it is added as the first record.
            this.recordStore = RecordStore.openRecordStore("towersSave", true);
            if (this.recordStore.getSizeAvailable() >= this.byteBuffer.size()) {
                if (this.recordStore.getNumRecords() > 0) {
                    this.recordStore.setRecord(1, this.byteBuffer.toByteArray(), 0, this.byteBuffer.size());
                }
                else {
                    this.recordStore.addRecord(this.byteBuffer.toByteArray(), 0, this.byteBuffer.size());
                }
            }
            this.recordStore.closeRecordStore();
            this.dataOut.close();
        }
        catch (Exception ex) {}
    }
    
    final void loadScores() {
        // Reads record 1 in saveScores's order into the results and settings. A second record
        // means a saved game exists.
        try {
            final RecordStore store = RecordStore.openRecordStore("towersSave", true);
            if (store.getNumRecords() > 0) {
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (this.i = 0; this.i < 10; ++this.i) {
                    for (this.j = 0; this.j < 2; ++this.j) {
                        this.bestResults[this.i][this.j] = dataInputStream.readInt();
                    }
                }
                this.i = dataInputStream.read();
                // A flags value of 3 turns both on, 2 only animations, and 1 only music.
                if (this.i / 2 > 0) {
                    this.animationsOn = true;
                }
                else {
                    this.animationsOn = false;
                }
                if (this.i % 2 > 0) {
                    TowersCanvas.musicOn = true;
                }
                else {
                    TowersCanvas.musicOn = false;
                }
                this.volume = (byte)dataInputStream.read();
                if (store.getNumRecords() > 1) {
                    this.saveMade = true;
                }
                dataInputStream.close();
                store.closeRecordStore();
            }
            else {
                // On first run the store is empty, so the defaults are written as record 1, which
                // puts a later game record at id 2.
                store.closeRecordStore();
                this.saveScores();
            }
        }
        catch (Exception ex) {}
    }
    
    static {
        // Source offsets and sizes of the two 10 by 6 arrow images in difImage.
        arrowSrcX = new byte[] { 10, 0 };
        arrowSrcY = new byte[] { 0, 0 };
        arrowWidth = new byte[] { 10, 10 };
        arrowHeight = new byte[] { 6, 6 };
    }
}
