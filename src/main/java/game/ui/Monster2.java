/*
 * Drives an actor that trails the hero, walks to Chaser2 entries near the hero and joins fights
 * while the hero attacks. Each tick runState prunes the shared chasers list and, unless in state 7
 * or 8, picks a command from distances and the hero's state. A switch on attrs[3] then turns that
 * command into state changes and movement. attackTargets applies hits during valid frames. init
 * must run first, since it seeds stats from attrs and places the actor beside the hero.
 */
package game.ui;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Monster2 extends Actor {
	// animation frame for each state
	public static final short[] STATE_FRAMES = {
		0, 1, 2, 3, 4, 5, 6, 5, 6
	};
	/**
	 * Shared by all instances. It holds Chaser2 objects, which are dropped once they carry flag
	 * 8192 or once one is touched in state 2.
	 */
	public static Vector chasers = new Vector();
	/**
	 * init fills this with five consecutive ids starting at attrs[6]. Because it is static, the
	 * last instance to run init decides its contents.
	 */
	public static short[] sheetIds = new short[5];
	public static final int[] _war = {
		0, 1, 0, 1, 0, 0, 0, 1, 0, 1, 0, 1, 0, 1, 2, 3, 0, 1, 2, 3, 4, 5
	};
	public static final int[] _mage = {
		0, 0, 1, 1, 2, 7, 3, 3, 4, 4, 5, 5, 6, 6, 3, 3, 8, 8, 8, 8, 8, 8
	};
	public static Hashtable lookup = new Hashtable(5);
	/**
	 * Static step length used in state 1. init sets it from getActionSpeed and falls back to
	 * stats[25] when that is zero.
	 */
	public static int moveSpeed = 4;
	public int companionId;
	public int hp;
	public int maxHp;
	public static short flagMask;
	boolean directional;
	boolean joinsAttack;
	public byte command;
	/**
	 * Changed through setMode, which also resets the attack range held in stats[26].
	 */
	private int mode;
	// 0: follow the hero, 1: go for an enemy, 2: go for an entry of chasers
	private byte targetMode;
	private Actor target;
	/**
	 * Matched only for the values -1 to 2. runState resets it to -1 after arriving at an enemy,
	 * while onHurt resets it to 0.
	 */
	private byte targetCommand;
	private boolean hitLanded;
	public boolean marked = false;
	/**
	 * Twelve curve values from recalcStats, each truncated to short. Index 1 is the maximum HP,
	 * and indexes 4 to 6 are copied into stats[6] to stats[8].
	 */
	public final short[] levelStats = new short[12];
	public final boolean[] skillFlags = new boolean[22];
	/**
	 * Per-tick displacement, recomputed in state 1 from moveSpeed and the angle to the target, and
	 * zeroed on arrival.
	 */
	public int stepX;
	public int stepY;
	public int targetX;
	public int targetY;

	/**
	 * stats needs 27 entries. init allocates it only if it is still null.
	 */
	public Monster2() {
		stats = new int[27];
		stepX = 0;
		stepY = 0;
		targetX = 0;
		targetY = 0;
	}

	private static boolean isMaskSet(int mask) {
		return (flagMask & mask) != 0;
	}
	private void recalcStats() {
		int level = stats[0];
		// each stat is a cubic curve over the level, coefficients in hundredths
		for (int i = 0; i < 12; i++) {
			// The curve row is picked by stats[14], which init copies from attrs[19].
			short cubic = DataTables.curves[stats[14]][i][0];
			short square = DataTables.curves[stats[14]][i][1];
			short linear = DataTables.curves[stats[14]][i][2];
			short constant = DataTables.curves[stats[14]][i][3];
			// Each term is divided by 100 on its own, so each truncates separately. Example: level
			// 2 with coefficients 100, 200, 300, 450 gives 8 + 8 + 6 + 4 = 26.
			int value = (cubic * (level * level * level) / 100) + (square * (level * level) / 100) + (linear * level / 100) + (constant / 100);
			if (i == 1) {
				hp = value;
			}
			levelStats[i] = (short)value;
		}
		stats[2] = stats[3] = levelStats[1];
		// Reads the HP back as unsigned. A value of 40000 stored as the short -25536 becomes 40000
		// again, and this value refills both HP fields.
		int maxHp = levelStats[1] & 0xFFFF;
		stats[2] = maxHp;
		stats[3] = maxHp;
		hp = maxHp;
		this.maxHp = maxHp;
		stats[6] = levelStats[4];
		stats[7] = levelStats[5];
		stats[8] = levelStats[6];
		clampStats();
	}
	/**
	 * Euclidean distance, via isqrt, from the position in attrs[8] and attrs[9] to the cached
	 * targetX and targetY. Those are refreshed in state 1 and when an enemy is picked, and zeroed
	 * on arrival.
	 */
	private int distanceToTarget() {
		int dx = attrs[8] - targetX;
		int dy = attrs[9] - targetY;
		return GameUtil.isqrt((dx * dx) + (dy * dy));
	}
	/**
	 * Measures to Game.heroes[0], whereas the rest of runState steers toward Game.hero.
	 */
	private int distanceToLeader() {
		int dx = attrs[8] - Game.heroes[0].attrs[8];
		int dy = attrs[9] - Game.heroes[0].attrs[9];
		return GameUtil.isqrt((dx * dx) + (dy * dy));
	}
	private void attackTargets() {
		Actor enemy;
		// Hits are checked only on frames where both isFrameValid and updateCommand hold. An enemy
		// must also be near, busy, alive and overlapping the hit box.
		if (isFrameValid() && updateCommand()) {
			hitLanded = false;
			for (int i = 0; i < Game.activeCount; i++) {
				enemy = Game.actors[Game.activeIds[i]];
				if (enemy != null && isNear(enemy) && enemy.isBusy() && enemy.isAlive() && GameUtil.rectsOverlap(getHitBox(), enemy.findHitBox())) {
					// evasion roll against stats[13], only a third of it in states 3, 4, 5 and 7
					if ((enemy.attrs[3] != 3 && enemy.attrs[3] != 4 && enemy.attrs[3] != 5 && enemy.attrs[3] != 7
							|| !GameUtil.rollChance(enemy.stats[13] / 3, 100)) && (enemy.attrs[3] == 3 || enemy.attrs[3] == 4 || enemy.attrs[3] == 5
							|| enemy.attrs[3] == 7 || !GameUtil.rollChance(enemy.stats[13], 100))) {
						// On a hit, the enemy turns toward this actor. With a stats[13] of 30, an
						// enemy dodges 10% of the time in states 3, 4, 5 and 7, and 30% of the
						// time otherwise.
						enemy.facing = greaterAsShort(enemy.attrs[8], attrs[8]);
						if (!(enemy instanceof Tower)) {
							// Enemies other than Tower enter state 12 plus the frame time still
							// left on this attack.
							enemy.setState((short)(12 + getFrameTimeLeft()));
						}
						int impact = Game.animations[attrs[6]].getFrameFlags(attrs[7], animStateArr[0]);
						// Damage is stats[6] plus a random share of it. With stats[6] of 50 and a
						// roll of 6, the damage is 50 + 3 = 53.
						enemy.takeHit(this, GameUtil.randomUpTo(10) * stats[6] / 100 + stats[6]);
						int sparkId = 31 + GameUtil.randomUpTo(6);
						VisualEffect.addBurstEffect(Game.effectSheet, (short)sparkId, enemy.attrs[8], enemy.attrs[9]);
						// The frame flags of the current attack frame decide whether the screen
						// shakes.
						if (impact > 4) {
							Game.shake(5, 400);
						}
						hitLanded = true;
					} else {
						// A dodging enemy is put into state 10 instead of being hit.
						enemy.setState((short)10);
					}
				}
			}
		}
	}
	@Override
	public final void update() {
		if (attrs[3] < STATE_FRAMES.length) {
			super.setFrame(STATE_FRAMES[attrs[3]]);
		}
	}
	@Override
	public final void paint(Graphics g, int x, int y) {
		// This is the same visibility gate that runState uses: flag 16 set, flag 8192 clear and
		// the hero not in a menu.
		if (hasFlag(16) && !hasFlag(8192) && !Game.hero.inMenu) {
			LevelData animation = getAnimation();
			if (animation != null) {
				animation.drawParts(g, attrs[7], animStateArr[0], x, y, attrs[16] == 0);
				if (!hasFlag(8192)) {
					drawEffect(g, x, y - 50);
				}
			}
		}
	}
	@Override
	public final void setState(short newState) {
		// attrs[3] must hold the new state before update runs, because update picks the frame from
		// it. stats[1] is then refreshed as the action speed.
		state = newState;
		prevState = attrs[3];
		oldState = attrs[3];
		attrs[3] = newState;
		update();
		stats[1] = (short)getActionSpeed();
	}
	@Override
	public final boolean takeHit(Actor attacker, int damage) {
		// Damage is reduced by stats[7]; for example, 53 against a stats[7] of 20 removes 33. A
		// hit weaker than stats[7] passes a positive amount to changeHp.
		changeHp( -(damage - stats[7]));
		// HP never drops below 1 here, and the method always returns false. isAlive, however,
		// already reports false below 10.
		if (stats[2] <= 0) {
			stats[2] = 1;
		}
		return false;
	}
	public final int getMode() {
		return mode;
	}
	public final void setMode(int mode) {
		this.mode = mode;
		// Mode 1 fixes the range at 50 and mode 0 restores the range from attrs[18]. Any other
		// mode leaves the range as it is.
		if (this.mode == 1) {
			stats[26] = 50;
		}
		if (this.mode == 0) {
			stats[26] = attrs[18];
		}
	}
	public final void setLevel(short level) {
		// Recalculating also refills HP to the new maximum.
		stats[0] = level;
		stats[15] = 0;
		recalcStats();
	}
	@Override
	public final void init() {
		for (int i = 0; i < sheetIds.length; i++) {
			sheetIds[i] = (short)(attrs[6] + i);
		}
		setMode(0);
		if (stats == null) {
			stats = new int[27];
		}
		stats[25] = attrs[17];
		stats[26] = attrs[18];
		stats[14] = attrs[19];
		stats[15] = 0;
		stats[0] = 0;
		// The level always starts at 1.
		stats[0]++;
		stats[15] = 0;
		recalcStats();
		stats[2] = stats[3];
		if (Game.heroes[0] != null) {
			// Each axis is shifted by randomUpTo(11) - 15 from the leader; a roll of 5 places the
			// actor 10 units left and up.
			short offsetX = (short)(GameUtil.randomUpTo(11) - 15);
			short offsetY = (short)(GameUtil.randomUpTo(11) - 15);
			attrs[8] = (short)(offsetX + Game.heroes[0].attrs[8]);
			attrs[9] = (short)(offsetY + Game.heroes[0].attrs[9]);
			stepX = 0;
			stepY = 0;
		}
		attrs[7] = 0;
		moveSpeed = (short)getActionSpeed();
		moveSpeed = moveSpeed == 0 ? stats[25]: moveSpeed;
		attrs[4] = 0;
		// This call comes last so that the frame and stats[1] are computed from the finished
		// setup.
		setState((short)0);
	}
	@Override
	public final byte[][] getData() {
		return null;
	}
	@Override
	public final boolean isAlive() {
		return stats[2] >= 10;
	}
	@Override
	public final boolean runState() {
		// Decrementing i after a removal keeps the element that slides into slot i from being
		// skipped.
		for (int i = 0; i < chasers.size(); i++) {
			Chaser2 chaser = (Chaser2)chasers.elementAt(i);
			if (chaser != null && chaser.hasFlag(8192)) {
				chasers.removeElementAt(i--);
			}
		}
		if (hasFlag(16) && !hasFlag(8192) && !Game.hero.inMenu) {
			Chaser2 chaser;
			Actor enemy;
			if (attrs[3] != 7 && attrs[3] != 8) {
				// The command is reset each tick, so the state switch below acts only on a command
				// chosen in this tick.
				command = -1;
				if (chasers.size() != 0) {
					boolean found = false;
					// The first chaser in state 0 within 450 of the hero becomes the target, with
					// mode 2 and command 0.
					for (int i = 0; i < chasers.size(); i++) {
						chaser = (Chaser2)chasers.elementAt(i);
						if (chaser.attrs[3] == 0) {
							int dx = Game.hero.attrs[8] - chaser.attrs[8];
							int dy = Game.hero.attrs[9] - chaser.attrs[9];
							if (GameUtil.isqrt(dx * dx + dy * dy) < 450) {
								target = chaser;
								targetMode = 2;
								command = 0;
								found = true;
								break;
							}
						}
					}
					if (!found) {
						// When no chaser qualifies, the same logic runs as in the branch without
						// chasers, except that the 450-unit regroup check is not made.
						if (joinsAttack && (Game.hero.isMeleeState() || Game.hero.isSkillState()) && stats[2] > 10) {
							for (int i = 0; i < Game.activeCount; i++) {
								enemy = Game.actors[Game.activeIds[i]];
								// The first busy, living active actor is taken, whatever its
								// distance.
								if (enemy != null && enemy.isBusy() && enemy.isAlive()) {
									target = enemy;
									targetMode = 1;
									targetX = target.attrs[8];
									targetY = target.attrs[9];
									int range = stats[26];
									facing = greaterAsShort(target.attrs[8], attrs[8]);
									dirFlag = attrs[16] == 0 ? (short)1 : (short)0;
									if (attrs[15] != facing) {
										syncFacing();
										saveDirection();
									}
									// Inside the range in stats[26], command 2 leads to state 3.
									// Otherwise the actor starts walking with command 5.
									if (distanceToTarget() <= range) {
										if (GameUtil.rollPercent(50)) {
											command = 2;
											break;
										}
										command = 2;
										break;
									}
									if (attrs[3] != 1) {
										setState((short)1);
									}
									command = 5;
									break;
								}
							}
						} else {
							// At 80 or more from the leader, command 4 walks back to the hero.
							// Command 6 is used instead while the hero is in a melee state, and it
							// keeps the actor in state 0.
							if (distanceToLeader() >= 80) {
								if (!Game.hero.isMeleeState()) {
									command = 4;
								} else {
									command = 6;
								}
							}
							// When within 30 of an idle hero, the actor steps 10 units the hero's
							// way, for example +10 when the hero's facing is 1.
							if (distanceToLeader() <= 30 && Game.hero.attrs[3] == 0) {
								attrs[8] += Game.hero.facing == 1 ? 10: -10;
							}
						}
					}
				} else if (distanceToLeader() >= 450) {
					targetMode = 0;
					target = Game.hero;
					command = 1;
				} else if (joinsAttack && (Game.hero.isMeleeState() || Game.hero.isSkillState()) && stats[2] > 10) {
					for (int i = 0; i < Game.activeCount; i++) {
						enemy = Game.actors[Game.activeIds[i]];
						if (enemy != null && enemy.isBusy() && enemy.isAlive()) {
							target = enemy;
							targetMode = 1;
							targetX = target.attrs[8];
							targetY = target.attrs[9];
							int range = stats[26];
							facing = greaterAsShort(target.attrs[8], attrs[8]);
							dirFlag = attrs[16] == 0 ? (short)1 : (short)0;
							if (attrs[15] != facing) {
								syncFacing();
								saveDirection();
							}
							if (distanceToTarget() <= range) {
								if (GameUtil.rollPercent(50)) {
									command = 2;
									break;
								}
								command = 2;
								break;
							}
							if (attrs[3] != 1) {
								setState((short)1);
							}
							command = 5;
							break;
						}
					}
				} else {
					if (distanceToLeader() >= 80) {
						if (!Game.hero.isMeleeState()) {
							command = 4;
						} else {
							command = 6;
						}
					}
					if (distanceToLeader() <= 30 && Game.hero.attrs[3] == 0) {
						attrs[8] += Game.hero.facing == 1 ? 10 : -10;
					}
				}
			}
			if (isFrameValid()) {
				followTrack();
			}
			int distance;
			switch (attrs[3]) {
			case 0:
				switch (command) {
				case 0:
					setState((short)1);
					break;
				case 1:
					setState((short)6);
					break;
				case 2:
					setState((short)3);
					break;
				case 4:
					target = Game.hero;
					targetMode = 0;
					setState((short)1);
					break;
				}
				break;
			case 1:
				attrs[8] += stepX;
				attrs[9] += stepY;
				// The arrival radius depends on the target: 60 for the hero, 25 for an enemy and 6
				// for a chaser.
				distance = targetMode == 0 ? 60: targetMode == 1 ? 25 : 6;
				if (distanceToTarget() <= distance) {
					stepX = 0;
					stepY = 0;
					targetX = 0;
					targetY = 0;
					switch (targetMode) {
					case 0:
						setState((short)0);
						break;
					case 1:
						// Arriving at an enemy with targetCommand -1 starts state 3. The other
						// values only reset targetCommand.
						switch (targetCommand) {
						case -1:
							targetCommand = -1;
							setState((short)3);
							break;
						case 0:
							isMaskSet(1);
							isMaskSet(2);
							targetCommand = -1;
							break;
						case 1:
							isMaskSet(2);
							targetCommand = -1;
							break;
						case 2:
							targetCommand = -1;
							break;
						}
						break;
					case 2:
						// The actor snaps onto the chaser and enters state 2 to collect it. If the
						// list has emptied, it reverts to following the hero.
						attrs[8] = target.attrs[8];
						attrs[9] = target.attrs[9];
						if (chasers.size() != 0) {
							setState((short)2);
						} else {
							targetMode = 0;
							target = Game.hero;
							command = 4;
						}
						break;
					}
				} else {
					targetX = target.attrs[8];
					targetY = target.attrs[9];
					int angle = GameUtil.angleOf(targetX - attrs[8], targetY - attrs[9]);
					// If the target is to the left, stepX is negative, so attrs[16] becomes 0 and
					// the facing is synced.
					stepX = GameUtil.cosScaled(moveSpeed, angle);
					stepY = GameUtil.sinScaled(moveSpeed, angle);
					if (stepX < 0) {
						attrs[16] = 0;
					} else {
						attrs[16] = 1;
					}
					facing = asFlag(attrs[16]);
					if (attrs[15] != facing) {
						syncFacing();
						saveDirection();
					}
					switch (command) {
					case 1:
						setState((short)6);
						break;
					case 2:
						setState((short)3);
						break;
					case 4:
						target = Game.hero;
						targetMode = 0;
						if (attrs[3] != 1) {
							setState((short)1);
						}
						break;
					case 5:
						targetMode = 1;
						if (attrs[3] != 1) {
							setState((short)1);
						}
						break;
					case 6:
						if (attrs[3] != 0) {
							setState((short)0);
						}
					}
				}
				break;
			case 2:
				// After the animation ends, the first chaser touched by this actor is used on the
				// hero and removed, and the actor returns to state 0.
				if (isIdle()) {
					for (int i = 0; i < chasers.size(); i++) {
						chaser = (Chaser2)chasers.elementAt(i);
						if (chaser != null) {
							if (chaser.hasFlag(8192)) {
								chasers.removeElementAt(i--);
							} else if (chaser.isTouchedBy(this)) {
								chaser.useWith(Game.hero);
								chasers.removeElementAt(i);
								break;
							}
						}
					}
					targetX = 0;
					targetY = 0;
					setState((short)0);
				}
				break;
			case 3:
				onHurt();
				break;
			case 4:
				attackTargets();
				move(attrs[15], stats[1], stats[1]);
				if (isIdle()) {
					setState((short)0);
				}
				break;
			case 5:
				if (isIdle()) {
					setState((short)0);
				}
				break;
			case 6:
				if (isIdle()) {
					// The actor is placed 50 units beside the hero and copies the hero's direction
					// before playing state 5.
					snapBeside(Game.hero, 50);
					dirFlag = Game.hero.attrs[16];
					facing = asFlag(dirFlag);
					if (attrs[15] != facing) {
						syncFacing();
						saveDirection();
					}
					setState((short)5);
				}
				break;
			case 7:
				if (isIdle()) {
					setState((short)0);
				}
				break;
			case 8:
				// State 8 never changes state here; it only calls releasePartner on the hero once
				// idle.
				if (isIdle()) {
					Game.hero.releasePartner();
				}
				break;
			}
			isFrameValid();
			int event = getFrameCommand();
			if (event == 7 || event == 6) {
				// Frame commands 6 and 7 spawn a FollowerUnit group whose id is the frame
				// duration. A duration of 3 gives group 3 for command 7 and group 19 for command
				// 6.
				int eventId = Game.animations[attrs[6]].getFrameDuration(attrs[7], animStateArr[0]);
				if (event == 6) {
					FollowerUnit.spawnGroup((short)(eventId + 16), this);
				} else {
					FollowerUnit.spawnGroup((short)eventId, this);
				}
			}
		}
		return false;

	}
	@Override
	public final void onWait() {
		if (isIdle()) {
			setState((short)0);
		}
	}
	@Override
	public final void onHurt() {
		attackTargets();
		if (isIdle()) {
			joinsAttack = false;
			directional = false;
			// Once idle, targeting the hero, a target flagged 8192, or arriving within 9 of the
			// cached position all end the pursuit. Otherwise the actor keeps walking in mode 1.
			if (target instanceof Hero) {
				setState((short)0);
				command = 4;
				targetMode = 0;
			} else {
				int range = stats[26];
				if (distanceToTarget() <= range) {
					if (target.hasFlag(8192)) {
						command = 4;
						targetMode = 0;
						target = Game.hero;
					} else {
						int dx = attrs[8] - targetX;
						int dy = attrs[9] - targetY;
						if (GameUtil.isqrt(dx * dx + dy * dy) <= 9) {
							switch (targetCommand) {
							case 0:
								isMaskSet(1);
								isMaskSet(2);
								targetCommand = 0;
								setState((short)0);
								break;
							case 1:
								isMaskSet(2);
								targetCommand = 0;
								setState((short)0);
								break;
							case 2:
								targetCommand = 0;
								setState((short)0);
							}
						} else {
							command = 2;
							targetMode = 1;
							setState((short)1);
						}
					}
				} else {
					setState((short)1);
					targetMode = 1;
				}
			}
		}
		// These commands are applied even while the animation is still playing, and move runs on
		// every call.
		switch (command) {
		case 0:
			setState((short)1);
			break;
		case 1:
			setState((short)6);
		}
		move(attrs[15], stats[1], stats[1]);
	}
}
