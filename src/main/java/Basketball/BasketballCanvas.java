/*
 * Provides a full-screen game canvas that draws everything into an off-screen back buffer and
 * copies it, centered, onto the screen: repaintAndWait asks for a paint and spins until paint has
 * cleared requestPaint. Game loops start a frame with beginFrame or resetFrameTimer, draw through
 * helpers such as drawBob, drawText and fillQuad, then call repaintAndWait and limitFrameRate,
 * which clears canPaint so that late frames skip their drawing. Key events only set flags in
 * pressedKeys and pressedNegativeKeys, which the loops poll and consume. initCanvas must run
 * before any drawing, initTrigTables before cosDeg or sinDeg, and loadResourceIndex before
 * anything that reads the packed resource file. The remaining helpers cover line-based text files,
 * palette-swapped PNGs, sound players and a record store.
 */
package Basketball;

import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Many drawing helpers return without drawing while canPaint is false, so a frame that
 * limitFrameRate marked late costs only game logic; screens that must show every step set canPaint
 * true themselves before drawing.
 */
class BasketballCanvas extends FullCanvas
{
	/**
	 * Up to 32 RGB triples, three bytes per color index; setPaletteEntry and loadPalette write it,
	 * and loadBob hands it to createPaletteImage when paletteImages is set.
	 */
	public byte[] palette = new byte[32 * 3];
	
	/**
	 * When true, loadBob builds each image by swapping the PNG palette for palette instead of
	 * loading the image as stored.
	 */
	boolean paletteImages = false;
	/**
	 * While false, keyReleased ignores releases, so a pressed key stays set until code clears it;
	 * applyMultitap turns it off so that each press stays visible until that method clears it.
	 */
	boolean keysEnabled = true;
	
	/**
	 * Set by drawBob when drawing its image threw, and reset at the start of every drawBob call.
	 */
	boolean drawFailed = false;
	String inputText = "";
	
	/**
	 * Position of the waving band in drawShake, cycling from 0 to 30.
	 */
	int iShake = 0;
	/**
	 * Components written by unpackRgb.
	 */
	int red, green, blue;
	
	/**
	 * Platform codes for the game-action keys, looked up once when the canvas is built.
	 */
	int keyUp = getKeyCode(UP);
	int keyDown = getKeyCode(DOWN);
	int keyLeft = getKeyCode(LEFT);
	int keyRight = getKeyCode(RIGHT);
	/**
	 * Select and soft-key codes are fixed negatives; negative codes are kept in
	 * pressedNegativeKeys under their magnitude, so -6 uses slot 6.
	 */
	int keySelect = -5;
	int keyLeftSoft = -6;
	int keyRightSoft = -7;
	
	/**
	 * Graphics anchor combinations, all zero until initCanvas fills them.
	 */
	int anchorMidLeft;
	int anchorCenter;
	int anchorMidRight;
	
	int anchorTopLeft;
	int anchorTopCenter;
	int anchorTopRight;
	
	int anchorBottomLeft;
	int anchorBottomCenter;
	int anchorBottomRight;
	
	Font font = null;
	
	/**
	 * 0 makes drawButton use square corners whatever arc sizes it is given.
	 */
	int roundCorners = 1;
	/**
	 * Placeholder height until setFont measures the real font; text is drawn at posY minus
	 * fontHalfHeight, so posY is roughly the middle of the line.
	 */
	int fontHeight = 8;
	int fontHalfHeight = fontHeight >> 1;
	
	/**
	 * When set, drawText queues strings, and paint draws them straight onto the screen after the
	 * back buffer, in screen coordinates.
	 */
	boolean deferText = false;
	
	boolean debugMode = false;
	
	boolean paused = false;

	int frameMillis = 100;

	//Per-scanline polygon edges: [y][0] is the right edge, [y][1] the left edge
	int[][] scanEdges;
	/**
	 * Holds the four corners of the current fillQuad as x,y pairs after shifting; only the first
	 * eight of the sixteen slots are written.
	 */
	int[] quadPoints;

	/**
	 * drawProgressBar divides by progressMax, so it must be above zero before the first bar is
	 * drawn; progressValue counts calls and is capped at progressMax.
	 */
	int progressMax = 0;
	int progressValue = 0;
	
	/**
	 * Saved clip rectangles for pushClip and popClip, with clipStackTop as the next free slot; the
	 * arrays have one slot more than clipStackSize.
	 */
	int clipStackTop = 0;
	int clipStackSize = 5;
	int[] clipStackX = new int[clipStackSize + 1];
	int[] clipStackY = new int[clipStackSize + 1];
	int[] clipStackW = new int[clipStackSize + 1];
	int[] clipStackH = new int[clipStackSize + 1];

	/**
	 * Eased positions that drawSpinner moves toward its targets on every call.
	 */
	int smoothX = 0;
	int smoothY = 0;
	/**
	 * Packed 0xRRGGBB colors read by drawButton; showMessageScreen, selectLanguage and
	 * drawSlideBubble overwrite them, so set them right before each button.
	 */
	int fillColor, borderColor;

	/**
	 * State of the line reader: buffer holds the current chunk of inputStream, numRead counts the
	 * bytes handed out, amountRead counts the bytes loaded, and index is the stream position just
	 * past the current chunk.
	 */
	byte[] buffer = null;
	int bufferSize = 1024;
	InputStream inputStream;
	
	/**
	 * Set by readLine when a read returns -1 or 0; getWrappedLine keeps reading until it is set.
	 */
	boolean eof = false;
	int cChar1 = 0;
	int cChar2 = 0;
	int index = 0;
	int dataSize = 0;
	int amountRead = 0;
	int numRead = 0;
	
	/**
	 * Lines of the chosen language file, filled by getWrappedLine; other code reads fixed entries,
	 * such as labels[22] for the footer of showTextFile.
	 */
	String[] labels = new String[110];
	int languageCount = 0;
	/**
	 * 1-based number of the language in use; selectLanguage updates it and returns it.
	 */
	int currentLanguage = 1;
	/**
	 * Line count left by the last getWrappedLine call.
	 */
	int numLines;
	
	/**
	 * When set, the next paint blackens the whole screen, including the border around the back
	 * buffer, before showing the frame.
	 */
	boolean fullClearPending = true;
	/**
	 * Handshake flag: repaintAndWait sets it and spins until paint clears it after copying the
	 * back buffer.
	 */
	boolean requestPaint = true;
	int animPhase = 0;
	
	/**
	 * Frame pacing state for resetFrameTimer and limitFrameRate. beginFrameTime marks the start of
	 * the frame, timeRemainder carries spare (positive) or overrun (negative) milliseconds across
	 * frames, and canPaint says whether this frame is drawn.
	 */
	long timeRemainder;
	long beginFrameTime;
	boolean canPaint;
	
	/**
	 * Queue of deferred texts. Each index holds one string together with its screen position,
	 * anchor, color, clip and font as they were when drawText ran, and deferredTextCount is the
	 * number of strings queued.
	 */
	int maxTexts = 40;
	String[] strings = new String[maxTexts];
	int[] textAnchors = new int[maxTexts];
	int[] textColors = new int[maxTexts];
	int[] textX = new int[maxTexts];
	int[] textY = new int[maxTexts];
	int[] textTypes = new int[maxTexts];
	int[] clipXs = new int[maxTexts];
	int[] clipYs = new int[maxTexts];
	int[] clipWs = new int[maxTexts];
	int[] clipHs = new int[maxTexts];
	Font[] textFont = new Font[maxTexts];
	int deferredTextCount = 0;
	
	/**
	 * Seeded from the clock in initCanvas.
	 */
	Random random = new Random();
	/**
	 * Trig tables indexed by whole degrees from 0 to 360 inclusive, with values scaled by 128;
	 * they are all zero until initTrigTables runs.
	 */
	int[] cosResult = new int[361];
	int[] sinResult = new int[361];
	int[] white2 = new int[5 * 6];
	int[] white = new int[5 * 6];
	int whiteCount = 0;

	/**
	 * Animation angle of drawSlideBubble, in degrees; the bubble is drawn only while it is under
	 * 180.
	 */
	int bubbleAngle = 0;
	
	//Back buffer variables
	Graphics graphics;
	/**
	 * Off-screen image of viewWidth by viewHeight pixels that every drawing method targets through
	 * graphics.
	 */
	Image backBuffer;
	
	/**
	 * Top-left corner of the back buffer on the screen, chosen so the buffer sits centered.
	 */
	int originOffsetX;
	int originOffsetY;
	
	int viewWidth, viewHeight;
	
	/**
	 * Middle of the back buffer.
	 */
	int centerX;
	int centerY;
	
	int canvasWidth;
	int canvasHeight;

	/**
	 * Bounds that fillQuad tests the corners against for early rejection; initCanvas sets them to
	 * the back buffer.
	 */
	int clipMinX, clipMaxX, clipMinY, clipMaxY;
	
	/**
	 * Pressed flags for key codes 0 to 99 and for the magnitudes of negative codes; keyPressed and
	 * keyReleased drop codes beyond 100 in either direction.
	 */
	boolean[] pressedKeys = new boolean[100];
	boolean[] pressedNegativeKeys = new boolean[100];
	/**
	 * Image slots addressed by index; an empty slot draws nothing and reports a size of 0.
	 */
	Image[] bobs = new Image[16 * 32];
	
	/**
	 * Outputs and settings of the 3D projection: projectPoint and projectRotatedPoint leave their
	 * result in projectedX and projectedY, and initCanvas sets the camera and lens values.
	 */
	int projectedX, projectedY, cameraX, cameraY, cameraZ, relX, relY;
	int depth, focalX, focalY, depthScale, depthOffset, horizonX, horizonY; 
	
	/**
	 * Index of the packed resource file, read by loadResourceIndex: the file name plus, for each
	 * entry, its stored name, byte offset and byte size.
	 */
	String resourceName;
	String[] theNames;
	int[] offsets;
	int[] resSize;
	Class ownerClass = this.getClass();
	
	/**
	 * Cell rectangle on screen, worked out by drawSheetCell.
	 */
	int cellLeft;
	int cellTop;
	int cellWidth;
	int cellHeight;
	
	/**
	 * Multitap state: textTimeout counts calls since the last digit key, and lastKeyGroup is the
	 * digit that key belonged to, or -1 when the next digit must start a new character.
	 */
	int textTimeout = 0;
	int lastKeyGroup = 60;
	/**
	 * Limit checked only by the right key in applyMultitap.
	 */
	int maxInputLength = 20;
	
	/**
	 * Lookup table for CRC-32, built on the first crcUpdate of each canvas.
	 */
	private static long[] crcTable = new long[256];
	private boolean crcTableReady = false;
	
	long lastTime;
	int flashNumber;

    /**
     * Sound slots share one index across the arrays below; slot 0 also stands for "no current
     * sound" in currentSoundBuffer.
     */
    static final short totSounds = 10;
    /**
     * Priority per slot; a playing sound of strictly higher priority keeps playSound from starting
     * another slot.
     */
    int[] soundPriority = new int[totSounds];
    InputStream[] inputStreams =  new InputStream[totSounds];
    VolumeControl[] volumeCtrl = new VolumeControl[totSounds];
    Player[] soundPlayers = new Player[totSounds];
    /**
     * Global level; 0 mutes, making playSound stop everything instead of starting a sound.
     */
    int soundVolume = 50;
    /**
     * Slot last started by playSound, or 0; loopCount mirrors the loop count that slot was started
     * with.
     */
    int currentSoundBuffer = 0;
    int loopCount = 1;
	
	//RecordStore variables
	RecordStore records;
	
	/**
	 * Sets up the back buffer and drawing state, and must run before any other drawing call
	 * because graphics is created here. width and height are the wanted view size, shrunk to the
	 * screen when larger: 240x320 asked for on a 176x208 screen gives a 176x208 view with no
	 * offset.
	 */
	void initCanvas(int width, int height)
	{
		viewWidth = width;
		viewHeight = height;
		
		canvasWidth = this.getWidth();
		canvasHeight = this.getHeight();
		
		// Screens that are 176 wide or 208 tall route text through the deferred queue.
		if (canvasWidth == 176 | canvasHeight == 208)
			deferText = true;

		// A canvas reported as 146 pixels high is sized as if it were 160 high.
		if (canvasHeight == 146)
			canvasHeight = 160;

		//Never exceed the size of the screen
		if (canvasWidth <= viewWidth)
			viewWidth = (short)canvasWidth;
		if (canvasHeight <= viewHeight)
			viewHeight = (short)canvasHeight;
		
		//Calculate where the back buffer will be drawn
		originOffsetX = (canvasWidth - viewWidth) >> 1;
		originOffsetY = (canvasHeight - viewHeight) >> 1;
		
		clipMinX = 0;
		clipMaxX = viewWidth;
		clipMinY = 0;
		clipMaxY = viewHeight;
		
		backBuffer = null;
		backBuffer = Image.createImage(viewWidth, viewHeight);
		graphics = backBuffer.getGraphics();
		
		// setFont needs graphics, so it runs only after the back buffer exists.
		setFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		random.setSeed(System.currentTimeMillis());
		
		centerX = viewWidth >> 1;
		centerY = viewHeight >> 1;
		
		// Forces the first paint to clear the whole screen, and drops any queued text.
		fullClearPending = true;
		requestPaint = true;
		deferredTextCount = 0;
		cameraX = 0;
		
		//Game specific
		cameraY = 2000;
		// The camera sits 2000 units up and 1000 units behind z = 0; projectPoint uses these
		// values to place world points around (horizonX, horizonY), a point just left of and above
		// the view center.
		cameraZ = -1000;
		focalX = 1000;
		focalY = 1000;
		depthScale = 70;
		depthOffset = 8500; 
		horizonX = -1 + centerX; 
		horizonY = -5 + centerY;
		
		anchorTopLeft = Graphics.TOP 		| Graphics.LEFT;
		anchorTopCenter = Graphics.TOP 		| Graphics.HCENTER;
		anchorTopRight = Graphics.TOP 		| Graphics.RIGHT;
		anchorMidLeft = Graphics.VCENTER 	| Graphics.LEFT;
		anchorCenter = Graphics.VCENTER	 	| Graphics.HCENTER;
		anchorMidRight = Graphics.VCENTER 	| Graphics.RIGHT;
		anchorBottomLeft = Graphics.BOTTOM 	| Graphics.LEFT;
		anchorBottomCenter = Graphics.BOTTOM | Graphics.HCENTER;
		anchorBottomRight = Graphics.BOTTOM | Graphics.RIGHT;
		
		// Fills the first twenty font slots of the text queue with the current font; drawText
		// stores its own font in each slot it uses.
		for (int i = 0; i < 20; i++)
			textFont[i] = font;
		
		// One row per scanline plus spare rows, because scanEdge writes rows 0 through viewHeight
		// inclusive.
		scanEdges = new int[viewHeight + 2][2];
		quadPoints = new int[16];
	}
	
	/**
	 * Plays an opening effect for duration milliseconds. The image from the packed file grows out
	 * of the screen center: its top rows appear above the center line, and a mirrored, wobbling
	 * copy of them appears on every other line below. The method blocks until the time is up and
	 * releases the image afterwards.
	 */
	void showLoadingAnimation(String spritesheet, int duration)
	{
        Image bob = null;
        int width = 1000;
		byte[] bytes = readResourceBytes(spritesheet + ".png");

		if (bytes != null)
			try 
			{
				bob = Image.createImage(bytes, 0, bytes.length);
			} 
			catch (Exception e)
			{
				System.out.println("LoadBob Failed From Res: " + spritesheet);
			}
		
		long beginTime = System.currentTimeMillis();
		int finalHeight = bob.getHeight();
		
		int xLoc = centerX - (bob.getWidth() / 2);
		int yLoc = centerY;
		
		// Black stays the current color for the whole loop, so each fillRect clears the band the
		// effect covers.
		graphics.setColor(0, 0, 0);		
		graphics.fillRect(0, 0, viewWidth, viewHeight);
		
		while(true)
		{
			long currentTime = System.currentTimeMillis();
			int deltaTime = (int)(currentTime - beginTime);	
			// progress is the elapsed time in milliseconds, capped at 1000, so the reveal finishes
			// after about one second however long duration is.
			int progress = deltaTime << 10 >> 10;
			
			if (progress > 1000)
				progress = 1000;
			
			// Revealed height out of finalHeight, in steps of 1/1024: a 64-pixel image at 500 ms
			// shows (64 * 500) >> 10 = 31 rows, and at the 1000 ms cap it stops at 62.
			width = (finalHeight * progress) >> 10;
			
			graphics.fillRect(0, yLoc-width, viewWidth, (width << 1) + 2);
			
			// Upper half: the clip shows only the first width rows of the image, placed right
			// above the center line.
			graphics.setClip(0, yLoc - width, viewWidth, width);			
			graphics.drawImage(bob, xLoc, yLoc - width, Graphics.TOP | Graphics.LEFT);
			
			//Draw every other line of the lower half with a sine wobble
			int fx;
			for (int i = 0; i < width; i+=2)
			{
				// Row yLoc + i below the center shows image row width - 1 - i, because the image
				// top is placed at yLoc - width + 2i + 1; the lower half therefore mirrors the
				// upper one.
				graphics.setClip(0, yLoc+i, viewWidth, 1);
				// Sideways shift taken from the 128-scaled cosine and divided by 20 near the
				// center line and by about 5 at the bottom, so the wobble grows from a few pixels
				// to about 25. The phase moves with time and with the row.
				fx = (cosDeg(((deltaTime >> 2) + (i << 7)) % 360) / (20 - (i << 4) / width));
				
				graphics.drawImage(bob, xLoc + fx, yLoc-width+(i << 1)+1, Graphics.TOP | Graphics.LEFT);
			}

			graphics.setClip(0, 0, viewWidth, viewHeight);
			
			// No limitFrameRate call follows, so frames run as fast as painting allows.
			repaintAndWait();
			
			if (System.currentTimeMillis() - beginTime >= duration)
				break;
		}
		
		// Drops the only reference to the image before returning.
		bob = null;
		System.gc();
	}
	
	/**
	 * Advances the loading bar by one step and shows it along the bottom edge: a black track, a
	 * red fill proportional to progressValue over progressMax, a white outline and the caption
	 * centered over it. With bClearScreen, bob 1 is first drawn centered as the background.
	 */
	void drawProgressBar(String string, boolean bClearScreen)
	{
		if (bClearScreen)
			drawBob(1, centerX, centerY, anchorCenter);
        progressValue += 1;
        if (progressValue > progressMax)
            progressValue = progressMax;
        graphics.setColor(0);
        
		drawPrimitive(2, 0, viewHeight - fontHeight - 3, viewWidth - 1, fontHeight + 2);
        graphics.setColor(250, 10, 10);
        
        // Fill width in pixels: with a 176-wide view at step 3 of 8, it is 176 * 3 / 8 - 1 = 65.
        drawPrimitive(2, 0, viewHeight - fontHeight - 3, ((viewWidth) * progressValue) / progressMax - 1, fontHeight + 2);
        graphics.setColor(255, 255, 255);
  
        drawPrimitive(1, 0, viewHeight - fontHeight - 3, viewWidth - 1, fontHeight + 2);        
        // Type 1 text gets a black shadow when text is deferred.
        drawText(0x1, centerX, viewHeight - fontHalfHeight - 1, string, 0x0);
  
        repaintAndWait();
    }
	
	//Type 1 covers the screen with a growing grid in the given color, then fills it
	void screenTransition(int type, int r, int g, int b, String text)
	{
		// Only type 1 draws anything; for other types the call just restarts the frame timer.
		canPaint = true;
		resetFrameTimer();
		
		if (type == 1)
		{
			graphics.setColor(r, g, b);
			
			// Four passes, each adding the rows and columns whose coordinate leaves a remainder of
			// phase when divided by 4, so the grid fills in at 125 ms per pass before the final
			// solid fill.
			for (int phase = 0; phase <= 3; phase++)
			{
				// Forced on before each pass so that a late frame cannot skip one of the steps.
				canPaint = true;
				
				for (int y = phase; y <= viewHeight; y += 4)
					graphics.drawRect(0, y, viewWidth, 1);
				
				for (int x = phase; x <= viewWidth; x += 4)
					graphics.drawRect(x, 0, 1, viewHeight);
				
				repaintAndWait();
				limitFrameRate(125);
			}
			
			canPaint = true;
			graphics.fillRect(0, 0, viewWidth, viewHeight);
			repaintAndWait();
			limitFrameRate(125);
		}
		
		resetFrameTimer();
	}
	
	/**
	 * Replaces the current font used for measuring and for drawing into the back buffer, and
	 * recomputes fontHeight and fontHalfHeight; it needs graphics from initCanvas.
	 */
	void setFont(int face, int style, int size)
	{
		font = Font.getFont(face, style, size);
		graphics.setFont(font);
		fontHeight = getFontHeight();
		fontHalfHeight = fontHeight >> 1;
	}
	
	/**
	 * Draws a string whose vertical middle is posY; anchor 1 aligns x to its left edge, 0 to its
	 * center and -1 to its right edge. In deferred mode nothing is drawn now: the string is queued
	 * with the current color, clip and font, and type 1 gets a black shadow when paint draws it.
	 */
	void drawText(int type, int x, int posY, String text, int anchor) 
	{
		if (!canPaint)
			return;
		
		int anchorFlags = 0;
		
		if (anchor == 1)
			anchorFlags = Graphics.TOP | Graphics.LEFT;
		if (anchor == 0)
			anchorFlags = Graphics.TOP | Graphics.HCENTER;
		if (anchor == -1)
			anchorFlags = Graphics.TOP | Graphics.RIGHT;
		
		if (!deferText)
			graphics.drawString(text, x, posY - fontHalfHeight, anchorFlags);
		else
			//Queue the text; it is drawn straight on the screen after the back buffer
			if (posY < viewHeight & posY > -15)
			{
				// Only strings whose posY lies between -15 and the bottom edge are queued, and
				// their position and clip are turned into screen coordinates by adding the back
				// buffer offset.
				textTypes[deferredTextCount] = type;

				textX[deferredTextCount] = x + originOffsetX;
				textY[deferredTextCount] = posY + originOffsetY - fontHalfHeight;
				strings[deferredTextCount] = text;

				textAnchors[deferredTextCount] = anchorFlags;
				textColors[deferredTextCount] = graphics.getColor();
				
				clipXs[deferredTextCount] = graphics.getClipX() + originOffsetX;
				clipYs[deferredTextCount] = graphics.getClipY() + originOffsetY;
				clipWs[deferredTextCount] = graphics.getClipWidth();
				clipHs[deferredTextCount] = graphics.getClipHeight();
				
				textFont[deferredTextCount] = font;

				deferredTextCount += 1;

				// When the queue is full, each further string overwrites the last slot, so only
				// the newest of the overflow reaches the screen.
				if (deferredTextCount >= maxTexts)
					deferredTextCount = maxTexts - 1;
			}
	}
	
	/**
	 * Stores one RGB color at color index index (0 to 31), casting each component to a byte.
	 */
	void setPaletteEntry(int index, int pr, int pg, int pb)
	{
		palette[(index * 3) + 0] = (byte)pr;
		palette[(index * 3) + 1] = (byte)pg;
		palette[(index * 3) + 2] = (byte)pb;		
	}
	
	/**
	 * Reads a text palette: two header lines, a line with the color count, then one line per color
	 * with red, green and blue separated by spaces, such as 255 128 0. A value that is not a
	 * number ends the reading and keeps the colors stored so far; entries past the count keep
	 * their old values.
	 */
	void loadPalette(String fileName)
	{
		openResource(fileName);

		//Skip the two header lines
		String stringFromFile = readLine();
		stringFromFile = readLine();
		
		int h = 0, i = 0;
		int r,g,b;
		
		try
		{
			stringFromFile = readLine(); //Number of colors
			i = Integer.parseInt(stringFromFile);
			
			for (h = 0; h < i; h++)
			{
				stringFromFile = readLine();
				// getField counts fields from 1, so field 1 of "255 128 0" is "255".
				r = Integer.parseInt(getField(stringFromFile, 1, ' '));
				g = Integer.parseInt(getField(stringFromFile, 2, ' '));
				b = Integer.parseInt(getField(stringFromFile, 3, ' '));
				
				palette[(h * 3) + 0] = (byte)r;
				palette[(h * 3) + 1] = (byte)g;
				palette[(h * 3) + 2] = (byte)b;
			}
		}
		catch (NumberFormatException n) 
		{
		}
		
		closeResource();
	}
	
	//Loads "/pics/<name>.png" into the given bob slot
	void loadBob(int index, String name)
	{
		// The name has no extension. The jar copy is looked up in lower case, while the packed
		// file is searched with the name exactly as given after its last slash.
		String path = "/pics/" + name;
		
		// The old image is dropped and collected first, so a failed load leaves the slot empty
		// rather than holding the previous image.
		if (bobs[index] != null) {
            bobs[index] = null;
            System.gc();
        }
		
		try
		{			
			if (!paletteImages)
			{
				try
				{
                    bobs[index] = Image.createImage(path.toLowerCase() + ".png");
				}
				//Fall back to the packed resource file
				catch (IOException e) 
				{
					// readResourceBytes needs loadResourceIndex to have run; it returns null when
					// the name is not in the index, which leaves the slot empty.
					byte[] bytes = readResourceBytes(path + ".png");
					if (bytes != null)
						try
						{
                            bobs[index] = Image.createImage(bytes, 0, bytes.length);
                        }
						catch (Exception e2)
						{}						
				}
			}
			else
            {
                // Palette images are read only through the lower-cased path; createPaletteImage
                // itself turns to the packed file when the jar has no such resource.
                loadBobWithPalette(index, path.toLowerCase() + ".png", palette);
			}
		}
		catch (Exception e)
		{
			System.out.println("Error loading bob " + path);			
		}
		
		// In debug mode, each load shows one more step of the progress bar.
		if (debugMode)
			drawProgressBar("", true);
	}
	
	//Reads the name, offset and size table of the packed resource file
	public void loadResourceIndex(String resourceName)
	{
        DataInputStream dInputStream;
        int imageCount, nameLength, idx, i, temp, temp2, i2;
        byte[] buffer = new byte[32];

        // Remembers the file so that readResourceBytes can reopen it for every lookup. The file
        // starts with a table of 40-byte entries, each a 32-byte name padded with spaces followed
        // by a big-endian offset and size; the data is stored after the table.
        this.resourceName = resourceName;
        dInputStream = new DataInputStream(ownerClass.getResourceAsStream(this.resourceName));
        
        if (dInputStream == null)
            return;
        
        try
        {
            // Skips the first entry's name so the next int is its offset. Because the first data
            // starts where the table ends, an offset of 200 gives 200 / 40 = 5 entries.
            dInputStream.skip(32); 
        	
        	//The first entry's offset marks the end of the table of 40-byte entries
        	imageCount = dInputStream.readInt() / 40; 
        	
        	dInputStream.close();
        	
	        theNames = new String[imageCount];
	        offsets = new int[imageCount];
	        resSize = new int[imageCount];

	        // The stream is opened again so the table can be read from its start.
	        dInputStream = new DataInputStream(ownerClass.getResourceAsStream(this.resourceName));
	        for (idx = 0; idx < imageCount; idx++)
	        {
	            i2 = 32;
	            temp2 = 0;
	            
	            // Loops until all 32 name bytes are in, since a read may return fewer bytes than
	            // asked for.
	            while ((temp = dInputStream.read(buffer, temp2, i2)) != i2)
	            {
	                temp2 += temp;
	                i2 -= temp;
	            }
	            
	            //Cut the trailing spaces off the name
	            nameLength = 32;
	            
	            // Scans back from the end: each space moves nameLength to its position, and the
	            // first other byte stops the scan. "ball.png" followed by 24 spaces gives 8, and a
	            // name with no trailing space keeps all 32 bytes.
	            for (i = buffer.length - 1; i >= 0; i--)
	                if (buffer[i] == 0x20)
	                    nameLength = i;
	                else
	                    i = -1;
	            
	            theNames[idx] = new String(buffer, 0, nameLength);
	            offsets[idx] = dInputStream.readInt();
	            resSize[idx] = dInputStream.readInt();
	        }
	        
	        dInputStream.close();
	    }
	    catch (Exception e)
	    {
	        try
	        {
	        	System.out.println("Error resource file!");
	            dInputStream.close();
	        }
	        catch (Exception e2)
	        {}
	    }
	}

	/**
	 * Spins on the clock for millis milliseconds, keeping the thread busy the whole time.
	 */
	void busyWait(int millis)
	{
		long beginTime = System.currentTimeMillis();
		
		while (true)			
		{
			if (System.currentTimeMillis() - beginTime >= millis)
				break;
		}
	}
	
	/**
	 * Returns a copy of one entry of the packed file, looked up by the part of name after its last
	 * slash, so "/pics/ball.png" finds "ball.png". Returns null when no entry matches. It needs
	 * loadResourceIndex first, and when names repeat, the last match wins.
	 */
	public byte[] readResourceBytes(String name)
	{
        String path = name;
        byte[] buffer;
        int index = -1, startIndex = 0, i = 0, bytesToRead, bytesRead, bytesReadNow;
        DataInputStream dataStream;

        for (i = 0; i < path.length(); i++)
            if (path.charAt(i) == '/')
                startIndex = i + 1;

        for (i = 0; i < theNames.length; i++)
            if (theNames[i].equals(path.substring(startIndex))) 
	    		index = i;

        if (index < 0)
            return null;
	        
		// Sized from the index; for each call the file is reopened and skipped forward to the
		// entry's offset.
		buffer = new byte[resSize[index]];
        dataStream = new DataInputStream(ownerClass.getResourceAsStream(resourceName));
        
        bytesRead = 0;
        bytesToRead = buffer.length;
        
        try
        {
	        dataStream.skip(offsets[index]);

	        // Reads until the whole entry is in, since one read may return less.
	        while ((bytesReadNow = dataStream.read(buffer, bytesRead, bytesToRead)) != bytesToRead)
	        {
	            bytesRead += bytesReadNow;
	            bytesToRead -= bytesReadNow;
	        }
	        
	        dataStream.close();
	        return buffer;
        }
        catch (Exception e)
        {
        	try 
        	{
        		dataStream.close();
        	}
        	catch (Exception e2)
        	{
        	}
        }
        
        // After a read error, the buffer is returned holding whatever part was read before it.
        return buffer;		
	}
	
	/**
	 * Marks one key as released; a negative code clears the slot of its magnitude.
	 */
	void clearKey(int keyCode)
	{
		if (keyCode >= 0)
			pressedKeys[keyCode] = false;
		else
			pressedNegativeKeys[-keyCode] = false;
	}
	
	void clearAllKeys()
	{
		for (int i = 0; i < pressedKeys.length; i++)
			pressedKeys[i] = false;
		
		for (int i = 0; i < pressedNegativeKeys.length; i++)
			pressedNegativeKeys[i] = false;		
	}
	
	/**
	 * Height of the image in a slot, or 0 for an empty slot.
	 */
	short getBobHeight(int index)
	{
		if (bobs[index] != null)
			return (short)(bobs[index]).getHeight();
		
		return 0;
	}
	
	short getBobWidth(int frameIndex)
	{
		if (bobs[frameIndex] != null)
			return (short)(bobs[frameIndex]).getWidth();
		
		return 0;
	}
	
	//Draws one 25x30 cell out of a 7-column sheet
	void drawSheetCell(int bobIndex, int cell, int x, int y, boolean isCursor, int topShift)
	{
        // The cell's top-left sits 12 pixels left of and 29 above (x, y).
        cellLeft = x - 12;
        cellTop = y - 29;
        cellWidth = 25;
        cellHeight = 30;
	      
        // Cells fully off the left, top or bottom are skipped. A cell running off the right edge
        // is narrowed so its clip stays inside the view, and one starting past the right edge is
        // skipped.
        if (cellLeft < -cellWidth)
            return;
        if (cellLeft > viewWidth - cellWidth)
        {
	        if (cellLeft > viewWidth)
	            return;
	        
        	 cellWidth = viewWidth - cellLeft;
        }

        if (cellTop < -cellHeight)
            return;
        if (cellTop > viewHeight)
            return;
        
		// The caller's clip is saved because the cell clips replace it; popClip restores it at the
		// end.
		pushClip();
		
        if (topShift == 0) 
        {
	        graphics.setClip(cellLeft, cellTop, cellWidth, cellHeight);
	        // Cell n (1-based) of the 7-column sheet is at column (n-1) % 7 and row (n-1) / 7. Cell
	        // 10 sits at 50,30 in the sheet, so the sheet is shifted back by that much to land the
	        // cell in the clip.
	        drawBob(bobIndex, x - ((cell - 1) % 7) * 25 - 12, y - ((cell - 1) / 7) * 30 - 29, anchorTopLeft);        	
        } else
        {
            // A non-zero topShift draws the cell's first 17 - topShift rows moved down by
            // topShift, then rows 13 onward in place over them.
            graphics.setClip(cellLeft, cellTop + topShift, cellWidth, ((cellHeight)-13) - topShift);
	        drawBob(bobIndex, x - ((cell - 1) % 7) * 25 - 12, 
	        		y - ((cell - 1) / 7) * 30 - 29 + topShift, anchorTopLeft);
            
	        graphics.setClip(cellLeft, cellTop + 13, cellWidth, cellHeight - 13);
	        drawBob(bobIndex, x - ((cell - 1) % 7) * 25 - 12, y - ((cell - 1) / 7) * 30 - 29, anchorTopLeft);
        }

        popClip();
	}
	
	/**
	 * Draws the image in one slot with the given anchor. An empty slot makes drawImage throw,
	 * which is caught, printed and flagged in drawFailed; nothing is drawn while canPaint is
	 * false.
	 */
	void drawBob(int frameIndex, int positionX, int positionY, int alignment)
	{
		drawFailed = false;
		
		if (canPaint)
		try
		{
			graphics.drawImage(bobs[frameIndex], positionX, positionY, alignment);
		}
		catch (Exception e)
		{
			System.out.println("Bob[" + frameIndex + "] " + e.getMessage());
			drawFailed = true;
		}
	}

	//Draws a bob scaled to the height between iStartY and iEndY, built from its four corners
	void drawBobHalves(int slot, int midX, int iStartY, int iEndY)
	{
		if (canPaint) 
		{
			// Skips the call when the band lies wholly above or below the view.
			if (iStartY > viewHeight | iEndY < 0)
				return;
		
			pushClip();
		
			try
			{
				// Target height is iEndY - iStartY capped at the bob's height, and the width keeps
				// the bob's aspect, capped at its width. The four corners go into a box centered
				// on midX, so the middle of the image is cut out. A 40x20 bob over 10 rows gives
				// four 10x5 corners. A missing bob has height 0, so the division throws and the
				// catch skips drawing.
				int drawWidth = ((iEndY - iStartY) * getBobWidth(slot)) / getBobHeight(slot);
			
				if (drawWidth - getBobWidth(slot) > 0)
					drawWidth = getBobWidth(slot);
				
				int drawHeight = iEndY - iStartY;
			
				if (drawHeight - getBobHeight(slot) > 0)
					drawHeight = getBobHeight(slot);
			
				int halfWidth = drawWidth >> 1;
				int halfHeight = drawHeight >> 1;
			
				// The left pair is drawn only when its box starts left of the view's right edge.
				if (midX - halfWidth < viewWidth)
				{
					graphics.setClip(midX - halfWidth, iStartY, halfWidth, 
							halfHeight);
					graphics.drawImage(bobs[slot], midX - halfWidth, iStartY, 
						Graphics.TOP | Graphics.LEFT);
				
					graphics.setClip(midX - halfWidth, iStartY+halfHeight, 
							halfWidth, halfHeight);
					// Anchoring the image's bottom-left corner at the bottom of the box puts that
					// corner of the image in the lower-left quarter.
					graphics.drawImage(bobs[slot], midX - halfWidth, 
							iStartY + drawHeight, Graphics.BOTTOM | Graphics.LEFT);
				}
			
				// The right pair uses right-side anchors, so the image's right corners fill the
				// box's right half; it is drawn only when that half reaches past the left edge.
				if (midX > -halfWidth)
				{
						graphics.setClip(midX, iStartY, halfWidth, halfHeight);
						graphics.drawImage(bobs[slot], midX+halfWidth, iStartY,
											Graphics.TOP | Graphics.RIGHT);
						
						graphics.setClip(midX, iStartY+halfHeight, halfWidth, halfHeight);
						graphics.drawImage(bobs[slot], midX+halfWidth, iStartY+drawHeight,
											Graphics.BOTTOM | Graphics.RIGHT);					
				}
			} catch (Exception e) {}
	            
			popClip();
		}
	}
	
    /**
     * Called by the platform. On a pending full clear, it blackens the whole screen and the back
     * buffer and asks for another paint. Whenever a frame is requested and drawing is on, it
     * copies the back buffer to its offset, draws the queued text over it and clears requestPaint,
     * which lets repaintAndWait return.
     */
    protected void paint(Graphics g)
    {
        if (fullClearPending & requestPaint) 
        {
        	g.setClip(0, 0, getWidth(), getHeight());
        	g.setColor(0, 0, 0);
        	g.fillRect(0, 0, getWidth(), getHeight());
            
    		// clearScreen blanks the back buffer only when canPaint is set.
    		clearScreen();
        	g.setColor(255, 255, 255);            
	        // Schedules a follow-up paint after the full clear.
	        repaint();

	        fullClearPending = false;
        } 
        
        if (canPaint & requestPaint)
        {
            requestPaint = false;           
            g.drawImage(backBuffer, originOffsetX, originOffsetY, Graphics.TOP | Graphics.LEFT);
            
            if (deferText)
            	drawDeferredText(g);
            
            // The queue is emptied after each shown frame, so texts must be queued again every
            // frame.
            deferredTextCount = 0;
        }
    }
    
    //Draws the queued text on top of the back buffer
    void drawDeferredText(Graphics g)
    {
        // Each string is drawn with the font and clip it had when queued; type 1 strings first get
        // a black copy one pixel down and to the right.
        for (int i2 = 0; i2 < deferredTextCount; i2++)
        {
            g.setFont(textFont[i2]);
 
            g.setClip(clipXs[i2], clipYs[i2], clipWs[i2], clipHs[i2]);
            
            if (textTypes[i2] == 0x1)
            {
                g.setColor(0);
                g.drawString(strings[i2], textX[i2] + 1, textY[i2] + 1, textAnchors[i2]);
            }
            
            g.setColor(textColors[i2]);
            g.drawString(strings[i2], textX[i2], textY[i2], textAnchors[i2]);
        }

        // Leaves the screen clip covering the whole canvas for the next paint.
        g.setClip(0, 0, canvasWidth, canvasHeight);
    }
	
	/**
	 * Integer square root by Newton steps on i - 1, stopping when a step no longer changes the
	 * estimate. For 10 the estimates go 9, 5, 3, 3, giving 3; for 16 they go 15, 8, 5, 4, 4,
	 * giving 4. Negative input gives 0, and inputs 0 to 2 give 1.
	 */
	static int integerSqrt(long i)
	{
		if (i < 0)
			return 0;
		
		if (i < 3)
			return 1;
		
		long i3 = i - 1;
		long i4 = i3;
		long i5 = 0L;
		for (; i4 != i5; i5 = i4, i4 = i5 + i3 / i5 + 1L >> 1);
		
		return (int)i4;
	}	

	//Table lookups scaled by 128
	int cosDeg(int degrees)
	{
		// Angles above 360 are reduced modulo 360 and negative ones are wrapped up, so -30 reads
		// entry 330 and 400 reads entry 40; 360 itself is a valid entry. initTrigTables must have
		// run, or every value is 0.
		if (degrees > 360)
			degrees %= 360;
		else
		if (degrees < 0)
			degrees = positiveMod(degrees, 360);
	    
		return cosResult[degrees];
	}

	/**
	 * Same reduction as cosDeg: sinDeg(90) is 128, and sinDeg(-90) reads entry 270, which is -128.
	 */
	int sinDeg(int degrees)
	{
		if (degrees > 360)
			degrees %= 360;
		else
		if (degrees < 0)
			degrees = positiveMod(degrees, 360);
	    
		return sinResult[degrees];
	}

	/**
	 * Finds the first angle in 0..180 where c - cosDeg(i) changes sign from its sign at 0, then
	 * uses the sign of d against sinDeg(i) to choose i or 360 - i. c = 0, d = 128 gives 90.
	 * Returns -1 when no sign change occurs.
	 */
	int findAngleMatch(int c, int d)
	{
		int signx = signum(c - cosDeg(0));
	    
		for (int i = 0; i <= 180; i++)
			if (signum(c - cosDeg(i)) != signx) 
				if (signum(d) == signum(sinDeg(i)))
		            return i;
				else
					return positiveMod(-i, 360);
	    
		return -1;
	}
	
	/**
	 * Fills cosResult and sinResult; it must run once before any cosDeg, sinDeg or code built on
	 * them.
	 */
	void initTrigTables()
	{
		// cosResult holds 128·cos and sinResult holds 128·sin: cosResult[0] and sinResult[90] are
		// both 128. Keys sit about every 22.5 degrees, and interpolateTrig fills the degrees
		// between them.
		cosResult[0] = 128;
		cosResult[22] = 117;
		cosResult[45] = 89;
		cosResult[68] = 47;
		cosResult[90] = 0;
		cosResult[112] = -47;
		cosResult[135] = -89;
		cosResult[158] = -117;
		cosResult[180] = -128;
		cosResult[202] = -117;
		cosResult[225] = -89;
		cosResult[248] = -47;
		cosResult[270] = 0;
		cosResult[292] = 47;
		cosResult[315] = 89;
		cosResult[338] = 117;
		cosResult[360] = 128;

		sinResult[0] = 0;
		sinResult[22] = 47;
		sinResult[45] = 89;
		sinResult[68] = 117;
		sinResult[90] = 128;
		sinResult[112] = 117;
		sinResult[135] = 89;
		sinResult[158] = 47;
		sinResult[180] = 0;
		sinResult[202] = -47;
		sinResult[225] = -89;
		sinResult[248] = -117;
		sinResult[270] = -128;
		sinResult[292] = -117;
		sinResult[315] = -89;
		sinResult[338] = -47;
		sinResult[360] = 0;

		interpolateTrig(0, 22);
		interpolateTrig(22, 45);
		interpolateTrig(45, 68);
		interpolateTrig(68, 90);
		interpolateTrig(90, 112);
		interpolateTrig(112, 135);
		interpolateTrig(135, 158);
		interpolateTrig(158, 180);
		interpolateTrig(180, 202);
		interpolateTrig(202, 225);
		interpolateTrig(225, 248);
		interpolateTrig(248, 270);
		interpolateTrig(270, 292);
		interpolateTrig(292, 315);
		interpolateTrig(315, 338);
		interpolateTrig(338, 360);
	}

	//Linear interpolation between two known table entries
	void interpolateTrig(int startDeg, int endDeg)
	{
		int x12 = 0;
	    
		// startSine and endSine come from cosResult and the loop writes back into cosResult;
		// startCos and endCos belong to sinResult in the same way.
		int startSine = cosResult[startDeg];
		int endSine = cosResult[endDeg];
	    
		int startCos = sinResult[startDeg];
		int endCos = sinResult[endDeg];
	    
		// Each degree between two keys is a straight-line blend truncated toward zero:
		// cosResult[60] = 89 + (47 - 89) * 15 / 23 = 89 - 27 = 62, close to 128·cos 60 = 64.
		int span = (endDeg - startDeg);
	    
		for (int i2 = startDeg + 1; i2 < endDeg; i2++) 
		{
			cosResult[i2] = 
				startSine + ((endSine - startSine) * (i2 - startDeg)) / span;
			
			sinResult[i2] = 
				startCos + (((endCos - startCos) * (i2 - startDeg))) / span;
		}
	}
    
	/**
	 * Parses the whole string as a decimal int and returns -1 when it is not a number; the string
	 * "-1" also yields -1, so the two cases look the same.
	 */
	int charToDigitValue(String str)
	{
		int i = -1;
		
		try
		{
			 i = Integer.parseInt(str);
		}	
		catch (NumberFormatException exception)
		{
			return -1;
		}

		return i;
	}

	/**
	 * Remainder that is never negative for a positive b: positiveMod(-30, 360) = 330 and
	 * positiveMod(725, 360) = 5. A b of 0 returns 0 instead of dividing.
	 */
	int positiveMod(int a, int b)
	{
		if (b == 0)
			return 0;
 
		int i = a - (a / b) * b;
	    
		if (i < 0)
			i += b;
	    
		return i;
	}

	//Absolute value
	int abs(int x)
	{
		// Integer.MIN_VALUE has no positive counterpart and comes back unchanged.
		return (x > 0) ? x : -x;
	}

	/**
	 * Select and the left soft key both count as the action key; consumeAction clears both.
	 */
	boolean isActionPressed()
	{
		return (isKeyPressed(keySelect) | isKeyPressed(keyLeftSoft));	
	}
	
	boolean isUpPressed()
	{
		return isKeyPressed(keyUp);
	}
	
	boolean isDownPressed()
	{
		return isKeyPressed(keyDown);
	}
	
	boolean isLeftPressed()
	{
		return isKeyPressed(keyLeft);
	}
	
	boolean isRightPressed()
	{
		return isKeyPressed(keyRight);
	}
	
	boolean isLeftSoftPressed()
	{
		return isKeyPressed(keyLeftSoft);
	}

	boolean isRightSoftPressed()
	{
		return isKeyPressed(keyRightSoft);
	}

	void consumeAction()
	{
		clearKey(keySelect);
		clearKey(keyLeftSoft);
	}
	
	void consumeUp()
	{
		clearKey(keyUp);
	}

	void consumeDown()
	{
		clearKey(keyDown);
	}

	void consumeLeft()
	{
		clearKey(keyLeft);
	}

	void consumeRight()
	{
		clearKey(keyRight);
	}

	void consumeLeftSoft()
	{
		clearKey(keyLeftSoft);
	}

	void consumeRightSoft()
	{
		clearKey(keyRightSoft);
	}
	
	//Waits for the given key, or for any key when keyCode is 0
	int waitForKey(int keyCode)
	{
		// Spins until a key is down, relying on keyPressed running on another thread, and does not
		// clear the key. With keyCode 0, every code from -99 to 99 is scanned and the highest one
		// held is returned.
		int i2 = 0;
		
		while (i2 == 0)
		{
			if (keyCode == 0)
			{
				for (int i3 = 1 - pressedNegativeKeys.length; i3 < pressedKeys.length; i3++)
					if (isKeyPressed(i3))
						i2 = i3;
			} 
			else 
			{
				if (isKeyPressed(keyCode))
					i2 = keyCode;
			}
		}

		return i2;
	}	

	/**
	 * Code 0 always reads as released; a negative code reads the slot of its magnitude.
	 */
	boolean isKeyPressed(int keyCode)
	{
		if (keyCode > 0)
			return pressedKeys[keyCode];
		if (keyCode < 0)
			return pressedNegativeKeys[-keyCode];
		
		return false;
	}

	/**
	 * Platform callback. Codes beyond 100 in either direction are ignored, and while keysEnabled
	 * is false releases are dropped, so flags stay set until code clears them.
	 */
	protected void keyReleased(int keyCode)
	{
		if (keyCode > 100 | keyCode < -100)
			return;			

		if (!keysEnabled)
			return;
		else
			if (keyCode >= 0)
				pressedKeys[keyCode] = false;
			else
				pressedNegativeKeys[-keyCode] = false;
	}

	/**
	 * Platform callback that only sets the flag; game loops poll it and clear it with clearKey or
	 * a consume method.
	 */
	protected void keyPressed(int keyCode)
	{		
		if (keyCode > 100 | keyCode < -100)
			return;
		
		if (keyCode >= 0)
			pressedKeys[keyCode] = true;
		else 
			pressedNegativeKeys[-keyCode] = true;
	}
	
	/**
	 * Returns the lowest non-negative code held, otherwise the negative code of smallest
	 * magnitude, otherwise 0; showMemoryInfo prints it.
	 */
	int firstPressedKey()
	{
		for (int i3 = 0; i3 < pressedKeys.length; i3++) 
			if (pressedKeys[i3])
				return i3;

		for (int i4 = 0; i4 < pressedNegativeKeys.length; i4++) 
			if (pressedNegativeKeys[i4])
				return -i4;

		return 0;
	}

	/**
	 * Spins until the key is cleared, which happens only through keyReleased while keysEnabled is
	 * true or through a clear call from other code.
	 */
	void waitKeyReleased(int keyCode)
	{
		while (isKeyPressed(keyCode))
		{
		}
	}		

	/**
	 * Waits on each code from -99 to 99 in turn until none is held.
	 */
	void waitAllKeysReleased()
	{
		int i22 = 1 - pressedNegativeKeys.length;
	    
		for (; i22 < pressedKeys.length; i22++) 
			while (isKeyPressed(i22))
			{
			}
	}
	
	//Multi-tap text entry on the number keys
	public String applyMultitap(String s)
	{
		// Called once per frame with the current text; it returns the text with at most one key
		// applied. A digit key from a new group appends its first character. The same key pressed
		// again before textTimeout runs out replaces the last character with the next one in its
		// cycle: key 2 turns "A" into "B", "C", "2", then C with cedilla, then back to "A".
		String prevChars = "";
		String lastChar = "";
		int timeout = 10;
		// Releases are ignored from here on, and this method never turns them back on, so each
		// digit key stays down until the branch below clears it.
		keysEnabled = false;
		
		int length = s.length();
		
		if (length > 0)
		{
			prevChars = s.substring(0, length - 1);
			lastChar = s.substring(length - 1, length);
		}
		
		// textTimeout falls by one per call and stops at -10. Reaching 0 ends the current group,
		// so after ten calls without a digit key, the next press starts a new character.
		if (textTimeout > -10)
		{
			textTimeout--;
			
			if (textTimeout == 0)
				lastKeyGroup = -1;
		}
		
		if (isKeyPressed(KEY_NUM0))
		{
			clearKey(KEY_NUM0);
			
			// Each digit press restarts the ten-call window.
			textTimeout = timeout;
			
			if (lastKeyGroup != 0)
			{
				lastKeyGroup = 0;
			}
			else
			{
				// Key 0 appends a space; pressed again, it toggles that last character between a
				// space and 0.
				if (lastChar.compareTo(" ") == 0)
					return prevChars + "0";
				else
					return prevChars + " ";
			}
			
			s = prevChars + lastChar;
			return s + " ";
		}
		else
		if (isKeyPressed(KEY_NUM1))
        {
			clearKey(KEY_NUM1);
			textTimeout = timeout;

			if (lastKeyGroup != 1)
			{
				lastKeyGroup = 1;
			}
			else
			{
				// Key 1 cycles through ".", "1", a space and back to ".".
				if (lastChar.compareTo(".") == 0)
					return prevChars + "1";
				else
					if (lastChar.compareTo("1") == 0)
						return prevChars + " ";
					else
						return prevChars + ".";
			}
			
	   		s = prevChars + lastChar;
			return s + ".";
		}
		else
		if (isKeyPressed(KEY_NUM2))
		{
			clearKey(KEY_NUM2);
			
			textTimeout = timeout;
			
			if (lastKeyGroup != 2)
			{
				lastKeyGroup = 2;
			}
			else
			{
				if (lastChar.compareTo("A") == 0)
					return prevChars + "B";
				else
					if (lastChar.compareTo("B") == 0)
						return prevChars + "C";
					else
						if (lastChar.compareTo("C") == 0)
							return prevChars + "2";
						else
							if (lastChar.compareTo("2") == 0)
								return prevChars + "\u00c7";
							else
								return prevChars + "A";
			}
			
			s = prevChars + lastChar;
			return s + "A";			
		}
		else
		if (isKeyPressed(KEY_NUM3))
        {
			clearKey(KEY_NUM3);
			textTimeout = timeout;

			if (lastKeyGroup != 3)
			{
				lastKeyGroup = 3;
			}
			else
			{
				// Three letters then the digit, as for keys 4, 5 and 8; keys 6, 7 and 9 cycle one
				// more character each.
				if (lastChar.compareTo("D") == 0)
					return prevChars + "E";
				else
					if (lastChar.compareTo("E") == 0)
						return prevChars + "F";
					else
						if (lastChar.compareTo("F") == 0)
							return prevChars + "3";
						else
							return prevChars + "D";
			}
			
	   		s = prevChars + lastChar;
			return s + "D";
		}
		else
		if (isKeyPressed(KEY_NUM4))
	    {
			clearKey(KEY_NUM4);
			textTimeout = timeout;

			if (lastKeyGroup != 4)
			{
				lastKeyGroup = 4;
			}
			else
			{
				if (lastChar.compareTo("G") == 0)
					return prevChars + "H";
				else
					if (lastChar.compareTo("H") == 0)
						return prevChars + "I";
					else
						if (lastChar.compareTo("I") == 0)
							return prevChars + "4";
						else
							return prevChars + "G";
			}
			
	   		s = prevChars + lastChar;
			return s + "G";
		}
		else
		if (isKeyPressed(KEY_NUM5))
	    {
			clearKey(KEY_NUM5);
			textTimeout = timeout;

			if (lastKeyGroup != 5)
			{
				lastKeyGroup = 5;
			}
			else
			{
				if (lastChar.compareTo("J") == 0)
					return prevChars + "K";
				else
					if (lastChar.compareTo("K") == 0)
						return prevChars + "L";
					else
						if (lastChar.compareTo("L") == 0)
							return prevChars + "5";
						else
							return prevChars + "J";
			}
			
	   		s = prevChars + lastChar;
			return s + "J";
		}
		else
		if (isKeyPressed(KEY_NUM6))
        {
			clearKey(KEY_NUM6);
			textTimeout = timeout;

			if (lastKeyGroup != 6)
			{
				lastKeyGroup = 6;
			}
			else
			{
				if (lastChar.compareTo("M") == 0)
					return prevChars + "N";
				else
					if (lastChar.compareTo("N") == 0)
						return prevChars + "O";
					else
						if (lastChar.compareTo("O") == 0)
							return prevChars + "6";
						else
							if (lastChar.compareTo("6") == 0)
								return prevChars + "\u00d1";
							else
								return prevChars + "M";
			}

	   		s = prevChars + lastChar;
			return s + "M";
		}
		else
		if (isKeyPressed(KEY_NUM7))
		{
			clearKey(KEY_NUM7);
			textTimeout = timeout;

			if (lastKeyGroup != 7)
			{
				lastKeyGroup = 7;
			}
			else
			{
				if (lastChar.compareTo("P") == 0)
					return prevChars + "Q";
				else
					if (lastChar.compareTo("Q") == 0)
						return prevChars + "R";
					else
						if (lastChar.compareTo("R") == 0)
							return prevChars + "S";
						else
							if (lastChar.compareTo("S") == 0)
								return prevChars + "7";
							else
								return prevChars + "P";
			}

	   		s = prevChars + lastChar;
			return s + "P";
		}
		else
		if (isKeyPressed(KEY_NUM8))
        {
			clearKey(KEY_NUM8);
			textTimeout = timeout;

			if (lastKeyGroup != 8)
			{
				lastKeyGroup = 8;
			}
			else
			{
				if (lastChar.compareTo("T") == 0)
					return prevChars + "U";
				else
					if (lastChar.compareTo("U") == 0)
						return prevChars + "V";
					else
						if (lastChar.compareTo("V") == 0)
							return prevChars + "8";
						else
							return prevChars + "T";
			}
			
	   		s = prevChars + lastChar;
			return s + "T";
		}
		else
		if (isKeyPressed(KEY_NUM9))
        {
			clearKey(KEY_NUM9);
			textTimeout = timeout;

			if (lastKeyGroup != 9)
			{
				lastKeyGroup = 9;
			}
			else
			{
				if (lastChar.compareTo("W") == 0)
					return prevChars + "X";
				else
					if (lastChar.compareTo("X") == 0)
						return prevChars + "Y";
					else
						if (lastChar.compareTo("Y") == 0)
							return prevChars + "Z";
						else
							if (lastChar.compareTo("Z") == 0)
								return prevChars + "9";
							else
								return prevChars + "W";
			}
			
	   		s = prevChars + lastChar;
			return s + "W";
		}
		else		
		//Back key
		if (isKeyPressed(keyLeft))
		{
			// Left deletes the last character, and the next digit always starts a new one.
			clearKey(keyLeft);
			lastKeyGroup = -1;
                        
			if (length > 1)
				return s.substring(0, length - 1);
			else
				return "";
		}
		else
		if (isKeyPressed(keyRight))
		{
			clearKey(keyRight);
			lastKeyGroup = -1;

            // Right appends one space, taken from the padding string, unless the text already has
            // maxInputLength characters.
            if (length < maxInputLength)
            	return (s + "                          ").substring(0, length + 1);			
		}			
		
		return s;
	}
	
	//Scrolls the text of a resource file up the screen until it ends or a key is pressed
	void showTextFile(String fileName, int align)
	{
		// Blocks until done. The file is wrapped to viewWidth - 12 pixels into at most 100 lines,
		// then scrolls up one pixel per 100 ms frame, moving one line every 14 frames. It starts
		// five lines below the top so the text enters from below; align 1 draws lines left-aligned
		// at x = 4, and other values center them.
		boolean done = false;		
		int yLoc = 0;
		int speed = 1;
		int topLine = -5;
		String[] text = new String[100];
		
		screenTransition(1, 0, 0, 0, "");
		
		clearAllKeys();        
		resetFrameTimer();
		
		// Wrapping uses whatever font is current at this point, while the drawing below uses the
		// small system font.
		getWrappedLine(fileName, -1, -1, text, 0, viewWidth - 12);
		
		// Fixed row pitch in pixels, independent of the font height.
		int fontHeight_1 = 13;
		
        while(!done)
        {
            graphics.setColor(104, 97, 68);
            drawPrimitive(2, 0, 0, viewWidth, viewHeight);
            
            drawBob(0x1, centerX, centerY, anchorCenter);

            // Visible rows: a 208-pixel view gives (208 - 40) / 13 = 12, and the count is never
            // fewer than 3.
            int lastHeight = ((viewHeight - 40) / fontHeight_1);
            boolean scrollbar = lastHeight > 2;
            if (lastHeight < 3)
                lastHeight = 3;

            graphics.setColor(255, 255, 255);
            
            pushClip();
            
            if (scrollbar)
            {
	            graphics.setClip(0, 12, viewWidth, viewHeight - 24);
            }
            else
            {
	            graphics.setClip(0, 12, viewWidth, viewHeight - 24);
            }

            int iRowY = 0;
            
            setFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

            // Draws lastHeight + 2 rows starting at topLine, at y = 10 + 13 per row minus the
            // pixel offset; indexes outside 0 to numLines - 1 are left blank.
            for (int i = topLine; i < (topLine + lastHeight) + 2; i++)
            {
                iRowY += 1;
                
                if (i >= 0 & i < numLines)
                	if (align == 1)
                        drawText(0, 4, 10 + iRowY * fontHeight_1 - yLoc, text[i], 1);
                	else
                        drawText(0, centerX, 10 + iRowY * fontHeight_1 - yLoc, text[i], 0);
            }
            	
            yLoc += 1;
            
            if (yLoc > fontHeight_1)
            {
            	yLoc = 0;
            	topLine += 1;
            	
            	// Ends once topLine reaches numLines - lastHeight + 2; with 30 lines and 12
            	// visible rows, that is topLine 20.
            	if (topLine >= (numLines - lastHeight) + 2)
            		done = true;
            }
            
            popClip();
            
            // Down and Up jump a whole line and reset the pixel offset; Down stops at the last
            // full window, and Up stops at the top.
            if (isDownPressed())
            {
                yLoc = fontHeight_1;
            	consumeDown();
        		 
            	if (topLine < numLines - lastHeight)
                    topLine += speed;
            }

            if (isUpPressed())
            {
                yLoc = 0;
                consumeUp();
            	
            	if (topLine > 0)
                    topLine -= speed;
            }

            // The pound key, select, 5, the right soft key and the codes 32, -32 and 13 all close
            // the text.
            if (isKeyPressed(KEY_POUND) | isKeyPressed(keySelect) | isKeyPressed(KEY_NUM5) |
                isKeyPressed(keyRightSoft) | isKeyPressed(32) | 
                isKeyPressed(-32) | isKeyPressed(13))
            {
            	done = true;
            	clearAllKeys();
            }
            
            graphics.setColor(255, 255, 255);
            // labels[22] is shown at the bottom right as the hint text.
            drawText(1, viewWidth - 2, viewHeight - (fontHalfHeight - 1), labels[22], -1);

            repaintAndWait();
            limitFrameRate(100);
        }
        
        clearAllKeys();
        
		screenTransition(1, 0, 0, 0, "");
	}	
	
	/**
	 * Starts timing a new frame from now with no carried time, and re-enables drawing.
	 */
	void resetFrameTimer()
	{
		beginFrameTime = System.currentTimeMillis();
		timeRemainder = 0;
		canPaint = true;		
	}
	
	//Waits out the rest of the frame, or skips painting when running late
	void limitFrameRate(int millis)
	{
		// Spends what is left of a millis-long frame. Spare time accumulates in timeRemainder and
		// is waited out: with 100 ms asked for and 70 used, it spins for about 30 ms. An overrun
		// turns canPaint off so the next frame skips drawing; 130 ms used leaves a debt of -30. A
		// debt beyond eight frames, -800 here, is forgiven and drawing resumes.
		long callTime = System.currentTimeMillis();
		long elapsedFrameTime = callTime - beginFrameTime;
		
		timeRemainder += millis - elapsedFrameTime;

		if (timeRemainder > 0)
		{
			// A frame that was not drawn does not wait; its spare time only turns drawing back on.
			if (canPaint)
			{
				long elapsedTime = 0;
				
				while (true)
				{
					if ((timeRemainder - elapsedTime) <= 0)
						break;
					
					long temp = System.currentTimeMillis();
					elapsedTime = temp - callTime;					
				}
				
				timeRemainder -= elapsedTime;
			}

			canPaint = true;
		}
		else
		{
			canPaint = false;
			if (timeRemainder < -(millis << 3))
			{
				canPaint = true;
				timeRemainder = 0;
			}
		}
		
		// The next frame is timed from after the wait.
		beginFrameTime = System.currentTimeMillis();
	}
	
	/**
	 * Platform callback when the canvas is hidden. repaintAndWait uses paused to restart the frame
	 * timer, so time spent hidden is not counted as overrun.
	 */
	protected void hideNotify()
	{
		paused = true;
		pauseRequested = true;
	}
	
	int totalMemory2()
	{		
		return (int)(Runtime.getRuntime().totalMemory());
	}
	
	/**
	 * Prints used, free and total memory in kilobytes at the top left, followed by the first key
	 * held. With 800000 bytes total and 300000 free, it reads U:488/F:292/T:781 followed by the
	 * key code.
	 */
	void showMemoryInfo()
	{
		System.gc();
		
		int freeMemory = (int)(Runtime.getRuntime().freeMemory());
		int totalMemory = totalMemory2();

		graphics.setColor(255, 255, 255);
		setFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		drawText(0, 2, 2 + fontHalfHeight, "U:" + (totalMemory - freeMemory >> 10)
			 +  "/F:" + (freeMemory >> 10) + "/T:" + (totalMemory >> 10) + ":" + firstPressedKey(), 1);
	}

	//Copies the back buffer to the screen and waits until it has been painted
	void repaintAndWait()
	{
		// After the canvas was hidden, timing starts afresh.
		if (paused)
		{
			paused = false;
			resetFrameTimer();			
		}
		
		// A frame that limitFrameRate marked late is not shown at all.
		if (!canPaint)
			return;
		
		requestPaint = true;
		// Only the back buffer's area is repainted. serviceRepaints asks the platform to run
		// pending paints before it returns, and the spin below holds until paint has cleared
		// requestPaint.
		repaint(originOffsetX, originOffsetY, viewWidth, viewHeight);
		serviceRepaints();
		
		while(requestPaint)
		{				
		}
	}
	
	/**
	 * Perspective projection into projectedX and projectedY around (horizonX, horizonY). With the
	 * settings from initCanvas, a point at z = 0 has depth 70000 and divisor 70000 / 8 + 8500 =
	 * 17250. So x = 1725 lands 100 pixels right of horizonX, and y = 0 lands 115 pixels below
	 * horizonY, since screen y grows as world y falls.
	 */
	public void projectPoint(int x, int y, int z)
	{
		relX = x - cameraX;
		relY = y - cameraY;
		depth = (z - cameraZ) * depthScale;
		
		// Points behind the camera are treated as lying on the camera plane and use the divisor
		// depthOffset alone.
		if (depth < 0)
			depth = 0;
			
		projectedX = (relX * focalX) / ((depth >> 3) + depthOffset) + horizonX;
		projectedY = -((relY * focalY) / ((depth >> 3) + depthOffset)) + horizonY;
	}
	
	/**
	 * Moves the point relative to (camX, camY, camZ) and rotates it by yaw, pitch and roll in
	 * whole degrees using the 128-scaled tables. It then projects it like projectPoint, but with
	 * depth * depthScale / 4 in the divisor. A yaw of 90 turns (y, z) into (z, -y).
	 */
	public void projectRotatedPoint(int x, int y, int z,
			int camX, int camY, int camZ,
			int yawDegress, int pitchDegress, int rollDegress)
	{
		int xTrans = x - camX;
		int yTrans = y - camY;
		int zTrans = z - camZ;
	    
		//Rotate around X
		{
			// >> 7 removes the 128 scale; on negative products it rounds down rather than toward
			// zero.
			int yRot = (cosDeg(yawDegress) * yTrans + sinDeg(yawDegress) * zTrans) >> 7;
			int zRot = (cosDeg(yawDegress) * zTrans - sinDeg(yawDegress) * yTrans) >> 7;
		
			zTrans = zRot;
			yTrans = yRot;
	    }

		//Rotate around Y
		{
			int xRot = ((cosDeg(pitchDegress) * xTrans + sinDeg(pitchDegress) * zTrans) >> 7);
			int zRot = ((cosDeg(pitchDegress) * zTrans - sinDeg(pitchDegress) * xTrans) >> 7);
		
	        zTrans = zRot;
	        xTrans = xRot;
		}
		
		//Rotate around Z
		{
			int xRot = ((cosDeg(rollDegress) * xTrans + sinDeg(rollDegress) * yTrans) >> 7);
			int yRot = ((cosDeg(rollDegress) * yTrans - sinDeg(rollDegress) * xTrans) >> 7);
		
	        xTrans = xRot;
	        yTrans = yRot;
		}
		
		// The camera fields are subtracted on top of the rotation offsets.
		relX = xTrans - cameraX;
		relY = yTrans - cameraY;
		depth = zTrans - cameraZ;
		
		if (depth < 0)
			depth = 0;
			
		projectedX = (relX * focalX) / ((depth * depthScale >> 2) + depthOffset) + horizonX;
		projectedY = -((relY * focalY) / ((depth * depthScale >> 2) + depthOffset)) + horizonY;
	}

	/**
	 * Blacks out the back buffer and resets its clip to the full view, so later drawing is no
	 * longer restricted.
	 */
	void clearScreen() 
	{
		if (canPaint)
		{
			graphics.setClip(0, 0, viewWidth, viewHeight);
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, viewWidth, viewHeight);
		}
	}
	
	//Shows a one-line message and waits for the given key
	void showMessageScreen(String line1, int keyCode)
	{
		// Draws a white screen with a gray rounded box across the middle holding line1 and shows
		// it. It then blocks until keyCode is down (0 waits for any key) and clears every key.
		resetFrameTimer();
		
		deferredTextCount = 0;
		
		canPaint = true;	
		// The pending full-screen clear is cancelled so that paint shows this frame as drawn.
		fullClearPending = false;
	
		clearScreen();
		graphics.setColor(255, 255, 255);
		graphics.fillRect(0, 0, viewWidth, viewHeight);
		graphics.setColor(0, 0, 0);
		borderColor = packRgb(100, 100, 100);
		fillColor = packRgb(190, 190, 190);

		drawButton(5, centerY - 5, viewWidth - (5 + 5), 20, 8, 8);
		setFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		
		drawText(0, centerX, centerY, line1, 0);
		
		repaintAndWait();
		
		waitForKey(keyCode);
		clearAllKeys();
	}	
	
	//Fills a quad scanline by scanline; shift is the coordinate shift, outline selects outline drawing
	void fillQuad(int bob, int x0, int y0, int x1, int y1, 
			int x2, int y2, int x3, int y3, int shift, int outline)
	{
		if (!canPaint)
			return;
	    
		// The arguments are x,y pairs for four corners: (x0,y0), (x1,y1), (x2,y2), (x3,y3). The
		// quad is skipped when all four x lie past the same side of the clip bounds, and likewise
		// for y.
		if (x0 < clipMinX & x1 < clipMinX & x2 < clipMinX & x3 < clipMinX |
			x0 > clipMaxX & x1 > clipMaxX & x2 > clipMaxX & x3 > clipMaxX)
			return;
		
		if (y0 < clipMinY & y1 < clipMinY & y2 < clipMinY & y3 < clipMinY | 
			y0 > clipMaxY & y1 > clipMaxY & y2 > clipMaxY & y3 > clipMaxY)
			return;

		// topY is narrowed to the smallest y and bottomY widened to the largest. Both start from
		// the opposite clip bounds.
		int maxY = clipMaxY, minY = clipMinY;

		// With shift = 1 every coordinate is halved here and doubled again when drawn, which gives
		// 2-pixel-tall rows.
		int topY = maxY >> shift;
		int bottomY = minY >> shift;
		
		// Corners join in the order 0-1, 1-2, 2-3, 3-0; each edge fills one column of scanEdges
		// per row, chosen by whether it runs up or down the screen.
		quadPoints[0] = x0 >> shift;
		quadPoints[1] = y0 >> shift;
		quadPoints[2] = x1 >> shift;
		quadPoints[3] = y1 >> shift;
		quadPoints[4] = x2 >> shift;
		quadPoints[5] = y2 >> shift;
		quadPoints[6] = x3 >> shift;
		quadPoints[7] = y3 >> shift;
		
		int lastCorner = 4 - 1;
		int offset;
		int tx;
		int ty;
	    
		for (int corner = 0; corner < lastCorner; corner++)
		{
			offset = (corner << 1);
			
			tx = quadPoints[offset + 0];
			ty = quadPoints[offset + 1];
			
			if (ty < topY)
				topY = ty;
			if (ty > bottomY)
				bottomY = ty;
			
			scanEdge(tx, ty, quadPoints[offset + 2], quadPoints[offset + 3]);
	    }

		offset = lastCorner << 1;
		tx = quadPoints[offset + 0];
		ty = quadPoints[offset + 1];
	    
		if (ty < topY)
			topY = ty;
	    
		if (ty > bottomY)
			bottomY = ty;

		// A quad with no height is skipped.
		if (bottomY <= topY)
			return;
	    
		scanEdge(tx, ty, quadPoints[0], quadPoints[1]);

		// Rows are clamped to the view before drawing.
		if (topY < 0)
			topY = 0;
		
		if (bottomY > viewHeight - 1)
			bottomY = viewHeight - 1;

		pushClip();

		if (shift == 1)			
		{
			if (outline == 0)
			{
				for (int y = topY; y <= bottomY; y++)
				{
					// Each row spans from scanEdges[y][1] to scanEdges[y][0]. At shift 1, a row
					// from 10 to 20 becomes a bar 22 pixels wide and 2 pixels tall starting at x =
					// 20. A negative width draws nothing, so in this mode the corners need the
					// winding that puts the larger x in column 0.
					graphics.fillRect(scanEdges[y][1] << 1, y << 1, (scanEdges[y][0] - scanEdges[y][1] + 1) << 1, 0x2);
				}
			} 
			else 
			{
				//Draw wireframe quad
				for (int y = topY; y <= bottomY; y++)
					graphics.drawLine(scanEdges[y][1] << 1, y << 1, scanEdges[y][0] << 1, y << 1);
			}
	    }

		if (shift == 0) // Draw texture
			for (int y = topY; y <= bottomY; y++) 
				{
					// Textured rows run the other way, from column 0 to column 1. Each row is a
					// 3-pixel band clipped from the image, which is drawn with its top-left at the
					// row's left end and jittered by 0 or 1 pixel each way. Every row therefore
					// shows the image's first rows rather than a mapped texture.
					graphics.setClip(scanEdges[y][0], y,
							scanEdges[y][1] - scanEdges[y][0] + 1, 3);
		
					graphics.drawImage(bobs[bob], scanEdges[y][0] + randomBelow(2),
							y+ randomBelow(2), Graphics.TOP | Graphics.LEFT);
				}
	    	
		popClip();
	}

	//Steps along one polygon edge, storing its x per scanline
	void scanEdge(int x0, int y0, int x1, int y1)
	{
		int maxRow = viewHeight;
		
		// A flat edge crosses no rows and stores nothing.
		if (y0 == y1)
			return;
	    
		int error = 0;
		int x = x0;
		int dy = y1 - y0;
		int dx = x1 - x0;
		int stepX;
	    
		if (dy < 0)
			dy = -dy;
	    
		if (dx < 0)
		{
			dx = -dx;
			stepX = -1;
		}
		else
			stepX = 1;
	    
		// dy and dx are the absolute spans. error adds dx per row, and x steps once each time it
		// passes dy - 1. For steep edges it starts at dy/2 so the steps fall mid-way.
		if (dy > dx)
			error = dy >> 1;
	    
		// Worked example: the edge (0,0) to (4,2) has dy 2 and dx 4, so rows 0, 1 and 2 store x =
		// 0, 2 and 4. Upward edges walk from y0 down to y1 and store into column 0, downward ones
		// into column 1. Rows outside 0 to viewHeight are computed but not stored.
		if (stepX == 1)
		{
			if (y0 > y1)
			{
				int endY = y1 - 1;
		        
				if (endY <= 0)
					endY = 0;
				
				int y = y0;
		        
				for (; y > endY; y--)
				{
					if (y <= maxRow && y >= 0)
						scanEdges[y][0] = x;
		            
					for (error += dx; error > dy - 1; error -= dy)
						x++;
				}
		        
				return;
			}
	        
			int endY = y1 + 1;
	        
			if (endY >= maxRow)
				endY = maxRow;
	        
			int y = y0;
	        
			for (; y < endY; y++)
			{
				if (y <= maxRow && y >= 0)
					scanEdges[y][1] = x;
	            
				for (error += dx; error > dy - 1; error -= dy)
					x++;
			}
		} 
		else 
		{
			if (y0 > y1)
			{
				int endY = y1 - 1;
		        
				if (endY <= 0)
					endY = 0;
		        
				int y = y0;
		        
				for (; y > endY; y--)
				{
					if (y <= maxRow && y >= 0)
						scanEdges[y][0] = x;
		            
					for (error += dx; error > dy - 1; error -= dy)
						x--;
				}
				return;
			}
	        
			int endY = y1 + 1;
	        
			if (endY >= maxRow)
				endY = maxRow;
	        
			int y = y0;
	        
			for (; y < endY; y++)
			{
				if (y <= maxRow && y >= 0)
					scanEdges[y][1] = x;
	            
	            for (error += dx; error > dy - 1; error -= dy)
	            	x--;
			}
		}
	}
	
	/**
	 * Mode 3 outlines a rounded rectangle and mode 4 fills one; other modes draw nothing.
	 */
	void drawRoundRectShape(int mode, int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
		if (!canPaint)
			return;
	    	
		if (mode == 3)
			graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
	    
		if (mode == 4)
			graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	/**
	 * Mode 0 draws a line between two points. Modes 1 and 2 outline and fill a rectangle, with x2
	 * and y2 as width and height. Mode 5 draws a line from (x1, y1) by the offset (x2, y2), and
	 * other modes draw nothing. An outlined rectangle covers one pixel more each way than a filled
	 * one.
	 */
	void drawPrimitive(int mode, int x1, int y1, int x2, int y2)
	{
		if (!canPaint)
			return;
	    
		if (mode == 0)
			graphics.drawLine(x1, y1, x2, y2);
		
		if (mode == 1)
			graphics.drawRect(x1, y1, x2, y2);
		
		if (mode == 2)
			graphics.fillRect(x1, y1, x2, y2);
		
		if (mode == 5)
			graphics.drawLine(x1, y1, x1 + x2, y1 + y2);		
	}
	
	//Reads a whole resource once to measure it; returns its size, or 0 if missing or unreadable
	int measureResource(String name)
	{
		// Opens the lower-cased name, reads it to the end in bufferSize chunks, closes it and
		// returns the byte count; a missing resource, an empty one or a read error gives 0. It
		// replaces the shared buffer and inputStream fields.
		int i3 = 0;
		int i2 = 0;
		buffer = null;
		inputStream = null;
		System.gc();
		
		buffer = new byte[bufferSize];
	    
		inputStream = getClass().getResourceAsStream(name.toLowerCase());
		
		if (inputStream == null)
			return 0;
		
		try
		{
			i2 = -2;
	        
			while (i2 != -1 & i2 != 0)
			{
				i2 = inputStream.read(buffer);
	            
				if (i2 != -1)
				{
					i3 += i2;
				}
			}
	
			inputStream.close();
			return i3;
		} 
		catch (IOException e)
		{
			inputStream = null;
		}
	
		return 0;
	}

	/**
	 * Checks only that the lower-cased name opens as a resource, then closes it; like
	 * measureResource, it replaces the shared buffer and inputStream.
	 */
	boolean resourceExists(String filename)
	{
		buffer = null;
		inputStream = null;
		System.gc();
		
		buffer = new byte[bufferSize];
	    
		inputStream = getClass().getResourceAsStream(filename.toLowerCase());
	    
		if (inputStream == null)
			return false;
		
		try
		{
			inputStream.close();
		}
		catch (IOException e)
		{
		}
		
		return true;
	}

	/**
	 * Builds the byte table for the reflected CRC-32 with polynomial 0xEDB88320, the checksum PNG
	 * uses for its chunks.
	 */
	private void initCrcTable()
	{
		for (int i = 0; i < 256; i++)
		{
			long l = i;
			int j = 0;
	        
			for (; j < 8; j++)
				if ((l & 0x1) != 0)
					l = 0xedb88320L ^ l >> 1;
				else
					l >>= 1;
	        
			crcTable[i] = l;
		}
	    
		crcTableReady = true;
	}

	//CRC-32 over buf[offS..offE)
	private long crcUpdate(long crc, byte[] buf, int offS, int offE)
	{
		long l = crc;
		if (!crcTableReady)
			initCrcTable();
		// One table step per byte; the mask keeps only the low 8 bits of the sign-extended byte.
		for (int i = offS; i < offE; i++)
			l = crcTable[(int)((l ^ buf[i]) & 0xffL)] ^ l >> 8;
		return l;
	}
	
	/**
	 * Standard CRC-32 of buf[offS..offE): it starts from all ones and inverts at the end, so the
	 * ASCII text 123456789 gives 0xCBF43926.
	 */
	private long crc32(byte[] buf, int offS, int offE)
	{
		return crcUpdate(4294967295L, buf, offS, offE) ^ 0xffffffffL;
	}

	//Loads a PNG and replaces its PLTE chunk with the given palette
	Image createPaletteImage(String filename, byte[] palette)
	{
        // Loads PNG bytes, overwrites the colors of the PLTE chunk with palette, recomputes that
        // chunk's CRC and decodes the result; it returns null when loading the bytes or decoding
        // fails.
        byte[] image;
        int imageSize = 0;
        
		// A name the jar does not hold is looked up in the packed file. Otherwise the resource is
		// read twice: once to learn its size and once to fill the array.
		if(!resourceExists(filename))
		{
			image = readResourceBytes(filename);

			if (image == null)
				return null;

			imageSize = image.length;			
		}
		else
		{
				imageSize = getResourceSize(filename);
	        
				if (imageSize == -1)
					return null;
	        
				DataInputStream dataStream = new DataInputStream(ownerClass.getResourceAsStream(filename));
                image = new byte[imageSize];
				
				try 
				{
					dataStream.readFully(image);
					dataStream.close();
				} 
				catch (Exception exception) 
				{
					try
					{
						dataStream.close();
					}
					catch (Exception e)
					{
					}
					
					System.out.println("Error Creating Image:");
					System.out.println(exception.getMessage());
				
					return null;
				}
		}
		
		int h = 0;
		int matched = 0;
		int colorCount = 0;
		
		//Find the "PLTE" tag; the two bytes before it are the low word of the chunk length
		for (h = 0; h < image.length && matched < 4; h++)
		{
			// colorCount is recomputed at every byte from the two bytes before it. When the P of
			// PLTE is found, it therefore holds the low 16 bits of the chunk length divided by 3:
			// a length of 48 gives 16 colors.
			if (h > 1)
				colorCount = ((image[h - 1] & 0xff) + ((image[h-2] & 0xff) << 8)) / 3;
			if (image[h] == 'P')
			{	
				matched = 1;
				h++;
	
				if (image[h] == 'L')
				{
					matched++;
					h++;
					
					if (image[h] == 'T')
					{
						matched++;
						h++;
						
						if (image[h] == 'E')
							matched++;
					}
				}
			}
		}
		
		// After the 'E' match the for loop's own h++ runs before the matched < 4 test fails, so h, and
		// paletteStart, point at the first palette byte.
		int paletteStart = h;

		if (matched < 4)
			System.out.println("Error, file " + filename + " doesn't contain a palette!");
		else
		{
			int k = 0;
			// At most colorCount colors are written, and no more than palette holds (32 colors for
			// the palette field); any further colors of the image stay as they were.
			for (k = 0; k < palette.length && (k / 3) < colorCount; k = k + 3)
			{
				image[h] = palette[k];
				h++;
				image[h] = palette[k + 1];
				h++;
				image[h] = palette[k + 2];
				h++;
			}
		}
	
		//Rewrite the chunk CRC
		long l = crc32(image, paletteStart - 4, paletteStart + (colorCount * 3));
		// The CRC covers the four type bytes and the palette data, and is stored big-endian right
		// after the data, as PNG chunks require; with 16 colors it covers 52 bytes.
		image[paletteStart + (colorCount * 3)] = (byte)((l & 0xff000000L) >> 24);
		image[(paletteStart + (colorCount * 3)) + 1] = (byte)((l & 0xff0000L) >> 16);
		image[(paletteStart + (colorCount * 3)) + 2] = (byte)((l & 0xff00L) >> 8);
		image[(paletteStart + (colorCount * 3)) + 3] = (byte)(l & 0xffL); 
		
		Image bob;
		
		try
		{
		 // Only imageSize bytes are decoded, which equals the array length in both loading paths.
		 bob = Image.createImage(image, 0, imageSize);
		}
		catch (Exception e2)
		{
			return null;
		}
		
		image = null;
		System.gc();
		
		return bob;
	}

	/**
	 * Counts a resource's bytes by reading it through in 4 KB chunks; returns -1 when reading
	 * fails.
	 */
	public int getResourceSize(String name) 
	{
		int size = 0;
		DataInputStream dataStream = new DataInputStream(ownerClass.getResourceAsStream(name));
		byte[] buf = new byte[1024 * 4];
		int count;
		
		try 
		{
			while(true)
			{
				count = dataStream.read(buf);
				
				if (count <= 0)
					break;
				
				size += count;
			}
			
			dataStream.close();
			dataStream = null;
			
			return size;
		} 
		catch (Exception e) 
		{
			try
			{
				dataStream.close();
			}
			catch (Exception e2)
			{
			}
			
			return -1;
		}
	}
	 
	/**
	 * Stores the palette-swapped image in the slot (null when it could not be built) and returns
	 * it.
	 */
	Image loadBobWithPalette(int index, String imageFileName, byte[] palette)
	{
		bobs[index] = createPaletteImage(imageFileName, palette);
	    
		 return bobs[index];
	}

	//Opens a resource for reading line by line
	boolean openResource(String name)
	{
		// Prepares for line reading: the read state is reset, and the resource is measured by a
		// full read and then opened again from the start. Returns false when the lower-cased name
		// is missing or empty; each successful open is paired with closeResource.
		eof = false;
		cChar1 = 0;
		cChar2 = 0;
		amountRead = 0;
		numRead = 0;
		index = 0;
	    
		inputStream = null;
		
		dataSize = measureResource(name.toLowerCase());
		
		if (dataSize == 0)
			return false;
	    
		inputStream = getClass().getResourceAsStream(name.toLowerCase());
	    
		if (inputStream == null)
			return false;
		
		buffer = null;
		buffer = new byte[bufferSize];
	    
		if (inputStream == null)
			return false;		
	    
		return true;
	}

	/**
	 * Closes the stream and drops the buffer, so readNextByte must not run again until the next
	 * openResource.
	 */
	void closeResource()
	{
		try
		{
			inputStream.close();
			eof = false;
		}
		catch (IOException e)
		{
		}
	    
		eof = false;
		buffer = null;
	    
		cChar1 = 0;
		cChar2 = 0;
		numRead = 0;
		amountRead = 0;
		index = 0;
				
		System.gc();
	}
	
	//Returns the next byte, refilling the buffer when needed; -1 at the end of the stream
	int readNextByte()
	{
		// Hands out the stream one byte at a time, loading the next chunk whenever numRead passes
		// amountRead. With bufferSize 1024, byte 1 and byte 1025 both come from buffer[0], because
		// index moves up by 1024 at each load. Bytes are returned signed, so a 0xFF byte reads as
		// -1; the end of the stream returns -1 and a read error returns 0.
		int i2 = 0;
	    
		numRead++;
	    
		if (numRead > amountRead)
		{
			try
			{
				i2 = inputStream.read(buffer);
	            
				if (i2 == -1 | i2 == 0)
					return -1;
			}
			catch (Exception exception)
			{
				return 0;
			}
	        
			amountRead += i2;
	        
			index += bufferSize;
		}
		
		return (buffer[(numRead - index) + bufferSize - 1]);
	}

	//Reads a resource into word-wrapped lines; returns a '#'-separated field of line scriptLine
	String getWrappedLine(String resourceToRead, int scriptLine, int fieldIndex, String[] outLine, int startLine, int maxWidth)
	{
		// Reads a text resource line by line into outLine from startLine, splitting any line wider
		// than maxWidth pixels of the current font over several entries. With scriptLine -1 the
		// whole file is read and "" is returned. Otherwise reading stops at that entry and returns
		// field fieldIndex of it, split on '#': field 2 of "English#3" is "3". numLines gets the
		// index after the last entry filled, or scriptLine when reading stops early.
		int i = startLine;
		String stringFromFile = "";
		openResource(resourceToRead);
	    
		while (!eof)
		{
			stringFromFile = readLine();
	        
			// The read that hits the end of the file adds no entry, so the file's last line needs
			// a line break after it.
			if (!eof)
			{
				//Cut until the maximum width is reached
				while (textWidth(stringFromFile) > maxWidth)
				{
					// fitPrefix breaks at a space or a period, and the rest of the line is wrapped
					// again until it fits.
					outLine[i] = fitPrefix(stringFromFile, maxWidth);
                    
					stringFromFile = stringFromFile.substring(outLine[i].length(), stringFromFile.length());
					i++;
				}
	            
				outLine[i] = stringFromFile;
	            
				if (scriptLine == i)
				{
					closeResource();
					numLines = i;
					stringFromFile = outLine[i];
					
					stringFromFile = getField(stringFromFile, fieldIndex, '#');
					
					return stringFromFile;
				}
				
				i++;
			}
		}
	    
		closeResource();
		numLines = i;
		return "";
	}

	/**
	 * Collects up to 512 bytes, stopping at a CR or LF, then reads and discards one more byte.
	 * Lines are therefore expected to end in a two-byte CR LF pair; with bare LF endings, the next
	 * line's first character would be lost. A 0 or -1 byte ends the line and sets eof, and the
	 * bytes become text in the platform's default encoding.
	 */
	String readLine()
	{
		byte[] stringBuffer = new byte[512];
		int stringBufStrIndex = 0;
		char newc = 0;
		int newbyte = 0;
	    
		newbyte = -2;
		while (newc != 10 && newc != 13 && newbyte != -1 && newbyte != 0)
		{
			newbyte = readNextByte();
	        
			if (newbyte == -1 | newbyte == 0)
				eof = true;			
	        
			newc = (char)((byte)newbyte);
	        
			if (newc != 10 && newc != 13 && newbyte != -1 && newbyte != 0)
			{
				stringBuffer[stringBufStrIndex] = (byte)newbyte;
				stringBufStrIndex++;
			}
		}
	    
		//Skip the second byte of the line break
		readNextByte();
	    
		return new String(stringBuffer, 0, stringBufStrIndex);
	}

	/**
	 * Returns field number fieldNumberToGet of text split on delimiter, counting from 1. It
	 * returns the whole text for -1 and "" when there are fewer fields. The last field runs to the
	 * end of the text, so field 3 of "255 128 0" split on ' ' is "0".
	 */
	String getField(String text, int fieldNumberToGet, char delimiter)
	{
		int g = 0;
		int beginAt = 0;
		int indexOfDelimiter = 0;
	    
		if (fieldNumberToGet == -1)
			return text;
	    
		for (int idx = 0; idx < text.length(); idx++)
		{
			if (text.charAt(idx) == delimiter | idx == text.length() - 1)
			{
				g++;
	            
				if (fieldNumberToGet == g)
				{
					if (idx == text.length() - 1)
						return text.substring(beginAt, idx + 1);
					
					return text.substring(beginAt, idx);
				}
	            
				beginAt = idx + 1;
			}
		}
	  
		return "";
	}	
	
	//Longest prefix, ending at a space or period, that fits in maxWidth
	String fitPrefix(String text, int maxWidth)
	{
		// Breakpoints are spaces, periods and the last character. At the first breakpoint whose
		// preceding text is wider than maxWidth, the text up to and including the previous
		// breakpoint is returned. If "Hello world" is already too wide in "Hello world again", the
		// result is "Hello " with its space. If the first breakpoint already overflows, only the
		// first character comes back.
		int j = 0;
	    
		for (int i = 0; i < text.length(); i++)
		{
			if (text.charAt(i) == ' ' | text.charAt(i) == '.' | i == text.length() - 1)
			{
				if (textWidth(text.substring(0, i)) > maxWidth)
					return text.substring(0, j + 1);
				
				j = i;
			}			
		}

		return text;
	}

	/**
	 * Width in pixels under the current font, which setFont changes.
	 */
	int textWidth(String text)
	{
		return font.stringWidth(text);
	}		
	
	int getFontHeight()
	{
		return font.getHeight();
	}
	
	//Draws an icon with a waving band moving across it
	void drawShake(int type, int x, int y, int shadow)
	{
		// The counter advances even when nothing is drawn, and cycles from 0 to 30.
		iShake++;

		if (iShake > 30)
			iShake = 0;
		
		if (!canPaint)
			return;

		pushClip();
		
		// Two copies of the icon, one a pixel lower, are split by a vertical line that sweeps
		// right. During the first 15 steps, the part left of x + iShake is the lowered copy;
		// during the next 15, the part right of x + iShake - 15 is, so a ripple passes across the
		// icon.
		graphics.setClip(0, 0, x + iShake, viewHeight);

		if (iShake < 15)
		{
			drawIcon(type, x, y + 1, shadow);
			graphics.setClip(x + iShake, 0, viewWidth - (x + iShake), viewHeight);
			drawIcon(type, x, y, shadow);
		}
		else
		{
			drawIcon(type, x, y, shadow);
			graphics.setClip(x + iShake - 15, 0, viewWidth - (x + iShake - 15), viewHeight);
			drawIcon(type, x, y + 1, shadow);
		}
		
		popClip();
	}
	
	//Draws a 15x10 flag icon
	void drawIcon(int type, int x, int y, int shadow)
	{	
		if (!canPaint)
			return;		
		
		// Draws a 15x10 icon chosen by type, 0 to 34, at (x, y). A non-zero shadow first lays down
		// a gray block offset by that many pixels, and the caller's color is restored at the end.
		// Type 0 is a gray box, and unknown types draw only the shadow.
		int savedColor = graphics.getColor();

		if (shadow != 0)
		{
			graphics.setColor(100, 100, 100);
			drawPrimitive(2, x + shadow, y + shadow, 15, 10);
		}
		
		if (type == 0)
		{
			graphics.setColor(80, 80, 80);
			drawPrimitive(2, x, y, 14, 9);
			graphics.setColor(128, 128, 128);				   	 			
			drawPrimitive(1, x, y, 14, 9);
		}
		
        if (type == 1)
        {
            graphics.setColor(225, 0, 0);
            drawPrimitive(2, x, y, 15, 10);
            graphics.setColor(230, 230, 230);
        	for (int ij = 0; ij < 10; ij+=2)
                drawPrimitive(0, x, y + ij, x + 15, y + ij);
        	graphics.setColor(0, 0, 225);				   	 			
			drawPrimitive(2, x, y, 5, 5);
        }
        else if (type == 2)
        {
            graphics.setColor(0, 190, 0);
            drawPrimitive(2, x, y, 5, 10);
            graphics.setColor(230, 230, 230);
            drawPrimitive(2, x + 5, y, 5, 10);
            graphics.setColor(255, 0, 0);
            drawPrimitive(2, x + 10, y, 5, 10);
        } else if (type == 3)
        {
            graphics.setColor(250, 250, 250);
            drawPrimitive(2, x, y, 15, 10);
            graphics.setColor(0, 0, 225);
            drawPrimitive(2, x, y + 1, 15, 2);
            drawPrimitive(2, x, y + 7, 15, 2);
            drawPrimitive(0, x + 5, y + 4, x + 9, y + 4);
            drawPrimitive(0, x + 7, y + 2, x + 7, y + 6);
            drawPrimitive(0, x + 5, y + 5, x + 9, y + 5);
        } else if (type == 4)
        {
            graphics.setColor(0, 225, 0);
            drawPrimitive(2, x, y, 5, 10);
            graphics.setColor(250, 250, 250);
            drawPrimitive(2, x + 5, y, 5, 10);
            graphics.setColor(190, 0, 0);
            drawPrimitive(2, x + 10, y, 5, 10);
        	
			graphics.setColor(190, 190, 0);
			drawPrimitive(2, x + 6, y + 3, 3, 4);
        } else if (type == 5)
        {
            graphics.setColor(200, 0, 0);
            drawPrimitive(2, x, y, 15, 10);
            graphics.setColor(230, 230, 230);
            drawPrimitive(2, x + 5, y, 2, 10);
            drawPrimitive(2, x, y + 4, 15, 2);
        } else if (type == 6)
        {
        	graphics.setColor(0, 0, 0);
            drawPrimitive(2, x, y, 5, 10);
            graphics.setColor(190, 190, 0);
			drawPrimitive(2, x + 5, y, 5, 10);
            graphics.setColor(190, 0, 0);
            drawPrimitive(2, x + 10, y, 5, 10);
        } else if (type == 7)
        {
            graphics.setColor(230, 230, 230);
            drawPrimitive(2, x, y, 15, 10);
            graphics.setColor(190, 0, 0);
            graphics.fillArc(x + 5, y + 3, 5, 5, 0, 360);
        }
        else if (type == 8)
        {
            graphics.setColor(230, 230, 230);
            drawPrimitive(2, x, y, 15, 10);
            graphics.setColor(0, 0, 190);
            drawPrimitive(2, x + 5, y, 2, 10);
            drawPrimitive(2, x, y + 4, 15, 2);
        }
        else if (type == 9)
        {
            graphics.setColor(0, 190, 0);
            drawPrimitive(2, x, y, 5, 10);
            graphics.setColor(230, 230, 230);
			drawPrimitive(2, x + 5, y, 5, 10);
			graphics.setColor(190, 100, 0);
		    drawPrimitive(2, x + 10, y, 5, 10);
        }
        else if (type == 10)
        {
        	graphics.setColor(190, 0, 0);
        	drawPrimitive(2, x, y, 15, 10);
        	graphics.setColor(0, 0, 230);
        	drawPrimitive(2, x + 5, y, 2, 10);
        	drawPrimitive(2, x, y + 4, 15, 2);
        }
        else if (type == 11)
        {
        	graphics.setColor(0, 0, 0);
        	drawPrimitive(2, x, y, 15, 3);
        	graphics.setColor(190, 0, 0);
        	drawPrimitive(2, x, y + 3, 15, 4);
        	graphics.setColor(190, 190, 0);
        	drawPrimitive(2, x, y + 7, 15, 3);
        }
        else if (type == 12)
        {
        	graphics.setColor(50, 50, 190);
        	drawPrimitive(2, x, y, 15, 10);
        	graphics.setColor(200, 200, 0);
        	drawPrimitive(2, x + 5, y, 2, 10);
        	drawPrimitive(2, x, y + 4, 15, 2);
        }
        else if (type == 13)
        {
        	graphics.setColor(190, 0, 0);
        	drawPrimitive(2, x, y, 15, 3);
        	graphics.setColor(230, 230, 0);
        	drawPrimitive(2, x, y + 3, 15, 4);
        	graphics.setColor(190, 0, 0);
        	drawPrimitive(2, x, y + 7, 15, 3);
        }
        else if (type == 14)
        {
        	graphics.setColor(190, 0, 0);
        	drawPrimitive(2, x, y, 15, 3);
        	graphics.setColor(230, 230, 230);
        	drawPrimitive(2, x, y + 3, 15, 4);
        	graphics.setColor(0, 0, 190);
        	drawPrimitive(2, x, y + 7, 15, 3);        	        	
        }
        else if (type == 15)
        {
        	graphics.setColor(230, 230, 230);
        	drawPrimitive(2, x, y, 15, 3);
        	graphics.setColor(0, 0, 190);
        	drawPrimitive(2, x, y + 3, 15, 4);
        	graphics.setColor(190, 0, 0);
        	drawPrimitive(2, x, y + 7, 15, 3);        	        	
        }
        else if (type == 16)
        {
        	graphics.setColor(0, 0, 190);
        	drawPrimitive(2, x, y, 15, 10);
        	graphics.setColor(230, 230, 230);
        	drawPrimitive(0, x + 1, y, x + 15, y + 9);
        	drawPrimitive(0, x + 14, y, x, y + 9);
        	graphics.setColor(190, 0, 0);
        	drawPrimitive(2, x + 7, y, 2, 10);
        	drawPrimitive(2, x, y + 4, 15, 2);        	
        }
        else if (type == 17)
        {
        	graphics.setColor(100, 100, 190);
        	drawPrimitive(2, x, y, 15, 10);
        	graphics.setColor(230, 230, 230);
        	for (int ij = 1; ij < 10; ij+=2)
                drawPrimitive(0, x, y + ij, x + 14, y + ij);
        	graphics.setColor(100, 100, 190);
			drawPrimitive(2, x, y, 5, 5);
			graphics.setColor(230, 230, 230);
        	drawPrimitive(0, x + 2, y, x + 2, y + 4);
        	drawPrimitive(0, x, y + 2, x + 4, y + 2);
        }
        else if (type == 18)
        {
        	graphics.setColor(190, 0, 0);						
			drawPrimitive(2, x, y, 15, 10);
        	graphics.setColor(230, 230, 230);						
			drawPrimitive(2, x + 7, y + 2, 2, 6);
        	drawPrimitive(2, x + 5, y + 4, 6, 2);
		}
        else if (type == 19)
        {
        	graphics.setColor(250, 250, 250);
			drawPrimitive(2, x + 5, y, 5, 10);
        	graphics.setColor(190, 0, 0);						
			drawPrimitive(2, x, y, 5, 10);
            drawPrimitive(2, x + 10, y, 5, 10);
			drawPrimitive(2, x + 6, y + 3, 3, 3);			
			drawPrimitive(0, x + 7, y + 2, x+ 7, y + 7);
        }
        else if (type == 20)
        {
        	graphics.setColor(190, 0, 0);						
			drawPrimitive(2, x, y, 15, 3);
        	graphics.setColor(230, 230, 230);
        	drawPrimitive(2, x, y + 3, 15, 4);
        	graphics.setColor(190, 0, 0);						
			drawPrimitive(2, x, y + 7, 15, 3);
        	
			graphics.setColor(0, 0, 0);						
			drawPrimitive(0, x + 6, y + 5, x + 8, y + 5);
			drawPrimitive(0, x + 7, y + 2, x + 7, y + 6);        	
        	drawPrimitive(0, x + 5, y + 4, x + 9, y + 4);
        }
        else if (type == 21)
        {
        	graphics.setColor(50, 50, 190);						
			drawPrimitive(2, x, y, 15, 10);
        	graphics.setColor(230, 230, 230);
			drawPrimitive(0, x + 10, y + 2, x + 10, y + 2);
			drawPrimitive(0, x + 3, y + 7, x+3, y + 7);
			drawPrimitive(0, x + 13, y + 4, x + 13, y + 4);
			graphics.setColor(50, 50, 190);						
			drawPrimitive(2, x, y, 7, 5);
        	graphics.setColor(230, 230, 230);
			drawPrimitive(0, x, y, x + 7, y + 5);
			drawPrimitive(0, x + 7, y, x, y + 5);
        	graphics.setColor(190, 0, 0);
			drawPrimitive(0, x + 4, y, x + 4, y + 5);
            drawPrimitive(0, x, y + 3, x + 7, y + 3);
        }
        else if (type == 22)
        {
            graphics.setColor(0, 0, 230);
            drawPrimitive(2, x, y, 5, 10);
            graphics.setColor(230, 230, 230);
            drawPrimitive(2, x + 5, y, 5, 10);
            graphics.setColor(190, 0, 0);
            drawPrimitive(2, x + 10, y, 5, 10);        	
        }
        else if (type == 23)
        {
            graphics.setColor(190, 0, 0);
            drawPrimitive(2, x, y, 15, 5);
        	graphics.setColor(0, 0, 190);						
			drawPrimitive(2, x, y + 5, 15, 5);
        	
			graphics.setColor(0, 0, 0);
			drawPrimitive(2, x, y + 1, 2, 8);
			drawPrimitive(2, x + 2, y + 3, 2, 4);        	
        	
        	graphics.setColor(0, 190, 0);
            drawPrimitive(0, x, y, x + 5, y + 5);
            drawPrimitive(0, x, y + 9, x + 4, y + 5);		
        	
            drawPrimitive(2, x + 5, y + 4, 10, 2);
        }
        else if (type == 24)
        {
        	graphics.setColor(190, 0, 0);						
			drawPrimitive(2, x, y, 15, 3);
            graphics.setColor(250, 250, 250);						
			drawPrimitive(2, x, y + 3, 15, 4);
	        graphics.setColor(0, 0, 190);						
			drawPrimitive(2, x, y + 7, 15, 3);        	
        }
        else if (type == 25)
        {
        	graphics.setColor(255, 255, 255);						
			drawPrimitive(2, x, y, 15, 5);
        	graphics.setColor(190, 0, 0);				
			drawPrimitive(2, x, y + 5, 15, 5);
			graphics.setColor(0, 0, 190);						
			drawPrimitive(2, x, y + 2, 3, 6);
            drawPrimitive(0, x, y, x + 5, y + 5);
            drawPrimitive(0, x, y + 9, x + 4, y + 5);		
            drawPrimitive(0, x, y + 1, x + 4, y + 5);				
            drawPrimitive(0, x, y + 8, x + 3, y + 5);				
        }
        else if (type == 26)
        {
        	graphics.setColor(240, 240, 0);						
			drawPrimitive(2, x, y, 15, 4);
        	graphics.setColor(0, 190, 190);						
			drawPrimitive(2, x, y + 5, 15, 4);
			graphics.setColor(120, 215, 85);						
			drawPrimitive(2, x, y + 4, 15, 1);
        }
        else if (type == 27)
        {
        	graphics.setColor(0, 0, 0);						
        	drawPrimitive(2, x, y, 15, 3);
        	graphics.setColor(250, 0, 0);						
			drawPrimitive(2, x, y + 3, 15, 4);
			graphics.setColor(0, 190, 0);						
			drawPrimitive(2, x, y + 7, 15, 3);        	
        }
        else if (type == 28)
        {
        	graphics.setColor(0, 190, 0);						
        	drawPrimitive(2, x, y, 15, 3);
        	graphics.setColor(190, 190, 0);						
			drawPrimitive(2, x, y + 3, 15, 4);  
			graphics.setColor(190, 0, 0);						
			drawPrimitive(2, x, y + 7, 15, 3);        	
        }
        else if (type == 29)
        {
        	graphics.setColor(50, 50, 250);						
        	drawPrimitive(2, x, y, 15, 10);        	
        	graphics.setColor(225, 225, 225);						
			drawPrimitive(2, x, y + 2, 15, 2);	        	
			drawPrimitive(2, x, y + 6, 15, 2);
			graphics.setColor(190, 0, 0);						
			drawPrimitive(2, x, y + 2, 3, 6);			
			drawPrimitive(0, x, y, x + 5, y + 5);
            drawPrimitive(0, x, y + 9, x + 4, y + 5);		
            drawPrimitive(0, x, y + 1, x + 4, y + 5);				
            drawPrimitive(0, x, y + 8, x + 3, y + 5);					
        }
        else if (type == 30)
        {
        	graphics.setColor(0, 136, 0);						
        	drawPrimitive(2, x, y, 6, 10);        	
        	graphics.setColor(240, 0, 0);				
			drawPrimitive(2, x + 6, y, 9, 10);				
			graphics.setColor(232, 152, 0);						
			drawRoundRectShape(3, x + 3, y + 2, 6, 6, 20, 20);
			graphics.setColor(248, 248, 248);						
        	drawPrimitive(0, x + 5, y + 3, x + 6, y + 4);				
        	graphics.setColor(64, 64, 64);
        	drawPrimitive(0, x + 4, y + 3, x + 5, y + 4);				        	
	        drawPrimitive(0, x + 6, y + 3, x + 7, y + 4);
        }
        else if (type == 31)
        {
        	graphics.setColor(240, 0, 0);						
			drawPrimitive(2, x, y, 15, 3);
        	graphics.setColor(248, 248, 248);						
        	drawPrimitive(2, x, y + 3, 15, 4);      
        	graphics.setColor(0, 16, 136);
			drawPrimitive(2, x, y + 7, 15, 3);    
        	
			graphics.setColor(240, 0, 0);						
			drawPrimitive(0, x + 5, y + 3, x + 8, y + 6);        	
			drawPrimitive(0, x + 7, y + 3, x + 9, y + 5);						
			drawPrimitive(0, x + 5, y + 5, x + 7, y + 7);						
			drawPrimitive(0, x + 9, y + 3, x + 9, y + 3);				
        	
        	graphics.setColor(16, 88, 248);						
        	drawPrimitive(0, x + 5, y + 2, x + 9, y + 2);        	
        }
        else if (type == 32)
        {
    		graphics.setColor(255, 255, 255);
    		drawPrimitive(2, x, y, 15, 10);
    		graphics.setColor(240, 0, 0);						
    		drawPrimitive(2, x + 6, y, 3, 10);    	    		 
        	drawPrimitive(2, x, y + 4, 15, 2);
        }
        else if (type == 33)
        {
        	graphics.setColor(230, 230, 230);						
        	drawPrimitive(2, x, y, 15, 3);
        	graphics.setColor(94, 176, 13);						
        	drawPrimitive(2, x, y + 3, 15, 4);
        	graphics.setColor(200, 0, 0);						
        	drawPrimitive(2, x, y + 7, 15, 3);
        }
        else if (type == 34)
        {
        	graphics.setColor(166, 31, 11);
        	drawPrimitive(2, x, y, 15, 3);
        	graphics.setColor(230, 230, 230);
        	drawPrimitive(2, x, y + 3, 15, 4);
        	graphics.setColor(166, 31, 11);						
        	drawPrimitive(2, x, y + 7, 15, 3);        	
        }

        graphics.setColor(savedColor);
	}
	
	void pushClip()
	{
		clipStackX[clipStackTop] = graphics.getClipX();
	    clipStackY[clipStackTop] = graphics.getClipY();
	    clipStackW[clipStackTop] = graphics.getClipWidth();
	    clipStackH[clipStackTop] = graphics.getClipHeight();
 
	    clipStackTop++;
	    
	    // Saturates at clipStackSize, so deeper pushes overwrite the top slot. Each push needs
	    // exactly one popClip.
	    if (clipStackTop > clipStackSize)
	    	clipStackTop = clipStackSize;	
    }

	/**
	 * Restores the clip saved by the matching pushClip; extra pops stop at the bottom slot and
	 * apply it again.
	 */
	void popClip()
    {
        clipStackTop --;

        if (clipStackTop < 0)
        	clipStackTop = 0;
        
        graphics.setClip(clipStackX[clipStackTop], clipStackY[clipStackTop], clipStackW[clipStackTop], clipStackH[clipStackTop]);
    }

	//Draws the scrolling globe (bob 1) inside its mask (bob 2), easing towards targetX/targetY
	void drawSpinner(int x, int y, int targetX, int targetY, boolean marker)
	{
	    // Does nothing until bob 2 is loaded; bob 1 must be loaded too, since its width is a
	    // divisor below.
	    if (bobs[2] != null)
	    {
		    // Eases by a quarter of the gap plus one pixel, so the value lands exactly on the
		    // target: moving from 0 toward 10, it goes 3, 5, 7, 8, 9, 10.
		    smoothX += ((targetX-smoothX)>>2)+signum(targetX-smoothX);
		    smoothY += ((targetY-smoothY)>>2)+signum(targetY-smoothY);    	
		    
		    // Horizontal scroll of the map within one image width; the three copies below are
		    // spaced one width apart, so the mask window stays covered while the map scrolls.
		    int v = (-smoothX + getBobWidth(1)) % getBobWidth(1);
		    
		    if (canPaint)
		    {
	            int iTempClipX = graphics.getClipX();
	            int iTempClipY = graphics.getClipY();
	            int iTempClipW = graphics.getClipWidth();
	            int iTempClipH = graphics.getClipHeight();
	            int maskX = x - (getBobWidth(2) >> 1);
	            int maskY = y - (getBobHeight(2) >> 1);
	            int maskW = getBobWidth(2);
	            int maskH = getBobHeight(2);
	            // The mask rectangle is trimmed to the caller's clip on its left and top and to
	            // the clip's size, and the original clip is put back after drawing.
	            if (iTempClipX > maskX)
	            {
	                maskW -= iTempClipX - maskX;
	                maskX = iTempClipX;
	            }
	            if (iTempClipY > maskY)
	            {
	                maskH -= iTempClipY - maskY;
	                maskY = iTempClipY;
	            }
	            if (iTempClipW < maskW)
	                maskW = iTempClipW;
	            if (iTempClipH < maskH)
	                maskH = iTempClipH;
	            
	            graphics.setClip(maskX, maskY, maskW, maskH);
		        drawBob(1, x + v + (getBobWidth(1) >> 1), y, anchorCenter);
		        drawBob(1, x + v - (getBobWidth(1) >> 1), y, anchorCenter);
		        drawBob(1, x + v - (getBobWidth(1) >> 1) - getBobWidth(1), y, anchorCenter);
	        	
		    	if (bobs[2] != null)
	        		drawBob(2, x, y, anchorCenter);
		    	
	            if (canPaint & marker)
	            {
	                graphics.setColor(255, 0, 0);
	                // The marker sits smoothY pixels below the top of the mask.
	                drawRoundRectShape(4, x - 2, y + smoothY - 2 - (getBobHeight(2) >> 1), 4, 4, 4, 4);
	            }
	            
	            graphics.setClip(iTempClipX, iTempClipY, iTempClipW, iTempClipH);
		    }
	    }
	}

	/**
	 * Packs components in the range 0 to 255 as 0xRRGGBB; 100, 100, 100 gives 0x646464.
	 */
	int packRgb(int iRed, int iGreen, int iBlue)
    {
        return iBlue + (iGreen << 8) + (iRed << 8 << 8);
    }

    /**
     * Splits a packed 0xRRGGBB color back into red, green and blue.
     */
    void unpackRgb(int iPackColor)
    {
        red = iPackColor >> 8 >> 8;
        iPackColor -= red << 8 << 8;
        green = iPackColor >> 8;
        iPackColor -= green << 8;
        blue = iPackColor;
    }
	
	//Slides a text bubble up from the bottom edge, on the left (type -1) or right (type 1)
	void drawSlideBubble(String text, int side, int fill, int border, boolean autoHide)
	{
	    if (canPaint & bubbleAngle < 180)
	    {
	    	int rise;
	    	
	    	// Switches the shared font and overwrites fillColor and borderColor for every caller
	    	// that follows.
	    	setFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	        	        
	        // bubbleAngle advances by 6 per call while under 90, or always when test is set. This method
	        // never resets it, and the bubble stops drawing once it reaches 180.
	        if (bubbleAngle < 90 | autoHide)
	            bubbleAngle = bubbleAngle + 6;
	    	
	        fillColor = fill;
	    	borderColor = border;

	        int widgetWidth = textWidth(text) + 2;
	        int widgetHeight = fontHeight + 2;
	        rise = 0;
	        
	        // Below 40 degrees the bubble rises with the angle, from 40 to 140 it holds the height
	        // it had at 40 degrees, and above 140 it sinks back as the sine falls toward 0 at 180.
	        if (bubbleAngle < 40 | bubbleAngle > 140)
	        	rise = bubbleAngle;
	        else 
	        	rise = 40;
	        
        	// sinDeg gives 128·sin, and >> 6 makes the rise twice the height at 90 degrees. At 40
        	// degrees with a height of 13: 13 * 79 >> 6 = 16 pixels above the bottom edge.
        	rise = widgetHeight * sinDeg(rise);
        	rise >>= 6;

	        rise = viewHeight - rise;
	        
			// Side -1 puts the bubble at the left edge and 1 at the right edge; other values draw
			// nothing.
			if (side == -1)
			{
		        drawButton(1, rise, widgetWidth, widgetHeight, 8, 8);
	        	drawText(0, 3, rise - 4 + fontHeight, text, 1);
			}
	        if (side == 1)
	        {
	        	drawButton(viewWidth - widgetWidth - 1, rise, widgetWidth, widgetHeight, 8, 8);	        	
	        	drawText(0, viewWidth - widgetWidth + 1, rise - 4 + fontHeight, text, 1);
	        }
	    }
	}	
	
	/**
	 * Draws a box in fillColor with a border in borderColor, rounded when either arc size is
	 * non-zero; the fill starts one pixel in from the left edge.
	 */
	void drawButton(int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
		if (!canPaint)
			return;
	
		// roundCorners 0 forces square corners.
		if (roundCorners == 0)
		{
			arcWidth = 0;
			arcHeight = 0;
		}
	    
		if (arcWidth != 0 | arcHeight != 0)
		{
			graphics.setColor(fillColor);
	        
			drawRoundRectShape(4, x + 1, y, width - 1, height, arcWidth, arcHeight);
	        
			graphics.setColor(borderColor);
	        
			drawRoundRectShape(3, x, y, width, height, arcWidth, arcHeight);
	    }
		else
		{
			graphics.setColor(fillColor);
	        
			drawPrimitive(2, x + 1, y, width - 1, height);
	        
			graphics.setColor(borderColor);
	        
			drawRoundRectShape(3, x, y, width, height, 0, 0);
		}
	}

	//Language chooser: languages are the "/dat/l<n>" resources, shown around a spinning globe
	int selectLanguage(int language, boolean showChooser)
	{
		// Without showChooser, only the labels of language are loaded, and currentLanguage is returned
		// unchanged.
		if (!showChooser)
	    {
			getWrappedLine("/dat/l" + language, -1, -1, labels, 0, 320);
		    return currentLanguage;
	    }
	    
		boolean found = true;
		int targetAngle = 0;
	    
		languageCount = 1;
	    
		// Languages are counted by opening /dat/l1, /dat/l2 and so on until one fails, so the
		// numbering must have no gaps.
		while (found)
		{
			found = openResource("/dat/l" + languageCount);
	        
			if (found)
			{
				closeResource();
	            
				languageCount++;
			}
		}
	    
		languageCount--;
	    
		// Returns 0 when no language file exists.
		if (languageCount < 1)
			return languageCount;
		
		int[] flagTypes = new int[languageCount + 1];
		String[] languageNames = new String[languageCount + 1];
	    
		resetFrameTimer();
	    
		canPaint = true;
		boolean chosen = false;
	    
		// The starting choice falls back to 1 when it names a language that does not exist.
		currentLanguage = language;
	    
		if (currentLanguage > languageCount)
			currentLanguage = 1;
		
		for (int i11 = 1; i11 <= languageCount; i11++)
		{
			// Field 1 of the first line is the text shown for the language and field 2 its drawIcon
			// type. A bad number gives -1, which draws only the icon's shadow.
			languageNames[i11] = getWrappedLine("/dat/l" + i11, 0, 1, labels, 0, 320); 
			flagTypes[i11] = charToDigitValue(getWrappedLine("/dat/l" + i11, 0, 2, labels, 0, 320));
		}
	    
		int ringAngle = 0;
		int wobbleAngle = 0;
	    
		// Slots 1 and 2 are taken for the globe and its mask and emptied on exit, so anything
		// loaded there before is lost.
		loadBob(1, "planisfero");
		loadBob(2, "planimask");
	    
		int globeScroll = 0;
	    
	     while (!chosen)
		{
			int shortSide = viewWidth;
			// The panel holding the language name fills about the bottom quarter of the view.
			int panelTop = ((viewHeight - (viewHeight >> 2)) + 1);
	        
			if (viewHeight < viewWidth)
				shortSide = viewHeight;
	        
			animPhase++;
			if (animPhase > 10)
				animPhase = 0;
			
			fillColor = packRgb(255, 255, 255);
			borderColor = packRgb(100, 100, 100);    	
	        
	        drawButton(0, 0, viewWidth - 1, viewHeight - 1, 4, 4);
			
			// The globe scrolls two pixels per frame through drawSpinner's easing.
			globeScroll -= 2;
	        
			drawSpinner(centerX, centerY, globeScroll, 0, false);
			
			fillColor = packRgb(190, 190, 190);        
			borderColor = packRgb(150, 150, 150);
			
			drawButton(0x5, panelTop - 3, viewWidth - 11, 
					viewHeight - (panelTop - 3) - 6, 8, 8);
	        
			// When ringAngle reaches this, the current language's icon sits at 90 degrees, straight
			// below the center (x offset cosDeg(90) = 0, y offset sinDeg(90) = 128).
			targetAngle = positiveMod(360 * (currentLanguage - 1) / languageCount - 90, 360);
	        
			// ringAngle only decreases, wrapping below 0, so the ring always turns the same way,
			// in steps of 10, then 5, then 1 as it closes in.
			if (abs(ringAngle - targetAngle) > 20)
				ringAngle -= 10;
	        else if (abs(ringAngle - targetAngle) > 10)
	        	ringAngle -= 5;
	        else if (abs(ringAngle - targetAngle) > 0)
	        	ringAngle--;

			if (ringAngle < 0)
				ringAngle += 360;

			wobbleAngle += 30;
			wobbleAngle = positiveMod(wobbleAngle, 360);
						
			// The chosen icon circles a small loop of about 2 pixels radius, advancing 30 degrees
			// per frame.
			int wobbleX = cosDeg(wobbleAngle) >> 6;
			int wobbleY = sinDeg(wobbleAngle) >> 6;			
	        
			for (int n = 1; n <= languageCount; n++)
			{
				// Icons sit evenly spaced around the ring: with four languages and ringAngle 0,
				// they are at 0, 90, 180 and 270 degrees, and subtracting ringAngle turns the
				// ring.
				int i11 = positiveMod(-ringAngle + 360 * (n - 1) / languageCount, 360);
				graphics.setColor(140, 140, 140);
				
				if (n == currentLanguage)
				{
					// The radius is 128 * shortSide / 300, about 54 pixels when the shorter side is 128.
					drawIcon(flagTypes[n], centerX + (cosDeg(i11) * shortSide/ 300) - 7 + wobbleX, 
					centerY + (sinDeg(i11) * shortSide/ 300) + wobbleY - 3, 3 + (wobbleX >> 1));
				}
				else
					drawIcon(flagTypes[n], centerX + (cosDeg(i11) * shortSide / 300) - 7, 
						centerY + (sinDeg(i11) * shortSide / 300) - 3, 3);
			}

			graphics.setColor(50, 50, 50);
			drawText(0, centerX, panelTop + fontHalfHeight, languageNames[currentLanguage], 0);
			
			// Any arrow key steps to the previous language, wrapping from 1 to the last.
			if (isUpPressed() | isDownPressed() | isLeftPressed() | isRightPressed())
			{
				canPaint = true;
				consumeUp();
				consumeDown();
				consumeLeft();
				consumeRight();
	            
				currentLanguage--;
	            
				if (currentLanguage < 1)
					currentLanguage = languageCount;
			}
			
			// Select, the left soft key or 5 confirms the choice.
			if (isActionPressed() | isKeyPressed(KEY_NUM5))
			{
				canPaint = true;
				consumeAction();
				clearKey(KEY_NUM5);
				chosen = true;
			}

			// The Ok bubble shares bubbleAngle with other callers, and once the angle has reached
			// 180 the bubble stays hidden.
			drawSlideBubble("Ok", -1, packRgb(255, 255, 255), packRgb(0, 0, 0), true);
			repaintAndWait();
			
			limitFrameRate(100);
		}
	    
		bobs[1] = null;
		bobs[2] = null;
		System.gc();
		
		// Loads the chosen language's lines into labels before returning its number.
		getWrappedLine("/dat/l" + currentLanguage, -1, -1, labels, 0, 320);
	        
		return currentLanguage;
	}
	
    /**
     * Returns -1, 0 or 1 according to the sign of l.
     */
    int signum(long l)
    {
        if (l < 0L)
            return -1;
        return l <= 0L ? 0 : 1;
    }

    /**
     * Scales the magnitude of a random int to the range 0 to i-1. i itself comes out only for a
     * magnitude of 0x7fffffff or more, that is when nextInt returns Integer.MAX_VALUE, its
     * negative or Integer.MIN_VALUE.
     */
    int randomBelow(int i)
    {
        long l1 = 0x7fffffffL;
        long l2 = random.nextInt();
        if (l2 < 0L)
            l2 = -l2;
        return (int)((i * l2) / l1);
    }
	
    //RecordStore support
	int getRecordCount(RecordStore store)
	{
		// Returns the record count, or -1 when the store cannot be read.
		int count = -1;
		
		try
		{
			count  = store.getNumRecords();
		}
		catch(Exception e)
		{
		}
		
		return count;
	}

	/**
	 * Appends text as a new record in the platform's default encoding; store errors reach the
	 * caller.
	 */
	void writeRecord(String text, RecordStore storage)
		throws Exception
	{
		byte aabyte[] = new byte[text.length()];
		byte abyte0[] = text.getBytes();
		storage.addRecord(abyte0, 0, abyte0.length);
	}	
	
	/**
	 * Reads the record with the highest id ever issued, getNextRecordID() - 1, which throws if
	 * that record was deleted or none was ever added. Each byte becomes a char as a signed value,
	 * so only ASCII text round-trips unchanged.
	 */
	String readLastRecord(RecordStore store)
		throws Exception
	{
		String record = "";
		byte abyte0[] = new byte[150];
		int lastId = store.getNextRecordID()-1;
		abyte0 = store.getRecord(lastId);
		for(int k = 0; k < abyte0.length; k++)
			record = record + (char)abyte0[k];
		return record;
	}
		
	/**
	 * Maps 0 to 9 onto '0' to '9' and larger values onto '?'; negative values pass the test too,
	 * with -1 giving '/'.
	 */
	char digitToChar(byte digit)
	{
		if(digit <= 9)
			return (char)(digit + 48);
		return '?';
	}
	
	/**
	 * Inverse of digitToChar: '0' to '9' give 0 to 9, and any other character gives -1.
	 */
	byte charToDigit(char character)
	{
		if((byte)character >= 48 && (byte)character <= 57)
			return (byte)((byte)character - 48);
		return -1;
	}
	
	/** SOUND STUFF now */

	void setVolume(int slot, int volume)
	{
		// volume is a VolumeControl level from 0 to 100; a slot without a control only prints a
		// message.
		try
		{
			volumeCtrl[slot].setLevel(volume);
		}
		catch(Exception exception)
		{
			System.out.println("NoVolume " + slot);
		}
	}

	/**
	 * Loads a lower-cased resource into a slot's player, replacing any previous sound, and takes
	 * it through realize and prefetch. The start and immediate stop at level 1 leave the player
	 * prefetched and not the current sound; any failure only prints a message.
	 */
	void loadSound(int slot, String filename, String contentType)
	{
		if(inputStreams[slot] != null)
			releaseSound(slot);
		try
		{
			inputStreams[slot] = getClass().getResourceAsStream(filename.toLowerCase());
			soundPlayers[slot] = Manager.createPlayer(inputStreams[slot], contentType);
			soundPlayers[slot].realize();
			volumeCtrl[slot] = (VolumeControl)((Controllable)soundPlayers[slot]).getControl("VolumeControl");
			soundPlayers[slot].prefetch();
			playSound(slot, 1, 1, 1);
			stopSound(slot);
		}
		catch(Exception exception)
		{
			System.out.println("NoSound " + filename + " " + exception.toString() + " >> " + soundPlayers[slot]);
		}
	}

	boolean isSoundPlaying(int slot)
	{
		// soundPlayers[slot] must hold a player here.
		int playerState = soundPlayers[slot].getState();
		// Only the slot recorded as current counts as playing.
		return playerState == Player.STARTED & slot == currentSoundBuffer;
	}

	/**
	 * Stops, frees and closes the slot's player and stream; slots that were never loaded are left
	 * alone.
	 */
	void releaseSound(int slot)
	{
		if(inputStreams[slot] != null)
			try
			{
				stopSound(slot);
				soundPlayers[slot].deallocate();
				soundPlayers[slot].close();
				soundPlayers[slot] = null;
				inputStreams[slot].close();
				inputStreams[slot] = null;
			}
			catch(IOException ioexception1)
			{}
	}

	/**
	 * Stops a loaded slot and, if it was the current sound, clears currentSoundBuffer and
	 * loopCount; a stop that fails is ignored.
	 */
	void stopSound(int slot)
	{
		if(soundPlayers[slot] != null)
		{
			if(currentSoundBuffer == slot)
			{
				currentSoundBuffer = 0;
				loopCount = 1;
			}
			try
			{
				soundPlayers[slot].stop();
				soundPlayers[slot].realize();
			}
			catch(MediaException mediaexception1)
			{}
		}
	}

	/**
	 * Reports whether the current slot is playing; with no current slot, or slot 0, the answer is
	 * false.
	 */
	boolean isCurrentSoundPlaying()
	{
		if(currentSoundBuffer != 0)
			return isSoundPlaying(currentSoundBuffer);
		else
			return false;
	}
	
	//Starts a sound unless a playing one has a higher priority
	boolean playSound(int slot, int mode, int volume, int loops)
	{
		// Starts a slot with the given level and loop count and makes it current. Returns false
		// for an unloaded slot, when muted, when a playing sound of higher priority blocks it, or
		// when starting throws.
		if(soundPlayers[slot] == null)
			return false;
		if(soundVolume == 0)
		{
			if(currentSoundBuffer != 0 && soundPlayers[currentSoundBuffer] != null)
				if(isSoundPlaying(currentSoundBuffer))
					stopSound(currentSoundBuffer);
			stopSound(slot);
			currentSoundBuffer = 0;
			loopCount = 1;
			return false;
		}
		// A different current sound that is still playing is stopped when its priority is equal or
		// lower: a current priority of 2 blocks a slot of priority 1 but yields to one of priority
		// 2.
		if(currentSoundBuffer > 0 && currentSoundBuffer != slot && soundPlayers[currentSoundBuffer] != null)
			if(isSoundPlaying(currentSoundBuffer))
				if(soundPriority[currentSoundBuffer] > soundPriority[slot])
					return false;
				else
				{
					stopSound(currentSoundBuffer);
					currentSoundBuffer = 0;
				}
		try
		{
			if(slot == currentSoundBuffer)
				if(soundPlayers[slot] != null)
					stopSound(slot);
			setVolume(slot, volume);
			soundPlayers[slot].setLoopCount(loops);
			soundPlayers[slot].start();
			loopCount = loops;
			currentSoundBuffer = slot;
			return true;
		}
		catch(Exception exception)
		{
			currentSoundBuffer = 0;
		}
		return false;
	}
	
	/** RECORDSTORE STUFF now */
	
	void openRecordStore(String name)
	{
		// Opens the named store, creating it when missing; on failure, records keeps its earlier
		// value.
		try
		{
			records = RecordStore.openRecordStore(name, true);
		}
		catch (Exception e)
		{		
		}
	}
	
	/**
	 * Appends text to records as a new record; errors are swallowed.
	 */
	void writeRecordString(String text)
	{
		byte abyte0[] = new byte[text.length()];
		byte abyte1[] = text.getBytes();
		try
		{
			records.addRecord(abyte1, 0, abyte1.length);
		}
		catch(Exception exception)
		{
		}
	}

	/**
	 * Replaces record recordId with text; returns false when the id is unknown or the store fails.
	 */
	boolean updateRecord(String text, int recordId)
	{
		byte abyte0[] = new byte[text.length()];
		byte abyte1[] = text.getBytes();
		try
		{
			records.setRecord(recordId, abyte1, 0, abyte1.length);
			return true;
		}
		catch(Exception exception)
		{
			return false;
		}
	}	

	/**
	 * Returns the record's bytes as chars, each byte widened as a signed value, or the four-letter
	 * string "null" when the record cannot be read.
	 */
	String readRecord(int recordId)
	{
		String record = "";
		byte abyte0[] = new byte[150];
		try
		{
			abyte0 = records.getRecord(recordId);
			for(int k = 0; k < abyte0.length; k++)
				record = record + (char)abyte0[k];

		}
		catch(Exception exception)
		{
			return "null";
		}
		return record;
	}

	/**
	 * Returns 0 on success and -1 on any failure.
	 */
	int deleteRecord(int recordId)
	{
		try
		{
			records.deleteRecord(recordId);
			return 0;
		}
		catch(Exception exception)
		{
			return -1;
		}
	}	
	
	/**
	 * Deletes a whole store by name; RecordStore requires the store to be closed first, and
	 * failures are ignored.
	 */
	void deleteRecordStore(String name)
	{
		try
		{
			RecordStore.deleteRecordStore(name);
		}
		catch(Exception exception)
		{
		}
	}

	/**
	 * Closes records; errors, including having no store open, are ignored.
	 */
	void closeRecordStore()
	{
		try
		{
			records.closeRecordStore();
		}
		catch(Exception exception)
		{
		}
	}
	
	
	int barHeight = 16;
	// Set by hideNotify; the caller clears it.
	boolean pauseRequested = false;
	boolean mirrorImages = false;
	boolean showLoading = false;
	
	void trimMemory() { System.gc(); }
	/**
	 * Starts a frame: restarts the frame timer, which re-enables drawing, then clears the back
	 * buffer.
	 */
	void beginFrame() { resetFrameTimer(); clearScreen(); }
	/**
	 * Shows the back buffer and paces the loop to 100 ms per frame.
	 */
	void present(Image image) { repaintAndWait(); limitFrameRate(100); }
	
	//Left and right change the value by one, kept within 0..9 (a stat of 9 fills its bar)
	int adjustValue(int value)
	{
		// Left and right in the same call cancel out; each press is consumed, so it changes the
		// value only once.
		if (isLeftPressed())
		{
			consumeLeft();
			value--;
		}
		if (isRightPressed())
		{
			consumeRight();
			value++;
		}
		if (value < 0)
			value = 0;
		if (value > 9)
			value = 9;
		return value;
	}
}
