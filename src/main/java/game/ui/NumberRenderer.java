/*
 * Draws digit strings on screen, either through NumberFont or by cutting glyphs out of bitmap
 * strips. The cell-based methods look up a rectangle with TileMap2.getCellRect and shift it from
 * map to screen space by subtracting TileMap2's offsets. They then pass that point to a drawing
 * routine, while drawNumberStyled does the per-character work itself. Strip images load lazily
 * into static fields on Game and are reused afterwards, and pos is shared state rewritten by every
 * cell lookup.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.core.NumberFont;

public final class NumberRenderer
{
	static Image mask;
	static Image im1;
	/**
	 * Reassigned to the array returned by each getCellRect call; only elements 0 and 1 are read,
	 * as x and y.
	 */
	static short[] pos = new short[4];

	/**
	 * Group is fixed at 31; otherwise identical to drawNumberCentered, including the -1 x and +4 y
	 * nudge after map-to-screen conversion.
	 */
	public static void drawNumberAt(Graphics g, String text, int cellIndex, int font) {
		pos = TileMap2.getCellRect(31, cellIndex);
		NumberFont.drawNumber(g, text, pos[0] - 1 - TileMap2.offsetX, pos[1] + 4 - TileMap2.offsetY, font);
	}

	/**
	 * Character n is placed at x plus n cell widths, so a skipped space still leaves a gap: "1 2"
	 * in font 0 puts '1' at x and '2' at x+12. A font outside 0..13 draws nothing. Anchor 0 and
	 * transform 0 draw each glyph unrotated with its top-left at the computed point.
	 */
	public static void drawNumberStyled(Graphics g, String text, int x, int y, int font) {
		int n;
		Image img;
		for (n = 0; n < text.length(); n++) {
			if (text.charAt(n) == ' ') continue;
			switch (font)
			{
			// Fixed 6x7 cells: digit d is cut from source x d*6 and '/' from cell 10 at x 60, so
			// "12" takes sources 6 and 12 and lands at x and x+6.
			case 0:
				if (Game.digitsImage == null) {
					Game.digitsImage = GameUtil.loadImage("UI_shuzi");
				}
				img = Game.digitsImage;
				g.drawRegion(img, text.charAt(n) == '/' ? 60 : (text.charAt(n) - '0') * 6, 0, 6, 7, 0, x + n * 6, y, 0);
				break;
			case 1:
				if (Game.digitsDownImage == null) {
					Game.digitsDownImage = GameUtil.loadImage("UI_shuzi_down");
				}
				img = Game.digitsDownImage;
				g.drawRegion(img, text.charAt(n) == '/' ? 60 : (text.charAt(n) - '0') * 6, 0, 6, 7, 0, x + n * 6, y, 0);
				break;
			// Same layout with 9x12 cells, '/' at source x 90.
			case 2:
				if (Game.digitsLargeImage == null) {
					Game.digitsLargeImage = GameUtil.loadImage("UI_shuzi_n");
				}
				img = Game.digitsLargeImage;
				g.drawRegion(img, text.charAt(n) == '/' ? 90 : (text.charAt(n) - '0') * 9, 0, 9, 12, 0, x + n * 9, y, 0);
				break;
			// Fonts 3 to 6 split an eleven-cell strip, multiplying before dividing; with a
			// 100-pixel strip the cell is 9 wide, digit 3 starts at 300/11 = 27, and character 2
			// lands at x + 200/11 = x + 18.
			case 3:
				if (Game.cultivateDownDigitsImage == null) {
					Game.cultivateDownDigitsImage = GameUtil.loadImage("num_peiyangdown");
				}
				img = Game.cultivateDownDigitsImage;
				g.drawRegion(img, text.charAt(n) == '/' ? img.getWidth() / 11 * 10 : (text.charAt(n) - '0') * img.getWidth() / 11, 0, img.getWidth() / 11, img.getHeight(), 0, x + img.getWidth() * n / 11, y, 0);
				break;
			case 4:
				if (Game.cultivateUpDigitsImage == null) {
					Game.cultivateUpDigitsImage = GameUtil.loadImage("num_peiyangup");
				}
				img = Game.cultivateUpDigitsImage;
				g.drawRegion(img, text.charAt(n) == '/' ? img.getWidth() / 11 * 10 : (text.charAt(n) - '0') * img.getWidth() / 11, 0, img.getWidth() / 11, img.getHeight(), 0, x + img.getWidth() * n / 11, y, 0);
				break;
			case 5:
				if (Game.cultivateDigitsImage == null) {
					Game.cultivateDigitsImage = GameUtil.loadImage("num_peiyang");
				}
				img = Game.cultivateDigitsImage;
				g.drawRegion(img, text.charAt(n) == '/' ? img.getWidth() / 11 * 10 : (text.charAt(n) - '0') * img.getWidth() / 11, 0, img.getWidth() / 11, img.getHeight(), 0, x + img.getWidth() * n / 11, y, 0);
				break;
			// Same eleven-cell strip, but the last cell is chosen by ':' instead of '/'.
			case 6:
				if (Game.timeDigitsImage == null) {
					Game.timeDigitsImage = GameUtil.loadImage("numtime");
				}
				img = Game.timeDigitsImage;
				g.drawRegion(img, text.charAt(n) == ':' ? img.getWidth() / 11 * 10 : (text.charAt(n) - '0') * img.getWidth() / 11, 0, img.getWidth() / 11, img.getHeight(), 0, x + img.getWidth() * n / 11, y, 0);
				break;
			// Fonts 7 to 13 split the strip into ten cells, one per digit, using the same
			// width-over-count arithmetic.
			case 7:
				if (Game.moneyDigitsImage == null) {
					Game.moneyDigitsImage = GameUtil.loadImage("num_money2");
				}
				img = Game.moneyDigitsImage;
				g.drawRegion(img, text.charAt(n) == ':' ? img.getWidth() / 10 * 10 : (text.charAt(n) - '0') * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() * n / 10, y, 0);
				break;
			case 8:
				if (Game.proDigitsImage == null) {
					Game.proDigitsImage = GameUtil.loadImage("num_pro");
				}
				img = Game.proDigitsImage;
				g.drawRegion(img, text.charAt(n) == ':' ? img.getWidth() / 10 * 10 : (text.charAt(n) - '0') * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() * n / 10, y, 0);
				break;
			case 9:
				if (Game.levelDigitsImage == null) {
					Game.levelDigitsImage = GameUtil.loadImage("num_level");
				}
				img = Game.levelDigitsImage;
				g.drawRegion(img, text.charAt(n) == ':' ? img.getWidth() / 10 * 10 : (text.charAt(n) - '0') * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() * n / 10, y, 0);
				break;
			case 10:
				if (Game.skillLevelDigitsImage == null) {
					Game.skillLevelDigitsImage = GameUtil.loadImage("num_skilllev");
				}
				img = Game.skillLevelDigitsImage;
				g.drawRegion(img, text.charAt(n) == ':' ? img.getWidth() / 10 * 10 : (text.charAt(n) - '0') * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() * n / 10, y, 0);
				break;
			case 11:
				if (Game.pillDigitsImage == null) {
					Game.pillDigitsImage = GameUtil.loadImage("num_pill");
				}
				img = Game.pillDigitsImage;
				g.drawRegion(img, text.charAt(n) == ':' ? img.getWidth() / 10 * 10 : (text.charAt(n) - '0') * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() * n / 10, y, 0);
				break;
			case 12:
				if (Game.digits12Image == null) {
					Game.digits12Image = GameUtil.loadImage("num_12");
				}
				img = Game.digits12Image;
				g.drawRegion(img, text.charAt(n) == ':' ? img.getWidth() / 10 * 10 : (text.charAt(n) - '0') * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() * n / 10, y, 0);
				break;
			case 13:
				if (Game.digits13Image == null) {
					Game.digits13Image = GameUtil.loadImage("num_13");
				}
				img = Game.digits13Image;
				g.drawRegion(img, text.charAt(n) == ':' ? img.getWidth() / 10 * 10 : (text.charAt(n) - '0') * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() * n / 10, y, 0);
			}

		}
	}

	/**
	 * Routes through drawNumberStyled instead of NumberFont, adding a fixed 24 to screen x and the
	 * caller's offsetY to screen y, with no -1/+4 nudge.
	 */
	public static void drawNumberOffset(Graphics g, String text, int groupIndex, int cellIndex, int offsetY, int font)
	{
		pos = TileMap2.getCellRect(groupIndex, cellIndex);
		drawNumberStyled(g, text, pos[0] - TileMap2.offsetX + 24, pos[1] - TileMap2.offsetY + offsetY, font);
	}

	/**
	 * Same position math as drawNumberAt, but with a caller-chosen group.
	 */
	public static void drawNumberCentered(Graphics g, String text, int groupIndex, int cellIndex, int font) {
		pos = TileMap2.getCellRect(groupIndex, cellIndex);
		NumberFont.drawNumber(g, text, pos[0] - 1 - TileMap2.offsetX, pos[1] + 4 - TileMap2.offsetY, font);
	}
}
