/*
 * Models an item drop that falls to the ground, can drift toward the hero, and is collected into
 * the hero's inventory. attrs[3] holds the state: setPos places the drop and enters state 1;
 * runState moves it in an arc until it lands in state 0; it switches to state 2 when collected. In
 * state 2 the drop waits, then removes itself from Monster2.chasers. stats[14] chooses whether the
 * item goes through addToBag (0) or addItem (1), and stats[15] is the id passed to
 * Equipment.create.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;
import yc.sound.SoundIds;
import yc.sound.SoundManager;

public class Chaser2 extends Actor {
	/**
	 * The Equipment created by the most recent pickup. It is static, so every drop writes to the
	 * same field.
	 */
	public static Equipment currentItem;

	public static final byte[] tableData = new byte[]{ -1, 15, 2, 3, 100, 14, 6, 7, 8, 9, 10, 11 };
	// 掉落物蓝本的对象 ID：物品（Chaser2）与金币/经验（Missile）
	public static int itemTemplateId = 26;
	public static int coinTemplateId = 27;
	/**
	 * Fall state used by runState case 1: velocity is the vertical step per frame (negative is
	 * upward), gravity is added to it each frame, and groundY is the landing height.
	 */
	public int velocity;
	public int gravity;
	public int groundY;
	public int[] pathNodes = null;
	Hero mover;
	/**
	 * Counts runState calls; it is reset to 0 whenever update runs in state 1.
	 */
	short age = 0;

	public Chaser2() {
	}

	@Override
	public void init() {
		// stats[14] takes the item kind from attrs[15] and stats[15] takes the item id from
		// attrs[16]; useWith and runState read only these two slots.
		this.stats = new int[17];
		this.stats[14] = this.attrs[15];
		this.stats[15] = this.attrs[16];
		this.stats[16] = -1;
		this.attrs[4] = 0;
		this.attrs[3] = 0;

	}

	@Override
	public final byte[][] getData() {
		return null;
	}

	@Override
	public void update() {
		switch (this.attrs[3]) {
		case 0:
			this.attrs[4] = 0;
			break;
		case 1:
			this.age = 0;
			// For example, a random result of 4 gives a launch velocity of -14, so the drop hops
			// upward before gravity pulls it down.
			this.velocity = GameUtil.randomUpTo(9) - 18;
			this.gravity = 2;
			// The drop lands at the height it was spawned at, so the arc ends level with its
			// start.
			this.groundY = this.attrs[9];
			this.attrs[4] = 100;
			break;
		default:
			break;
		}

	}

	@Override
	public void paint(Graphics g, int baseX, int baseY) {
		switch (this.attrs[3]) {
		case 0:
			super.paint(g, baseX, baseY);
			break;
		case 1:
			super.paint(g, baseX, baseY);
			break;
		case 2:
			super.paint(g, baseX, baseY);
			break;
		default:
			break;
		}

	}

	public void useWith(Hero hero) {
		if (this.stats[14] == 0) {
			// Kind 0 goes into the bag and kind 1 through addItem; both go to Game.heroes[0]. A
			// kind other than 0 or 1 creates nothing, but the flags below still change.
			currentItem = Equipment.create((short) 0, (short) this.stats[15]);
			Game.heroes[0].addToBag(currentItem, true, this);
			SoundManager.effects.play(SoundIds.GETITEM);
		}

		if (this.stats[14] == 1) {
			currentItem = Equipment.create((short) 1, (short) this.stats[15]);
			Game.heroes[0].addItem(currentItem, true, this);
			SoundManager.effects.play(SoundIds.GETITEM);
		}

		// This is the same flag change as onCharge and the collect paths in runState.
		this.clearFlag(16);
		this.clearFlag(8);
		this.setFlag(8192);
	}

	@Override
	public final void setState(short state) {super.setState(state);
	}

	@Override
	public final void setPos(short x, short y) {
		// Clamps each axis into the map; a value past the far edge is pulled back by half a tile.
		if (x < 0) {
			x = (short)(Game.map.getTileWidth() >> 1);
		}

		if (x > Game.map.getScaledWidth()) {
			x = (short)(Game.map.getScaledWidth() - (Game.map.getTileWidth() >> 1));
		}

		if (y < 0) {
			y = (short)(Game.map.getTileHeight() >> 1);
		}

		if (y > Game.map.getScaledHeight()) {
			y = (short)(Game.map.getScaledHeight() - (Game.map.getTileHeight() >> 1));
		}

		int tw = Game.map.getTileWidth();
		int th = Game.map.getTileHeight();
		int i;
		// A drop within two tiles left of cameraX, or in the two-tile band starting 800 past
		// cameraX, is moved half a tile inside that edge.
		if (x <= Game.cameraX && x > Game.cameraX - (tw << 1)) {
			x = (short)(Game.cameraX + (tw >> 1));
		} else if (x >= Game.cameraX + 800 && x < Game.cameraX + 800 + (tw << 1)) {
			x = (short)(Game.cameraX + 800 - (tw >> 1));
		}

		// if the spot is blocked, search the surrounding 3x3 tiles for a free one
		int found;
		if (Game.map.isBlocked(x, y)) {
			// The search starts at the tile below and to the right, scans each row right to left,
			// and moves up one row at a time. The centre tile is skipped because it is already
			// known to be blocked.
			x += tw;
			y += th;
			found = 0;

			for(i = 0; i < 3; ++i) {
				for(int dx = 0; dx < 3; ++dx) {
					if ((i != 1 || dx != 1) && !Game.map.isBlocked(x, y)) {
						found = 1;
						// The break comes before x -= tw, so x and y stay on the free tile.
						break;
					}

					x -= tw;
				}

				if (found != 0) {
					break;
				}

				// Shifting by three tiles undoes the row's three left steps. If all eight
				// neighbours are blocked, the loop ends one tile right of and two tiles above the
				// start.
				x += 3 * tw;
				y -= th;
			}
		}

		super.setPos(x, y);
		this.setFlag(8);
		this.setFlag(16);
		if (this.mover != null) {
			this.mover = null;
		}

		this.setFlag(16);
		// Entering state 1 starts the falling arc in runState.
		super.setState((short)1);
	}

	public final boolean isTouchedBy(Actor actor) {
		// Only a resting drop (state 0) can be touched, and the test uses the actor's single point
		// (attrs[8], attrs[9]) against this drop's hit box.
		return this.attrs[3] == 0 && GameUtil.containsPoint(actor.attrs[8], actor.attrs[9], this.findHitBox());
	}

	@Override
	public final boolean isAlive() {
		return false;
	}

	@Override
	public final void onCharge() {
		this.clearFlag(16);
		this.clearFlag(8);
		this.setFlag(8192);
	}

	@Override
	public boolean runState() {
		++this.age;

		switch (this.attrs[3]) {
		case 0:
			// Following requires the hero to be within 75 pixels on either axis, not both.
			int y;
			// follow the target and get picked up once close enough
			if (Hero.dropsFollowHero && Game.hero != null
					&& (Math.abs(Game.hero.attrs[9] - this.attrs[9]) <= 75 || Math.abs(Game.hero.attrs[8] - this.attrs[8]) <= 75)) {
				// Pickup happens when the drop is within 16 pixels of the point 20 above the
				// hero's y on both axes.
				if (Math.abs(Game.hero.attrs[9] - 20 - this.attrs[9]) <= 16 && Math.abs(Game.hero.attrs[8] - this.attrs[8]) <= 16) {
					super.setState((short)2);
					if (this.stats[14] == 0) {
						currentItem = Equipment.create((short) 0, (short) this.stats[15]);
						Game.heroes[0].addToBag(currentItem, true, this);
					}

					if (this.stats[14] == 1) {
						currentItem = Equipment.create((short) 1, (short) this.stats[15]);
						Game.heroes[0].addItem(currentItem, true, this);
					}

					this.clearFlag(16);
					this.clearFlag(8);
					this.setFlag(8192);

					// Removes the first list entry whose hashCode matches this drop.
					for(int index = 0; index < Monster2.chasers.size(); ++index) {
						Chaser2 drop = (Chaser2)Monster2.chasers.elementAt(index);
						if (drop != null && drop.hashCode() == this.hashCode()) {
							Monster2.chasers.removeElementAt(index);
							break;
						}
					}
				}

				// Each axis moves 16 per frame toward (hero x, hero y - 20). For example, with the
				// hero at y 200 and the drop at 150, the target is 180 and the drop moves to 166.
				if (Math.abs(Game.hero.attrs[9] - 20 - this.attrs[9]) > 16) {
					if (Game.hero.attrs[9] - 20 > this.attrs[9]) {
						attrs[9] += 16;
					} else if (Game.hero.attrs[9] - 20 < this.attrs[9]) {
						attrs[9] -= 16;
					}
				}

				if (Math.abs(Game.hero.attrs[8] - this.attrs[8]) > 16) {
					if (Game.hero.attrs[8] > this.attrs[8]) {
						attrs[8] += 16;
					} else if (Game.hero.attrs[8] < this.attrs[8]) {
						attrs[8] -= 16;
					}
				}
			}
			break;
		case 1:
			// The step whose move would reach groundY switches to state 0 without moving. Upward
			// steps that would go above 0 are skipped along with the gravity update.
			y = this.attrs[9];
			if (y + this.velocity >= 0) {
				if (y + this.velocity >= this.groundY) {
					super.setState((short)0);
				} else {
					this.attrs[9] += this.velocity;
				}

				this.velocity += this.gravity;
			}

			// Snaps any overshoot back to groundY.
			if (this.attrs[9] >= this.groundY) {
				this.attrs[9] = (short)this.groundY;
				super.setState((short)0);
			}
			break;
		case 2:
			// Waits more than ten frames and for the actor to be idle, then hides the drop and
			// drops it from the list.
			if (this.waitCount++ > 10 && this.isIdle()) {
				this.clearFlag(16);
				this.clearFlag(8);
				this.setFlag(8192);

				for(int i = 0; i < Monster2.chasers.size(); ++i) {
					Chaser2 drop = (Chaser2)Monster2.chasers.elementAt(i);
					if (drop != null && drop.hashCode() == this.hashCode()) {
						Monster2.chasers.removeElementAt(i);
						break;
					}
				}
			}
			break;
		default:
			break;
		}

		return false;
	}
}
