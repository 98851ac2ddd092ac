package com.obvilio.game;

/**
 * The game's texts. Screens copy some of them into their own static arrays when they load, so
 * everything is set by the initialisers here.
 */
public final class GameText {

	private GameText() {
	}

	/** Soft key labels. */
	public static String selectLabel = "确定";
	public static String backLabel = "返回";
	public static String altSelectLabel = "使用";
	public static String prevLabel = "上页";
	public static String nextLabel = "下页";

	public static String emptyListText = "没有物品";
	public static String emptyText = "暂无货物";
	public static String notEnoughText = "法力不足";
	public static String placeholderText = "暂无记录";
	public static String infoTitle = "任务";
	public static String optionsTitle = "设置";
	public static String firstMemberName = "林逸";
	public static String secondMemberName = "苏晴";
	/** Bottom-right hint of the scrolling intro text, which the right soft key closes. */
	public static String hintText = "右软键跳过";
	/** Field HUD corners. */
	public static String leftHint = "菜单";
	public static String rightHint = "调查";
	/** The pause screen. */
	public static String pauseTitle = "游戏暂停";
	public static String pauseFooter = "按右软键继续";
	/** Texts 90, 91, 92 and 95 of GameCanvas.getText. */
	public static String continueText = "继续游戏";
	public static String quitText = "退出游戏";
	public static String loadText = "读取进度";
	public static String backText = "返回";
	public static String timeUpMessage = "时间到！";

	/** Level, experience, attack, defense and speed, in StatusScreen's order. */
	public static String[] attributeLabels = { "等级", "经验", "攻击", "防御", "速度" };
	/** HP, energy and morale. */
	public static String[] statusLabels = { "生命", "法力", "士气" };
	/** Party tabs by slot; categoryNamesAlt is used until flag 0 passes 50. */
	public static String[] categoryNames = { firstMemberName, secondMemberName };
	public static String[] categoryNamesAlt = { "阿逸", "晴儿" };
	/** Item categories; an item of category c goes under itemCategoryNames[c - 1]. */
	public static String[] itemCategoryNames = { "仙术", "药品", "材料", "装备" };
	/** Shop names by shop id. */
	public static String[] shopNames = { "杂货铺", "药铺", "武器铺", "防具铺", "材料铺" };
	/** Rows of the game menu's options: sound, then menu actions 10, 24, 2 and 26. */
	public static String[] optionsMenu = { "音乐开关", "新的游戏", "游戏设置", "返回标题", "退出游戏" };
	/** Preset messages by type; 3 also titles an empty shop list. */
	public static String[] messages = { "获得了物品！", "队伍已完全恢复。", "进度已保存。", "没有可以交易的物品。" };
	/**
	 * 0 the title menu tab, 1 to 3 the shop menu, 4 the settings tab, 5 the title card, 6 the text
	 * shown while the screen holds.
	 */
	public static String[] labels = { "主菜单", "购买", "出售", "离开", "游戏设置", "第一章　青石之约", "片刻之后……" };

	/** Scene names by scene id; other ids fall to GameCanvas.getText. */
	public static String[] sceneNames = {
		"幻梦之境", "青石村", "青石村口", "村长家", "后山小径",
		"幽林", "幽林深处", "古井", "古井底层", "废弃矿洞",
		"矿洞尽头", "迷雾沼泽", "沼泽深处", "荒野", "荒野古道",
		"临溪镇", "临溪镇集市", "断桥", "断桥之下", "枫林",
		"枫林祭坛", "石窟", "石窟二层", "石窟三层", "码头",
		"渡船", "孤岛", "孤岛海岸", "灯塔", "海蚀洞",
		"海蚀洞深处", "潮汐神殿", "雪原", "冰谷", "云中城",
		"云中城广场", "云中城宫殿", "天阶", "天阶之顶", "地宫入口",
		"地宫一层", "地宫二层", "地宫三层", "地宫四层", "地宫五层",
		"地宫六层", "地宫七层", "地宫八层", "地宫九层", "地宫十层",
		"地宫深处", "地宫核心", "地宫出口", "封印之间", "归途",
		"青石村之夜", "村中小路", "铁匠铺", "药铺", "客栈",
		"客栈二楼", "临溪镇之夜", "镇长府", "府中花园", "城隍庙",
		"庙后竹林", "山道", "山顶茶亭", "瀑布", "瀑布后洞",
		"溪谷", "溪谷小屋", "古战场", "战场遗迹", "云海",
		"浮空岛", "浮空岛遗迹", "浮空岛神坛" };

	/** Loading screen tips, one picked at random. */
	public static String[] hintTexts = {
		"按左软键打开菜单，可以查看状态、使用仙术和保存进度。",
		"走到人物面前按确定键，就可以与他交谈。",
		"在菜单中保存进度后，可以在标题画面读取。",
		"材料凑齐了，就能在菜单中合成新的物品。",
		"战斗中生命不多时，记得用仙术恢复。",
		"商店里可以买卖物品，留意身上的金钱。" };

	/** Row titles of the battle results. */
	public static String[] rowTitles = { "经验", "金钱", "物品", "奖励" };

	/** Quest log heading and body, parallel to InfoPanel's progress ids. */
	public static String[][] infoLines = {
		{ "初入村庄", "向村长打听山中异象的消息。" },
		{ "村长的嘱托", "去后山小径看看发生了什么。" },
		{ "幽林迷踪", "穿过幽林，寻找失踪的猎户。" },
		{ "猎户的下落", "在幽林深处找到了猎户的遗物。" },
		{ "古井异响", "村民说古井中夜夜传出怪声。" },
		{ "前往临溪镇", "沿着荒野古道前往临溪镇。" },
		{ "集市见闻", "在集市上打听云中城的传闻。" },
		{ "断桥难渡", "断桥已毁，要另寻道路。" },
		{ "枫林祭坛", "枫林深处的祭坛似乎藏着秘密。" },
		{ "启航", "去码头找船夫渡海。" },
		{ "孤岛漂流", "渡船遇风，众人被冲上孤岛。" },
		{ "灯塔之光", "登上灯塔，向外求援。" },
		{ "潮汐神殿", "潮水退去，神殿的大门显露出来。" },
		{ "云中城", "拜见云中城的城主。" },
		{ "城主的请求", "城主请众人调查天阶上的异变。" },
		{ "地宫之门", "找到开启地宫的方法。" },
		{ "地宫深处", "继续向地宫深处探索。" },
		{ "封印松动", "地宫核心的封印已出现裂痕。" },
		{ "雪原行", "穿越雪原，寻找冰谷中的隐士。" },
		{ "冰谷隐士", "隐士愿意传授封印之法。" },
		{ "隐士的考验", "通过隐士的考验。" },
		{ "重返地宫", "带着封印之法回到地宫。" },
		{ "重铸封印", "在封印之间重铸封印。" },
		{ "归途", "封印已成，踏上归途。" },
		{ "夜访青石村", "村中夜里似乎有人走动。" },
		{ "神秘来客", "跟踪夜里出现的黑衣人。" },
		{ "镇长府", "黑衣人潜入了镇长府。" },
		{ "花园密谈", "在府中花园听到了一段密谈。" },
		{ "城隍庙", "去城隍庙寻找线索。" },
		{ "竹林伏兵", "庙后竹林中埋伏着敌人。" },
		{ "山顶茶亭", "在茶亭与神秘人会面。" },
		{ "瀑布后洞", "瀑布之后藏着一处洞穴。" },
		{ "溪谷小屋", "溪谷小屋的主人知道许多往事。" },
		{ "古战场", "前往古战场寻找遗失的宝剑。" },
		{ "战场遗迹", "宝剑就埋在遗迹之中。" },
		{ "云海之上", "乘风越过云海。" },
		{ "浮空岛", "登上浮空岛。" },
		{ "遗迹之谜", "解开浮空岛遗迹的机关。" },
		{ "神坛", "来到浮空岛的神坛。" },
		{ "最后的对决", "击败盘踞神坛的魔物。" },
		{ "尘埃落定", "一切终于平静下来。" },
		{ "告别", "与同伴们道别。" },
		{ "新的旅程", "故事结束了，新的旅程又将开始。" } };

	/** Calling it loads the class, whose initialisers set every text. */
	public static void load() {
	}
}
