/*
 * Checks the shop through the merchant's script, through direct openShop calls and through the buy
 * and sell list classes. pick waits for the shop menu dialog and chooses buy, sell or leave. trade
 * opens the quantity for the row at the cursor, raises it with the right key and confirms. shop
 * reads private ShopScreen fields such as mode and value, to follow the confirmation step and the
 * chosen quantity. The money, item counts and canvas state are checked after each step.
 */
package com.obvilio.game;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

import com.obvilio.other.ApothecaryGoods;
import com.obvilio.other.ArmourAndMaterialSale;
import com.obvilio.other.ArmourerGoods;
import com.obvilio.other.GeneralSale;
import com.obvilio.other.GeneralStoreGoods;
import com.obvilio.other.MaterialShopGoods;
import com.obvilio.other.MedicineAndWeaponSale;
import com.obvilio.other.ShopList;
import com.obvilio.other.ShopScreen;
import com.obvilio.other.WeaponsmithGoods;

/** The shop's buy and sell lists, opened by a shopkeeper's script. */
public class ShopTest {

	/** A field of the shop list GameCanvas shows. */
	private static Object shop(String name) throws Exception {
		// shop is static on GameCanvas, so get(null) returns whatever ShopScreen is held at the
		// time of the call.
		Field field = GameCanvas.class.getDeclaredField("shop");
		field.setAccessible(true);
		Object shop = field.get(null);
		field = ShopScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(shop);
	}

	/** Picks the shop menu's entry (0 buy, 1 sell, 2 leave). */
	private static void pick(SceneScreen scene, int entry) throws Exception {
		// Presses fire through the merchant's lines, up to 40 times, until the menu opens in
		// dialog state 5.
		FieldPlay.pressUntil(scene, TestGame.FIRE, 5);
		for (int i = 0; i < entry; i++) {
			TestGame.press(TestGame.DOWN);
		}
		TestGame.press(TestGame.FIRE);
	}

	/** Confirms the row at the cursor with the quantity 1 + steps. */
	private static void trade(int steps) {
		// The first fire opens the quantity at 1; each right press adds 1, so steps 2 gives 3.
		TestGame.press(TestGame.FIRE);
		for (int i = 0; i < steps; i++) {
			TestGame.press(TestGame.RIGHT);
		}
		TestGame.press(TestGame.FIRE);
	}

	@Test
	public void merchantSellsAndBuysBackThenPlayResumes() throws Exception {
		SceneScreen scene = FieldPlay.newGame();
		GameCanvas canvas = GameCanvas.getInstance();
		GameData data = GameData.getInstance();
		int money = data.getMoney();
		int herbs = data.getItemCount(1);
		// The path that leads to the merchant, whose script fire then starts.
		FieldPlay.walk(TestGame.RIGHT, 24);
		FieldPlay.walk(TestGame.DOWN, 3);
		TestGame.press(TestGame.FIRE);
		pick(scene, 0);
		assertEquals(4, canvas.state);
		// Buying 3 herbs at 20 each costs 60.
		trade(2);
		assertEquals(money - 3 * 20, data.getMoney());
		assertEquals(herbs + 3, data.getItemCount(1));
		// After a trade the shop waits in mode 2; a frame does not end it, and only fire brings it
		// back to mode 0.
		assertEquals(2, shop("mode"));
		TestGame.frame();
		assertEquals(2, shop("mode"));
		TestGame.press(TestGame.FIRE);
		assertEquals(0, shop("mode"));
		// The right soft key leaves the list and returns the canvas to the field.
		TestGame.press(TestGame.RIGHT_SOFT);
		assertEquals(1, canvas.state);

		pick(scene, 1);
		assertEquals(4, canvas.state);
		trade(2);
		// Selling the same 3 herbs brings money and herbs back to their starting values.
		assertEquals(money, data.getMoney());
		assertEquals(herbs, data.getItemCount(1));
		assertEquals(2, shop("mode"));
		TestGame.press(TestGame.FIRE);
		TestGame.press(TestGame.RIGHT_SOFT);
		// Leave closes the menu and ends the merchant's script.
		pick(scene, 2);
		assertEquals(1, canvas.state);
		assertEquals(0, scene.state);
		assertFalse(ScriptPlayer.getInstance().isRunning());
	}

	@Test
	public void quantityStaysWithinWhatTheMoneyOrTheStockAllows() throws Exception {
		FieldPlay.newGame();
		GameCanvas canvas = GameCanvas.getInstance();
		GameData data = GameData.getInstance();
		int herbs = data.getItemCount(1);
		// With 100 money, UP puts the quantity at 5, the most the money buys at 20 each, and right
		// cannot pass it.
		data.setMoney(100);
		canvas.openShop(1, 0);
		TestGame.press(TestGame.FIRE);
		TestGame.press(TestGame.UP);
		assertEquals(5, shop("value"));
		TestGame.press(TestGame.RIGHT);
		assertEquals(5, shop("value"));
		// Five left presses from 5 stop at 1, the lowest quantity.
		for (int i = 0; i < 5; i++) {
			TestGame.press(TestGame.LEFT);
		}
		assertEquals(1, shop("value"));
		TestGame.press(TestGame.RIGHT_SOFT);

		// Too little money for one: the quantity is 0 and confirming it buys nothing.
		data.setMoney(10);
		trade(1);
		assertEquals(0, shop("mode"));
		assertEquals(10, data.getMoney());
		assertEquals(herbs, data.getItemCount(1));
		TestGame.press(TestGame.RIGHT_SOFT);

		// Sets the held herbs to 2, so on the sell list UP reaches 2, the most that can be sold.
		data.addItem(1, 2 - herbs);
		canvas.openShop(1, 1);
		TestGame.press(TestGame.FIRE);
		TestGame.press(TestGame.UP);
		assertEquals(2, shop("value"));
	}

	@Test
	public void buyListsOfferTheirGoodsSellListsOnlyWhatIsHeld() throws Exception {
		TestGame.boot();
		GameData data = GameData.getInstance();
		// All items 1 to 15 are removed and a single item 7 is added, so the sell lists can only
		// show that one item.
		for (int id = 1; id < 16; id++) {
			data.removeItem(id, data.getItemCount(id));
		}
		data.addItem(7, 1);
		ShopList[] lists = { new GeneralStoreGoods(), new ApothecaryGoods(), new WeaponsmithGoods(),
				new ArmourerGoods(), new MaterialShopGoods(), new GeneralSale(), new MedicineAndWeaponSale(),
				new ArmourAndMaterialSale() };
		// The five buy lists keep a fixed count; the held item appears in the first two sell lists
		// only.
		int[] counts = { 5, 3, 1, 3, 3, 1, 1, 0 };
		for (int i = 0; i < lists.length; i++) {
			lists[i].load();
			assertEquals(counts[i], lists[i].getCount());
		}
		assertEquals("青铜剑", lists[5].getRow(0)[0]);
		assertEquals("200", lists[5].getRow(0)[1]);
		// The most that can be sold of a row is the count held, here 1.
		assertEquals(1, lists[5].getMaxQuantity(0));
	}
}
