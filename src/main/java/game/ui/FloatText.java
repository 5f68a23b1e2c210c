/*
 * Shows the game's floating popups: damage and number popups that rise and fade, and notices that
 * slide in from a screen edge and then expire. The kind chosen at construction selects the image
 * row, the layout and the motion. render draws one frame, advances the motion and returns true
 * once the display time is over. Images are shared static fields loaded on first use. barSlots and
 * tipSlots are shared occupancy flags that stack concurrent notices vertically; a notice claims a
 * slot at construction and frees it when render finishes.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FloatText {
	/**
	 * Counts the frames after a popup reaches its resting place; each motion branch in render ends
	 * at its own limit.
	 */
	int timer;
	String text = "";
	/**
	 * Rising speed for plain popups: it starts at -10 and grows by accel until it reaches -1.
	 */
	int speedY = -10;
	int accel = 1;
	/**
	 * Horizontal slide step. Bar kinds lower it by slideDecel each frame down to 1; kind 17 and
	 * kinds 19 and 20 keep it at 18.
	 */
	int slideSpeed = 18;
	int slideDecel = 1;
	int slideX = 0;
	int textWidth = 0;
	public int slot = 0;
	private int barSlot = 0;
	/**
	 * One flag per vertical row, where 1 means taken. If all eight are taken, a new popup reuses
	 * row 0 without marking it.
	 */
	public static int[] barSlots = new int[8];
	public static int[] tipSlots = new int[8];
	public static void resetTipSlots() {
		for (int index = 0; index < tipSlots.length; index++) {
			tipSlots[index] = 0;
		}
	}
	public static Image tipImage;
	public static Image numberImage;
	public static Image barImage;
	public static Image missImage;
	public static Image giftImage;
	public int posY;
	/**
	 * For plain popups this is the world x, offset 25 left of the spawn point; for slide-in kinds
	 * it is the screen x where the slide stops.
	 */
	int targetX;
	private Chaser2 owner;
	int value;
	int kind;

	/**
	 * Offsets the spawn point so the popup starts 55 above and 25 left of the given point.
	 */
	private FloatText(int kind, int x, int y) {
		this.kind = kind;
		this.targetX = x - 25;
		this.posY = y - 55;
	}
	/**
	 * Dropped images are reloaded the next time render runs; giftImage is not cleared here.
	 */
	public static void clearImages() {
		tipImage = null;
		numberImage = null;
		barImage = null;
		missImage = null;
	}
	public FloatText(int kind, String text, int x, int y, Chaser2 owner) {
		this(kind, x, y);
		this.owner = owner;
		this.text = text;
		// Kinds 3, 4 and 5 are bar notices that sit in the first free barSlots row.
		if (this.isBarKind()) {
			this.barSlot = 0;
			for (int index = 0; index < barSlots.length; index++) {
				if (barSlots[index] == 0) {
					this.barSlot = index;
					barSlots[index] = 1;
					break;
				}
			}
			if (barImage == null) {
				barImage = GameUtil.loadImage("tiao");
			}
			this.textWidth = Theme.fontBoldSmall.stringWidth(this.text);
			// The text slides from about one bar width past the right edge to 20 pixels short of
			// it.
			this.targetX = 800 - this.textWidth - 20;
			this.slideX = barImage.getWidth() - this.textWidth + 800;
		}
	}

	private boolean isBarKind() {
		return this.kind == 4 || this.kind == 5 || this.kind == 3;
	}

	public FloatText(int kind, String text, int x, int y) {
		this(kind, x, y);
		this.text = text;
		// Kind 17 claims a tipSlots row and slides in from the left to x 0.
		if (kind == 17) {
			this.slot = 0;
			for (int index = 0; index < tipSlots.length; index++) {
				if (tipSlots[index] == 0) {
					this.slot = index;
					tipSlots[index] = 1;
					break;
				}
			}
			this.textWidth = Theme.fontBoldSmall.stringWidth(text);
			this.targetX = 0;
			// start off-screen to the left by the width of a long reference line
			this.slideX = 0 - Theme.fontBoldSmall.stringWidth("这么多字够了把。还不够你也太恶心了把 ");
		} else if (kind == 19) {
			// Kinds 19 and 20 slide from x 840 until their text is right-aligned at 800, on fixed
			// rows 2 and 3.
			this.textWidth = Theme.fontBoldSmall.stringWidth(text);
			this.targetX = 800 - this.textWidth;
			this.slideX = 840;
			this.slot = 2;
		} else if (kind == 20) {
			this.textWidth = Theme.fontBoldSmall.stringWidth(text);
			this.targetX = 800 - this.textWidth;
			this.slideX = 840;
			this.slot = 3;
		}
	}

	public FloatText(int kind, int value, int x, int y) {
		this(kind, x, y);
		this.value = value;
	}

	/**
	 * Replacing the arrays frees every slot at once, matching the list being emptied.
	 */
	public static void clearAll() {
		Game.floatTexts.removeAllElements();
		barSlots = new int[8];
		tipSlots = new int[8];
	}

	public final boolean render(Graphics g) {
		// Lazy loading means the first render of any popup pays the image load cost.
		if (FloatText.tipImage == null) {
			FloatText.tipImage = GameUtil.loadImage("tishiwenzi");
		}
		if (FloatText.numberImage == null) {
			FloatText.numberImage = GameUtil.loadImage("suzi");
		}
		if (FloatText.barImage == null) {
			FloatText.barImage = GameUtil.loadImage("tiao");
		}
		// Kinds not listed here draw one 13-pixel row of tipImage, chosen by kind, as a label.
		if (this.kind != 14 && this.kind != 4 && this.kind != 5 && this.kind != 15 && this.kind != 18 && this.kind != 3
				&& this.kind != 16 && this.kind != 19 && this.kind != 20 && this.kind != 17) {
			g.drawRegion(FloatText.tipImage, 0, this.kind * 13, FloatText.tipImage.getWidth(), 13, 0, this.targetX - 38
					- Game.cameraX, this.posY - Game.cameraY, 0);
		}
		if (this.kind == 15) {
			if (FloatText.missImage == null) {
				FloatText.missImage = GameUtil.loadImage("miss");
			}
			g.drawImage(FloatText.missImage, this.targetX + 12 - Game.cameraX, this.posY - Game.cameraY, 0);
		}
		if (this.kind == 18) {
			if (FloatText.giftImage == null) {
				FloatText.giftImage = GameUtil.loadImage("gift");
			}
			// Centres the gift image and its text together around x 400.
			g.drawImage(FloatText.giftImage, 400 - (Theme.fontBoldSmall.stringWidth(this.text) + FloatText.giftImage.getWidth()) / 2,
					this.posY - Game.cameraY, 0);
		}
		int remaining = this.value;
		int index = 0;

		// digits are drawn right to left from the number strip
		int digit;
		// Digits are taken least significant first, each 13 pixels further left. For example, 305
		// draws 5 at targetX+38, 0 at +25 and 3 at +12. A value of 0 or below draws no digits, and
		// kind 3 never draws them.
		while (remaining > 0) {
			digit = remaining;
			if (this.kind != 3) {
				g.drawRegion(
						FloatText.numberImage,
						remaining % 10 * 13,
						0 != this.kind && 2 != this.kind ? 13 : 0,
						13,
						13,
						0,
						this.targetX + 38 - index * 13 - Game.cameraX,
						this.posY + 2 - Game.cameraY,
						0);
			}
			remaining = digit / 10;
			++index;
		}

		if (!this.text.equals("")) {
			if (this.isBarKind()) {
				if (!(this.owner == null || !this.isBarKind())) {
					// Each bar row sits one bar height above the previous one, counting up from
					// 416.
					digit = 416 - this.barSlot * FloatText.barImage.getHeight();
					int barX = this.slideX;
					g.drawImage(FloatText.barImage, 800 - FloatText.barImage.getWidth(), digit - 126 - 2 - 3, 0);
					if (this.owner != null) {
						if (this.kind == 3) {
							this.owner.getAnimation().draw(g, this.owner.attrs[7], 2, this.textWidth + barX + 10,
									digit + 28 - 140, false);
						} else {
							this.owner.getAnimation().draw(g, this.owner.attrs[7], 0, this.textWidth + barX,
									digit + 5 - 124 + 10 + 20, false);
						}
					}

					GameUtil.drawOutlinedText(g, this.text, barX - 8, digit - 120 - 2, 0,
							this.kind == 4 ? 16756217 : 11395071, this.kind == 4 ? 6030647 : 334940);
				}
			} else if (this.kind != 17 && this.kind != 19 && this.kind != 20) {
				if (this.kind == 18) {
					GameUtil.drawOutlinedText(
							g,
							this.text,
							400 - Theme.fontBoldSmall.stringWidth(this.text) / 2 + FloatText.giftImage.getWidth() / 2
									+ 10, this.posY - Game.cameraY + 1, 0, 11395071, 334940);
				} else if (this.kind == 16) {
					GameUtil.drawOutlinedText(g, this.text, 400 - Theme.fontBoldSmall.stringWidth(this.text) / 2,
							this.posY - Game.cameraY + 1, 0, -1, 16711680);
				} else {
					GameUtil.drawOutlinedText(
							g,
							this.text,
							this.kind != 4 && this.kind != 5 ? this.targetX + 34 - Game.cameraX : this.targetX + 58
									- Game.cameraX, this.posY - Game.cameraY - 2, 0, 11395071, 334940);
				}
			} else {
				digit = this.slideX;
				// Rows stack by font height from y 100. Anchor 20 is Graphics.TOP|Graphics.LEFT.
				int y = this.slot * Theme.fontBoldSmall.getHeight() + 100;
				if (this.kind == 19) {
					GameUtil.drawOutlinedText(g, this.text, digit, y, 20, -1, 16711680);
				} else if (this.kind == 20) {
					GameUtil.drawOutlinedText(g, this.text, digit, y, 20, 16511911, -1);
				} else {
					GameUtil.drawOutlinedText(g, this.text, digit, y, 20, 11395071, 334940);
				}
			}
		}

		if (this.isBarKind()) {
			// The slide slows from 18 by one per frame: after 18 frames it has moved 171 pixels,
			// and after that it moves 1 pixel per frame. Once in place, the bar lasts 30 more
			// frames, then frees its row.
			if (this.slideX > this.targetX) {
				this.slideX -= this.slideSpeed;
				if (this.slideSpeed != 1) {
					this.slideSpeed -= this.slideDecel;
				}

				return false;
			} else {
				++this.timer;
				if (this.timer <= 30) {
					if (this.speedY != -1) {
						this.speedY += this.accel;
					}

					return false;
				} else {
					barSlots[this.barSlot] = 0;
					return true;
				}
			}
		} else if (this.kind == 17) {
			// Moves 18 per frame and is clamped so it never passes x 0, then holds for 60 frames.
			if (this.slideX < this.targetX) {
				this.slideX += this.slideSpeed;
				if (this.slideX > this.targetX) {
					this.slideX = this.targetX;
				}

				return false;
			} else {
				this.slideX = this.targetX;
				++this.timer;
				if (this.timer <= 60) {
					if (this.speedY != -1) {
						this.speedY += this.accel;
					}

					return false;
				} else {
					tipSlots[this.slot] = 0;
					return true;
				}
			}
		} else if (this.kind != 19 && this.kind != 20) {
			// A plain popup rises 10+9+…+2 = 54 pixels over the first nine frames, then 1 per
			// frame for 21 frames, 75 pixels in all. Frame 31 returns true.
			++this.timer;
			if (this.timer <= 30) {
				this.posY += this.speedY;
				if (this.speedY != -1) {
					this.speedY += this.accel;
				}

				return false;
			} else {
				return true;
			}
		} else if (this.slideX > this.targetX) {
			// Kinds 19 and 20 hold for 70 frames after arriving and claim no slot, so nothing is
			// freed when they finish.
			this.slideX -= this.slideSpeed;
			if (this.slideX < this.targetX) {
				this.slideX = this.targetX;
			}

			return false;
		} else {
			this.slideX = this.targetX;
			++this.timer;
			if (this.timer <= 70) {
				if (this.speedY != -1) {
					this.speedY += this.accel;
				}

				return false;
			} else {
				return true;
			}
		}
	}
}
