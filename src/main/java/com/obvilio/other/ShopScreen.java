/*
 * Shows a paged list of shop rows taken from a DataSource, each a name with a right-aligned value
 * and a scrolling description, and lets the player pick a row, choose a quantity and act on it.
 * Input is polled inside paint, so each call draws the list and then handles keys for the current
 * mode: browse, quantity popup or result dialog. reload copies every row into parallel name, value
 * and description arrays, and buildPage slices the visible page out of them. A non-null result
 * from the source's perform opens a dialog; closing it reloads the rows and returns to browsing.
 */
package com.obvilio.other;

import com.obvilio.game.GameCanvas;
import com.obvilio.game.GameData;
import com.obvilio.game.GameFlags;
import com.obvilio.game.GameText;
import com.obvilio.gameUtil.ActionListener;
import com.obvilio.gameUtil.DialogScreen;
import com.obvilio.gameUtil.MenuListener;
import com.obvilio.gameUtil.PagedListScreen;
import com.obvilio.util.GameUi;

import javax.microedition.lcdui.Graphics;

public class ShopScreen implements ActionListener, MenuListener {
	GameData session;
	private String slotText;
	private String[] row;
	private int listX;
	private int listY;
	private int descriptionX;
	private int descriptionY;
	private int descriptionHeight;
	private String[] pageNames;
	private String[] pageValues;
	private String[] names;
	private String[] values;
	private int itemHeight;
	/**
	 * Index into the full names array, not into the page; a reload that finds no rows clamps it to
	 * -1.
	 */
	private int cursor;
	/**
	 * Position of cursor within its page, cursor % itemsPerPage, used to highlight a row in the
	 * page arrays.
	 */
	private int pageCursor;
	private int listHeight;
	private int itemsPerPage;
	private int itemCount;
	private int pageCount;
	private int currentPage;
	private int pageItemCount;
	private String pageText;
	private String[] tabLabels;
	private int tabIndex;
	String[] descriptions;
	private int titleX;
	private int titleEndX;
	private int frameX;
	private int frameWidth;
	private int gridTop;
	private int gridCenterY;
	private int itemsPerGroup;
	private int cellSize;
	private int gridLeft;
	private int gridRight;
	private int boxX;
	private int boxY;
	private int boxWidth;
	private int boxHeight;
	private int firstLineY;
	private int secondLineY;
	private int thirdLineY;
	private int selectedIndex = 0;
	/**
	 * 0 is browse, 1 the quantity popup and 2 the result dialog; paint switches on it.
	 */
	private int mode;
	private DataSource source;
	private int groupIndex;
	private int groupCount;
	private int groupOffset;
	protected int totalCount;
	private String titleText;
	/**
	 * Quantity being chosen, kept within minValue..maxValue by handleDetailInput.
	 */
	protected int value;
	private int minValue;
	private int maxValue;
	PagedListScreen popup;
	DialogScreen dialog;
	private int frameCount = 0;
	private int tickCount = 0;
	GameCanvas canvas;

	/**
	 * itemsPerPage must be set before reload runs, because buildPage divides by it. With a
	 * 15-pixel line height, 105/15 gives 7 rows per page, and the description area gets
	 * 240-177-5-15 = 43 pixels.
	 */
	private void initListLayout() {
		listX = 16;
		itemHeight = GameUi.lineHeight;
		listY = 37;
		listHeight = 105;
		itemsPerPage = listHeight / itemHeight;
		pageNames = new String[itemsPerPage];
		descriptionX = 32;
		descriptionY = 177;
		descriptionHeight = 240 - descriptionY - 5 - GameUi.lineHeight;
	}

	private void buildPage() {
		// Page numbers are 1-based: at 7 rows per page, cursor 15 is on page 15/7+1 = 3. An empty
		// list leaves cursor at -1, and -1/7 truncates to 0, so this is still page 1.
		currentPage = (cursor / itemsPerPage) + 1;
		int itemsOnPage;
		// A count that is an exact multiple fills every page. 17 rows at 7 per page take the else
		// branch instead: 3 pages, the last holding 17%7 = 3 rows. Zero rows still report one
		// page, giving the text 1/1.
		if (itemCount % itemsPerPage == 0) {
			pageCount = itemCount / itemsPerPage;
			if (itemCount <= 0) {
				pageCount = 1;
			}
			itemsOnPage = itemsPerPage;
		} else {
			pageCount = (itemCount / itemsPerPage) + 1;
			itemsOnPage = itemCount % itemsPerPage;
		}
		pageText = new StringBuffer().append(currentPage).append("/").append(pageCount).toString();
		if (currentPage == pageCount) {
			pageItemCount = itemsOnPage;
		} else {
			pageItemCount = itemsPerPage;
		}
		// With no rows nothing is copied and the previous page arrays stay, but drawList does not
		// draw them while itemCount is zero or less.
		if (itemCount <= 0) {
			return;
		}
		// copy the visible page out of the full list
		pageNames = new String[pageItemCount];
		pageValues = new String[pageItemCount];
		// Example: page 3 of 7-row pages starts at index 14 and copies 3 rows, indices 14 to 16.
		int start = (currentPage - 1) * itemsPerPage;
		int end = start + pageItemCount;
		int src = start;
		int dst = 0;
		while (src < end) {
			pageNames[dst] = names[src];
			pageValues[dst] = values[src];
			src++;
			dst++;
		}
	}

	/**
	 * cellSize/cellSize is 1 for any nonzero line height, so each group holds one item. The box is
	 * centred on the 320x240 screen, e.g. boxX = (320-160)>>1 = 80. The three quantity lines drawn
	 * by drawDetail start at y 78, one line height apart.
	 */
	private final void initPositions() {
		frameX = 32;
		frameWidth = 256;
		int startPos = 32 + GameUi.lineHeight;
		int gridStart = startPos + GameUi.lineHeight;
		gridTop = startPos;
		gridLeft = 5;
		gridRight = 311 - (GameUi.fontCharWidth * 4);
		cellSize = GameUi.lineHeight;
		int perRow = cellSize / cellSize;
		gridCenterY = gridStart + ((perRow * cellSize) >> 1);

		itemsPerGroup = perRow;
		boxWidth = 160;
		boxHeight = GameUi.lineHeight * 5;
		boxX = (320 - boxWidth) >> 1;
		boxY = (240 - boxHeight) >> 1;
		int step = GameUi.lineHeight;
		firstLineY = 78;
		secondLineY = firstLineY + step;
		thirdLineY = secondLineY + step;
		selectedIndex = 0;
	}

	/**
	 * In mode 2 only the dialog is painted over the list, and none of this class's input handlers
	 * run.
	 */
	public final void paint(Graphics graphics) {
		drawList(graphics);
		graphics.setClip(0, 0, 320, 240);
		switch (mode) {
			case 0:
				handleBrowseInput();
				GameUi.drawSoftKeys(graphics, 21);
				break;
			case 1:
				popup.render(graphics);
				drawDetail(graphics);
				handleDetailInput();
				GameUi.drawSoftKeys(graphics, 21);
				break;
			case 2:
				drawDialog(graphics);
				break;
			default:
				break;
		}
	}

	private final void closeCurrent() {
		GameCanvas.getInstance().closePopup();
	}

	/**
	 * reload fetches the rows again, so the counts and money shown reflect the action just
	 * performed.
	 */
	public void onDialogClosed(int event) {
		dialog = null;
		reload();
		switch (mode) {
			case 2:
				setBrowseMode();
				break;
			default:
				break;
		}
	}

	private final int getCursor() {
		return cursor;
	}

	/**
	 * initListLayout comes first because reload uses itemsPerPage. The cursor is then reset to the
	 * first row, which replaces the -1 that reload leaves when there are no rows.
	 */
	private final void init(DataSource dataSource) {
		source = dataSource;
		initListLayout();
		reload();
		initPositions();
		canvas = GameCanvas.getInstance();
		cursor = 0;
		pageCursor = 0;
	}

	/**
	 * row[0] is the name column and row[1] the value column. The cursor is clamped to the last
	 * row, so a list that shrank keeps a valid selection; e.g. cursor 9 with 5 rows becomes 4. The
	 * money string is read again, and the mode is forced back to browse.
	 */
	private final void reload() {
		loadItems();
		names = new String[totalCount];
		values = new String[totalCount];
		descriptions = new String[totalCount];
		for (int i = 0; i < totalCount; i++) {
			row = source.getRow(i);
			names[i] = row[0];
			values[i] = row[1];
			descriptions[i] = source.getDescription(i);
		}
		itemCount = names.length;
		cursor = Math.min(cursor, itemCount - 1);
		pageCursor = cursor % itemsPerPage;
		session = GameData.getInstance();
		slotText = Integer.toString(session.getMoney());
		buildPage();
		updateTitle();
		setBrowseMode();
	}

	/**
	 * While GameFlags reports busy, the source is neither loaded nor counted again, so reload
	 * rebuilds from the previous totalCount.
	 */
	private final void loadItems() {
		if (GameFlags.isBusy()) {
			return;
		}
		source.load();
		totalCount = source.getCount();
	}

	private final void setBrowseMode() {
		mode = 0;
	}

	/**
	 * A locked state counts as non-empty even when there are zero rows.
	 */
	private final boolean isEmpty() {
		if (GameFlags.isLocked()) {
			return false;
		}
		return totalCount == 0;
	}

	/**
	 * The quantity starts at the row's minimum. The popup is given three blank lines, and
	 * drawDetail draws the text over it.
	 */
	private final void openDetail() {
		if (isEmpty()) {
			return;
		}
		mode = 1;
		int row = getCursor();
		minValue = source.getMinQuantity(row);
		maxValue = source.getMaxQuantity(row);
		value = minValue;
		popup = PagedListScreen.getInstance(this);
		String[] emptyOptions = new String[]{"", "", ""};
		popup.showPopup(emptyOptions, false);
	}

	/**
	 * reload resets the mode to browse, so it has to run before mode is set to 2, or the dialog
	 * would not be painted.
	 */
	private final void openDialog(String str) {
		reload();
		mode = 2;
		dialog = DialogScreen.getInstance(this);
		dialog.showDescription(str);
	}

	/**
	 * titleX starts at the right screen edge, 320, and titleEndX is minus the text width, the x at
	 * which the text's right end reaches 0.
	 */
	private final void updateTitle() {
		if (isEmpty()) {
			titleText = GameText.messages[3];
			return;
		}
		titleText = source.getDescription(getCursor());
		titleEndX = -(GameCanvas.getInstance().getFont().stringWidth(titleText));
		titleX = 320;
	}

	/**
	 * itemCount becomes itemsPerGroup, or fewer for the last group. With one item per group and 5
	 * rows, group 2 gives firstIndex 2 and a count of 1.
	 */
	private final void updateGroup() {
		groupOffset = 0;
		int firstIndex = groupIndex * itemsPerGroup;
		if (firstIndex + itemsPerGroup > totalCount) {
			itemCount = totalCount - firstIndex;
		} else {
			itemCount = itemsPerGroup;
		}
	}

	/**
	 * Confirm performs the action and drops the popup. The right soft key returns to browsing
	 * without performing anything.
	 */
	private final void handleDetailInput() {
		GameCanvas gameCanvas = GameCanvas.getInstance();
		if (gameCanvas.isConfirmPressed()) {
			applySelection();
			reset();
			gameCanvas.clearKey();
			return;
		}
		if (gameCanvas.isSoftRight()) {
			setBrowseMode();
			reset();
			gameCanvas.clearKey();
			return;
		}
		int key = gameCanvas.currentAction();
		gameCanvas.clearKey();
		// Action 1 adds 10 and action 5 adds 1, both capped at maxValue; action 3 subtracts 1,
		// down to minValue. E.g. value 20 with a maximum of 25 becomes 25 on action 1.
		switch (key) {
			case 1:
				value = Math.min(value + 10, maxValue);
				break;
			case 3:
				value = Math.max(value - 1, minValue);
				break;
			case 5:
				value = Math.min(value + 1, maxValue);
				break;
			default:
				break;
		}
	}

	/**
	 * perform receives the selected row and the chosen quantity. A null result goes straight back
	 * to browsing; otherwise the returned text is shown in the dialog.
	 */
	private final void applySelection() {
		if (GameFlags.isBusy()) {
			return;
		}
		String action = source.perform(getCursor(), value);
		if (action == null) {
			setBrowseMode();
		} else {
			openDialog(action);
		}
	}

	/**
	 * Confirm opens the quantity popup only when there are rows, and the right soft key closes the
	 * shop popup.
	 */
	private final void handleBrowseInput() {
		GameCanvas gameCanvas = GameCanvas.getInstance();
		if (gameCanvas.isConfirmPressed()) {
			if (itemCount <= 0) {
				return;
			}
			openDetail();
			gameCanvas.clearKey();
			return;
		}
		if (gameCanvas.isSoftRight()) {
			closeCurrent();
			gameCanvas.clearKey();
			return;
		}
		if (itemCount <= 0) {
			return;
		}
		// The * and # keys jump a whole page and wrap. With 7 rows per page and 17 rows, * from
		// cursor 3 gives -4, which wraps to the last row, 16. # from 15 gives 22, past the end, so
		// it wraps to 0.
		if (gameCanvas.isStarPressed()) {
			cursor -= itemsPerPage;
			if (cursor < 0) {
				cursor = itemCount - 1;
			}
			pageCursor = cursor % itemsPerPage;
			buildPage();
			GameUi.resetScrollPos();
			gameCanvas.clearKey();
			return;
		}
		if (gameCanvas.isPoundPressed()) {
			cursor += itemsPerPage;
			if (cursor > itemCount - 1) {
				cursor = 0;
			}
			pageCursor = cursor % itemsPerPage;
			buildPage();
			GameUi.resetScrollPos();
			gameCanvas.clearKey();
			return;
		}
		int key = gameCanvas.currentAction();
		gameCanvas.clearKey();

		// Actions 1 and 7 move the cursor by one with wrap-around and rebuild the page; actions 3
		// and 5 step between groups.
		switch (key) {
			case 1:
				if (itemCount <= 0) {
					return;
				}
				selectPrevious();
				buildPage();
				GameUi.resetScrollPos();
				break;
			case 3:
				previousGroup();
				GameUi.resetScrollPos();
				break;
			case 5:
				nextGroup();
				GameUi.resetScrollPos();
				break;
			case 7:
				if (itemCount <= 0) {
					return;
				}
				selectNext();
				buildPage();
				GameUi.resetScrollPos();
				break;
			default:
				break;
		}
	}

	private final void previousGroup() {
		if (hasPreviousGroup()) {
			groupIndex--;
			updateGroup();
			updateTitle();
		}
	}

	private final boolean hasPreviousGroup() {
		return groupIndex > 0;
	}

	private final void nextGroup() {
		if (hasNextGroup()) {
			groupIndex++;
			updateGroup();
			updateTitle();
		}
	}

	private final boolean hasNextGroup() {
		return groupIndex < groupCount - 1;
	}

	/**
	 * Does nothing while GameFlags reports locked. Moving up from the first row wraps to the last.
	 */
	public void selectPrevious() {
		if (GameFlags.isLocked()) {
			return;
		}
		cursor--;
		if (cursor < 0) {
			cursor = itemCount - 1;
		}
		pageCursor = cursor % itemsPerPage;
	}

	/**
	 * Moving down from the last row wraps to the first, with no lock check.
	 */
	public void selectNext() {
		cursor++;
		if (cursor >= itemCount) {
			cursor = 0;
		}
		pageCursor = cursor % itemsPerPage;
	}

	/**
	 * The frame shows the money string and the n/m page text. With no rows only the empty message
	 * is drawn, centred, and descriptions is not indexed.
	 */
	private final void drawList(Graphics graphics) {
		graphics.setClip(0, 0, 320, 240);
		GameUi.drawDialogFrame(graphics, true, true, true, slotText, pageText);
		GameUi.drawTabs(graphics, tabIndex, tabLabels);
		graphics.setClip(0, 0, 320, 240);
		if (itemCount <= 0) {
			graphics.setColor(0);
			GameUi.drawStringAt(graphics, GameText.emptyText, 160, 120, Graphics.BOTTOM | Graphics.HCENTER);
			return;
		}
		GameUi.drawMenuItems(graphics, listX, listY, pageNames, itemHeight, pageCursor, Graphics.TOP | Graphics.LEFT);
		// The values column is anchored at the right edge, mirroring listX.
		GameUi.drawMenuItems(graphics, 320 - listX, listY, pageValues, itemHeight, pageCursor, Graphics.TOP | Graphics.RIGHT);
		// descriptions is indexed by the absolute cursor, not pageCursor, because it holds every
		// row.
		GameUi.drawScrollingText(graphics, descriptions[cursor], descriptionX, descriptionY, itemHeight, descriptionHeight, GameUi.fontCharWidth, 0);
	}

	/**
	 * getQuantityLines must return at least three strings. They are centred at x 160 on the line
	 * positions from initPositions, with arrows drawn beside the third line.
	 */
	private final void drawDetail(Graphics graphics) {
		int i;
		graphics.setClip(0, 0, 320, 240);
		graphics.setColor(0);
		i = 160;
		String[] labels = source.getQuantityLines(getCursor(), value);
		GameUi.drawStringAt(graphics, labels[0], i, firstLineY, Graphics.TOP | Graphics.HCENTER);
		GameUi.drawStringAt(graphics, labels[1], i, secondLineY, Graphics.TOP | Graphics.HCENTER);
		GameUi.drawStringAt(graphics, labels[2], i, thirdLineY, Graphics.TOP | Graphics.HCENTER);
		GameUi.drawHorizontalArrows(graphics, i, thirdLineY, 20, GameUi.lineHeight, true, true);
	}

	private final void drawDialog(Graphics graphics) {
		dialog.paint(graphics);
	}

	public ShopScreen(DataSource dataSource) {
		init(dataSource);
	}

	/**
	 * Drops the popup once the quantity step ends, whether it was confirmed or cancelled.
	 */
	public void reset() {
		popup = null;
	}

	public void onChosen(int i) {
	}

	/**
	 * Picks the single tab label from GameText.shopNames for shops 0 to 4. Any other value leaves
	 * tabLabels as it was, and drawList draws whatever is set.
	 */
	public void setShop(int i) {
		switch (i) {
			case 0:
				tabLabels = new String[]{GameText.shopNames[0]};
				break;
			case 1:
				tabLabels = new String[]{GameText.shopNames[1]};
				break;
			case 2:
				tabLabels = new String[]{GameText.shopNames[2]};
				break;
			case 3:
				tabLabels = new String[]{GameText.shopNames[3]};
				break;
			case 4:
				tabLabels = new String[]{GameText.shopNames[4]};
				break;
			default:
				break;
		}
	}
}
