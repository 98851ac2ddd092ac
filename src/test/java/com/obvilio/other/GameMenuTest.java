/*
 * Drives the in-game menu by key presses on a booted game. Each test starts by waiting for the
 * canvas to reach state 1, then presses the left soft key until it reaches state 3, where the menu
 * host shows entries. Private fields are read by reflection to see which screen the host holds and
 * what that screen shows, while GameData and party members are set directly to stage hp, mp,
 * money, items and party flags. The tests cover entry screens, status, skills, crafting from
 * shop-bought materials, info text after story progress, options, inventory paging and popup
 * listeners.
 */
package com.obvilio.other;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import com.obvilio.game.FieldPlay;
import com.obvilio.game.GameCanvas;
import com.obvilio.game.GameData;
import com.obvilio.game.GameText;
import com.obvilio.game.PartyMember;
import com.obvilio.game.SceneScreen;
import com.obvilio.game.ScriptPlayer;
import com.obvilio.game.TestGame;
import com.obvilio.gameUtil.MenuListener;
import com.obvilio.gameUtil.PagedListScreen;
import com.obvilio.util.GameUi;

/** The game menu over the field, driven by keys in a new game. */
public class GameMenuTest {
	private GameCanvas canvas;
	private GameData data;
	private GameMenu host;

	@Before
	public void newGame() throws Exception {
		canvas = TestGame.boot();
		// Menu action 10 begins play; frames are then stepped, at most 400, until the canvas
		// reports state 1, and the assert fails setup if that bound is hit.
		canvas.handleMenuAction(10);
		for (int i = 0; i < 400 && canvas.state != 1; i++) {
			TestGame.frame();
		}
		assertEquals(1, canvas.state);
		data = GameData.getInstance();
		host = GameMenu.getInstance();
	}

	/**
	 * Looks up a field declared on the object's own runtime class and bypasses access checks; a
	 * field inherited from a superclass is not found and raises NoSuchFieldException.
	 */
	static Object get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Presses the left soft key up to 40 times, stopping once the canvas reaches state 3; the
	 * assert fails the test if it never does.
	 */
	private void openMenu() {
		for (int i = 0; i < 40 && canvas.state != 3; i++) {
			TestGame.press(TestGame.LEFT_SOFT);
		}
		assertEquals(3, canvas.state);
	}

	/**
	 * Steps one frame after showing the entry, before the host's current field is read back.
	 */
	private Object open(int entry) throws Exception {
		openMenu();
		host.show(entry);
		TestGame.frame();
		return get(host, "current");
	}

	@Test
	public void menuOpensOverFieldEachEntryOpensBackReturnsCloseResumes() throws Exception {
		// Entries 2 and 3 show a paged list held in the host's list field instead of a current
		// screen, so for them only non-null is checked.
		Class[] kinds = { StatusScreen.class, SkillScreen.class, null, null,
				CraftingScreen.class, InfoPanel.class, OptionPanel.class };
		openMenu();
		assertTrue(host.isActive());
		for (int i = 0; i < kinds.length; i++) {
			host.show(i);
			Object shown = kinds[i] == null ? get(host, "list") : get(host, "current");
			assertTrue(kinds[i] == null ? shown != null : kinds[i].isInstance(shown));
			host.returnToMenu();
		}
		host.show(0);
		// Back from an entry's screen leaves the menu active in state 3 instead of closing it.
		TestGame.press(TestGame.RIGHT_SOFT);
		assertTrue(host.isActive());
		assertEquals(3, canvas.state);
		// Four downs from the first entry land on entry 4, which FIRE opens as the crafting
		// screen.
		for (int i = 0; i < 4; i++) {
			TestGame.press(TestGame.DOWN);
		}
		TestGame.press(TestGame.FIRE);
		assertTrue(get(host, "current") instanceof CraftingScreen);
		TestGame.press(TestGame.RIGHT_SOFT);
		// Money is set before these presses so that zeroing it and loading slot 0 afterwards can
		// show 4321 coming back from the save they make.
		data.setMoney(4321);
		for (int i = 0; i < 3; i++) {
			TestGame.press(TestGame.DOWN);
		}
		TestGame.press(TestGame.FIRE);
		TestGame.press(TestGame.FIRE);
		data.setMoney(0);
		assertTrue(GameUi.loadSlot(0));
		assertEquals(4321, data.getMoney());
		// Back from the top menu closes it and the canvas returns to state 1.
		TestGame.press(TestGame.RIGHT_SOFT);
		assertEquals(1, canvas.state);
	}

	@Test
	public void statusShowsEachMembersNumbersTabsAndMoney() throws Exception {
		PartyMember first = data.getMember(0), second = data.getMember(1);
		first.setHp(17);
		second.setMp(3);
		data.setMoney(777);
		Object status = open(0);
		// The first member's status pairs current hp with attribute index 4; after RIGHT switches
		// to the second member, its second stat pairs mp with attribute index 6.
		assertEquals("17/" + first.getAttributes()[4], ((String[]) get(status, "statValues"))[0]);
		assertEquals("777", get(status, "countText"));
		TestGame.press(TestGame.RIGHT);
		assertEquals("3/" + second.getAttributes()[6], ((String[]) get(status, "statValues"))[1]);
		// With the second member's party flag cleared, reopening the status screen gives one tab
		// button.
		data.partyFlags()[1] = false;
		status = open(0);
		assertEquals(1, ((String[]) get(status, "buttonLabels")).length);
	}

	@Test
	public void skillHealsCappedPaysMpOrSaysNotEnough() throws Exception {
		Object skills = open(1);
		// The first FIRE picks the skill and a target slot; the target is then set 5 below its max
		// so the cast is capped at max, the popup shows the 5 actually restored and member 0 pays
		// 4 mp.
		TestGame.press(TestGame.FIRE);
		PartyMember target = data.getMember(((Integer) get(skills, "selectedSlot")).intValue());
		PartyMember payer = data.getMember(0);
		int max = target.getAttributes()[4];
		target.setHp(max - 5);
		int mp = payer.getMp();
		TestGame.press(TestGame.FIRE);
		assertEquals(max, target.getHp());
		assertEquals(mp - 4, payer.getMp());
		assertEquals(5, ((Integer) get(skills, "popupValue")).intValue());
		// Twenty frames let the popup pass; with mp 3, below the cost of 4, casting opens a dialog
		// and the screen's state stays 0.
		TestGame.frames(20);
		payer.setMp(3);
		TestGame.press(TestGame.FIRE);
		assertNotNull(get(skills, "dialog"));
		assertEquals(0, ((Integer) get(skills, "state")).intValue());
		TestGame.press(TestGame.FIRE);
		// With the first member out of the party, the one listed target is the second member.
		TestGame.press(TestGame.RIGHT_SOFT);
		// Member 0 is hurt too, so that its unchanged hp shows the heal went only to the listed
		// member.
		data.partyFlags()[0] = false;
		PartyMember second = data.getMember(1);
		second.setHp(second.getAttributes()[4] - 5);
		second.setMp(99);
		payer.setHp(max - 5);
		open(1);
		TestGame.press(TestGame.FIRE);
		TestGame.press(TestGame.FIRE);
		assertEquals(second.getAttributes()[4], second.getHp());
		assertEquals(max - 5, payer.getHp());
	}

	@Test
	public void partySkillHealsEveryHurtMemberAndIsPaidOnlyWhenItHeals() throws Exception {
		PartyMember first = data.getMember(0), second = data.getMember(1);
		first.setHp(first.getAttributes()[4] - 10);
		int mp = second.getMp();
		open(1);
		// RIGHT moves to the second member's skills and DOWN to the second skill, which heals
		// every hurt member for 12 mp.
		TestGame.press(TestGame.RIGHT);
		TestGame.press(TestGame.DOWN);
		TestGame.press(TestGame.FIRE);
		TestGame.press(TestGame.FIRE);
		assertEquals(first.getAttributes()[4], first.getHp());
		assertEquals(second.getAttributes()[4], second.getHp());
		assertEquals(mp - 12, second.getMp());
		// With nobody hurt after the first cast, casting again leaves mp unchanged.
		TestGame.frames(20);
		second.setMp(mp);
		TestGame.press(TestGame.FIRE);
		TestGame.press(TestGame.FIRE);
		assertEquals(mp, second.getMp());
	}

	/** Buys at the village merchant's list (shop 0: 止血草, 铁矿石, 兽皮, 灵木, 布衣). */
	private void buy(int row, int quantity) {
		// Moves down to the row, raises the quantity from 1 with RIGHT, confirms with two FIRE
		// presses and leaves the shop with the soft key.
		canvas.openShop(0, 0);
		for (int i = 0; i < row; i++) {
			TestGame.press(TestGame.DOWN);
		}
		TestGame.press(TestGame.FIRE);
		for (int i = 1; i < quantity; i++) {
			TestGame.press(TestGame.RIGHT);
		}
		TestGame.press(TestGame.FIRE);
		TestGame.press(TestGame.FIRE);
		TestGame.press(TestGame.RIGHT_SOFT);
	}

	/** The screen where the recipe's 合成 / 返回 choice stands. */
	private static int[] choiceArea() {
		int[] rgb = new int[80 * 50];
		// Copies an 80 by 50 block of the frame's pixels, starting at x 120 and y 70, into a
		// buffer with scan length 80.
		TestGame.frame().getRGB(rgb, 0, 80, 120, 70, 80, 50);
		return rgb;
	}

	@Test
	public void craftingFromBoughtMaterialsShowsTheChoiceTakesMaterialsAddsResultOrSaysWhatIsShort()
			throws Exception {
		// Items 1 to 6 are emptied first so the counts checked later come only from these
		// purchases.
		for (int id = 1; id <= 6; id++) {
			data.removeItem(id, 99);
		}
		data.setMoney(1000);
		buy(0, 3);
		buy(2, 1);
		buy(1, 3);
		buy(3, 1);
		assertEquals(1, data.getItemCount(6));
		Object crafting = open(4);
		TestGame.press(TestGame.FIRE);
		// The choice is drawn: its cursor is seen to move.
		int[] first = choiceArea();
		TestGame.press(TestGame.DOWN);
		assertFalse(Arrays.equals(first, choiceArea()));
		TestGame.press(TestGame.UP);
		// UP returns to the first option; crafting takes items 1 and 5 down to 0 and adds one of
		// item 2.
		TestGame.press(TestGame.FIRE);
		assertEquals(0, data.getItemCount(1));
		assertEquals(0, data.getItemCount(5));
		assertEquals(1, data.getItemCount(2));
		assertEquals("合成成功", get(get(crafting, "dialog"), "text"));
		// Dismissing the dialog, reopening the recipe and confirming fails this time, leaving item
		// 2 at 1 and listing what is short.
		TestGame.press(TestGame.FIRE);
		TestGame.press(TestGame.FIRE);
		TestGame.press(TestGame.FIRE);
		assertEquals(1, data.getItemCount(2));
		assertEquals("缺少材料止血草3兽皮1", get(get(crafting, "dialog"), "text"));
		TestGame.press(TestGame.FIRE);
		// DOWN picks the second recipe, which uses items 4 and 6 to make one of equipment 10.
		TestGame.press(TestGame.DOWN);
		TestGame.press(TestGame.FIRE);
		TestGame.press(TestGame.FIRE);
		assertEquals(1, data.getEquipmentCount(10));
		assertEquals(0, data.getItemCount(4));
		assertEquals(0, data.getItemCount(6));
		TestGame.press(TestGame.FIRE);
	}

	@Test
	public void infoPanelShowsThePlaceholderThenTheTextOfTheProgressThePlayReached() throws Exception {
		Object info = open(5);
		// Before any story progress the first info line is the placeholder text.
		assertEquals(GameText.placeholderText, ((String[]) get(info, "lines"))[0]);
		TestGame.press(TestGame.RIGHT_SOFT);
		// Accepting the elder's request moves the story on to 村长的嘱托 (id 4).
		SceneScreen scene = FieldPlay.play(canvas);
		FieldPlay.walk(TestGame.RIGHT, 4);
		FieldPlay.walk(TestGame.UP, 4);
		TestGame.press(TestGame.FIRE);
		FieldPlay.pressUntil(scene, TestGame.FIRE, 3);
		TestGame.press(TestGame.FIRE);
		// FIRE is pressed, at most 100 times, while the script player runs, so the script ends
		// before the info panel is reopened.
		for (int i = 0; i < 100 && ScriptPlayer.getInstance().isRunning(); i++) {
			TestGame.press(TestGame.FIRE);
		}
		info = open(5);
		assertArrayEquals(GameText.infoLines[1], (String[]) get(info, "lines"));
	}

	@Test
	public void optionsToggleSoundAndRunMenuActions() throws Exception {
		Object options = open(6);
		// UP is pressed once per row above the selected one, reaching the top row, where FIRE
		// flips sound.
		for (int row = ((Integer) get(options, "selectedOption")).intValue(); row > 0; row--) {
			TestGame.press(TestGame.UP);
		}
		boolean sound = GameUi.isEnabled();
		TestGame.press(TestGame.FIRE);
		assertEquals(!sound, GameUi.isEnabled());
		TestGame.press(TestGame.FIRE);
		// FIRE flips sound back; two downs then reach the row whose action leaves the canvas in
		// state 0 and the menu in state 29.
		TestGame.press(TestGame.DOWN);
		TestGame.press(TestGame.DOWN);
		TestGame.press(TestGame.FIRE);
		assertEquals(0, canvas.state);
		assertEquals(29, GameCanvas.getMenu().menuState);
	}

	@Test
	public void inventoryByTabWithCountsAndEquipmentByState() throws Exception {
		// Items 1 and 3 appear on the second tab with counts 5 and 2; the first tab shows none.
		data.addItem(1, 5);
		data.addItem(3, 2);
		data.addItem(4, 1);
		openMenu();
		host.show(2);
		PagedListScreen list = (PagedListScreen) get(host, "list");
		TestGame.frame();
		assertEquals(0, list.count);
		TestGame.press(TestGame.RIGHT);
		assertArrayEquals(new String[] { "5", "2" }, (String[]) get(list, "itemValues"));
		TestGame.press(TestGame.RIGHT_SOFT);
		assertTrue(host.isActive() && get(host, "list") == null);
		int[] held = { 7, 9, 11, 15 };
		for (int i = 0; i < held.length; i++) {
			data.addItem(held[i], 1);
		}
		// The list read for entry 2 is reused for entry 3, as the later assertSame shows; the four
		// held ids plus item 4 give five entries across two pages.
		host.show(3);
		TestGame.press(TestGame.LEFT);
		assertEquals(5, list.count);
		TestGame.press(TestGame.PAGE_DOWN);
		assertEquals("2/2", get(list, "pageText"));
		TestGame.press(TestGame.PAGE_UP);
		TestGame.press(TestGame.DOWN);
		TestGame.press(TestGame.DOWN);
		// FIRE on the third row keeps the same list open; moving up one row and FIRE closes it.
		TestGame.press(TestGame.FIRE);
		assertSame(list, get(host, "list"));
		TestGame.press(TestGame.UP);
		TestGame.press(TestGame.FIRE);
		assertNull(get(host, "list"));
	}

	@Test
	public void popupsReportTheChoiceAndTheBackKeyToTheirListener() throws Exception {
		// heard[0] records the chosen value from -1; heard[1] counts reset calls.
		final int[] heard = { -1, 0 };
		MenuListener listener = new MenuListener() {
			public void onChosen(int index) {
				heard[0] = index;
			}

			public void reset() {
				heard[1]++;
			}
		};
		openMenu();
		host.show(2);
		// With ids given, choosing the second row reports its id 13, not its index.
		PagedListScreen.getInstance(listener).showPopupWithIds(new String[] { "甲", "乙" }, 100, 60,
				new int[] { 12, 13 }, true);
		TestGame.press(TestGame.DOWN);
		TestGame.press(TestGame.FIRE);
		assertEquals(13, heard[0]);
		PagedListScreen.getInstance(listener).showPopup(new String[] { "甲" }, true);
		// The back key on a popup calls reset once.
		TestGame.press(TestGame.RIGHT_SOFT);
		assertEquals(1, heard[1]);
		host.returnToMenu();
	}
}
