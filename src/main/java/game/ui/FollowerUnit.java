/*
 * Drives moving attack parts. spawnGroup turns a group table from DataTables into one actor per
 * part, placed and aimed from a parent and mirrored to its facing. A finished part whose stats[31]
 * is positive spawns the group with that id from its own position. Each tick, runState moves the
 * part by its speed and acceleration, tests hits, and ends it with reset when it strays from its
 * anchor or the view. Parts from Hero or Monster2 parents hit active enemies and raise the hero's
 * score, and parts from Enemy or CombatUnit parents hit only the hero.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

import yc.sound.SoundIds;
import yc.sound.SoundManager;

public final class FollowerUnit extends Actor {
  	private Actor parent;
  	private int anchorX = 0;
  	private int anchorY = 0;
  	// set by spawnGroup: part 44 vanishes once it hits the player; parts of a CombatUnit always stagger the player
  	boolean vanishOnHit;
  	boolean forceStagger;

  	// Spawns every part of the given group relative to the parent actor (or a fixed default position).
  	public static void spawnGroup(short groupId, Actor parent) {
  		short[][] groupRows = DataTables.partGroups[groupId];
    	for (int i = 0; i < groupRows.length; i++) {
    		short partId = groupRows[i][0];
    		short[][] parts = DataTables.parts[partId];
    		for (byte b = 0; b < parts.length; b++) {
    			short[] part = parts[b];
    			short[] spawnData = new short[17];
    			spawnData[0] = 13;
    			spawnData[5] = -1;
    			spawnData[6] = part[1];
    			spawnData[7] = part[2];
    			spawnData[8] = (short) ((parent == null ? (short) 110 : parent.attrs[8]) + part[9]);
    			spawnData[9] = (short) ((parent == null ? (short) 100 : parent.attrs[9]) + part[10]);
    			spawnData[2] = (parent == null ? 0 : parent.attrs[2]);
    			if (part[13] == -1) { spawnData[4] = part[13]; }else { spawnData[4] = 100; }
    			Actor spawned = Game.createActor(spawnData);

    			if ((part != null) && (part[13] == 44) && (spawned != null)) { ((FollowerUnit) spawned).vanishOnHit = true; }
    			if ((spawned != null) && (part[13] == 88) && (Game.hero != null)) { spawned.attrs[8] = Game.hero.attrs[8]; spawned.attrs[9] = Game.hero.attrs[9]; }
    			if (spawned == null) {  return;  }
    			spawned.init();
    			spawned.setFlag(16);
    			spawned.setFlag(8);

    			// Speed comes from part[5] and direction from part[4] in degrees, rescaled to 256
    			// steps (90 becomes 64). The vertical part is negated because screen y grows
    			// downward.
    			spawned.stats[21] = (short)GameUtil.cosScaled(part[5], part[4] * 256 / 360);
    			spawned.stats[22] = (short)GameUtil.sinScaled(part[5], part[4] * 256 / 360);
    			spawned.stats[22] = (short)-spawned.stats[22];
    			spawned.stats[23] = part[7];
    			spawned.stats[24] = part[8];
    			// A Hero2 parent is replaced by Game.hero, which also changes the parent of the
    			// parts spawned after it. A parent with attrs[15] of 0 mirrors the horizontal
    			// speed, acceleration and offset.
    			if (parent != null) {
    				if ((parent instanceof Hero2)) { parent = Game.hero; }
    				if (parent.attrs[15] == 0) {
    					spawned.stats[21] = (short)-spawned.stats[21];
    					spawned.stats[23] = (short)-spawned.stats[23];
    					spawned.attrs[8] = (short)(-part[9] + parent.attrs[8]);
    					spawned.attrs[16] = 0;
    				} else if (parent.attrs[15] == 1) {
    					spawned.attrs[16] = 1;
    				}
    				spawned.stats[25] = parent.attrs[1];
    			}
    			// stats 21 to 24 hold the speed and acceleration. 25 holds the parent's attrs[1],
    			// 26 the part id, 27 the end frame, and 28 the part flags. 30 is added to damage,
    			// and 31 is the follow-up group id.
    			spawned.stats[26] = partId;
    			spawned.stats[27] = part[6];
    			spawned.stats[28] = part[11];
    			spawned.stats[29] = part[12];
    			spawned.stats[30] = part[3];
    			spawned.stats[31] = part[13];
    			if ((parent instanceof CombatUnit)) {  ((FollowerUnit) spawned).forceStagger = true;  }
    			// This snap comes after init, so the anchor stays at the spawn point. A part 88
    			// snaps before init, so its anchor is the hero's position.
    			if ((spawned.stats[28] & 0x4) != 0) {
    				spawned.attrs[8] = Game.hero.attrs[8];
    				spawned.attrs[9] = Game.hero.attrs[9];
    				spawned.attrs[8] = (short)(spawned.attrs[8] + part[9]);
    				spawned.attrs[9] = (short)(spawned.attrs[9] + part[10]);
    			}

    			((FollowerUnit)spawned).parent = parent;
    		}
    	}
    }

    private boolean hasPartFlag(int mask) {
      	return (stats[28] & mask) != 0;
    }

  	private void reset() {
    	setFlag(8192);
    	clearFlag(16);
    	clearFlag(8);
    }

  	@Override
  	public final void update() {
    	switch (attrs[3]) {
    	// State 8 holds the part's end frame, and an end frame of -1 ends the part at once.
    	case 8:
    		if (stats[27] != -1) {
    			super.setFrame((short)stats[27]);
    		} else {
    			reset();
    		}
    		break;
    	default:
    		super.setFrame(attrs[7]);
    	}
    }

  	@Override
  	public final void paint(Graphics graphics, int x, int y) {
  		boolean flip = false;
  		// Flag 1 draws with the part's own animation, flipped when attrs has no facing slot or
  		// attrs[16] is nonzero.
  		if ((hasPartFlag(1))) {
  			LevelData anim = getAnimation();
  			if (anim != null) {
  				if ((hasAbility(4))) {
  					anim.draw(graphics, attrs[7], animStateArr[0], x, y, attrs.length <= 16 ? true : attrs[16] != 0 ? true : flip, frameIndices);
  				} else {
  					anim.drawParts(graphics, attrs[7], animStateArr[0], x, y, attrs.length <= 16 ? true : attrs[16] != 0 ? true : flip);
  				}
  				if (!hasFlag(8192)) {
  					drawEffect(graphics, x, y - 50);
  				}
  			}
  		} else {
  			super.paint(graphics, x, y);
  		}
  	}

    @Override
    public final void onCharge() {
      	if (isIdle()) {
        	reset();
      }
    }

    @Override
    public final void init() {
    	stats = new int[32];
    	anchorX = attrs[8];
    	anchorY = attrs[9];
    }

    @Override
    public final byte[][] getData() { return null; }
    @Override
    public final boolean isAlive() {
    	// Always false, so the victim loops in onHurt never pick another part.
    	return false;
    }

  	@Override
  	public final boolean runState() {
  		short posX = attrs[8];
  		short posY = attrs[9];
  		// Spawns like spawnGroup but from this part's position. One difference: the bit 4 snap
  		// here adds no offset. A null actor stops the whole spawn through the labelled break, and
  		// the part then ends.
  		if ((stats[31] > 0) && (isIdle())) {
  			// the finished part spawns its follow-up group at its own position
  			short groupId = (short)stats[31];
  			Actor owner = parent;
  			short[][] groupRows = DataTables.partGroups[groupId];

  			spawn:
  			for (int i = 0; i < groupRows.length; i++) {
  				short partId = groupRows[i][0];
  				short[][] parts = DataTables.parts[partId];
  				for (byte b = 0; b < parts.length; b++) {
  					short[] part = parts[b];
  					short[] spawnData = new short[17];
  					spawnData[0] = 13;
  					spawnData[5] = -1;
  					spawnData[6] = part[1];
  					spawnData[7] = part[2];
  					spawnData[8] = (short)(posX + part[9]);
  					spawnData[9] = (short)(posY + part[10]);
  					spawnData[2] = (owner == null ? 0 : owner.attrs[2]);
  					if (part[13] == -1) { spawnData[4] = part[13]; }else { spawnData[4] = 100; }
  					Actor spawned = Game.createActor(spawnData);
  					if ((part != null) && (part[13] == 44) && (spawned != null)) { ((FollowerUnit) spawned).vanishOnHit = true; }
  					if ((spawned != null) && (part[13] == 88) && (Game.hero != null)) { spawned.attrs[8] = Game.hero.attrs[8]; spawned.attrs[9] = Game.hero.attrs[9]; }
  					if (spawned == null) {  break spawn;  }
  					spawned.init();
  					spawned.setFlag(16);
  					spawned.setFlag(8);
  					spawned.stats[21] = (short)GameUtil.cosScaled(part[5], part[4] * 256 / 360);
  					spawned.stats[22] = (short)GameUtil.sinScaled(part[5], part[4] * 256 / 360);
  					spawned.stats[22] = (short)-spawned.stats[22];
  					spawned.stats[23] = part[7];
  					spawned.stats[24] = part[8];
  					if (owner != null) {
  						if ((owner instanceof Hero2)) { owner = Game.hero; }
  						if (owner.attrs[15] == 0) {
  							spawned.stats[21] = (short)-spawned.stats[21];
  							spawned.stats[23] = (short)-spawned.stats[23];
  							spawned.attrs[8] = (short)(-part[9] + posX);
  							spawned.attrs[16] = 0;
  						} else if (owner.attrs[15] == 1) {
  							spawned.attrs[16] = 1;
  						}
  						spawned.stats[25] = owner.attrs[1];
  					}
  					spawned.stats[26] = partId;
  					spawned.stats[27] = part[6];
  					spawned.stats[28] = part[11];
  					spawned.stats[29] = part[12];
  					spawned.stats[30] = part[3];
  					spawned.stats[31] = part[13];
  					if ((owner instanceof CombatUnit)) {  ((FollowerUnit) spawned).forceStagger = true;  }
  					((FollowerUnit)spawned).parent = owner;

  					if ((spawned.stats[28] & 0x4) != 0) {
  						spawned.attrs[8] = Game.hero.attrs[8];
  						spawned.attrs[9] = Game.hero.attrs[9];
  					}
  				}
  			}
  			reset();
  			// The part ends once it is more than 800 pixels sideways or 480 pixels vertically from
  			// its anchor.
  			return true; } if ((Math.abs(anchorX - posX) > 800) || (Math.abs(anchorY - posY) > 480)) {
  				reset();
  				return true; }short[] viewArea = { Game.viewRect[0], (short)(Game.viewRect[1] - 200), Game.viewRect[2], Game.viewRect[3] };

  			if (!GameUtil.containsPoint(attrs[8], attrs[9], viewArea)) {
  				reset();
  			} else if ((hasPartFlag(16)) || (attrs[3] == 8)) {
  				switch (attrs[3]) {
  				case 8:
  					onCharge();
  					onHurt();
  					break;
  				default:
  					if ((hasPartFlag(1)) || (GameUtil.containsPoint(attrs[8], attrs[9], Game.viewRect))) {
  						onWalk();
  						onHurt();
  						break;
  					}
  					onCharge();
  					onWalk();
  					onHurt();
  				}
  			} else {
  				onWalk();
  				onHurt();
  				if (isIdle()) { setState((short)8); }
  			}
  			return true;
  	}

  	@Override
  	public final void onHurt() {
  		// A null parent matches neither branch's type checks, so it does nothing. The first branch
  		// handles only Hero and Monster2 parents.
  		if (isFrameValid() && updateCommand()) {
  			if (!(parent instanceof Enemy) && !(parent instanceof CombatUnit) && !(parent instanceof Pickup)) {
  				// parts launched by the player or the partner hit the active enemies
  				if ((parent instanceof Hero) || (parent instanceof Monster2)) {
  					Hero hero = Game.hero;
  					hero.attacked = false;
  					int frameFlags = Game.animations[attrs[6]].getFrameFlags(attrs[7], animStateArr[0]);
  					// A part with stats[31] of 44 tests every active victim, not only the ones
  					// isNear finds.
  					boolean hitAll = stats[31] == 44;
  					for (int n = 0; n < Game.activeCount; n++) {
  						Actor victim = Game.actors[Game.activeIds[n]];
  						if (((victim != null) && ((isNear(victim)) || (hitAll))) && ((victim.isBusy()) && (victim.isAlive()))) {
  							boolean usesOwnAnim = hasPartFlag(1);

  							short[] hitRect = Game.animations[attrs[6]].getFrameBox((byte)2, attrs[7], animStateArr[0]);
  							if (usesOwnAnim) {
  								// Mirrors the hit box across the part's x when it faces the other
  								// way. A box from -10 to 30 becomes -30 to 10.
  								if (((hitRect[0] == 0) && (hitRect[0] == hitRect[2])) || (attrs.length <= 16) || (attrs[16] != 0)) {
  									short left = hitRect[0];
  									hitRect[0] = (short)-hitRect[2];
  									hitRect[2] = (short)-left;
  								}
  							} else if (((hitRect[0] == 0) && (hitRect[0] == hitRect[2])) || (attrs.length <= 16) || (attrs[16] == 0)) {
  								short left = hitRect[0];
  								hitRect[0] = (short)-hitRect[2];
  								hitRect[2] = (short)-left;
  							}

  							GameUtil.offsetRect(hitRect, attrs[8], attrs[9]);
  							if (GameUtil.rectsOverlap(hitRect, victim.findHitBox())) {
  								// Without flag 2 the first overlap switches the part to state 8.
  								// The loop still goes on, so other victims hit in the same frame
  								// also take damage.
  								if ((hasPartFlag(2)) || (state == 8)) {
  								} else { setState((short)8); }
  								if ((victim instanceof CountdownActor)) {
  									((CountdownActor)victim).receiveHit();
  								} else {
  									boolean blocked = false;
  									if ((Game.hero.attrs[3] >= 24) && (Game.hero.attrs[3] <= 26)) {
  										int soundIndex = GameUtil.randomRange(0, 3);
  										SoundManager.effects.play(soundIndex + SoundIds.EFFECT_ATTACK1);
  									}
  									// Victims in states 3, 4, 5 or 7 roll with a third of
  									// stats[13] (30 becomes 10), and others roll with the full
  									// value.
  									if (((((victim.attrs[3] == 3) || (victim.attrs[3] == 4) || (victim.attrs[3] == 5) || (victim.attrs[3] == 7)) && (GameUtil.rollChance(victim.stats[13] / 3, 100))) || (((victim.attrs[3] != 3) && (victim.attrs[3] != 4) && (victim.attrs[3] != 5) && (victim.attrs[3] != 7) && (GameUtil.rollChance(victim.stats[13], 100))))))
  									{
  										Enemy monster;
  										// An Enemy off its ground line cannot block. It takes
  										// damage here and then also goes down the unblocked path.
  										// Any other victim that passes the roll blocks and enters
  										// state 10.
  										if ((victim instanceof Enemy) && (monster = (Enemy)victim).attrs[9] != monster.groundY) {
  											blocked = false;
  											victim.takeHit(this, hero.stats[6] + stats[30]);
  											if (frameFlags > 4) { Game.shake(5, 400); }
  											hero.attacked = true;
  										} else {
  											blocked = true;
  										}
  										if (blocked) {
  											victim.setState((short)10);
  											VisualEffect.addBurstEffect(Game.effectSheet, (short)54, victim.attrs[8], victim.attrs[9] - 40);
  										}
  									}
  									if (!blocked) {
  										victim.facing = greaterAsShort(victim.attrs[8], attrs[8]);
  										if (((victim instanceof Pickup)) || ((victim instanceof Tower))) {
  										} else {
  											if ((victim.attrs[3] == 3) || (victim.attrs[3] == 4) || (victim.attrs[3] == 5) || (victim.attrs[3] == 7)) {
  												int textId = 37 + GameUtil.randomUpTo(3);
  												VisualEffect.addTextEffect(Game.effectSheet, (short)textId, 400, 240);
  											}
  											int frameTime = getFrameTimeLeft(); victim.setState((short)(12 + frameTime));
  										}
  										// With hero.stats[6] of 200, a roll of 7 adds 14. With
  										// stats[30] of 20 the damage is 234 before crit and combo.
  										// A Monster2 part uses the partner's stats[6] when a
  										// partner exists.
  										int bonus = GameUtil.randomUpTo(10) * hero.stats[6] / 100;
  										int damage = 0;
  										if ((parent instanceof Monster2)) { if (hero.partner != null) damage = hero.partner.stats[6] + stats[30] + bonus; else damage = hero.stats[6] + stats[30] + bonus; }
  										else if ((parent instanceof Hero)) {  damage = hero.stats[6] + stats[30] + bonus;  }
  										int critChance = parent.stats[8];
  										Hero.hitX = victim.attrs[8];
  										Hero.hitY = victim.attrs[9];
  										if ( GameUtil.rollPercent(critChance)) {
  											damage <<= 1;
  											Hero.critPending = true;
  											Achievements.countCriticalHit();
  											Hero.missed = false;
  											if ((victim instanceof Enemy)) { ((Enemy)victim).critHit = true; }
  										} else {
  											Hero.critPending = false;
  											Hero.missed = true;
  											int sparkId = 31 + GameUtil.randomUpTo(6);
  											VisualEffect.addBurstEffect(Game.effectSheet, (short)sparkId, Hero.hitX, Hero.hitY);
  											if ((victim instanceof Enemy)) {
  												((Enemy)victim).critHit = false;
  											}
  										}
  										// combo bonus
  										int combo = hero.score / 50;
  										// Combo tiers from score/50. Damage 80 with score 5000
  										// (combo 100) becomes 120, and with score 10000 (combo
  										// 200) it becomes 200.
  										if (combo >= 200) {
  											damage += damage * 150 / 100;
  										} else if (combo >= 150) {
  											damage += damage;
  										} else if (combo >= 100) {
  											damage += damage * 50 / 100;
  										} else if (combo >= 50) {
  											damage += damage * 20 / 100;
  										} else if (combo >= 20) {
  											damage += damage * 5 / 100;
  										}

  										if (hero.activeSkill != -1) {
  											short[] skillRow = hero.skills[hero.activeSkill].getStats(hero.skills[hero.activeSkill].level - 1);
  											damage += skillRow[1];
  											damage += skillRow[2] * hero.stats[6] / 100;
  										}
  										victim.takeHit(this, damage);
  										if (frameFlags > 4) {  Game.shake(5, 400);  }
  										hero.attacked = true;
  										// Each hit adds 50 to the score. A partner whose stats[14]
  										// is not 3 adds 2 or 3 more, depending on whether its
  										// stats[0] is below 6.
  										hero.score += 50;
  										if ((Game.hero.partner != null) && (Game.hero.partner.stats[14] != 3))
  											if (Game.hero.partner.stats[0] < 6)
  												hero.score += 2;
  											else {
  												hero.score += 3;
  											}
  										hero.scoreBase = 0;
  									}
  									hero.attackOthers();
  								}
  							}
  						}
  					}
  				}
  			} else {
  				// parts launched by enemies hit the player
  				int alwaysHits = stats[31]==44 ? 1:0;
  				// The enemy-side hit needs a nearby hero, a parent with stats[50] of 100, or a
  				// part 44. Part 44 also skips the isValidTarget check.
  				if ((Game.hero != null) && (Game.hero.isAlive()) && (( isNear( Game.hero ) || parent.stats[50] == 100 ) || alwaysHits != 0))
  					if ((GameUtil.rectsOverlap(getHitBox(), Game.hero.findHitBox())) && ((Game.hero.isValidTarget(parent)) || (stats[31] == 44))) {
  						Game.hero.facing = greaterAsShort(Game.hero.attrs[8], parent.attrs[8]);
  						Game.hero.dirFlag = (parent.attrs[16] == 0 ? (short)1 : (short)0);
  						VisualEffect hudEffect = VisualEffect.hudEffects[8];
  						int bonusDamage = 0;
  						int effectType = 2;
  						// parent.stats[51] is the percent chance of an extra effect, and stats[43]
  						// picks it. Kinds 0 and 1 add 2% of hero stats[2] (500 gives 10) and fill
  						// HUD slot 8. Kind 2 knocks the hero down after the hit, and kind 3 only
  						// shows an effect.
  						if ((parent.stats[51] != 0) && ( GameUtil.rollPercent(parent.stats[51]) )) {
  							int effectX = Game.hero.attrs[8] - Game.cameraX;
  							int effectY = Game.hero.attrs[9] - Game.cameraY;
  							switch (parent.stats[43]) {
  							case 0:
  								bonusDamage = Game.hero.stats[2] * 2 / 100;
  								if ((hudEffect == null) || (hudEffect.isFinished())) {
  									VisualEffect.setHudSlot((byte)8, Game.effectSheet, (short)43, effectX, effectY, Game.hero, (byte)15);
  									effectType = 2;
  								}
  								else {
  									effectType = 2;
  								}
  								break;

  							case 1:
  								bonusDamage = Game.hero.stats[2] * 2 / 100;
  								if ((hudEffect == null) || (hudEffect.isFinished())) {
  									VisualEffect.setHudSlot((byte)8, Game.effectSheet, (short)44, effectX, effectY, Game.hero, (byte)15);
  									effectType = 2;
  								} else {
  									effectType = 2;
  								}
  								break;
  							case 2:
  								effectY += 5;
  								effectType = 6;
  								if ((hudEffect != null) && (!hudEffect.isFinished())) break;
  								VisualEffect.setHudEffect(Game.effectSheet, (short)45, effectX, effectY, (byte)4, (byte)6);
  								break;

  							case 3:
  								effectY -= 70;
  								effectType = 5;
  								if ((hudEffect != null) && (!hudEffect.isFinished())) break;
  								VisualEffect.setHudEffect(Game.effectSheet, (short)48, effectX, effectY, (byte)10, (byte)5);
  								break;
  							}

  						}
  						// hudEffect was read before this hit set any effect. The hero is staggered
  						// when the slot was empty. If the slot's effect had finished, a stagger
  						// needs a 10% roll or forceStagger. A running effect prevents it.
  						if ((hudEffect == null) || ((hudEffect.isFinished()) && ( GameUtil.rollPercent(10) || forceStagger))) {
  							int frameTime = getFrameTimeLeft(); Game.hero.setState((short)(14 + frameTime));
  						}

  						Game.hero.takeHit(this, bonusDamage + parent.stats[6] + stats[30]);
  						if (vanishOnHit) {
  							setState((short)8);
  						}
  						if (effectType == 6) {
  							Game.hero.knockDown();
  						}
  					}
  			}
  		}
  	}
  	@Override
  	public final void onWalk() {
  		// Moves by the speed first, then adds the acceleration to it. Speed 6 with acceleration -2
  		// moves 6, 4, 2, 0, then -2.
  		attrs[8] = (short)(attrs[8] + stats[21]);
  		attrs[9] = (short)(attrs[9] + stats[22]);
  		stats[21] += stats[23];
  		stats[22] += stats[24];
    }
}
