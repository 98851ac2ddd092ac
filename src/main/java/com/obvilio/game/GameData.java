package com.obvilio.game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The whole state of a game: scene, money, flags, story progress, party, items and recipes. A save
 * holds a header (scene, money, play time), a body (flags, progress, party, items, recipes) and a
 * footer (equipment, where the leader comes into the field), written and read in that order on
 * one stream.
 */
public final class GameData {
	/** The scene a new game starts in. */
	public static final int START_SCENE = 1;
	private static final int ITEM_SLOTS = 100;
	private static GameData instance;

	private int sceneId;
	private int money;
	private int[] flags;
	private int[] progress;
	private PartyMember[] members;
	private boolean[] joined;
	private int[] itemCounts;
	private int[] equipmentCounts;
	private byte[] recipeIds;
	/** The state written at the last scene entry. */
	private byte[] checkpoint;
	/** Counter 0: ticks left until time is up; 0 without a limit, -1 once it has run out. */
	public int turnsLeft;
	/** Where the leader comes into the field: scene id, pixel x, pixel y. */
	private int[] destination;
	/** The supplies a rest fills up. */
	private final Supply[] supplies = { new Supply(1, 3) };
	/** The field area, leader and move a tap last set. */
	private int area, playerId, moveState;

	private GameData() {
		reset();
	}

	public static GameData getInstance() {
		if (instance == null) {
			instance = new GameData();
		}
		return instance;
	}

	/** Starts a new game. */
	public void reset() {
		sceneId = START_SCENE;
		money = 500;
		flags = new int[8];
		progress = new int[4];
		members = new PartyMember[2];
		joined = new boolean[members.length];
		for (int i = 0; i < members.length; i++) {
			resetMember(i);
			joinMember(i);
		}
		itemCounts = new int[ITEM_SLOTS];
		equipmentCounts = new int[ITEM_SLOTS];
		recipeIds = new byte[] { 1, 2 };
		checkpoint = null;
		turnsLeft = 0;
		destination = new int[] { -1, 0, 0 };
	}

	/** Keeps the state as it is on entering a scene. */
	public void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			write(new DataOutputStream(bytes));
			checkpoint = bytes.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public byte[] getCheckpoint() {
		return checkpoint;
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeInt(sceneId);
		out.writeInt(money);
		out.write(GameCanvas.getInstance().encodeTime());
		writeArray(out, flags);
		writeArray(out, progress);
		for (int i = 0; i < members.length; i++) {
			out.writeBoolean(joined[i]);
			members[i].write(out);
		}
		writeArray(out, itemCounts);
		out.writeInt(recipeIds.length);
		out.write(recipeIds);
		writeArray(out, equipmentCounts);
		writeArray(out, destination);
	}

	public void read(DataInputStream in) throws IOException {
		readHeader(in);
		readBody(in);
		readFooter(in);
	}

	public void readHeader(DataInputStream in) throws IOException {
		sceneId = in.readInt();
		money = in.readInt();
		GameCanvas.getInstance().restoreTime(new int[] { in.readByte(), in.readByte() });
	}

	public void readBody(DataInputStream in) throws IOException {
		flags = readArray(in);
		progress = readArray(in);
		for (int i = 0; i < members.length; i++) {
			joined[i] = in.readBoolean();
			members[i].read(in);
		}
		itemCounts = readArray(in);
		recipeIds = new byte[in.readInt()];
		in.readFully(recipeIds);
	}

	public void readFooter(DataInputStream in) throws IOException {
		equipmentCounts = readArray(in);
		destination = readArray(in);
	}

	private static void writeArray(DataOutputStream out, int[] values) throws IOException {
		out.writeInt(values.length);
		for (int i = 0; i < values.length; i++) {
			out.writeInt(values[i]);
		}
	}

	private static int[] readArray(DataInputStream in) throws IOException {
		int[] values = new int[in.readInt()];
		for (int i = 0; i < values.length; i++) {
			values[i] = in.readInt();
		}
		return values;
	}

	public int getSceneId() {
		return sceneId;
	}

	public void setSceneId(int sceneId) {
		this.sceneId = sceneId;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public int[] getFlags() {
		return flags;
	}

	/** Story progress; entry 0 is the current chapter id. */
	public int[] getProgress() {
		return progress;
	}

	public PartyMember[] getMembers() {
		return members;
	}

	public PartyMember getMember(int index) {
		return members[index];
	}

	public int memberCount() {
		return members.length;
	}

	/** Which members are in the party, by slot. */
	public boolean[] partyFlags() {
		return joined;
	}

	/** The first member in the party leads it. */
	public int leaderIndex() {
		for (int i = 0; i < joined.length; i++) {
			if (joined[i]) {
				return i;
			}
		}
		return 0;
	}

	public void joinMember(int index) {
		joined[index] = true;
	}

	/** Takes the member out of the party with a fresh record. */
	public void resetMember(int index) {
		members[index] = new PartyMember(index);
		joined[index] = false;
	}

	public int getItemCount(int id) {
		return itemCounts[id];
	}

	public void addItem(int id) {
		addItem(id, 1);
	}

	public void addItem(int id, int count) {
		itemCounts[id] += count;
	}

	public void removeItem(int id, int count) {
		itemCounts[id] = Math.max(0, itemCounts[id] - count);
	}

	public int getEquipmentCount(int id) {
		return equipmentCounts[id];
	}

	public void addEquipment(int id) {
		equipmentCounts[id]++;
	}

	public byte[] getRecipeIds() {
		return recipeIds;
	}

	/** The field sprite of a member, the one the battle draws it with. */
	public int actorId(int index) {
		return 150 + index;
	}

	/** Counter 0 is turnsLeft, the only counter. */
	public void setCounter(int index, int value) {
		if (index == 0) {
			turnsLeft = value;
		}
	}

	public void setDestination(int sceneId, int x, int y) {
		destination = new int[] { sceneId, x, y };
	}

	public int[] getDestination() {
		return destination;
	}

	public Supply[] items() {
		return supplies;
	}

	public void setArea(int area) {
		this.area = area;
	}

	public void setPlayerId(int playerId) {
		this.playerId = playerId;
	}

	public void setMoveState(int moveState) {
		this.moveState = moveState;
	}
}
