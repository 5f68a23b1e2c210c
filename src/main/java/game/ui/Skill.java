/*
 * Holds one hero skill's level, unlock flag, points and cooldown. It reads its numbers and text
 * from DataTables rows that start at baseIndex, one row per level, and
 * GameConstants.slotCounts[baseIndex] gives the level cap. Most readers use the current level's
 * row, or the previous row once isAtCap holds. getStats also scales by the hero's skill 7, and
 * calcCooldownTime shortens the time when skill 6 is learned. tryLevelUp spends hero 0's stats[11]
 * to raise the level, while preview and cancelPreview raise a level and undo it through the
 * unlocked flag.
 */
package game.ui;

import yc.shop.ItemShop;

public final class Skill {
	/**
	 * Starts at -1; setCooldown sets it to 0 for a positive cooldown and back to -1 when it clamps
	 * a negative one.
	 */
	byte state;
	private final byte typeLocked;
	private final byte typeLearning;
	private final byte typeReady;
	private final byte typeActive;
	private final byte typeDone;
	private final byte typeMax;
	private final byte typeBonus;
	private final byte typeHidden;
	/**
	 * First DataTables row of this skill; row baseIndex + n holds the values for level n.
	 */
	private int baseIndex;
	public int level;
	/**
	 * Counts as learned even at level 0; set by preview and tryLevelUp.
	 */
	private boolean unlocked;
	private int points;
	private int maxLevel;
	private int cooldownTime;
	private int cooldown;
	public static final String[] messages = { "\u52a0\u70b9\u6210\u529f!",
			"\u6280\u80fd\u70b9\u4e0d\u591f!",
			"\u7b49\u7ea7\u5df2\u6ee1!",
			"\u65e0\u6b64\u6280\u80fd" };

	public Skill(int baseIndex) {
		// maxLevel defaults to 5 and is only stored and returned; the cap that isAtCap tests comes
		// from slotCounts.
		this(baseIndex, 5);
	}

	public Skill(int baseIndex, int maxLevel) {
		this.state = -1;
		this.typeLocked = (byte) 0;
		this.typeLearning = (byte) 1;
		this.typeReady = (byte) 2;
		this.typeActive = (byte) 3;
		this.typeDone = (byte) 4;
		this.typeMax = (byte) 5;
		this.typeBonus = (byte) 6;
		this.typeHidden = (byte) 7;
		this.baseIndex = baseIndex;
		this.level = 0;
		this.unlocked = false;
		this.points = 0;
		this.maxLevel = maxLevel;
		this.cooldownTime = 75;
		this.cooldown = 0;
	}

	private int getCost(int offset) {
		// Column 6 of row baseIndex + offset is the cost tryLevelUp charges to leave level offset.
		return DataTables.skillValues[this.baseIndex + offset][6];
	}

	private String buildDescription(int depth) {
		short[] stats = this.getStats(depth);
		// A depth at or past the cap falls back one row to the last level's text.
		if (depth >= GameConstants.slotCounts[this.baseIndex]) {
			--depth;
		}

		String text = DataTables.skillTexts[this.baseIndex + depth][1];
		// Each of M, X and Y is replaced only at its first occurrence: M and X take stats[0] and Y
		// takes stats[2]. With stats[0] = 40, "Deal X" becomes "Deal 40".
		int pos = DataTables.skillTexts[this.baseIndex + depth][1].indexOf("M");
		String head;
		if (pos != -1) {
			text = DataTables.skillTexts[this.baseIndex + depth][1].substring(0, pos);
			head = DataTables.skillTexts[this.baseIndex + depth][1];
			++pos;
			String tail = head.substring(pos, DataTables.skillTexts[this.baseIndex + depth][1].length());
			text = text + String.valueOf(stats[0]) + tail;
		}

		pos = text.indexOf("X");
		if (pos != -1) {
			head = text.substring(0, pos);
			++pos;
			String tail = text.substring(pos, text.length());
			text = head + String.valueOf(stats[0]) + tail;
		}

		pos = text.indexOf("Y");
		if (pos != -1) {
			head = text.substring(0, pos);
			++pos;
			String tail = text.substring(pos, text.length());
			// A zero Y value is shown as 100.
			if (stats[2] == 0) {
				stats[2] = 100;
			}

			text = head + String.valueOf(stats[2]) + tail;
		}


		return text;
	}

	private int getPower() {
		// Column 6 of the current level's row, or of the previous row once at the cap.
		return this.isAtCap() ? DataTables.skillValues[this.baseIndex + (this.level - 1)][6] : DataTables.skillValues[this.baseIndex + this.level][6];
	}

	private short calcCooldownTime() {
		// Column 8 is scaled by 1000 / 40, so a value of 3 gives 75; the result must fit a short.
		short time = (short)((this.isAtCap() ? DataTables.skillValues[this.baseIndex + (this.level - 1)][8] : DataTables.skillValues[this.baseIndex + this.level][8]) * 1000 / 40);
		// A null hero skips this. With skill 6 learned the time drops to four fifths, multiplying
		// first so that 75 becomes 300 and then 60.
		if(Game.hero != null && Game.hero.skills[6].isLearned()) {
			time = (short)(time * 4);
			time = (short)(time / 5);
		}

		return time;
	}

	public final void resetLevel() {
		// Sets level to the cap, so isAtCap becomes true and readers switch to the previous row.
		this.level = GameConstants.slotCounts[this.baseIndex];
	}

	public final void setMaxLevel(int maxLevel) {
		this.maxLevel = maxLevel;
	}

	public final void setUnlocked(boolean unlocked) {
		this.unlocked = unlocked;
	}

	public final void setPoints(int points) {
		this.points = points;
	}

	public final boolean isAvailable() {
		// isAtCap is tested first, so costTable is indexed at level only below the cap. Otherwise
		// the shop flag, or hero stats[0] reaching the cost, makes the skill available.
		return this.isAtCap() || ItemShop.isPotentialUnlocked() || Game.hero.stats[0] >= GameConstants.costTable[this.baseIndex][this.level];
	}

	public final int getBaseIndex() {
		return this.baseIndex;
	}

	public final void setBaseIndex(int baseIndex) {
		this.baseIndex = baseIndex;
	}

	public final int getLevel() {
		return this.level;
	}

	public final void setLevel(int level) {
		this.level = level;
	}

	public final int getMaxLevel() {
		return this.maxLevel;
	}

	public final void refreshCooldownTime(int time) {
		this.cooldownTime = time;
		// The argument is overwritten at once, so the stored time always ends as the table-derived
		// value.
		this.cooldownTime = this.calcCooldownTime();
	}

	public final int getPoints() {
		return this.points;
	}

	public final void setCooldown(int cooldown) {
		this.cooldown = cooldown;
		// Negative values clamp to 0 and reset state to -1, a positive value sets state 0, and
		// zero leaves state as it was.
		if(this.cooldown < 0) {
			this.cooldown = 0;
			this.state = -1;
		}

		if(cooldown > 0) {
			this.state = 0;
		}

	}

	public final int getCooldownTime() {
		return this.calcCooldownTime();
	}

	public final String describe(int depth) {
		// Once learned but below the cap, the text for depth - 1 is shown; at the cap or before
		// learning, the text for depth itself.
		return new StringBuffer().append(this.isAtCap() ? this.buildDescription(depth) : (!this.isLearned() ? this.buildDescription(depth) : this.buildDescription(depth - 1))).toString();
	}

	public final int getCooldown() {
		return this.cooldown;
	}

	public final String describeAt(int depth) {
		StringBuffer buffer = new StringBuffer();
		String text = "";
		// At the cap the result is an empty string.
		if(!this.isAtCap()) {
			this.isLearned();
			text = this.buildDescription(depth);
		}

		return buffer.append(text).toString();
	}

	public final boolean isLearned() {
		return this.level > 0 ? true : this.unlocked;
	}

	public final short[] getStats(int depth) {
		short[] stats = new short[8];
		int slot = 0;

		// The loop only moves slot forward until it finds this skill in skillLevels or runs off
		// the end. Either way, control falls through to the same table reads, and slot is not used
		// afterwards.
		while(true) {
			if(slot < Game.hero.skillLevels.length) {
				if(Game.hero.skillLevels[slot] != this.baseIndex) {
					++slot;
					continue;
				}
			}

			// At the cap, skills with more than one level read the previous row.
			if(this.isAtCap() && GameConstants.slotCounts[this.baseIndex] > 1) {
				--depth;
			}

			stats[0] = DataTables.skillValues[this.baseIndex + depth][9];
			stats[1] = DataTables.skillStats[this.baseIndex + depth][4];
			stats[2] = DataTables.skillStats[this.baseIndex + depth][9];
			stats[6] = (short)this.getPower();
			stats[7] = DataTables.skillValues[this.baseIndex + depth][10];
			this.getCost(depth);
			// With skill 7 learned, stats[0] is scaled by (100 - column 10) / 100, read from skill
			// 7's previous row (row 0 at level 0). Base 50 with column 10 = 20 gives 4000 / 100 =
			// 40. The product is cast to short before dividing, so it must stay within 32767.
			if(Game.hero.skills[7].isLearned()) {
				short base = stats[0];
				Skill reducer = Game.hero.skills[7];
				short[] reducerStats = new short[8];
				int reducerLevel = reducer.level;
				if(reducerLevel > 0) {
					--reducerLevel;
				}

				reducerStats[0] = DataTables.skillValues[reducer.baseIndex + reducerLevel][9];
				reducerStats[1] = DataTables.skillStats[reducer.baseIndex + reducerLevel][4];
				reducerStats[2] = DataTables.skillStats[reducer.baseIndex + reducerLevel][9];
				reducerStats[6] = (short)reducer.getPower();
				reducerStats[7] = DataTables.skillValues[reducerLevel + reducer.baseIndex][10];
				stats[0] = (short)((100 - reducerStats[7]) * base);
				stats[0] /= 100;
			}

			return stats;
		}
	}

	public final String buildLabel(int depth) {
		StringBuffer buffer = new StringBuffer();
		if(!this.isAtCap()) {
			// Below the cap the label is column 2 of row depth followed by "&"; at the cap it is
			// empty.
			buffer.append(new StringBuilder(String.valueOf(DataTables.skillTexts[this.baseIndex + depth][2])).append("&").toString());
		}

		return buffer.toString();
	}

	public final boolean isSpecial() {
		int current = this.level;
		int index = this.isAtCap() ? current - 1 : current;
		// True when column 1 of the current row, or the previous row at the cap, is 2.
		return DataTables.skillValues[index + this.baseIndex][1] == 2;
	}

	public final int getUpgradeCost() {
		// Column 0 of the base row plus one per five levels, and one more at level 14. With column
		// 0 = 2 this gives 3 at level 7 and 5 at level 14. Levels above 14 and a negative
		// baseIndex give 0.
		if(this.baseIndex >= 0) {
			if(this.level < 14) {
				return DataTables.skillValues[this.baseIndex][0] + this.level / 5;
			}

			if(this.level == 14) {
				return DataTables.skillValues[this.baseIndex][0] + this.level / 5 + 1;
			}
		}

		return 0;
	}

	public final int getGroup() {
		return this.baseIndex >= 0 ? DataTables.skillValues[this.baseIndex][0] : 0;
	}

	public final void cancelPreview() {
		// Only acts while unlocked, and it returns level to 0 rather than to its previous value.
		// Since tryLevelUp also sets unlocked, calling this after a real level-up drops those
		// levels too.
		if(this.unlocked) {
			this.level = 0;
			this.unlocked = false;
		}

	}

	public final void preview() {
		// Guarded by unlocked, so repeated previews add at most one level until cancelPreview
		// runs.
		if(!this.unlocked) {
			if(!this.isAtCap()) {
				++this.level;
			}

			this.unlocked = true;
		}

	}

	public final int tryLevelUp() {
		if(!this.isAtCap()) {
			// Returns 2 at the cap and 1 when hero 0's stats[11] is below the cost of leaving the
			// current level, changing nothing in either case. With cost 3 and stats[11] = 5, it
			// leaves 2 and raises the level by one.
			if(Game.heroes[0].stats[11] < this.getCost(this.level)) {
				return 1;
			} else {
				Game.heroes[0].stats[11] -= this.getCost(this.level);
				// Points grow by column 6 of the base row on every level, not of the row just paid
				// for.
				this.points += DataTables.skillValues[this.baseIndex][6];
				++this.level;
				if(this.level > 0) {
					this.unlocked = true;
				}

				this.getStats(this.level);
				Achievements.onEvent((byte)7);
				// Leveling the skill whose baseIndex equals thresholdSteps[3] also makes the hero
				// recalculate its stats with argument 2.
				if(this.baseIndex == GameConstants.thresholdSteps[3]) {
					Game.hero.recalcStats((byte)2);
				}

				return 0;
			}
		} else {
			return 2;
		}
	}

	/**
	 * Returns skillStats column 4 of the row for level - 1 (row 0 at level 0); the other reads do
	 * not affect the result.
	 */
	public final int getNextStat() {
		short[] stats = new short[8];
		int current = this.level;
		if(current > 0) {
			--current;
		}

		int slot = 0;

		while(true) {
			if(slot < Game.hero.skillLevels.length) {
				if(Game.hero.skillLevels[slot] != this.baseIndex) {
					++slot;
					continue;
				}
			}

			stats[0] = DataTables.skillValues[this.baseIndex + current][9];
			stats[1] = DataTables.skillStats[this.baseIndex + current][4];
			stats[2] = DataTables.skillStats[this.baseIndex + current][9];
			stats[6] = (short)this.getPower();
			this.getCost(current);
			return stats[1];
		}
	}

	public final boolean isAtCap() {
		// A level at or past slotCounts[baseIndex] counts as capped.
		return this.level >= GameConstants.slotCounts[this.baseIndex];
	}
}
