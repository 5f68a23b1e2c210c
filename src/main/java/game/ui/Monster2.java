package game.ui;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Monster2 extends Actor {
	// animation frame for each state
	public static final short[] STATE_FRAMES = {
		0, 1, 2, 3, 4, 5, 6, 5, 6
	};
	public static Vector chasers = new Vector();
	public static short[] sheetIds = new short[5];
	public static final int[] _war = {
		0, 1, 0, 1, 0, 0, 0, 1, 0, 1, 0, 1, 0, 1, 2, 3, 0, 1, 2, 3, 4, 5
	};
	public static final int[] _mage = {
		0, 0, 1, 1, 2, 7, 3, 3, 4, 4, 5, 5, 6, 6, 3, 3, 8, 8, 8, 8, 8, 8
	};
	public static Hashtable lookup = new Hashtable(5);
	public static int moveSpeed = 4;
	public int _frame;
	public int hp;
	public int _maxHp;
	public static short flagMask;
	boolean _directional;
	boolean _undulate;
	public byte command;
	private int _mode;
	// 0: follow the hero, 1: go for an enemy, 2: go for an entry of chasers
	private byte _target_mode;
	private Actor _target;
	private byte _target_command;
	private boolean hitLanded;
	public boolean marked = false;
	public final short[] stats2 = new short[12];
	public final boolean[] skillFlags = new boolean[22];
	public int x;
	public int y;
	public int targetX;
	public int targetY;

	public Monster2() {
		stats = new int[27];
		x = 0;
		y = 0;
		targetX = 0;
		targetY = 0;
	}

	private static boolean setBit(int mask) {
		return (flagMask & mask) != 0;
	}
	private void recalcStats() {
		int level = stats[0];
		// each stat is a cubic curve over the level, coefficients in hundredths
		for (int i = 0; i < 12; i++) {
			short cubic = DataTables.curves[stats[14]][i][0];
			short square = DataTables.curves[stats[14]][i][1];
			short linear = DataTables.curves[stats[14]][i][2];
			short constant = DataTables.curves[stats[14]][i][3];
			int value = (cubic * (level * level * level) / 100) + (square * (level * level) / 100) + (linear * level / 100) + (constant / 100);
			if (i == 1) {
				hp = value;
			}
			stats2[i] = (short)value;
		}
		stats[2] = stats[3] = stats2[1];
		int maxHp = stats2[1] & '\uffff';
		stats[2] = maxHp;
		stats[3] = maxHp;
		hp = maxHp;
		_maxHp = maxHp;
		stats[6] = stats2[4];
		stats[7] = stats2[5];
		stats[8] = stats2[6];
		clampStats();
	}
	private int distanceToTarget() {
		int dx = attrs[8] - targetX;
		int dy = attrs[9] - targetY;
		return GameUtil.isqrt((dx * dx) + (dy * dy));
	}
	private int distanceToLeader() {
		int dx = attrs[8] - Game.heroes[0].attrs[8];
		int dy = attrs[9] - Game.heroes[0].attrs[9];
		return GameUtil.isqrt((dx * dx) + (dy * dy));
	}
	private void attackTargets() {
		Actor enemy;
		if (isFrameValid() && updateCommand()) {
			hitLanded = false;
			for (int i = 0; i < Game.activeCount; i++) {
				enemy = Game.actors[Game.activeIds[i]];
				if (enemy != null && isNear(enemy) && enemy.isBusy() && enemy.isAlive() && GameUtil.rectsOverlap(getHitBox(), enemy.findHitBox())) {
					// evasion roll against stats[13], only a third of it in states 3, 4, 5 and 7
					if ((enemy.attrs[3] != 3 && enemy.attrs[3] != 4 && enemy.attrs[3] != 5 && enemy.attrs[3] != 7
							|| !GameUtil.rollChance(enemy.stats[13] / 3, 100)) && (enemy.attrs[3] == 3 || enemy.attrs[3] == 4 || enemy.attrs[3] == 5
							|| enemy.attrs[3] == 7 || !GameUtil.rollChance(enemy.stats[13], 100))) {
						enemy.facing = greaterAsShort(enemy.attrs[8], attrs[8]);
						if (!(enemy instanceof Tower)) {
							enemy.setState((short)(12 + getFrameTimeLeft()));
						}
						int impact = Game.animations[attrs[6]].getFrameFlags(attrs[7], animStateArr[0]);
						enemy.takeHit(this, GameUtil.randomUpTo(10) * stats[6] / 100 + stats[6]);
						int effectId = 31 + GameUtil.randomUpTo(6);
						VisualEffect.addBurstEffect(Game.effectSheet, (short)effectId, enemy.attrs[8], enemy.attrs[9]);
						if (impact > 4) {
							Game.shake(5, 400);
						}
						hitLanded = true;
					} else {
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
	public final void paint(Graphics _g, int _x, int _y) {
		if (hasFlag(16) && !hasFlag(8192) && !Game.hero.inMenu) {
			LevelData animation = getAnimation();
			if (animation != null) {
				animation.drawParts(_g, attrs[7], animStateArr[0], _x, _y, attrs[16] == 0);
				if (!hasFlag(8192)) {
					drawEffect(_g, _x, _y - 50);
				}
			}
		}
	}
	@Override
	public final void setState(short _state) {
		state = _state;
		prevState = attrs[3];
		oldState = attrs[3];
		attrs[3] = _state;
		update();
		stats[1] = (short)getFrameTicks();
	}
	@Override
	public final boolean takeHit(Actor attacker, int damage) {
		changeHp( -(damage - stats[7]));
		if (stats[2] <= 0) {
			stats[2] = 1;
		}
		return false;
	}
	public final int getMode() {
		return _mode;
	}
	public final void setMode(int _mode) {
		this._mode = _mode;
		if (this._mode == 1) {
			stats[26] = 50;
		}
		if (this._mode == 0) {
			stats[26] = attrs[18];
		}
	}
	public final void setLevel(short _lvl) {
		stats[0] = _lvl;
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
		stats[0]++;
		stats[15] = 0;
		recalcStats();
		stats[2] = stats[3];
		if (Game.heroes[0] != null) {
			short offsetX = (short)(GameUtil.randomUpTo(11) - 15);
			short offsetY = (short)(GameUtil.randomUpTo(11) - 15);
			attrs[8] = (short)(offsetX + Game.heroes[0].attrs[8]);
			attrs[9] = (short)(offsetY + Game.heroes[0].attrs[9]);
			x = 0;
			y = 0;
		}
		attrs[7] = 0;
		moveSpeed = (short)getFrameTicks();
		moveSpeed = moveSpeed == 0 ? stats[25]: moveSpeed;
		attrs[4] = 0;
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
				command = -1;
				if (chasers.size() != 0) {
					boolean found = false;
					for (int i = 0; i < chasers.size(); i++) {
						chaser = (Chaser2)chasers.elementAt(i);
						if (chaser.attrs[3] == 0) {
							int dx = Game.hero.attrs[8] - chaser.attrs[8];
							int dy = Game.hero.attrs[9] - chaser.attrs[9];
							if (GameUtil.isqrt(dx * dx + dy * dy) < 450) {
								_target = chaser;
								_target_mode = 2;
								command = 0;
								found = true;
								break;
							}
						}
					}
					if (!found) {
						if (_undulate && (Game.hero.isMeleeState() || Game.hero.isSkillState()) && stats[2] > 10) {
							for (int i = 0; i < Game.activeCount; i++) {
								enemy = Game.actors[Game.activeIds[i]];
								if (enemy != null && enemy.isBusy() && enemy.isAlive()) {
									_target = enemy;
									_target_mode = 1;
									targetX = _target.attrs[8];
									targetY = _target.attrs[9];
									int range = stats[26];
									facing = greaterAsShort(_target.attrs[8], attrs[8]);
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
								attrs[8] += Game.hero.facing == 1 ? 10: -10;
							}
						}
					}
				} else if (distanceToLeader() >= 450) {
					_target_mode = 0;
					_target = Game.hero;
					command = 1;
				} else if (_undulate && (Game.hero.isMeleeState() || Game.hero.isSkillState()) && stats[2] > 10) {
					for (int i = 0; i < Game.activeCount; i++) {
						enemy = Game.actors[Game.activeIds[i]];
						if (enemy != null && enemy.isBusy() && enemy.isAlive()) {
							_target = enemy;
							_target_mode = 1;
							targetX = _target.attrs[8];
							targetY = _target.attrs[9];
							int range = stats[26];
							facing = greaterAsShort(_target.attrs[8], attrs[8]);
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
					_target = Game.hero;
					_target_mode = 0;
					setState((short)1);
					break;
				}
				break;
			case 1:
				attrs[8] += x;
				attrs[9] += y;
				distance = _target_mode == 0 ? 60: _target_mode == 1 ? 25 : 6;
				if (distanceToTarget() <= distance) {
					x = 0;
					y = 0;
					targetX = 0;
					targetY = 0;
					switch (_target_mode) {
					case 0:
						setState((short)0);
						break;
					case 1:
						switch (_target_command) {
						case -1:
							_target_command = -1;
							setState((short)3);
							break;
						case 0:
							setBit(1);
							setBit(2);
							_target_command = -1;
							break;
						case 1:
							setBit(2);
							_target_command = -1;
							break;
						case 2:
							_target_command = -1;
							break;
						}
						break;
					case 2:
						attrs[8] = _target.attrs[8];
						attrs[9] = _target.attrs[9];
						if (chasers.size() != 0) {
							setState((short)2);
						} else {
							_target_mode = 0;
							_target = Game.hero;
							command = 4;
						}
						break;
					}
				} else {
					targetX = _target.attrs[8];
					targetY = _target.attrs[9];
					int angle = GameUtil.angleOf(targetX - attrs[8], targetY - attrs[9]);
					x = GameUtil.cosScaled(moveSpeed, angle);
					y = GameUtil.sinScaled(moveSpeed, angle);
					if (x < 0) {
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
						_target = Game.hero;
						_target_mode = 0;
						if (attrs[3] != 1) {
							setState((short)1);
						}
						break;
					case 5:
						_target_mode = 1;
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
				if (isIdle()) {
					for (int i = 0; i < chasers.size(); i++) {
						chaser = (Chaser2)chasers.elementAt(i);
						if (chaser != null) {
							if (chaser.hasFlag(8192)) {
								chasers.removeElementAt(i--);
							} else if (chaser.isNear2(this)) {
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
				if (isIdle()) {
					Game.hero.releasePartner();
				}
				break;
			}
			isFrameValid();
			int event = getFrameCommand();
			if (event == 7 || event == 6) {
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
			_undulate = false;
			_directional = false;
			if (_target instanceof Hero) {
				setState((short)0);
				command = 4;
				_target_mode = 0;
			} else {
				int _current_height = stats[26];
				if (distanceToTarget() <= _current_height) {
					if (_target.hasFlag(8192)) {
						command = 4;
						_target_mode = 0;
						_target = Game.hero;
					} else {
						int dx = attrs[8] - targetX;
						int dy = attrs[9] - targetY;
						if (GameUtil.isqrt(dx * dx + dy * dy) <= 9) {
							switch (_target_command) {
							case 0:
								setBit(1);
								setBit(2);
								_target_command = 0;
								setState((short)0);
								break;
							case 1:
								setBit(2);
								_target_command = 0;
								setState((short)0);
								break;
							case 2:
								_target_command = 0;
								setState((short)0);
							}
						} else {
							command = 2;
							_target_mode = 1;
							setState((short)1);
						}
					}
				} else {
					setState((short)1);
					_target_mode = 1;
				}
			}
		}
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
