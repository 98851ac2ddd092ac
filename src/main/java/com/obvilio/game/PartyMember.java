package com.obvilio.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One member of the party. stats holds, by index: 0 level, 1 attack, 2 defense, 3 speed, 4 max HP,
 * 5 max morale, 6 max MP and 7 heal bonus; they follow from the level.
 */
public class PartyMember {
	private static final int[][] SKILLS = { { 8, 12 }, { 8, 13, 14 } };

	private final int index;
	private int level;
	private int exp;
	private int hp;
	private int mp;
	private int morale;
	private final int[] stats = new int[8];

	public PartyMember(int index) {
		this.index = index;
		setLevel(0);
	}

	public String getName() {
		return index == 0 ? GameText.firstMemberName : GameText.secondMemberName;
	}

	/** The key that acts for this member: its slot number. */
	public int getKey() {
		return index;
	}

	public int[] getAttributes() {
		return stats;
	}

	/** The skill items this member can use. */
	public int[] getSkillIds() {
		return SKILLS[index];
	}

	public int getLevel() {
		return level;
	}

	/** Sets the level and the stats it gives, and fills HP, MP and morale. */
	public void setLevel(int level) {
		this.level = level;
		stats[0] = level;
		stats[1] = 8 + 3 * level + index * 2;
		stats[2] = 5 + 2 * level;
		stats[3] = 5 + level + (1 - index) * 2;
		stats[4] = 40 + 12 * level - index * 6;
		stats[5] = 100;
		stats[6] = 10 + 4 * level + index * 6;
		stats[7] = index * level / 2;
		recoverHp();
		recoverMp();
		morale = stats[5];
	}

	public int getExp() {
		return exp;
	}

	/** Experience needed for the next level. */
	public int getMaxExp() {
		return 20 * level;
	}

	/** Adds experience, going up a level each time it reaches getMaxExp. */
	public void addExp(int amount) {
		exp += amount;
		while (exp >= getMaxExp()) {
			exp -= getMaxExp();
			setLevel(level + 1);
		}
	}

	public int getHp() {
		return hp;
	}

	public void setHp(int hp) {
		this.hp = hp;
	}

	public int getMp() {
		return mp;
	}

	public void setMp(int mp) {
		this.mp = mp;
	}

	public int getMorale() {
		return morale;
	}

	public void recoverHp() {
		hp = stats[4];
	}

	public void recoverMp() {
		mp = stats[6];
	}

	void write(DataOutputStream out) throws IOException {
		out.writeInt(level);
		out.writeInt(exp);
		out.writeInt(hp);
		out.writeInt(mp);
		out.writeInt(morale);
	}

	void read(DataInputStream in) throws IOException {
		setLevel(in.readInt());
		exp = in.readInt();
		hp = in.readInt();
		mp = in.readInt();
		morale = in.readInt();
	}
}
