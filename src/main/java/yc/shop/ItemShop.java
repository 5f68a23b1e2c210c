/*
 * Runs the in-game shop: purchase() records the chosen category and item and either starts a
 * payment through PaymentHelper or, for a gift (category 1), marks it granted at once.
 * onPayResult() is called afterwards and acts on PaymentHelper's status. On 100 it grants the
 * rewards, updates the purchased flags and shopPoints, shows a message, refreshes gift unlocking
 * and saves. On -1 it releases the lock. The two calls share pendingCategory, pendingItem,
 * purchased and shopPoints, so purchase must run before onPayResult for the same item.
 */
package yc.shop;

import game.ui.Achievements;
import game.ui.Actor;
import game.ui.Chaser2;
import game.ui.DataTables;
import game.ui.Equipment;
import game.ui.FloatText;
import game.ui.Game;
import game.ui.GameUtil;
import game.ui.Hero;
import game.ui.InputState;
import game.ui.Missile;
import game.ui.RmsStore;
import game.ui.UiController;
import yc.djqczxykd.appyd.GameActivity;
import yc.sound.SoundManager;

public final class ItemShop {

	/********** 道具商店：需用到的 成员变量 **********/
	public static int shopPoints;// 商场累计购物点数，每次购买都增加
	// 是否有可领取的物品
	public static boolean hasUnlockableLevel;
	// 可领取的是第几个级别
	public static int unlockLevelIndex;
	
	// 当前购买的 商品种类 的 索引值
	public static int pendingCategory = -1;
	// 当前购买的 道具 的 索引值
	public static int pendingItem = -1;

	// 是否购买类型的常量
	public static int typeItem = 1;// 购买道具
	/**
	 * Value that purchase returns every time, whether or not a payment was actually started.
	 */
	public static int resultStarted = 2;// 正在购买中
	public static int typeGift = 3;// 购买礼包
	
	// 各个 商品种类 - 商品 的 购买情况
	public static boolean[][] purchased = new boolean[][] { new boolean[13], new boolean[5] };

	// 各个商品 能否购买多次，为 false 的商品购买一次后不能再次购买
	public static final boolean[][] repeatable = new boolean[][] {
			{ true, true, true, false, false, true, false, true, true, false, false, false, true },
			new boolean[5] };

	// 各个 商品种类 及 各种类下的 商品 的 名字
	public static final String[][] itemNames = new String[][] {
			{ "vip超值大礼包", "银两礼包", "快速升级","横兵出世","双倍攻击","修为命格","潜力激活", "死亡复活", "重置命格", "激活游戏", "同伴花晓霜", "同伴袁若男", "获得技能点" },
			{ "正版礼包", "黄金礼包", "白金礼包", "钻石礼包", "王者礼包" },
	};
	// 道具商店：各类商品在 计费点系统 中设置好的商品编码
	private static final String[][] itemCodes = new String[][] {
			{ "TOOL4", "TOOL5", "TOOL6" ,"TOOL7", "TOOL8", "TOOL9","TOOL14", "TOOL13", "TOOL11","TOOL1","TOOL2","TOOL3","TOOL12" },
			new String[0], };
	
	// 各个类型的 消息提示
	public static final String[][] purchaseMessages = new String[][] {
			{ "购买vip超值大礼包成功","购买银两礼包成功","快速快速升级成功","购买横兵出世成功","开启双倍攻击成功","购买修为命格成功","购买潜能激活成功","主角已复活","重置命格成功！","恭喜激活游戏成功","恭喜购买同伴花晓霜成功！","恭喜购买同伴袁若男成功！","恭喜购买技能点成功！" },
			{ "正版礼包领取成功", "黄金礼包领取成功", "白金礼包领取成功", "钻石礼包领取成功", "王者礼包领取成功" }, };

	// 领取各个礼包所需的 累计点数
	public static int[] unlockThresholds = new int[] { 4, 6, 10, 14, 20 };
	
	// 商品内容：商品奖励内容 即 商品的组成
	/**<pre>
	 *	 效果：{类型、子类或物件id、数量}
	 *	类型：	0：道具	1：物品
	 *</pre>
	 */
	public static short[][][] rewardTable = { new short[][] { { 0, 23, 500 }, { 0, 0, 5 }, { 0, 3, 5 } },// vip等级提示1
			new short[][] { { 0, 23, 1000 }, { 1, 3, 1 }, { 0, 0, 10 }, { 0, 3, 10 } },// vip等级提示2
			new short[][] { { 0, 23, 1500 }, { 1, 12, 1 }, { 0, 1, 10 }, { 0, 4, 10 } },// vip等级提示3
			new short[][] { { 0, 23, 2000 }, { 1, 32, 1 }, { 0, 2, 10 }, { 0, 5, 10 } },// vip等级提示4
			new short[][] { { 0, 23, 3000 }, { 1, 4, 1 }, { 1, 15, 1 }, { 1, 25, 1 }, { 1, 35, 1 } }};// vip等级提示5
	
	// 各个商品的详细说明
	public static final String[][] itemDescriptions = new String[][] {
			{
			"vip超值大礼包绝对物超所值，即可获的20000银两，等级提升10级，100命格点，外带一件蓝色品质以上装备。仅需10元。",
			"银两不足？购买银两立即获得5000银两，让你瞬间摆脱烦恼。仅需2元。",
			"你是否还在为级别太低而烦恼，购买快速升级即可立即连升5级！仅需2元。",
			"武林至尊，宝刀屠龙，号令天下，莫敢不从！拥有着600攻击和30暴击的屠龙刀绝对值得您拥有，心动不如行动！仅需4元。",
			"攻击力太低砍不动敌人怎么办，双倍攻击就在向您招手！仅需4元。",
			"立即获得100点命格，随心所欲增强自身属性轻松虐杀敌人！仅需2元",
			"开启潜能激活，打通所有经脉，不在受限制，随心所欲习得技能！仅需4元",

			"您已死亡，是否心有不甘？立即复活主角，砍翻对手！并可获得千年王参，九叶灵芝各三只，需信息费2元。",
			"可重置所有已分配的命格点，仅需2元。",
			"畅快的格斗打击，快意恩仇的江湖气息，以及真挚动人的故事情节，还原你一个真实的江湖梦！开启正式版本仅，需信4元。",

			"漫漫江湖路独自一人是否格外孤单，和花晓霜一同完成江湖之旅。擅闯使用飞镖攻击敌人，仅需4元。",
			"漫漫江湖路独自一人是否格外孤单，和袁若男一同完成江湖之旅。擅闯使用长刀攻击敌人，仅需4元。",
			"立即获得10点技能点，随心所欲习得技能，仅需2元。"
					},
			{ "激活正版即领取  ","消费满6元即可领取 ","消费满10元即可领取 ","消费满14元即可领取 ","消费满20元即可领取 " } };

	/**
	 * <pre>
	 * 道具商店：订购商品，所有商品的页面列表都调用此方法
	 * 参数：
	 *        category: 商品种类；item：商品；
	 *        
	 * 道具商店：
	 * 		从 商品选择 到 订购商品之前，调用此方法判断是否可以订购
	 * </pre>
	 */
	public static int purchase(int category, int item) {
		// A status of 0 means no payment is in progress. Setting 50 blocks further purchases until
		// onPayResult resets the status to 0.
		if (PaymentHelper.payStatus == (byte) 0) {
			PaymentHelper.payStatus = (byte) 50;// 支付状态锁死

			pendingCategory = category;
			pendingItem = item;

			// Gifts cost nothing, so no payment request is made for category 1.
			if (pendingCategory == 1)// 种类=1时，领取礼包
			{
				// Only an unclaimed gift gets status 100, which onPayResult treats as a successful
				// payment and grants.
				if (!purchased[category][item])// 礼包符合领取标准
				{
					PaymentHelper.payStatus = (byte) 100;
				}
			} else {
				// itemCodes has codes only for category 0, indexed the same way as itemNames[0].
				PaymentHelper.startPay(GameActivity.activityInstance, itemCodes[category][item]);
			}
		}
		return resultStarted;
	}

	/**
	 * <pre>
	 * 道具商店：支付结果处理(支付成功后发放奖励)
	 * </pre>
	 */
	public static void onPayResult() {
		if (PaymentHelper.getPayStatus() == 100) {
			// 解除支付状态
			PaymentHelper.payStatus = 0;

			// Copied before granting, so rewards go to the item chosen in purchase even if pending
			// values change later.
			int category = pendingCategory;
			int item = pendingItem;
			if (category == 1) {
				// For gifts, rewardTable is indexed by item. Its five rows match the five gifts,
				// and each entry is {type, subType, count}.
				for (int i = 0; i < rewardTable[item].length; i++) {
					short type = rewardTable[item][i][0];
					short subType = rewardTable[item][i][1];
					short nCount = rewardTable[item][i][2];

					// 道具
					if (type == 0) {
						// 特殊道具 23：通过蓝本按数量发放
						if (subType == 23) {
							// A type-0 entry with subType 23 is granted through the coin template,
							// with its count written into stats[15]. For example, gift 0's {0, 23,
							// 500} applies 500 to the hero.
							Actor template = Game.getObject(Chaser2.coinTemplateId);
							if (template instanceof Missile) {
								Missile missile = ((Missile) Game.acquire(template, false));

								if (missile != null) {
									missile.stats[15] = nCount;
									missile.stats[14] = 0;
									missile.useWith(Game.hero);
								}
							} else {
								System.out.println(">>ERROR: XDestructible 物品蓝本为无效蓝本!!");
							}
						}
						// 一般道具
						else {
							giveTool(subType, nCount);
						}
					}

					// 物品：装备
					if (type == 1) {
						Actor template = Game.getObject(Chaser2.itemTemplateId);
						if (!(template instanceof Chaser2)) {
							System.out.println(">>ERROR: XDestructible 物品蓝本为无效蓝本!!");
						} else {
							Chaser2 drop = ((Chaser2) Game.acquire(template, false));

							if (drop != null) {
								// The value is offset by 70. For example, if
								// equipValues[subType][0] is 5, attrs[7] becomes 75.
								drop.attrs[7] = ((short) (70 + DataTables.equipValues[subType][0]));
								drop.attrs[14] = 1;

								drop.attrs[16] = 0;
								drop.attrs[15] = subType;

								Equipment equipment = Equipment.create((byte) 1, subType);
								// 事件：增加一项道具
								Game.heroes[0].addItem(equipment, true, drop);
								drop.clearFlag(16);
								drop.clearFlag(8);
								drop.setFlag(8192);
							}
						}
					}
				}
			}

			// 种类为 0：普通商品
			if (category == 0) {
				// 特殊道具：vip超值大礼包
				if (item == 0) {
					Game.money += 20000;
					Game.hero.levelUp(10);
					Hero.skillPoints += 100;
					// One of these sixteen ids is chosen by randomRange with bounds 0 and 15.
					int[] equipIds = new int[] { 4, 5, 11, 12, 13, 14, 15, 22, 23, 24, 25, 31, 32, 33, 34, 35 };
					Equipment equipment = Equipment.create((byte) 1,
							(short) equipIds[GameUtil.randomRange(0, equipIds.length - 1)]);
					Game.hero.addItem(equipment, true, null);
				}
				// 特殊道具：银两礼包
				if (item == 1) {
					Game.money += 5000;
				}
				// 特殊道具：快速升级
				if (item == 2) {
					Game.hero.levelUp(5);
				}
				// 特殊道具：修为命格
				if (item == 5) {
					Hero.skillPoints += 100;
				}
				// 特殊道具：横兵出世
				if (item == 3) {
					giveSpecialItem();
				}
			
				// 特殊道具：死亡复活
				if (item == 7) {
					// Revive restores attrs[4] from attrs[5] and attrs[2] from attrs[3]. It then
					// sets hero and game states and grants three each of tools 2 and 5.
					InputState.reset();

					Game.hero.clearFlag(16384);
					Game.hero.clearFlag(8192);

					Game.hero.attrs[4] = Game.hero.attrs[5];
					Game.hero.attrs[2] = Game.hero.attrs[3];
					Game.hero.setState((short) 17);
					Game.setState((byte) 4);
					giveTool((short) 2, 3);
					giveTool((short) 5, 3);
					SoundManager.resumeMusic();
					Game.gameOver = false;
				}
				// 特殊道具：重置命格
				if (item == 8) {
					// The refund is read before the loop zeroes statBonus and addedPoints.
					Hero.skillPoints += UiController.getTotalPoints();
					for (int k = 0; k < Hero.statBonus.length; k++) {
						Hero.statBonus[k] = 0;
						// 清空页面命格加点值
						UiController.addedPoints[k] = 0;
					}

					UiController.addedPoints = new int[6];
					UiController.pointsSpent = 0;
					// 用以刷新page
					Game.hero.recalcStats((byte) 8);
				}

				// 特殊道具：激活游戏
				if (item == 9) {
					// This is set directly because activation is also the flag read by
					// isGameActivated. progressValues[51] is 1 on success and is set to 2 on
					// failure further below.
					purchased[0][9] = true;
					Game.setState((byte) 4);

					Game.progressValues[51] = 1;
				}
				// 特殊道具：双倍攻击
				if (item == 4) {
					purchased[0][4] = true;
				}
				// 特殊道具：同伴花晓霜
				if (item == 10) {
					purchased[0][10] = true;
				}
				// 特殊道具：同伴袁若男
				if (item == 11) {
					purchased[0][11] = true;
				}
				// 特殊道具：获得技能点
				if (item == 12) {
					Game.hero.attrs[11] += 10;
					
				}
			}

			// Items 3 and 6 get their only lasting effect here, read by isSoldierRecruited and
			// isPotentialUnlocked. Every gift is non-repeatable, so claiming one always marks it.
			if (!repeatable[category][item]) {
				purchased[category][item] = true;
			}
			// Gifts add 0 points. Buying item 0 adds 10, which reaches the thresholds for gifts 0
			// to 2.
			shopPoints += shopPointCosts[category][item];
			Game.tipMessage = purchaseMessages[category][item];
			// Revive uses a dialog, while every other success uses a tip.
			if ((item == 7) && (category == 0)) {
				Game.showDialog(Game.tipMessage);
			} else {
				Game.showTip(Game.tipMessage);
			}

			// Runs after shopPoints grows, so a newly reached gift threshold is detected right
			// away.
			updateUnlockState();
			// 成就：触发
			Achievements.onEvent((byte) 8);

			// 购买商品成就
			Achievements.onEvent((byte) 3);

			RmsStore.saveSlot("RMS_YC_SMS", RmsStore.activeSlot);

			// 死亡复活以外的商品同时写入角色存档
			if ((item != 7) || (category != 0)) {
				// A revive saves only the shop slot and skips the role save.
				RmsStore.saveSlot("RMS_YC_ROL_HD2", RmsStore.activeSlot);
			}
		}
		// 支付失败提示
		if (PaymentHelper.getPayStatus() == -1) {
			// On failure the lock is released. A failed activation is undone and its progress
			// value is set to 2.
			PaymentHelper.payStatus = (byte) 0;
			if ((pendingItem == 9) && (pendingCategory == 0)) {
				purchased[0][9] = false;

				Game.progressValues[51] = 2;
			}
		}
	}

	/**
	 * <pre>
	 * 道具商店：获得道具
	 * 参数：
	 *        toolId: 道具id；number: 道具数量；
	 *        
	 * 道具商店：
	 * 		此方法的调用：在onPayResult()(玩家完成订购道具后给玩家提供道具)中调用
	 * </pre>
	 */
	private static void giveTool(short toolId, int number) {
		Actor template = Game.getObject(Chaser2.itemTemplateId);
		if (!(template instanceof Chaser2)) {
			System.out.println(">>ERROR: XDestructible 物品蓝本为无效蓝本!!");
		} else {
			Chaser2 drop = ((Chaser2) Game.acquire(template, false));

			if (drop != null) {
				try {
					// Any exception in this block is caught and only printed, and the block's
					// remaining steps are skipped.
					drop.attrs[7] = ((short) (70 + DataTables.toolValues[toolId][0]));
					drop.attrs[14] = 0;

					drop.attrs[15] = toolId;

					Equipment item = Equipment.create((byte) 0, toolId);
					// 事件：增加一项道具
					Game.heroes[0].stackToBag(item, number);

					// Shows the item name followed by "X" and the count, such as the name plus
					// "X3" for three.
					Game.floatTexts.addElement(new FloatText(4, item.getName() + "X" + number, 0, 0, drop));
					drop.clearFlag(16);
					drop.clearFlag(8);
					drop.setFlag(8192);
				} catch (Exception e) {
					System.out.println("出错");
				}
			}
		}
	}

	/**
	 * <pre>
	 * 道具商店：各个商品计入商场累计的点数
	 * </pre>
	 */
	public static final int[][] shopPointCosts = { { 10, 2, 2, 4, 4, 2, 2, 2, 2, 4, 4, 4, 2 }, new int[5]// 预留
	};

	/**
	 * <pre>
	 * 道具商店：是否购买了 同伴 的检测
	 * 参数：
	 *        com: 同伴序号
	 * </pre>
	 */
	public static boolean isCompanionBought(int com) {
		// Companion 0 maps to item 10 and companion 1 maps to item 11.
		return purchased[0][com + 10];
	}

	/**
	 * <pre>
	 * 道具商店：横兵出世，给予对应的装备
	 * </pre>
	 */
	public static void giveSpecialItem() {
		Equipment item = Equipment.create((byte) 1, (short) 47);
		Game.hero.addItem(item, true, null);

	}

	/**
	 * <pre>
	 * 道具商店：查询某商品是否已购买
	 * 参数：category: 种类；item: 种类下的商品；
	 * </pre>
	 */
	public static boolean isPurchased(int category, int item) {
		return purchased[category][item];
	}

	public static void openMoreGame()// 跳转到更多游戏
	{
		PaymentHelper.openMoreGame();
	}

	/**
	 * <pre>
	 * 道具商店：是否已激活游戏
	 * </pre>
	 */
	public static boolean isGameActivated() {
		return purchased[0][9];
	}

	// 计费功能开关：为 false 时界面提示“功能尚未开启”
	public static boolean isShopEnabled() {
		// Always returns true, so the shop is always enabled.
		return true;
	}

	public static boolean isSoldierRecruited() {
		return purchased[0][3];
	}

	public static boolean isDoubleAttackBought() {
		return purchased[0][4];
	}

	public static boolean isPotentialUnlocked() {
		return purchased[0][6];
	}

	/**
	 * Finds the first unclaimed gift whose threshold shopPoints reaches, then returns early. For
	 * example, with shopPoints 12 and only gift 0 claimed, index 0 is skipped and index 1
	 * (threshold 6) is chosen.
	 */
	public static void updateUnlockState() {
		hasUnlockableLevel = false;
		unlockLevelIndex = -1;
		for (int i = 0; i < unlockThresholds.length; i++) {
			if (!purchased[1][i]) {// 未领取
				if (shopPoints >= unlockThresholds[i]) {
					hasUnlockableLevel = true;
					unlockLevelIndex = i;
					UiController.previousGift = i;
					UiController.loadSlotItems(i);
					return;
				}
			} else {
				// Each claimed gift passed before a match resets previousGift to -1.
				UiController.previousGift = -1;
			}
		}
	}
}
