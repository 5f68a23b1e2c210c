/*
 * Keeps two fixed pools of short-lived animations: 90 world effects and 9 HUD slots. The add
 * methods place an effect in the highest free pool slot and drop it when the pool is full, while
 * the setHud methods overwrite one fixed slot. Each frame, drawAll steps through both pools from
 * the top index down, lets each effect move, draw and advance, and clears those that report
 * finished. Kind decides how an effect moves and whether camera coordinates apply.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

public final class VisualEffect {
	/**
	 * drawAll hard-codes the bounds 89 and 8, so these lengths must change together with it.
	 */
	public static VisualEffect[] effects = new VisualEffect[90];
	public static VisualEffect[] hudEffects = new VisualEffect[9];
	short[] frames = new short[2];
	short sheetId = 0;
	short animId = 0;
	int x = 0;
	int y = 0;
	int hStep = 0;
	int vStep = 0;
	int acceleration = 0;
	int vacceleration = 0;
	int maxvelocity = 0;
	int stopY = 0;
	/**
	 * Kind 1 follows owner, kinds 2 and 3 accelerate, and kind 4 draws in world coordinates. Kind
	 * 6 clears hero flag 4096 when it ends.
	 */
	public byte kind = 0;
	Actor owner = null;
	/**
	 * Remaining cycles: 0 finishes the effect on the next update and -1 never counts down.
	 */
	byte timer = 0;
	private boolean active = false;
	private VisualEffect(short pSheetId, short pAnimId, int pX, int pY, Actor pOwner, byte pKind, byte pTimer) {
		sheetId = pSheetId;
		animId = pAnimId;
		x = pX;
		y = pY;
		owner = pOwner;
		kind = pKind;
		timer = pTimer;
	}
	public static void setHudSlot(byte pSlot, short pSheetId, short pAnimId, int pX, int pY, Actor pOwner, byte pTimer) {
		// An owner gives kind 1, which tracks that actor. Without one, kind 2 is used, and its
		// steps all start at zero.
		if (pOwner != null) {
			hudEffects[pSlot] = new VisualEffect(pSheetId, pAnimId, pX, pY, pOwner, (byte)1, pTimer);
		} else {
			hudEffects[pSlot] = new VisualEffect(pSheetId, pAnimId, pX, pY, pOwner, (byte)2, pTimer);
		}
	}
	public static void drawAll(Graphics g) {
		for (int i = 89; i >= 0; i--) {
			if (effects[i] != null) {
				if (effects[i].update(g)) {
					effects[i] = null;
				}
			}
		}
		for (int i = 8; i >= 0; i--) {
			if (hudEffects[i] != null && hudEffects[i].update(g)) {
				hudEffects[i] = null;
			}
		}
	}
	public static void addTextEffect(short pSheetId, short pAnimId, int pX, int pY) {
		VisualEffect effect = new VisualEffect(pSheetId, pAnimId, pX, pY, null, (byte)0, (byte)1);
		for (int i = 89; i >= 0; i--) {
			if (effects[i] == null) {
				effects[i] = effect;
				return;
			}
		}
	}
	/**
	 * Always replaces HUD slot 8.
	 */
	public static void setHudEffect(short pSheetId, short pAnimId, int pX, int pY, byte pTimer, byte pKind) {
		hudEffects[8] = new VisualEffect(pSheetId, pAnimId, pX, pY, null, pKind, pTimer);
	}
	public static void addBurstEffect(short pSheetId, short pAnimId, int pX, int pY) {
		VisualEffect effect = new VisualEffect(pSheetId, pAnimId, pX, pY, null, (byte)4, (byte)1);
		for (int i = 89; i >= 0; i--) {
			if (effects[i] == null) {
				effects[i] = effect;
				return;
			}
		}
	}
	public static void addSmokeEffect(short pSheetId, short pAnimId, int pX, int pY) {
		VisualEffect effect = new VisualEffect(pSheetId, pAnimId, pX, pY, null, (byte)0, (byte)1);
		for (int i = 89; i >= 0; i--) {
			if (effects[i] == null) {
				effects[i] = effect;
				return;
			}
		}
	}
	/**
	 * Always replaces HUD slot 5, using world coordinates.
	 */
	public static void setHudFlash(short pSheetId, short pAnimId, int pX, int pY) {
		hudEffects[5] = new VisualEffect(pSheetId, pAnimId, pX, pY, null, (byte)4, (byte)1);
	}
	public final boolean isFinished() {
		return frames[0] == 0 && frames[1] == 0;
	}
	private boolean update(Graphics _g) {
		boolean finished = false;
		// While an existing hero has HP at or below zero, effects neither draw nor finish, so they
		// stay frozen.
		if (Game.hero == null || Game.hero.stats[2] > 0) {
			if (timer == 0) {
				finished = true;
			} else {
				switch (kind) {
				case 1:
					if (owner != null) {
						// Converts the owner's world position to screen coordinates.
						x = owner.attrs[8] - Game.cameraX;
						y = owner.attrs[9] - Game.cameraY;
					}
					break;
				case 2:
					x += hStep;
					y += vStep;
					hStep += acceleration;
					vStep += vacceleration;
					break;
				case 3:
					x += hStep;
					y += vStep;
					hStep += acceleration;
					// Vertical speed stops changing once it equals stopY exactly.
					if (vStep != stopY) {
						vStep += vacceleration;
					}
					break;
				}
				LevelData sheet = Game.animations[sheetId];
				if (sheet == null) {
					finished = true;
				} else {
					if (kind == 4) {
						sheet.drawParts(_g, animId, frames[0], x - Game.cameraX, y - Game.cameraY, false);
					} else {
						sheet.drawParts(_g, animId, frames[0], x, y, false);
					}
					Game.animations[sheetId].advanceFrame(animId, frames);
					if (isFinished()) {
						// Animation 45 chains into 46 without using up the timer, and 46 chains
						// into 47 for one more cycle when its timer runs out.
						if (animId == 45) {
							animId++;
						} else {
							if (timer != -1) {
								timer--;
								// On every fourth remaining count, animations 43 and 44 take 2% of
								// the hero's stats[2]; 500 HP costs 10.
								if (timer % 4 == 0 && animId == 43) {
									Game.hero.takeHit(Game.hero, Game.hero.stats[2] * 2 / 100);
								}
								if (timer % 4 == 0 && animId == 44) {
									Game.hero.takeHit(Game.hero, Game.hero.stats[2] * 2 / 100);
									Game.hero.setState((short)14);
								}
							}
							if (timer == 0) {
								if (animId == 46) {
									timer = 1;
									animId++;
								} else {
									if (kind == 6) {
										Game.hero.clearFlag(4096);
									}
									finished = true;
								}
							}
						}
					}
				}
			}
		}
		return finished;
	}
}
