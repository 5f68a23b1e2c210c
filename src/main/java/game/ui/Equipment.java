/*
 * Models one inventory item as a 19-slot short record `data`: slot 0 picks the category (0 tool, 1
 * equipment, 2 skill) and slot 1 the row in that category's `DataTables` arrays. Most getters
 * switch on slot 0 and read a fixed column of that row. `create` is the factory: it fills the
 * record and, for equipment, copies base stats and derives a tier in `data[12]`. The text builders
 * emit that tier as an "@" + digit prefix and separate lines with "&".
 */
package game.ui;

public final class Equipment
{
	/**
	 * Entry i labels stat slot i of the 12-entry stat arrays; it is also indexed by the even
	 * entries of `statBonuses`.
	 */
	static String[] statNames =
	{
	"生命值", "生命值", "魔法值", "魔法值", "攻击力", "防御力", "暴击率", "回避值", "幸运值", "攻击加成", "防御力加成", "升级经验"
	};

	static String[] styleNames =
	{
	"", "仙身", "聚灵", "百战", "玄甲", "会心", "幻步"
	};

	/**
	 * Labels `bonusStats` slots; it differs from `statNames` only at slots 1 and 3.
	 */
	static String[] maxStatNames =
	{
	"生命值", "最大生命值", "魔法值", "最大魔法值", "攻击力", "防御力", "暴击率", "回避值", "幸运值", "攻击加成", "防御力加成", "升级经验"
	};

	static String[] resistNames =
	{
	"抗性燃烧", "抗性冰冻", "抗性中毒", "抗性眩晕", "抗性减速"
	};
	public static final String[] effectNames =
	{
	"燃烧", "冰冻", "中毒", "眩晕", "减速", "吸红", "吸蓝"
	};

	/**
	 * Read as pairs: an even entry is a `statNames` index and the following odd entry is its
	 * amount, so the length must be even.
	 */
	public short[] statBonuses;

	/**
	 * Pairs of a `resistNames` index and a percentage amount, so the length must be even.
	 */
	public short[] resistBonuses;

	public static int[] tiers =
	{
	1, 2, 3, 4, 5
	};
	public static int[][] tierRanges =
	{
	{
	10, 15
	}, {
	25, 30
	}, {
	30, 50
	}, {
	50, 70
	}, {
	70, 100
	}
	};
	public static short[] baseValues =
	{
	0, 30
	};

	/**
	 * Used slots: 0 category, 1 row id, 3 packed code, 4 and 5 set by `create`, 11 and 14
	 * equipment-only fields, 12 tier, 16 to 18 flags.
	 */
	public short[] data = new short[19];
	public short[] baseStats = new short[12];
	public short[] bonusStats = new short[12];

	private static final int[][] dropRanges =
	{
	{
	15, 75
	}, {
	15, 75
	}, {
	10, 65
	}, {
	10, 55
	}, {
	10, 45
	}, {
	10, 35
	}, {
	10, 25
	}
	};
	public static final String[] gemNames =
	{
	"攻击石", "防御石", "回避石", "暴击石", "幸运之石", "宝箱之石", "精华之石"
	};
	public static final String[] gemAttributes =
	{
	"攻击力", "防御力", "回避率", "暴击率", "幸运值", "宝箱等级", "宝箱随机概率"
	};
	public static final String[] gemBonuses =
	{
	"攻击+10%", "防御+5", "回避+1", "暴击+1%", "幸运值+1", "宝箱升一级", ""
	};
	public static final String[] upgradeMessages =
	{
	"该装备已到顶级,不能升级了!", "宝石不足,不能升级!", "恭喜你,升级成功了!"
	};
	public static final String[] statusMessages =
	{
	"玄铁不足", "升级成功", "等级已满", "尚未购买此装备，请到商城购买"
	};

	public static Equipment create(short type, short id)
	{
		Equipment eq = new Equipment();

		eq.data[0] = type;
		eq.data[1] = id;
		// type in the high bits, id in the low 12 bits
		eq.data[3] = (short) (type << 12 | id);

		if (eq.data[0] == 1)
		{
			// Copies the table row so that later edits to `baseStats` stay with this item; the row
			// needs at least 12 entries.
			System.arraycopy(DataTables.equipStats[eq.data[1]], 0, eq.baseStats, 0, eq.baseStats.length);

			eq.data[4] = 1;
			eq.data[5] = 10;

			eq.data[11] = -1;
			eq.data[12] = 0;

			// The tier rises one step per ten required levels, capped at 4. For example, level 25
			// gives 2 and level 45 gives 4, while levels below 10 keep 0.
			if (eq.getRequiredLevel() >= 40)
			{
				eq.data[12] = 4;
			}
			else if (eq.getRequiredLevel() >= 30)
			{
				eq.data[12] = 3;
			}
			else if (eq.getRequiredLevel() >= 20)
			{
				eq.data[12] = 2;
			}
			else if (eq.getRequiredLevel() >= 10)
			{
				eq.data[12] = 1;
			}

			// A required level of exactly 0 overrides the threshold result and takes the top tier.
			if (eq.getRequiredLevel() == 0)
			{
				eq.data[12] = 4;
			}

			eq.data[14] = 0;
		}
		else if (eq.data[0] == 0)
		{
			// Tools get no tier, so `data[12]` stays 0 and their stat lines are prefixed "@0".
			System.arraycopy(DataTables.toolStats[eq.data[1]], 0, eq.baseStats, 0, eq.baseStats.length);

			eq.data[4] = 1;
			eq.data[5] = 6;
		}

		return eq;
	}

	public static final boolean isSameName(Equipment a, Equipment b)
	{
		return a.getName().equals(b.getName());
	}

	private String getDescription()
	{
		String desc;
		switch (data[0])
		{
			case 0:
				desc = DataTables.toolTexts[data[1]][1];
				break;
			case 1:
				desc = DataTables.equipTexts[data[1]][1];
				break;
			case 2:
				desc = DataTables.skillTexts[data[1]][1];
				break;
			default:
				desc = "无描述";
		}
		return desc;
	}

	private String buildStatText()
	{
		int resistStart = 0;
		StringBuffer text = new StringBuffer();

		// Walks the first 11 slots; the last slot is never listed here.
		for (int i = 0; i < statNames.length - 1; ++i)
		{
			short rawValue;

			if (data[0] == 1)
			{
				// A positive base slot shows its value minus the bonus part, leaving the bonus to
				// its own "@5" line below. A slot at or below zero falls back to the table value.
				if (baseStats[i] > 0)
				{
					rawValue = (short) (baseStats[i] - bonusStats[i]);
				}
				else
				{
					rawValue = DataTables.equipStats[data[1]][i];
				}
			}
			else
			{
				rawValue = DataTables.toolStats[data[1]][i];
			}

			// The length check runs before indexing. The filter reads `equipStats` for both
			// categories, so a line appears only when that row's slot and the shown value are both
			// positive.
			if (data[1] < DataTables.equipStats.length && DataTables.equipStats[data[1]][i] > 0 && rawValue > 0)
			{
				// With tier 2 and an attack value of 12, this appends "@2攻击力: +12" followed by
				// "&".
				text.append("@" + data[12] + statNames[i] + ": +" + rawValue);

				// Only slot 10, a percentage stat, gets the "%" suffix.
				if (statNames[i].equals("防御力加成"))
				{
					text.append("%");
				}

				text.append("&");
			}
		}

		int j;

		if (bonusStats != null)
		{
			for (j = 0; j < bonusStats.length; ++j)
			{
				if (bonusStats[j] > 0)
				{
					// Bonus lines always use a fixed "@5" prefix, whatever the item's tier.
					text.append("@5" + maxStatNames[j] + ": +" + bonusStats[j]);
					text.append("&");
				}
			}
		}

		if (statBonuses != null)
		{
			for (j = 0; j < statBonuses.length; j += 2)
			{
				// Pairs whose stat index is 0 or 2 are skipped, as are pairs with an amount of
				// zero or less.
				if ((statBonuses[j] != 0) && (statBonuses[j] != 2) && (statBonuses[j + 1] > 0))
				{
					text.append(new StringBuilder(String.valueOf(statNames[statBonuses[j]])).append(": +").append(statBonuses[j + 1]).toString());
					text.append("&");
				}
			}
		}

		if (resistBonuses != null)
		{
			j = resistStart;

			while (j < resistBonuses.length)
			{
				// `resistStart` is 0, so every pair from the first is checked.
				if (resistBonuses[j + 1] > 0)
				{
					text.append(new StringBuilder(String.valueOf(resistNames[resistBonuses[j]])).append(": +").append(resistBonuses[j + 1]).append("%").toString());
					text.append("&");
				}
				j += 2;
			}
		}

		return text.toString();
	}

	/**
	 * For tools, kinds 1 and 4 give name plus description, kind 2 gives the description alone, and
	 * other kinds give an empty string. For equipment, `statsOnly` drops the required-level line
	 * that otherwise precedes the stats.
	 */
	final String describe(boolean statsOnly)
	{
		StringBuffer text = new StringBuffer();
		switch (data[0])
		{
			case 0:
				switch (this.getKind())
				{
					case 1:
					case 4:
						text.append(this.getName());
						text.append("  ");
						text.append(this.getDescription());
						return text.toString();
					case 2:
						text.append(this.getDescription());
						return text.toString();
					default:
						return text.toString();
				}
			case 1:
				if (statsOnly)
				{
					text.append(this.buildStatText());
				}
				else
				{
					text.append("@" + this.data[12] + "需要等级");
					text.append(this.getRequiredLevel() + "&");
					text.append(this.buildStatText());
				}
				break;
			default:
				break;
		}
		return text.toString();
	}

	public final short getType()
	{
		return this.data[0];
	}

	public final short getId()
	{
		return this.data[1];
	}

	public final String getName()
	{
		StringBuffer name = new StringBuffer();
		switch (this.data[0])
		{
			case 0:
				name.append(DataTables.toolTexts[this.data[1]][0]);
				break;
			case 1:
				name.append(DataTables.equipTexts[this.data[1]][0]);
				break;
			case 2:
				name.append(DataTables.skillTexts[this.data[1]][0]);
				break;
			default:
				name.append("未命名");
		}
		return name.toString();
	}

	/**
	 * Builds exactly the same string as `getName`.
	 */
	public final String getDisplayName()
	{
		final StringBuffer name = new StringBuffer();
		switch (this.data[0])
		{
			case 0:
				name.append(DataTables.toolTexts[this.data[1]][0]);
				break;
			case 1:
				name.append(DataTables.equipTexts[this.data[1]][0]);
				break;
			case 2:
				name.append(DataTables.skillTexts[this.data[1]][0]);
				break;
			default:
				name.append("未命名");
		}
		return name.toString();
	}

	/**
	 * Like `getName`, except that equipment names carry the "@" + tier prefix.
	 */
	public final String getLabel()
	{
		StringBuffer label = new StringBuffer();
		switch (this.data[0])
		{
			case 0:
				label.append(DataTables.toolTexts[this.data[1]][0]);
				break;
			case 1:
				label.append("@" + this.data[12] + DataTables.equipTexts[this.data[1]][0]);
				break;
			case 2:
				label.append(DataTables.skillTexts[this.data[1]][0]);
				break;
			default:
				label.append("未命名");
		}
		return label.toString();
	}

	/**
	 * Reads text column 2, while the description uses column 1 and the name column 0.
	 */
	public final String getDetail()
	{
		String desc;
		switch (this.data[0])
		{
			case 0:
				desc = DataTables.toolTexts[this.data[1]][2];
				break;
			case 1:
				desc = DataTables.equipTexts[this.data[1]][2];
				break;
			case 2:
				desc = DataTables.skillTexts[this.data[1]][2];
				break;
			default:
				desc = "无描述";
		}
		return desc;
	}

	/**
	 * Skills read value column 6, the same column that `getEffectId` returns for them.
	 */
	public final short getPrice()
	{
		short value;
		switch (this.data[0])
		{
			case 0:
				value = DataTables.toolValues[this.data[1]][1];
				break;
			case 1:
				value = DataTables.equipValues[this.data[1]][1];
				break;
			case 2:
				value = DataTables.skillValues[this.data[1]][6];
				break;
			default:
				value = -1;
		}

		return value;
	}

	public final short getEffectId()
	{
		short value;
		switch (this.data[0])
		{
			case 0:
				value = DataTables.toolValues[this.data[1]][6];
				break;
			case 1:
				value = DataTables.equipValues[this.data[1]][6];
				break;
			case 2:
				value = DataTables.skillValues[this.data[1]][6];
				break;
			default:
				value = -1;
		}

		return value;
	}

	public final short getKind()
	{
		short value;
		switch (this.data[0])
		{
			case 0:
				value = DataTables.toolValues[this.data[1]][3];
				break;
			case 1:
				value = DataTables.equipValues[this.data[1]][3];
				break;
			case 2:
				value = DataTables.skillValues[this.data[1]][1];
				break;
			default:
				value = -1;
		}

		return value;
	}

	/**
	 * Category 3 returns 0; any other unknown category returns -1.
	 */
	public final short getIconId()
	{
		short value = 0;
		switch (this.data[0])
		{
			case 0:
				value = DataTables.toolValues[this.data[1]][0];
				break;
			case 1:
				value = DataTables.equipValues[this.data[1]][0];
				break;
			case 2:
				value = DataTables.skillValues[this.data[1]][0];
				break;
			case 3:
				break;
			default:
				value = -1;
		}

		return value;
	}

	public final short getRequiredLevel()
	{
		short value;
		switch (this.data[0])
		{
			case 0:
				value = DataTables.toolValues[this.data[1]][2];
				break;
			case 1:
				value = DataTables.equipValues[this.data[1]][2];
				break;
			case 2:
				value = DataTables.skillValues[this.data[1]][2];
				break;
			default:
				value = -1;
		}

		return value;
	}

	/**
	 * Returns the array itself, not a copy. For equipment it is this item's own `baseStats`; for
	 * tools and skills it is the shared table row, so writing into it changes every item that uses
	 * that row.
	 */
	public final short[] getStats()
	{
		short[] stats;
		switch (this.data[0])
		{
			case 0:
				stats = DataTables.toolStats[this.data[1]];
				break;
			case 1:
				stats = this.baseStats;
				break;
			case 2:
				stats = DataTables.skillLists[this.data[1]];
				break;
			default:
				stats = null;
		}

		return stats;
	}

	public final short getEncoded()
	{
		return data[3];
	}

	/**
	 * Unlike `describe`, tools of other kinds still get name and description joined by "&".
	 * Equipment shows its description, then its required level, each prefixed with the tier.
	 */
	final String describeFull()
	{
		StringBuffer text = new StringBuffer();

		switch (data[0])
		{
			case 0:
				switch (getKind())
				{
					case 1:
					case 4:
						text.append(getName());
						text.append("  ");
						text.append(getDescription());
						return text.toString();
					case 2:
						text.append(getDescription());
						return text.toString();
					default:
						text.append(getName());
						text.append("&");
						text.append(getDescription());
						return text.toString();
				}
			case 1:
				text.append("@" + data[12] + getDescription() + "&");
				text.append("@" + data[12] + "需要等级: " + getRequiredLevel());
				break;
			default:
				break;
		}
		return text.toString();
	}

	public final int getLevel()
	{
		return this.data[12];
	}

	/**
	 * `create` never sets slots 16 to 18, so these flags read false until other code writes
	 * exactly 1.
	 */
	public final boolean isEquipped()
	{
		return this.data[16] == 1;
	}

	public final boolean isBound()
	{
		return this.data[17] == 1;
	}

	public final boolean isQuest()
	{
		return this.data[18] == 1;
	}
}
