/*
 * Static helpers for a 320x240 MIDP screen: filled and outlined text, paged and scrolling text,
 * digit sprites, gauges, dialog frames and tabs, plus sound control, random numbers and save
 * slots. State is kept in static fields that are shared between methods. blinkCounter is advanced
 * by every arrow draw, scrollPos and scrollTimer are shared by the three scrolling methods, and
 * highlightIndices is filled by stripHighlightMarkers and then read by the highlighted draws.
 * Calls must come in order: initMusic before the music methods (stopMusic excepted), loadSprites
 * before anything using dialogSprites, numberSprites or arrowSprites, and stripHighlightMarkers
 * before drawing its output highlighted.
 */
package com.obvilio.util;

import com.obvilio.engine.SpriteFrame;
import com.obvilio.engine.SpriteSheet;
import com.obvilio.game.GameCanvas;
import com.obvilio.game.GameData;
import com.obvilio.game.GameText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameUi {
	/**
	 * One generator shared by nextRandom and randomBelow, so reseedRandom changes the sequence
	 * both of them return.
	 */
	private static Random random = new Random();
	public static final javax.microedition.lcdui.Font font = Font
			.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * The clip is left set to this rectangle on return, so later drawing by the caller stays
	 * confined to it until the clip is reset.
	 */
	public static void fillColorRect(Graphics g, int x, int y, int w, int h,
			int color) {
		// 设置填充区域
		g.setClip(x, y, w, h);
		// 设置颜色值
		g.setColor(color);
		// 对当前范围进行填充
		g.fillRect(x, y, w, h);
	}

	public static final int nextRandom() {
		return random.nextInt();
	}

	public static final void reseedRandom() {
		// Seeds from the clock, so two reseeds in the same millisecond produce the same sequence.
		random.setSeed(System.currentTimeMillis());
	}

	/**
	 * With keep_positive the sign bit is masked off, so r lies in 0..2^31-1 and the result for a
	 * positive x is 0..x-1. Without it, % keeps r's sign and the result ranges over -(x-1)..x-1.
	 * An x of 0 throws ArithmeticException.
	 */
	public static final int randomBelow(int x, boolean keep_positive) {
		int r = random.nextInt();
		if (keep_positive) {
			r &= 0x7FFFFFFF;
		}
		return r % x;
	}
	/**
	 * Declared after font, so font already holds its value when this static initializer runs; it
	 * is the width of one sample character and serves as the cell width for highlighted and
	 * vertical text.
	 */
	public static final int fontCharWidth = font.charWidth('仙');
	/**
	 * One pixel is added to the font height as a gap between rows; scrollPos, hintY and the
	 * vertical character spacing are all derived from it.
	 */
	public static final int lineHeight = font.getHeight() + 1;
	// Sine of 0..90 degrees, scaled by 1024
	private final static int[] SIN_TABLE = { 0, 17, 35, 53, 71, 89, 107, 124,
		142, 160, 177, 195, 212, 230, 247, 265, 282, 299, 316, 333, 350,
		366, 383, 400, 416, 432, 448, 464, 480, 496, 511, 527, 542, 557,
		572, 587, 601, 616, 630, 644, 658, 671, 685, 698, 711, 724, 736,
		748, 760, 772, 784, 795, 806, 817, 828, 838, 848, 858, 868, 877,
		886, 895, 904, 912, 920, 928, 935, 942, 949, 955, 962, 968, 973,
		979, 984, 989, 993, 997, 1001, 1005, 1008, 1011, 1014, 1016, 1018,
		1020, 1021, 1022, 1023, 1023, 1024 };
	public static int spareCounter = 0;
	/**
	 * Folds any angle into 0..359 and reads the 0..90 table by quadrant symmetry, giving results
	 * in -1024..1024. For example, 120 reads SIN_TABLE[60], and 210 returns -SIN_TABLE[30], which
	 * is -511.
	 */
	public static final int sinDegrees(int angle) {
		// Java's % keeps the sign, so -30 stays -30 here and the next step turns it into 330.
		angle %= 360;
		
		if (angle < 0) {
			angle = 360 + angle;
		}
		if (angle <= 90) {
			return SIN_TABLE[angle];
		}
		if (angle <= 180) {
			return SIN_TABLE[180 - angle];
		}
		if (angle <= 270) {
			return -SIN_TABLE[angle - 180];
		}
		return -SIN_TABLE[360 - angle];
	}
	/**
	 * A shift of 90 degrees turns sine into cosine: cosDegrees(0) is sinDegrees(90), which is
	 * 1024, and cosDegrees(180) is sinDegrees(270), which is -1024.
	 */
	public static final int cosDegrees(int angle)
	{
		return sinDegrees(90 + angle);
	}
	/**
	 * Rows per drawRGB call in drawBufferStrip. pixelBuffer is sized from this value when the
	 * class loads, so a larger value set later would make drawRGB read past the buffer.
	 */
	public static int stripHeight = 30;
	/**
	 * fillRgb and fillAlpha remember the last colour and percentage given to fillBuffer, so a
	 * repeated call with the same pair returns without touching the buffer.
	 */
	public static int fillRgb;
	public static int fillAlpha;
	/**
	 * A single strip 320 pixels wide and stripHeight rows tall, filled with one ARGB colour. Every
	 * strip of a larger region is drawn from this same buffer.
	 */
	public static int[] pixelBuffer = new int[320 * stripHeight];
	public static MusicPlayer music;
	/**
	 * enabled, currentTune and soundLevel mirror the player's state. playTune reads all three, and
	 * setEnabled and setSoundLevel write them.
	 */
	private static boolean enabled;
	private static int currentTune = 0;
	private static int soundLevel;
	
	/**
	 * 0x3FC00 is 255 scaled by 1024, so the percentage maps onto 0..255. For example, 50 gives
	 * 130560 >> 10, which is 127, and 100 gives 255.
	 */
	public static int alphaFromPercent(int percent) {
		return 0x3FC00 * percent / 100 >> 10;
	}

	/**
	 * Fills pixelBuffer with color, taking the alpha byte from the percentage. It skips the fill
	 * when the same pair was given last time, or when the first pixel already holds the combined
	 * value.
	 */
	public static void fillBuffer(int color, int alpha) {
		if (fillRgb == color && fillAlpha == alpha) {
			return;
		}
		fillRgb = color;
		fillAlpha = alpha;
		// The alpha byte is ORed into the top eight bits, so color is expected to carry RGB only.
		color |= alphaFromPercent(alpha) << 24;
		if (pixelBuffer[0] == color) {
			return;
		}
		for (int j = 0; j < pixelBuffer.length; j++) {
			pixelBuffer[j] = color;
		}
	}

	/**
	 * Offset 0 and scanlength 320 make every drawn row read from the start of a buffer row. Since
	 * the buffer is one uniform colour, this paints a solid translucent block over the region.
	 */
	public static void drawBufferRegion(Graphics g, int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
		drawBufferStrip(g, 0, 320, x, y, w, h, true);
	}

	/**
	 * x and y are passed to drawRGB as the offset and scanlength, while dx, dy, w and h give the
	 * destination. Fully off-screen or empty areas return at once, and a negative dx or dy trims
	 * the width or height to the visible part.
	 */
	public static void drawBufferStrip(Graphics g, int x, int y, int dx, int dy,
			int w, int h, boolean trans) {
		if (w <= 0 || h <= 0 || dx + w <= 0 || dy + h <= 0) {
			return;
		}
		if (dx < 0) {
			w = dx + w;
			dx = 0;
		}
		if (dy < 0) {
			h = dy + h;
			dy = 0;
		}
		// Tall regions are drawn stripHeight rows at a time from the same buffer, with the last
		// strip cut short. With h of 70 and strips of 30, the rows drawn are 30, 30 and 10.
		if (h >= stripHeight) {
			for (int i = 0; i < h; i += stripHeight) {
				int j = i + stripHeight;
				if (j > h) {
					g.drawRGB(pixelBuffer, x, y, dx, dy + i, w, h - i, trans);
				} else {
					g.drawRGB(pixelBuffer, x, y, dx, dy + i, w, stripHeight,
							trans);
				}
			}
		} else {
			g.drawRGB(pixelBuffer, x, y, dx, dy, w, h, trans);
		}
	}
	/**
	 * Private constructor; the class is used only through its static members.
	 */
	private GameUi() {
	}
	public static final int firstTuneId() {
		return 1;
	}

	/**
	 * Creates the player that every music method except stopMusic dereferences, passing
	 * firstTuneId() and the given paths.
	 */
	public static final void initMusic(String tunePaths[]) {
		music = MusicPlayer.create(firstTuneId(), tunePaths);
	}

	public static final boolean isEnabled() {
		return enabled;
	}

	/**
	 * Unlike toggleEnabled, this does not replay a tune. It forgets the current one (0) and sets
	 * soundLevel to 80 or 0, which the next playTune passes to applyLevel.
	 */
	public static final void setEnabled(boolean on) {
		enabled = on;
		music.setEnabled(on);
		currentTune = 0;
		if (!enabled) {
			soundLevel = 0;
		} else {
			soundLevel = 80;
		}
	}

	/**
	 * Flips enabled and replays currentTune with endless looping. When the flip turns sound off,
	 * playTune stops the music instead.
	 */
	public static final void toggleEnabled() {
		enabled = !enabled;
		music.setEnabled(enabled);
		playTune(currentTune, -1);
	}

	/**
	 * For id 3 the tune played is GameCanvas.findLevelGroup(), but currentTune keeps 3.
	 * replayTune and toggleEnabled therefore resolve the area's tune again each time. When
	 * disabled, the music is only stopped.
	 */
	public static final void playTune(int id, int loopCount) {
		currentTune = id;

		if (enabled) {
			switch (id) {
			case 3: {
				startTune(GameCanvas.findLevelGroup(), loopCount);
				music.applyLevel(soundLevel);
				break;
			}
			default:
				startTune(id, loopCount);
				music.applyLevel(soundLevel);
				break;
			}
		} else {
			stopMusic();
		}
	}

	public static final void replayTune() {
		// Replays the last requested id with loopCount -1. For id 3 this resolves the area's tune
		// again.
		playTune(currentTune, -1);
	}

	/**
	 * The player is reset before opening, so any tune already playing stops before the new one
	 * starts.
	 */
	public static final void startTune(int to, int loopCount) {
		music.reset();
		// A negative target only stops the current tune.
		if (to >= 0) {
			music.open(to, loopCount);
		}
	}

	/**
	 * The null check lets this run before initMusic. The other music methods need initMusic
	 * to have been called.
	 */
	public static final void stopMusic() {
		if (music != null) {
			music.reset();
		}
	}

	/**
	 * The level is stored both on music and in soundLevel, which playTune later applies.
	 * Afterwards enabled is true exactly when level > 0. A positive level on a silent player
	 * forces a toggle from false, so the current tune is played again.
	 */
	public static final void setSoundLevel(int level) {
		music.level = level;
		soundLevel = level;
		music.applyLevel(music.level);
		if (soundLevel <= 0 && isEnabled() || soundLevel > 0 && !isEnabled()) {
			toggleEnabled();
		}
		if (soundLevel > 0 && !music.isActive()) {
			enabled = false;
			toggleEnabled();
		}
	}

	public static final int getSoundLevel() {
		// Reads the level back from the player rather than from soundLevel.
		return music.getLevel();
	}

	/**
	 * Positions in the marker-free text whose characters are highlighted, stored as decimal
	 * Strings. contains() therefore compares text, and lookups must use String.valueOf of the
	 * index.
	 */
	public static Vector highlightIndices = new Vector ();
	
	/**
	 * Carries across calls to stripHighlightMarkers: it is never reset at the start, so an opening
	 * marker that is never closed leaves the next string highlighted from its first character.
	 */
	public static boolean highlighting = false;
    private static StringBuffer textBuffer = new StringBuffer();

	private static final void clearTextBuffer() {

		textBuffer.delete(0, textBuffer.length());
	}

	/**
	 * Returns the single shared buffer after emptying it, so anything a previous caller left in it
	 * is lost.
	 */
	public static final StringBuffer getTextBuffer() {
		clearTextBuffer();
		return textBuffer;
	}
	private static SaveStore saveStorage = new SaveStore();
	/**
	 * Serialises GameData into memory and then writes the bytes to the slot in one call. Any
	 * exception is printed and swallowed, so the caller gets no signal when a save fails.
	 */
	public static final void saveSlot(int slot) {
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream outputStream = new DataOutputStream(stream);
			GameData.getInstance().write(outputStream);
			saveStorage.write(stream.toByteArray(), slot);
		} catch (Exception e) {
			// Print the exception
			e.printStackTrace();

		}
	}
	/**
	 * A slot with no data, or data that cannot be read, resets GameData and returns false.
	 */
	public static final boolean loadSlot(int slot) {

		
		try {
			if (!hasSave(slot)) {
				resetGameData();
				return false;
			}
			ByteArrayInputStream inputByteStream = new ByteArrayInputStream(saveStorage.read(slot));
			DataInputStream inputStream = new DataInputStream(inputByteStream);
			// The stream must contain exactly what GameData.write produced; any failure inside
			// read is handled by the catch, which resets GameData.
			GameData.getInstance().read(inputStream);
		} catch (Exception e) {
			// Print the exception
			e.printStackTrace();
			resetGameData();
			return false;
		}
		return true;
	}
	/**
	 * As loadSlot. Header, body and footer are read in that order from one stream, each continuing
	 * where the previous stopped.
	 */
	public static final boolean loadSlotExtended(int slot) {
		try {
			if (!hasSave(slot)) {
				resetGameData();
				return false;
			}
			ByteArrayInputStream inputByteStream = new ByteArrayInputStream(saveStorage.read(slot));
			DataInputStream inputStream = new DataInputStream(inputByteStream);
			GameData gameData = GameData.getInstance();
			gameData.readHeader(inputStream);
			gameData.readBody(inputStream);
			gameData.readFooter(inputStream);
		} catch (Exception e) {
			// Print the exception
			e.printStackTrace();
			resetGameData();
			return false;
		}
		return true;
	}
	public static final void resetGameData() {
		GameData.getInstance().reset();
	}
	public static final boolean hasAnySave() {
		return saveStorage.saveCount() > 0;
	}
	public static final boolean hasSave(int slot) {
		// A slot counts as saved only when the store reports a size above zero.
		return saveStorage.slotSize(slot) > 0;
	}
	public static int fonthht = 0;
	public static int screentoScrollTo = 0;

	public static final int[] tabColors = { 0, 0xFFB400, 0, 0xEB7A00 };

	public static final int[] buttonColors = { 0, 0xFFB400, 0, 0xEB7A00 };

	public static final int[] barColors = { 0xEB7A00, 0xFFEA8D };

	public static final int[] warnColors = { 0xFF8C8C, 0xFF0000 };

	public static final int[] dimColors = { 0x98FFA9, 0x0ADA00 };

	/** Border lines of the pop-up text panel, from its edge outwards. */
	public static final int[] panelColors = { 0xFFFB9C, 0xFFBA73, 0xB54121 };

	/**
	 * tabColors has 4 entries, so this returns 5.
	 */
	public static final int getTabCount() {
		return tabColors.length + 1;
	}

	public static SpriteSheet dialogSprites;

	public static SpriteSheet numberSprites;

	/**
	 * Base used by drawScore, drawFormattedNumber and drawSignedNumber to split numbers into
	 * digits, least significant digit first.
	 */
	public static int digitBase = 10;

	/**
	 * Pixels that drawScore moves left per digit; numberSpacingWide is the step used by
	 * drawSignedNumber.
	 */
	public static int numberSpacing = 4;

	public static int numberSpacingWide = 9;


	public static final int[] redGaugeColors = { 0xFF5A4A, 0xCE2921, 0x8E202F };

	public static final int[] blueGaugeColors = { 0x5280F1, 0x2045B7, 0x2045B7 };

	public static final int[] greenGaugeColors = { 0x6CF048, 0x28C61F, 0x05A602 };

	/**
	 * Loaded when the class initializes, not in loadSprites. drawDialogFrame uses it for the count
	 * panel and the icon panel.
	 */
	public static final SpriteFrame panelFrame = SpriteFrame.load(111, 1);

	/**
	 * One text row plus three pixels.
	 */
	public static final int hintY = lineHeight + 3;

	/**
	 * Every call advances the shared blink counter; the arrow drops by 2 pixels during the off
	 * half of each 8-call cycle.
	 */
	public static final void drawRightArrow(Graphics g, int x, int y) {
		int offset = 0;
		if (!isBlinkOn(4))
			offset = 2;
		dialogSprites.drawAnchored(g, x, y + offset, 5, Graphics.RIGHT | Graphics.VCENTER);
	}

	public static SpriteSheet arrowSprites;

	private static int blinkCounter;

	public static final void drawLeftArrow(Graphics g, int x, int y) {
		int offset = 0;
		if (!isBlinkOn(4))
			offset = 2;
		arrowSprites.drawAnchored(g, x, y + offset, 9, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * The counter is shared and advanced by every call, so the arrow methods drawn in one frame
	 * all step the same phase. With interval 4, this returns true when the counter mod 8 is 0..3.
	 */
	public static final boolean isBlinkOn(int interval) {
		blinkCounter++;
		return blinkCounter % (interval << 1) < interval;
	}

	/**
	 * x is the centre and w the gap width. Each arrow sits halfW plus one frame width away from x,
	 * is centred vertically in h, and moves 2 pixels further out while blinking is on.
	 */
	public static final void drawHorizontalArrows(Graphics g, int x, int y,
			int w, int h, boolean leftVisible, boolean rightVisible) {
		int offset = 0;
		if (isBlinkOn(2))
			offset = 2;
		SpriteSheet sheet = SpriteSheet.get(111);
		int halfW = w / 2;
		if (leftVisible)
			sheet.draw(g, x - halfW - sheet.getFrameWidth(4) - offset, y
					+ (h - sheet.getFrameHeight(4) >> 1), 4);
		if (rightVisible)
			sheet.draw(g, x + halfW + sheet.getFrameWidth(4) + offset, y
					+ (h - sheet.getFrameHeight(4) >> 1), -2147483644);
	}

	/**
	 * The up arrow is bottom-anchored above y - halfH and the down arrow top-anchored at y +
	 * halfH. Both move 2 pixels apart while blinking is on.
	 */
	public static final void drawVerticalArrows(Graphics g, int x, int y, int h,
			boolean upVisible, boolean downVisible) {
		int offset = 0;
		if (isBlinkOn(2))
			offset = 2;
		SpriteSheet sheet = SpriteSheet.get(111);
		int halfH = h / 2;
		int arrowH = sheet.getFrameWidth(5);
		if (upVisible)
			sheet.drawAnchored(g, x, y - halfH + arrowH - offset, 1073741829, 1
					| Graphics.BOTTOM);
		if (downVisible)
			sheet.drawAnchored(g, x, y + halfH + offset, 5, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * Lines end at '\r'. The first pagenumber lines are skipped and up to pagecount lines are
	 * drawn spacing apart, and it returns true once the final line has been reached. For
	 * "A\r\nB\r\nC" with pagenumber 1 and pagecount 1, only B is drawn and it returns false.
	 */
	public static boolean drawWrappedText(Graphics g, String text,
			int pagenumber, int pagecount, int x, int y, int spacing, int color) {
		int length = 0;
		int total = 0;
		g.setColor(color);
		// The string has carriage returns
		do {
			length = text.indexOf('\r', total);
			--pagenumber;
			if (pagenumber < 0) {
				--pagecount;
				if (length == -1) {
					drawStringAt(g, text.substring(total), x, y, Graphics.TOP | Graphics.LEFT);
				} else {
					drawStringAt(g, text.substring(total, length), x, y, Graphics.TOP | Graphics.LEFT);
				}
				y += spacing;
			}
			// Skips the '\r' and the one character after it.
			total = length + 2;
		} while (length >= 0 && pagecount > 0);
		return length < 0;
	}

	/**
	 * Draws up to five digits right to left from x, each step moving left by that digit frame's
	 * width plus 1, and returns the leftmost x. Negative values draw as 0. For 47, it draws 7 and
	 * then 4.
	 */
	public static int drawNumber(Graphics g, SpriteSheet sheet, int x, int y,
			int unit, int offset, boolean wordWrap) {
		int count = 0;
		if (unit < 0)
			unit = 0;
		for (; count < 5; count++) {
			int temp = unit % 10;
			unit /= 10;
			x -= sheet.getFrameWidth(offset + temp) + 1;
			sheet.draw(g, x, y, offset + temp);
			if (unit == 0) {

				// A single digit gets a leading zero frame, offset + 0, when wordWrap is set, so 7
				// shows as 07.
				if (wordWrap && count < 1) {
					x -= sheet.getFrameWidth(offset) + 1;
					sheet.draw(g, x, y, offset);
				}
				break;
			}
		}

		return x;
	}

	public static final boolean drawTextClipped(Graphics g, int startX,
			int startY, int charWidth, int charHeight, String string,
			int start, int charsPerRow, int maxRows, int color) {

		// Resets the clip to the whole screen first, so a clip left by earlier drawing does not
		// cut the text.
		g.setClip(0, 0, 320, 240);
		return drawCharsSpaced(g, startX, startY, charWidth, charHeight, string,
				start, charsPerRow, maxRows, color);
	}

	/**
	 * Characters are centred in cells w wide and h tall, starting at index start. A row ends when
	 * the absolute index is a multiple of charsPerRow, so the first row is short when start is not
	 * a multiple. rowsLeft counts the rows left; returns true when the whole string was drawn.
	 */
	public static final boolean drawCharsSpaced(Graphics g, int x, int y,
			int w, int h, String string, int start, int charsPerRow,
			int rowsLeft, int color) {
		g.setColor(color);

		int current = start;
		int length = string.length();
		int drawX = x;
		int drawY = y;

		while (current < length && rowsLeft > 0) {
			char c = string.charAt(current);
			// Centres each glyph in its w-wide cell by adding half the spare width; Graphics.LEFT
			// has the value 4.
			g.drawChar(c, drawX + (w - g.getFont().charWidth(c) >> 1), drawY, 4
					| Graphics.TOP);

			current++;
			// Rows break on the absolute index, so with charsPerRow 10 and start 7, the first row
			// holds only 3 characters.
			if (current % charsPerRow == 0) {
				rowsLeft--;
				drawX = x;
				drawY += h;
			} else {
				drawX += w;
			}
		}
		return current >= length;
	}
    // Removes the \u2018 and \u2019 markers and records the positions of the characters between them
    public static String stripHighlightMarkers(String string) {

        // Builds the text without the markers and records each highlighted character's index in
        // that text. For "a‘bc’d", it returns "abcd" and records "1" and "2".
        StringBuffer sb = new StringBuffer();

        int offset = 0;
        String hl1 = "\u2018";
        String hl2 = "\u2019";

        // Indices from any earlier string are discarded, so only the most recently stripped string
        // can be drawn highlighted.
        highlightIndices.removeAllElements();
        for (int i = 0; i < string.length(); i++) {

            char c = string.charAt(i);

            if (hl1.equals(String.valueOf(c))) {
                offset++;
                highlighting = true;
            } else if (hl2.equals(String.valueOf(c))) {
                offset++;
                highlighting = false;
            } else {
                sb.append(c);
                if (highlighting) {
                    // offset counts the markers seen so far, which converts i into the index
                    // within the stripped text.
                    highlightIndices.addElement(String.valueOf(i - offset));
                }
            }
        }
        return sb.toString();
    }
    
    /**
     * Shared by the three scrolling methods. It only ever holds multiples of 3 there, so the % 3
     * test passes on every call and scrollPos advances one pixel per call.
     */
    static int scrollTimer = 0;
	/**
	 * Draws at most toDraw characters in charsPerRow-wide rows. It returns true only when toDraw
	 * covers the whole string, which lets a typewriter effect know when it has finished.
	 */
	public static final boolean drawHighlightedText(Graphics g, int x, int y,
			int charWidth, int charHeight, String string, int toDraw,
			int charsPerRow, int color, int pageIndex)
			 {

		// Indices are offset by two rows of charsPerRow per page, e.g. pageIndex 1 and charsPerRow
		// 10 start at stripped index 20. Highlighted characters use 0xFC8C04.
		int drawBegIndex = pageIndex * charsPerRow * 2;

		g.setClip(0, 0, 320, 240);
		g.setColor(color);

		int length = string.length();
		length = Math.min(length, toDraw);
		
		int drawX = x;
		int drawY = y;
		int index = 0;

		while (index < length) {

			if (highlightIndices.contains(String.valueOf(index + drawBegIndex))) {
				g.setColor(0xFC8C04);
			} else {
				g.setColor(color);
			}
			char c = string.charAt(index);

			g.drawChar(c, drawX
					+ (charWidth - g.getFont().charWidth(c) >> 1), drawY, 4
					| Graphics.TOP);
			index++;

			if (index % charsPerRow == 0) {
				drawX = x;
				drawY += charHeight;
			} else {
				drawX += charWidth;
			}
		}

        // length was capped at toDraw, so this compares how many characters were drawn with the
        // full length.
        return length >= string.length();
    }

    // Highlight positions are offset by the line index
    public static final boolean drawTextWithHighlight(Graphics g, int x, int y,
			int charWidth, int charHeight, String string, int toDraw,
			int charsPerRow, int color, int pageIndex)
			 {

		// drawScrollingTextHighlighted passes the wrapped line number as pageIndex and the line
		// length as charsPerRow. So the first character of line 2 of 12-character lines checks
		// stripped index 24.
		int current = pageIndex * charsPerRow;

		// The caller's clip is saved here so it can be restored after each outlined character.
		int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
		g.setColor(color);

		int length = string.length();
		length = Math.min(length, toDraw);
        int drawX = x;
        int drawY = y;
        int index = 0;
        while (index < length) {
        	char c = string.charAt(index);
            if (highlightIndices.contains(String.valueOf(index + current))) {
                // drawOutlinedText resets the clip to the whole screen, so the caller's is set again.
                drawOutlinedText(g, String.valueOf(c), drawX + (charWidth - g.getFont().charWidth(c) >> 1), drawY,
            			Graphics.LEFT | Graphics.TOP, 0xFF7200, 0xFFFFFF);
                g.setClip(clipX, clipY, clipWidth, clipHeight);
            } else {
            	g.setColor(color);      	
    			g.drawChar(c, drawX + (charWidth - g.getFont().charWidth(c) >> 1), drawY, 4
    					| Graphics.TOP);
            }
            index++;
            if (index % charsPerRow == 0) {
                drawX = x;
                drawY += charHeight;
            } else {
                drawX += charWidth;
            }
        }
        // True when toDraw was at least the string length.
        return length >= string.length();
    }

    /**
     * Wraps the text every (320 - 2x) / charWidth characters and draws the lines inside a clip
     * from y to y + height. The lines start below the clip and rise one pixel per call; the clip
     * is reset to the full screen on return.
     */
    public static void drawScrollingText(Graphics g, String sourceText, int x,
            int y, int spacing, int height, int charWidth, int color) {
        String[] wrappedText = splitIntoLines(sourceText, (320 - (x << 1))
                / charWidth);
        int segmentCount = wrappedText.length;
        int visibleLines = height / spacing;
        // When every line fits, scrolling stops at a fixed position. With height 60 and spacing
        // 15, scrollPos becomes 60 and line i sits at y + 15i.
        if (segmentCount <= visibleLines) {
            scrollPos = visibleLines * spacing;
        }
 
        // The clip reaches 5 pixels past each text margin so that glyph edges are not cut off.
        g.setClip(x - 5, y, 320 - x * 2 + 10, height);

        for (int i = 0; i < segmentCount; i++) {
            g.setColor(color);
            g.drawString(wrappedText[i], x, y + height + i * spacing
                    - scrollPos, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, 320, 240);
        if (segmentCount > visibleLines) {
            if (scrollTimer % 3 == 0) {
                scrollPos++;
                scrollTimer = 0;
            }
            // Once the last line has passed above the top of the clip, scrolling starts over from
            // the bottom.
            if (scrollPos > spacing * segmentCount + height) {
                scrollPos = 1;
            }
            scrollTimer += 3;
        }
    }
    public static void drawScrollingTextHighlighted(Graphics g, String sourceText, int x,
            int y, int spacing, int height, int charWidth, int color) {
        // Markers are removed before wrapping, so highlightIndices and the wrapped lines count
        // positions in the same stripped text.
        String string = stripHighlightMarkers(sourceText);
        int lineLength = (320 - (x << 1)) / charWidth;
        String[] wrappedText = splitIntoLines(string, lineLength);
        int segmentCount = wrappedText.length;
        int visibleLines = height / spacing;
        if (segmentCount <= visibleLines) {
            scrollPos = visibleLines * spacing;
        }
 
        g.setClip(x - 5, y, 320 - x * 2 + 10, height);

        for (int i = 0; i < segmentCount; i++) {
            g.setColor(color);
            // Cells are sized by fontCharWidth and lineHeight, not by the charWidth and spacing
            // parameters. Passing i as pageIndex with lineLength as charsPerRow maps line i onto
            // stripped index i * lineLength.
            drawTextWithHighlight(g, x, y + height + i * spacing - scrollPos, fontCharWidth, lineHeight, wrappedText[i], wrappedText[i].length(), lineLength, color, i);
        }
        g.setClip(0, 0, 320, 240);
        if (segmentCount > visibleLines) {
            if (scrollTimer % 3 == 0) {
                scrollPos++;
                scrollTimer = 0;
            }
            if (scrollPos > spacing * segmentCount + height) {
                scrollPos = 1;
            }
            scrollTimer += 3;
        }
    }
    
    /**
     * Pixels scrolled so far, shared by the three scrolling methods. Its start value of lineHeight
     * places the first line one row above the bottom of the clip.
     */
    private static int scrollPos = lineHeight;
    /**
     * Call this when showing new text; otherwise scrolling resumes from the previous text's
     * position.
     */
    public static void resetScrollPos() {
    	scrollPos = lineHeight;
    }
    /**
     * Same scrolling as drawScrollingText, but the text around the full-width parentheses is split
     * with splitParenthesized, so each part begins on a fresh line.
     */
    public static void drawWrappedScrollText(Graphics g, String sourceText, int x,
            int y, int spacing, int height, int charWidth, int color) {
        String[] wrappedText = splitParenthesized(sourceText, (320 - (x << 1))
                / charWidth);
        int segmentCount = wrappedText.length;
        int visibleLines = height / spacing;
        if (segmentCount <= visibleLines) {
            scrollPos = visibleLines * spacing;
        }
 
        g.setClip(x - 5, y, 320 - x * 2 + 10, height);

        for (int i = 0; i < segmentCount; i++) {
            g.setColor(color);
            g.drawString(wrappedText[i], x, y + height + i * spacing
                    - scrollPos, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, 320, 240);
        if (segmentCount > visibleLines) {
            if (scrollTimer % 3 == 0) {
                scrollPos++;
                scrollTimer = 0;
            }
            if (scrollPos > spacing * segmentCount + height) {
                scrollPos = 1;
            }
            scrollTimer += 3;
        }
    }

    /**
     * Cuts the string into ceil(length / splitCount) pieces, with the last piece possibly short. A
     * length of 25 with splitCount 10 gives pieces of 10, 10 and 5; an empty string gives none.
     * splitCount must be positive.
     */
    public static String[] splitIntoLines(String fullString, int splitCount) {
        int fullLength = 0;
        if (fullString.length() % splitCount == 0) {
            fullLength = fullString.length() / splitCount;
        } else {
            fullLength = fullString.length() / splitCount + 1;
        }
        String[] segmentLines = new String[fullLength];
        for (int i = 0; i < fullLength; i++) {
            if ((i + 1) * splitCount > fullString.length()) {
                segmentLines[i] = fullString.substring(i * splitCount,
                        fullString.length());
            } else {
                segmentLines[i] = fullString.substring(i * splitCount, (i + 1)
                        * splitCount);
            }
        }
        return segmentLines;
    }

    // Splits into the parts before, inside and after the full-width parentheses, then wraps each part
    public static String[] splitParenthesized(String fullString, int splitCount) {
        int pointer = 0;
        int count = 3;
        String[] reduced = new String[count];
        // Text with no full-width opening parenthesis, the empty string too, is one part.
        if (fullString.indexOf("\uFF08") < 0) {
            // The whole string becomes the first part, and the two empty parts add no lines.
            reduced = new String[] { fullString, "", "" };
        } else if (pointer != fullString.length()) {
            int last = 0;
            int pos = 0;
            // Only the first opening parenthesis and the first closing one after it are used, and
            // both are dropped from the output.
            int parenthStart = fullString.indexOf("\uFF08", pos);
            reduced[last++] = fullString.substring(pos, parenthStart);
            pos = parenthStart + 1;
            int parenthEnd = fullString.indexOf("\uFF09", pos);
            reduced[last++] = fullString.substring(pos, parenthEnd);
            reduced[last] = fullString.substring(parenthEnd + 1,
                    fullString.length());
        }
        // Sums the line count of each part, using the same ceiling division as splitIntoLines, so
        // the copy loop fills segmentLines exactly. Parts "ab", "cd" and "ef" with splitCount 2
        // give 3.
        int size = 0;
        for (int i = 0; i < reduced.length; i++) {
            size += reduced[i].length() / splitCount
                    + (reduced[i].length() % splitCount == 0 ? 0 : 1);
        }
        int index = 0;
        String[] segmentLines = new String[size];
        for (int i = 0; i < reduced.length; i++) {
            String[] thisLine = splitIntoLines(reduced[i], splitCount);
            for (int j = 0; j < thisLine.length; j++) {
                segmentLines[index++] = thisLine[j];
            }
        }
        return segmentLines;
    }

    /**
     * Draws the string in the outline colour at all eight one-pixel neighbours, then in the text
     * colour on top. The clip is reset to the full screen and left that way, which is why
     * drawTextWithHighlight restores its own clip afterwards.
     */
    public static final void drawOutlinedText(Graphics g, String string, int x,
            int y, int alignment, int outlineColour, int textColour) {
        g.setClip(0, 0, 320, 240);
        g.setColor(outlineColour);

        drawStringAt(g, string, x, y - 1, alignment);
        drawStringAt(g, string, x - 1, y - 1, alignment);
        drawStringAt(g, string, x - 1, y, alignment);
        drawStringAt(g, string, x - 1, y + 1, alignment);
        drawStringAt(g, string, x, y + 1, alignment);
        drawStringAt(g, string, x + 1, y + 1, alignment);
        drawStringAt(g, string, x + 1, y, alignment);
        drawStringAt(g, string, x + 1, y - 1, alignment);
        g.setColor(textColour);
        drawStringAt(g, string, x, y, alignment);
    }

    /**
     * Must run before any method that draws through dialogSprites, numberSprites or arrowSprites,
     * since these fields start out null.
     */
    public static void loadSprites() {
        dialogSprites = SpriteSheet.load(111, 1);
        numberSprites = SpriteSheet.load(110, 1);
        arrowSprites = SpriteSheet.load(125, 1);
    }
    

    /**
     * Draws right to left from x, numberSpacing pixels per glyph: levelscore's digits, then
     * separator frame 30, then score's digits, with digit d as frame 20 + d. A levelscore of 0
     * draws no digits, but a score of 0 still draws a single 0. Score 120 with levelscore 5 reads
     * 120, separator, 5.
     */
    public static final void drawScore(Graphics g, int x, int y, int score, int levelscore) {
        int remainingScore;
        int levelScoreTemp = levelscore;
        while (levelScoreTemp > 0) {
            x -= numberSpacing;
            remainingScore = levelScoreTemp % digitBase;
            levelScoreTemp /= digitBase;
            numberSprites.draw(g, x, y, 20 + remainingScore);
        }
        x -= numberSpacing;
        numberSprites.draw(g, x, y, 30);
        levelScoreTemp = score;
        // Setting the value to -1 after the last digit ends the loop, so at least one digit is
        // drawn even for 0.
        while (levelScoreTemp >= 0) {
            x -= numberSpacing;
            remainingScore = levelScoreTemp % digitBase;
            levelScoreTemp /= digitBase;
            numberSprites.draw(g, x, y, 20 + remainingScore);
            if (levelScoreTemp == 0) {
                levelScoreTemp = -1;
            }
        }
    }

    /**
     * Centred above y in the same outline and text colours that drawSoftKeys uses.
     */
    public static final void drawTextIf(Graphics g, int x, int y, String text,
            boolean condition) {
        if (condition) {
            drawOutlinedText(g, text, x, y, Graphics.HCENTER | Graphics.BOTTOM,
            		0x111, 0xFCFCEC);
        }
    }

    /**
     * Same layout as drawScore with a fixed 8-pixel step and lowIndex as the separator. A negative
     * numerator draws only the denominator's digits.
     */
    public static final void drawFormattedNumber(Graphics g, int x, int y,
            int numerator, int denominator, int offset, int lowIndex,
            int spacing) {
        int remainingScore;
        int levelScoreTemp = denominator;
        while (levelScoreTemp > 0) {
            x -= 8;
            remainingScore = levelScoreTemp % digitBase;
            levelScoreTemp /= digitBase;
            numberSprites.drawOffset(g, x, y, offset + remainingScore, spacing, 0);
        }
        if (numerator < 0) {
            return;
        }
        x -= 8;
        numberSprites.draw(g, x, y, lowIndex);
        levelScoreTemp = numerator;
        while (levelScoreTemp >= 0) {
            x -= 8;
            remainingScore = levelScoreTemp % digitBase;
            levelScoreTemp /= digitBase;
            numberSprites.drawOffset(g, x, y, offset + remainingScore, spacing, 0);
            if (levelScoreTemp == 0) {
                levelScoreTemp = -1;
            }
        }
    }

    /**
     * Only the magnitude is drawn, right to left from x, numberSpacingWide apart; no sign glyph is
     * drawn. A value of 0 draws frame 0 at x itself, not frame offset + 0.
     */
    public static final void drawSignedNumber(Graphics g, int x, int y, int value,
            int offset, int spacing) {
        if (value == 0) {
            numberSprites.drawOffset(g, x, y, 0, spacing, 0);
            return;
        }
        for (int remaining = value > 0 ? value : -value; remaining > 0; remaining /= digitBase) {
            x -= numberSpacingWide;
            int nextDigit = remaining % digitBase;
            numberSprites.drawOffset(g, x, y, offset + nextDigit, spacing, 0);
        }
    }

    /**
     * Draws one horizontal line per colour on consecutive rows, with length proportional to value
     * out of maxValue on a 33-pixel scale. An unknown colourSet draws nothing, and maxValue must
     * be non-zero.
     */
    public static final void drawGaugeBar(Graphics g, int x, int y, int value,
            int maxValue, int colourSet) {
        int[] colours;
        switch (colourSet) {
        case 1:
        	colours = redGaugeColors;
        	break;
        case 2:
        	colours = blueGaugeColors;
        	break;
        case 3:
        	colours = greenGaugeColors;
        	break;
        default:
        	return;
        }
        
        // Computes the missing fraction in 1/1024 units. For value 50 and maxValue 100: 51200 /
        // 100 = 512, times 33 is 16896, which shifts down to 16, giving a width of 33 - 16 = 17.
        int width = maxValue - value << 10;
        width /= maxValue;
        width *= 33;
        width = 33 - (width >> 10);
        for (int i = 0; i < colours.length; i++) {
            g.setColor(colours[i]);
            g.drawLine(x, y, x + width, y);
            y++;
        }
    }

    /**
     * Centres the frame horizontally on x. Status 0 uses frame 16, and every other status uses
     * frame 22.
     */
    public static final void drawCenteredIcon(Graphics g, int x, int y,
            int status) {
        switch (status) {
        case 0:
            arrowSprites.drawAnchored(g, x - arrowSprites.getFrameWidth(16) / 2, y, 16, Graphics.TOP | Graphics.LEFT);
            break;
        default:
            arrowSprites.drawAnchored(g, x - arrowSprites.getFrameWidth(22) / 2, y, 22, Graphics.TOP
                    | Graphics.LEFT);
            break;
        }
    }

    /**
     * Paints the dialog: header sprites, a tiled body, a three-colour border, and corner pieces,
     * followed by an optional divider band, page count and icon panel. The flags draw
     * independently of one another.
     */
    public static void drawDialogFrame(Graphics g, boolean leftArrows,
            boolean bottomLine, boolean topLeftIcon, String iconValueText,
            String countText) {

        dialogSprites.drawAnchored(g, 0, 0, 6, Graphics.TOP | Graphics.LEFT);
        dialogSprites.drawAnchored(g, dialogSprites.getFrameWidth(6), 0, 6, Graphics.TOP | Graphics.LEFT);

        dialogSprites.drawAnchored(g, 0, 32, 0, Graphics.TOP | Graphics.LEFT);
        dialogSprites.drawAnchored(g, dialogSprites.getFrameWidth(0), 32, 0, Graphics.TOP | Graphics.LEFT);
        dialogSprites.drawAnchored(g, dialogSprites.getFrameWidth(0) * 2, 32, 0, Graphics.TOP | Graphics.LEFT);
        dialogSprites.drawAnchored(g, 0, 32 + dialogSprites.getFrameHeight(0), 1, Graphics.TOP | Graphics.LEFT);
        dialogSprites.drawAnchored(g, dialogSprites.getFrameWidth(0), 32 + dialogSprites.getFrameHeight(0), 1,
                Graphics.TOP | Graphics.LEFT);
        dialogSprites.drawAnchored(g, dialogSprites.getFrameWidth(0) * 2, 32 + dialogSprites.getFrameHeight(0), 1,
                Graphics.TOP | Graphics.LEFT);
        dialogSprites.drawAnchored(g, dialogSprites.getFrameWidth(0) * 3, 32, 0, Graphics.TOP | Graphics.LEFT);
        dialogSprites.drawAnchored(g, dialogSprites.getFrameWidth(0) * 3, 32 + dialogSprites.getFrameHeight(0), 1,
                Graphics.TOP | Graphics.LEFT);
        dialogSprites.drawAnchored(g, dialogSprites.getFrameWidth(6) * 2, 0, 6, Graphics.TOP | Graphics.LEFT);
        // The three nested rectangles step in one pixel at a time and use the panelColors values,
        // outermost first.
        int dialogFrameHeight = 206;
        g.setClip(0, 0, 320, 240);
        g.setColor(0xB54121);
        g.drawRect(0, 29, 319, dialogFrameHeight + 4);
        g.setColor(0xFFBA73);
        g.drawRect(1, 30, 317, dialogFrameHeight + 2);
        g.setColor(0xFFFB9C);
        g.drawRect(2, 31, 315, dialogFrameHeight);
        
        dialogSprites.drawAnchored(g, 3, 33 + dialogSprites.getFrameHeight(8), 1073741832, Graphics.LEFT
                | Graphics.TOP);
        dialogSprites.drawAnchored(g, 3, 237, 8, Graphics.LEFT | Graphics.BOTTOM);
        dialogSprites.drawAnchored(g, 317 + dialogSprites.getFrameWidth(8), 33 + dialogSprites.getFrameHeight(8),
                -1073741816, Graphics.RIGHT | Graphics.TOP);
        dialogSprites.drawAnchored(g, 317, 237, 2, Graphics.RIGHT | Graphics.BOTTOM);
        int margin = 4;
        int barY = 168;
        // Two three-line bands with mirrored colour order, on rows 168..170 and 173..175.
        if (bottomLine) {
            g.setClip(0, 0, 320, 240);
            g.setColor(0xFFFB9C);
            g.drawLine(margin, barY, 320 - margin, barY);
            g.setColor(0xFFBA73);
            g.drawLine(margin, barY + 1, 320 - margin, barY + 1);
            g.setColor(0xB54121);
            g.drawLine(margin, barY + 2, 320 - margin, barY + 2);
            
            g.setColor(0xB54121);
            g.drawLine(margin, barY + 5, 320 - margin, barY + 5);
            g.setColor(0xFFBA73);
            g.drawLine(margin, barY + 6, 320 - margin, barY + 6);
            g.setColor(0xFFFB9C);
            g.drawLine(margin, barY + 7, 320 - margin, barY + 7);
        }
        if (leftArrows) {
            panelFrame.draw(g, 160, barY - 1, 13, 0, 0);
            g.setClip(0, 0, 320, 240);
            g.setColor(0xFFFB8C);
            drawStringAt(g, countText, 160, barY - 1 - 3, Graphics.HCENTER | Graphics.BOTTOM);

            // countText must have the form "n/m" with two integers, or parseInt or substring
            // throws. For "2/5", both the previous and next labels are drawn.
            int numerator = Integer.parseInt(countText.substring(0,
                    countText.indexOf("/")));
            int denominator = Integer.parseInt(countText.substring(countText
                    .indexOf("/") + 1, countText.length()));
            drawTextIf(g, 110, barY - 4, GameText.prevLabel, numerator > 1);
            drawTextIf(g, 216, barY - 4, GameText.nextLabel, denominator > numerator);
        }
        if (topLeftIcon) {
            // Places frame 14 flush with the right edge of the screen and right-aligns the text 5
            // pixels to its left.
            int tempX = 320 - dialogSprites.getFrameWidth(14);
            int tempY = 5;
            dialogSprites.draw(g, tempX, 28 - dialogSprites.getFrameHeight(14), 14);
            panelFrame.draw(g, tempX - 3, 5, 14, 0, 0);
            g.setClip(0, 0, 320, 240);
            g.setColor(0x0);
            drawStringAt(g, iconValueText, tempX - 5, tempY, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Tab n sits at 2 + n * (frame 24 width - 1), so neighbouring tabs overlap by one pixel. The
     * selected tab uses frame 23 and outlined text; the others use frame 24 with black text.
     */
    public static void drawTabs(Graphics g, int currentTab, String[] tabsText) {
        for (int tabnum = 0; tabnum < tabsText.length; tabnum++) {
            int tabx = 2 + (tabnum * (dialogSprites.getFrameWidth(24) - 1));
            int taby = 32;
            int tabtextx = 2 + (tabnum * (dialogSprites.getFrameWidth(24) - 1))
                    + dialogSprites.getFrameWidth(24) / 2;
            int tabtexty = 35 - dialogSprites.getFrameHeight(24);
            if (tabnum == currentTab) {
                dialogSprites.drawAnchored(g, tabx, taby, 23, Graphics.LEFT | Graphics.BOTTOM);
                drawOutlinedText(g, tabsText[tabnum], tabtextx, tabtexty,
                        Graphics.HCENTER | Graphics.TOP,
                		0xFF7200,
                		0xFFFFFF);

            } else {
                dialogSprites.drawAnchored(g, tabx, taby, 24, Graphics.LEFT | Graphics.BOTTOM);
                g.setColor(0x0);
                drawStringAt(g, tabsText[tabnum], tabtextx, tabtexty,
                        Graphics.HCENTER | Graphics.TOP);

            }
        }
    }

    /**
     * tabWidth is used as a frame index, both for the sprite and for the width lookup. Tabs are
     * drawn from last to first, so each earlier tab is painted over the one after it.
     */
    public static void drawTabsWithWidth(Graphics g, int currentTab,
            String[] tabsText, int startX, int startY, int selectedId, int tabWidth) {
        for (int tabnum = tabsText.length - 1; tabnum >= 0; tabnum--) {
            int tabx = startX + (tabnum * (dialogSprites.getFrameWidth(tabWidth) - 1));
            int taby = startY;
            int tabtextx = tabx + dialogSprites.getFrameWidth(tabWidth) / 2;
            int tabtexty = startY + 3 - dialogSprites.getFrameHeight(tabWidth);
            if (tabnum != currentTab) {
                dialogSprites.drawAnchored(g, tabx, taby, tabWidth, Graphics.LEFT | Graphics.BOTTOM);
                g.setColor(0x0);
                drawStringAt(g, tabsText[tabnum], tabtextx, tabtexty,
                        Graphics.HCENTER | Graphics.TOP);
            } else {
                dialogSprites.drawAnchored(g, tabx, taby, selectedId, Graphics.LEFT | Graphics.BOTTOM);
                drawOutlinedText(g, tabsText[tabnum], tabtextx, tabtexty,
                        Graphics.HCENTER | Graphics.TOP,
                		0xFF7200,
                		0xFFFFFF);
            }
        }
    }

    /**
     * The selected item is outlined in 0xFF7200 with white text, and the others are drawn in
     * black, spacing pixels apart.
     */
    public static void drawMenuItems(Graphics g, int startX, int startY,
            String[] menuItems, int spacing, int selectedItem, int alignment) {
        g.setClip(0, 0, 320, 240);
        for (int i = 0; i < menuItems.length; i++) {
            if (i == selectedItem) {
                drawOutlinedText(g, menuItems[i], startX, startY + i * spacing,
                		alignment,
                		0xFF7200,
                		0xFFFFFF);
            } else {
                g.setColor(0x0);
                drawStringAt(g, menuItems[i], startX, startY + i * spacing,
                        alignment);
            }
        }
    }

    public static void drawSoftKeys(Graphics g, int screenType) {
        String leftKeyText = null;
        String rightKeyText = null;
        switch (screenType) {
        // Any screen type not listed shows both keys with the select and back labels, the same as
        // case 2.
        default:
            leftKeyText = GameText.selectLabel;
            rightKeyText = GameText.backLabel;
            break;
        case 1:
        case 4:
        case 7:
        case 21:
        case 31:
        case 51:
        case 61:
            rightKeyText = GameText.backLabel;
            break;
        case 2: {
            leftKeyText = GameText.selectLabel;
            rightKeyText = GameText.backLabel;
            break;
        }
        case 5: {
            leftKeyText = GameText.altSelectLabel;
            rightKeyText = GameText.backLabel;
            break;
        }
        // Uses its own literal labels instead of the GameText ones.
        case 100: {
            leftKeyText = "\u786e\u8ba4";
            rightKeyText = "\u9000\u51fa";
            break;
        }
        }
        
        if (leftKeyText != null) {
            drawOutlinedText(g, leftKeyText, 2, 238,
                    Graphics.LEFT | Graphics.BOTTOM,
                    0x111, 0xFCFCEC);
        }
        if (rightKeyText != null) {
            drawOutlinedText(g, rightKeyText, 318, 238,
                    Graphics.RIGHT | Graphics.BOTTOM,
                    0x111, 0xFCFCEC);
        }
    }

    /**
     * Every line is outlined in 0x111 with 0xFCFCEC text.
     */
    public static void drawTextLines(Graphics g, int startX, int startY,
            String[] text, int spacing, int width, int alignment) {
        for (int i = 0; i < text.length; i++) {
            drawOutlinedText(g, text[i], startX, startY + i * spacing,
                    alignment,
                    0x111, 0xFCFCEC);
        }
    }

    /**
     * The pointed-at item keeps 0xDED06F as its outline when that is its own colour, and otherwise
     * gets 0xFF7200. fontColours needs at least content.length entries.
     */
    public static void drawColoredItems(Graphics g, int startX, int startY,
            String[] content, int spacing, int pointerIndex, int alignment,
            int[] fontColours) {
        for (int i = 0; i < content.length; i++) {
            if (i == pointerIndex) {
                if (fontColours[i] != 0xDED06F) {
                    drawOutlinedText(g, content[i], startX, startY + i
                            * spacing, alignment,
                    		0xFF7200,
                    		0xFFFFFF);
                } else {
                    drawOutlinedText(g, content[i], startX, startY + i
                            * spacing, alignment,
                    		0xDED06F,
                    		0xFFFFFF);
                }
            } else {
                g.setColor(fontColours[i]);
                drawStringAt(g, content[i], startX, startY + i * spacing,
                        alignment);
            }
        }
    }

    /**
     * Each line's outline comes from fontColours[i], while the text colour is fixed at 0xFCFCEC.
     */
    public static void drawColoredLines(Graphics g, int startX, int startY,
            String[] content, int spacing, int maxColumnWidth, int alignment,
            int[] fontColours) {
        for (int i = 0; i < content.length; i++) {
            drawOutlinedText(g, content[i], startX, startY + i * spacing,
                    alignment,
                    fontColours[i],
                    0xFCFCEC);
        }
    }

    /**
     * True for 1..47. Together with isHighLevel (50..69), levels 48 and 49 count as neither.
     */
    public static boolean isLowLevel(int level) {
        return (level) > 0 && (level) < 48;
  
    }

    public static boolean isHighLevel(int level) {
        return level > 49 && level < 70;
    }

    // Draws two two-digit numbers separated by frame 42
    public static void drawNumberPair(Graphics g, int x, int y,
            int high, int low, int offset, SpriteSheet sheet) {
    	
        // Each number is shown as two digits, each placed by its own single-digit drawNumber call,
        // with the slots 1.5 times the width of frame 32 apart. High 7 and low 30 draw 0, 7, frame
        // 42, 3, 0.
        int digitFrame = 32;
        int afterX;

        // Values below 10 get an explicit 0 in the tens slot, because drawNumber adds no padding
        // when wordWrap is false.
        if (high < 10) {
            drawNumber(g, sheet, x, y, 0, offset, false);
            afterX = x + sheet.getFrameWidth(digitFrame) * 3 / 2;
            drawNumber(g, sheet, afterX, y, high,
                    offset, false);
        } else {
            int highUnit = high % 10;
            int highTens = high / 10;
            drawNumber(g, sheet, x, y, highTens, offset,
                    false);
            afterX = x + sheet.getFrameWidth(digitFrame) * 3 / 2;
            drawNumber(g, sheet, afterX, y, highUnit, offset,
                    false);
        }
        int dashFrame = 42;
        sheet.draw(g, afterX, y, dashFrame);
        // The low number starts past the separator's width plus one and a half digit widths.
        afterX = afterX + sheet.getFrameWidth(dashFrame) + sheet.getFrameWidth(digitFrame) * 3 / 2;
        if (low < 10) {
            drawNumber(g, sheet, afterX, y, 0, offset, false);
            drawNumber(g, sheet, afterX + sheet.getFrameWidth(digitFrame) * 3 / 2, y, low, offset, false);
        } else {
            int lowUnit = low % 10;
            int lowTens = low / 10;
            drawNumber(g, sheet, afterX, y, lowTens,
                    offset, false);
            drawNumber(g, sheet, afterX + sheet.getFrameWidth(digitFrame) * 3 / 2, y, lowUnit,
                    offset, false);
        }
    }

    public static int getSaveFlag() {
        // Reads the first element of GameData's flag array.
        return GameData.getInstance().getFlags()[0];
    }
    
   public static void drawChars(Graphics g, char chars[], int x, int y) {
        // 35 is the full count, so every character is fully revealed.
        drawCharsVertical(g, chars, x, y, 35);
    }

    /**
     * Draws the characters in a column, lineHeight apart, each outlined in 0xFFFFFF with 0xFF
     * text. A column lying wholly beyond one character width outside the screen is skipped.
     */
    public static void drawCharsVertical(Graphics g, char chars[], int x, int y,
            int remainingFrameCount) {

        if (x > 320 + fontCharWidth || x < -fontCharWidth) {
            return;
        }
        int currentY = y;
        for (int i = 0; i < chars.length; i++) {
            drawOutlinedClipped(g, String.valueOf(chars[i]), x, currentY,
                    Graphics.TOP | Graphics.RIGHT, 0xFFFFFF, 0xFF, remainingFrameCount);
            currentY += lineHeight;
        }
    }

    public static final void drawSpriteList(Graphics g, int[] spriteIndices,
            int startX, int startY, int remainingFrameCount, int widthIncrement) {
        // The sheet is fetched on every call, and each sprite is placed 5/4 of frame 0's width
        // below the previous one.
        SpriteSheet spriteSheet = SpriteSheet.load(127, 2);
        int currentY = startY;
        for (int i = 0; i < spriteIndices.length; i++) {
            drawSpriteClipped(g, spriteIndices[i], startX, currentY,
                    spriteSheet, Graphics.TOP | Graphics.RIGHT, widthIncrement);
            currentY += spriteSheet.getFrameWidth(0) * 5 / 4;
        }

    }

    public static final void drawSpriteClipped(Graphics g, int index,
            int anchorX, int y, SpriteSheet sheet, int anchor, int remainingFrameCount) {
        // Reveals the rightmost remainingFrameCount/35 of the frame. A 20-pixel frame with a count
        // of 14 shows 8 pixels, clipped to the span from anchorX - 8 to anchorX.
        int w = sheet.getFrameWidth(index) * remainingFrameCount / 35;
        sheet.drawClipped(g, anchorX, y, index, anchor, anchorX - w, y, w, sheet
                .getFrameHeight(index));
    }

    public static final void drawOutlinedClipped(Graphics g, String text,
            int startX, int y, int alignment, int outlineColour, int textColour,
            int remainingFrameCount) {
        // Moves only the left edge of the clip, to fontCharWidth * count / 35 + 1 pixels left of
        // startX. Right-anchored text is therefore revealed from its right side as the count rises
        // from 0 to 35.
        g.setClip(startX - (fontCharWidth * remainingFrameCount) / 35 - 1, 0, 320,
                240);
        g.setColor(outlineColour);

        drawStringAt(g, text, startX, y - 1, alignment);
        drawStringAt(g, text, startX - 1, y - 1, alignment);
        drawStringAt(g, text, startX - 1, y, alignment);
        drawStringAt(g, text, startX - 1, y + 1, alignment);
        drawStringAt(g, text, startX, y + 1, alignment);
        drawStringAt(g, text, startX + 1, y + 1, alignment);
        drawStringAt(g, text, startX + 1, y, alignment);
        drawStringAt(g, text, startX + 1, y - 1, alignment);
        g.setColor(textColour);

        drawStringAt(g, text, startX, y, alignment);
    }

    public static final void drawStringAt(Graphics g, String text, int x,
            int y, int anchor) {
        // All plain string drawing goes through this method, so it is the one place to change how
        // strings are drawn.
        g.drawString(text, x, y, anchor);
    }

    public static int frameCounter = 0;

    /**
     * Four rows of seven consecutive ids, so row r, column c holds 7r + c.
     */
    public static final int[][] spriteGrid = { { 0, 1, 2, 3, 4, 5, 6 },
            { 7, 8, 9, 10, 11, 12, 13 }, { 14, 15, 16, 17, 18, 19, 20 },
            { 21, 22, 23, 24, 25, 26, 27 } };

    public static final SpriteFrame okButtonFrame = SpriteFrame.load(100, 1);

	public static int animTick;

	private static int[] cache = new int[6];

	public static boolean[] dirtyFlags;
}
