/*
 * Plays a fixed run of five illustrated cutscene slides on an 800×480 screen, with every piece of
 * state held in static fields. Each slide's image names come from resourceTable and its start and
 * target positions from positionTable. A call to setState(1, …) loads the next slide. render is
 * then called once per frame and drives a cycle of fade-in (state 1), play (state 0) and fade-out
 * (state 2) through a black overlay. During play, drawCharacters, drawDecor and drawFloats ease
 * layers toward their targets, and updatePrompt slides caption images in and out one at a time.
 * The slide ends once both layers and captions report done.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ui.bitmap.ImageHolder;

public final class CgPlayer {

	/**
	 * Written only through setStep; updatePrompt reads it each frame to choose how the current
	 * sentence moves.
	 */
	public static int phase;
	/**
	 * state 0 plays, 1 fades in, 2 fades out; stateArg is the state entered once a fade-in
	 * completes.
	 */
	public static int state, stateArg;
	/**
	 * Set once every prompt of the slide has been shown; updatePrompt then reports done without
	 * drawing anything.
	 */
	public static boolean finished;

	/**
	 * Frames the current sentence has held so far; because the post-increment compares the old
	 * value with 60, the hold lasts 61 frames.
	 */
	static int waitTimer;

	public static ImageHolder background;

	public static Image[] decorImages, characterImages, floatImages, promptImages;
	public static String backgroundPath, loadedPath;
	public static String[] decorPaths, decorTexts;
	public static String[] characterPaths, characterTexts;
	public static String[] floatPaths, floatTexts;

	/**
	 * Opacity of the black overlay, where 255 is opaque; starting at 255 makes the first slide
	 * fade in from black, and steps of 15 make each fade 17 frames long.
	 */
	static int alpha = 255;

	/**
	 * When false, the fade steps jump straight to alpha 0, so the change of slide is an instant
	 * cut.
	 */
	public static boolean fadeEnabled = true;

	public static final boolean[] flags = { true, true, true, false, true, false };

	/**
	 * Starts at -1 so the first setState(1, …) loads slide 0; only 0 through 4 index the tables.
	 */
	static int cgIndex = -1;
	static int sentenceIndex = -1;

	/**
	 * 背景坐标
	 */
	public static int[][] backgroundPos = new int[3][];
	/**
	 * 装饰坐标
	 */
	public static int[][][] decorPos = new int[3][][];
	/**
	 * 人物立绘坐标
	 */
	public static int[][][] characterPos = new int[3][][];
	/**
	 * 浮动标题坐标
	 */
	public static int[][][] floatPos = new int[3][][];
	/**
	 * 提示文字坐标
	 */
	public static int[][][] promptPos = new int[3][][];

	/**
	 * 坐标表
	 */
	public static final int[][][][][] positionTable = new int[][][][][] {
			/** CG0 */
			{},

			/** CG1 */
			{
					// 背景坐标
					{},
					// 装饰物坐标
					{ { { -400, 480 }, { 170, 480 } }, { { 900, 480 }, { 500, 480 } } },
					// 角色坐标
					{},
					// 浮动标题坐标
					{ { { 400, 480 }, { 400, 480 } } },
					{} },

			/** CG2 */
			{
					// 背景坐标
					{},
					// 装饰物坐标
					{ { { 170, 480 }, { 170, 480 } }, { { 500, 480 }, { 500, 480 } } },
					// 角色坐标
					{ { { -400, 480 }, { 170, 480 } }, { { 900, 480 }, { 500, 480 } } },
					// 浮动标题坐标
					{ { { 400, 480 }, { 400, 480 } } },
					{} },
			/* CG3 */
			{
					// 背景坐标
					{},
					// 装饰物坐标
					{},
					// 角色坐标
					{ { { 1000, 480 }, { 495, 480 } } },
					// 浮动标题坐标
					{ { { 400, 480 }, { 400, 480 } } },
					{} },
			/* CG4 */
			{
					// 背景坐标
					{},
					// 装饰物坐标
					{},
					// 角色坐标
					{ { { 495, 480 }, { 495, 480 } }, { { 900, 480 }, { 200, 480 } } },
					// 浮动标题坐标
					{ { { 400, 480 }, { 400, 480 } } },
					{} }, };

	/**
	 * Indexed [slide][category], with categories 0 background, 1 decor, 2 characters, 3 floating
	 * titles and 4 prompts; positionTable uses the same two indices, then [item][0 start, 1
	 * target][x, y], and its background and prompt rows stay empty because setState computes those
	 * positions.
	 */
	public static final String[][][] resourceTable = { /* CG0 */
			{ { "bg0" }, {}, {}, {}, { "tips0", "tips1" } },
			/* CG1 */
			{ { "bg1" }, { "zhuangshi0", "zhuangshi1" }, {}, { "fudong0" }, { "tips0" } },
			/* CG2 */
			{ { "bg1" }, { "zhuangshi0", "zhuangshi1" }, { "role0", "role1" }, { "fudong0" }, { "tips0", "tips1" } },
			/* CG3 */
			{ { "bg3" }, {}, { "role2" }, { "fudong0" }, { "tips0" } },
			/* CG4 */
			{ { "bg3" }, {}, { "role2", "role3" }, { "fudong0" }, { "tips0", "tips1" } } };

	/**
	 * 释放引用
	 */
	public static void release() {
		// With the arrays null, the draw methods log and skip their layer.
		ImageHolder.free(background);

		decorImages = null;
		characterImages = null;
		floatImages = null;
		promptImages = null;
	}

	/**
	 * 设置提示语的阶段：0 停留，1 下一句移入，2 移出
	 */
	private static void setStep(int step) {
		phase = step;
		switch (step) {
			case 0:
				waitTimer = 0;
				// The hold starts exactly at the target, and the timer restarts for the 61-frame
				// wait.
				promptPos[0][sentenceIndex][0] = promptPos[1][sentenceIndex][0];
				promptPos[0][sentenceIndex][1] = promptPos[1][sentenceIndex][1];
				break;
			case 1:
				sentenceIndex++;
				break;
		}
		// Also covers a slide with no prompts: sentenceIndex becomes 0, which already equals the
		// length of 0.
		if (sentenceIndex >= promptImages.length) {
			setFinished(true);
		}
	}

	/**
	 * 设置状态
	 */
	public static void setState(int state, int arg) {
		CgPlayer.state = state;
		CgPlayer.stateArg = arg;

		switch (CgPlayer.state) {
			case 1: // 淡入
				// After slide 4 nothing is loaded, and control passes to Game with state 2.
				if (++cgIndex >= 5) {
					// 结束Cg播放
					Game.setState((byte) 2);
				} else { // 继续循环CG播放

					// 设置背景
					backgroundPath = "gamecg/" + resourceTable[cgIndex][0][0];
					// Slides 1→2 and 3→4 share a background, so the image and its pan offset are
					// kept and the pan carries on across the change.
					if (!backgroundPath.equals(loadedPath)) {
						background = ImageHolder.create(backgroundPath);

						loadedPath = "gamecg/" + resourceTable[cgIndex][0][0];
						backgroundPos = new int[3][2];
						// An image 1000 wide starts at x -200, and render adds 1 per frame, so the
						// pan takes 200 frames to reach 0; an image narrower than 800 gets clamped
						// to 0 on its first frame.
						backgroundPos[0][0] = 800 - background.getWidth();

						backgroundPos[0][1] = 0;
						backgroundPos[1][0] = 0;
						backgroundPos[1][1] = 0;
					}

					// 设置装饰
					int decorLength = resourceTable[cgIndex][1].length;
					// An empty category yields zero-length arrays, so its loop never indexes
					// positionTable; that is why CG0's empty row is harmless.
					decorImages = new Image[decorLength];
					decorPos[0] = new int[decorLength][2];
					decorPos[1] = new int[decorLength][2];
					decorPos[2] = new int[decorLength][2];

					decorPaths = new String[decorLength];
					decorTexts = new String[decorLength];

					for (int i = 0; i < decorLength; i++) {
						decorPaths[i] = "gamecg/" + resourceTable[cgIndex][1][i];
						decorImages[i] = GameUtil.loadImage(decorPaths[i]);

						// Row 0 is the live position and starts at the table's start point, while
						// row 1 is the target it eases toward.
						decorPos[0][i][0] = positionTable[cgIndex][1][i][0][0];
						decorPos[0][i][1] = positionTable[cgIndex][1][i][0][1];
						decorPos[1][i][0] = positionTable[cgIndex][1][i][1][0];
						decorPos[1][i][1] = positionTable[cgIndex][1][i][1][1];
					}

					// 设置人物立绘
					int characterLength = resourceTable[cgIndex][2].length;
					characterImages = new Image[characterLength];
					characterPos[0] = new int[characterLength][2];
					characterPos[1] = new int[characterLength][2];
					characterPos[2] = new int[characterLength][2];

					characterPaths = new String[characterLength];
					characterTexts = new String[characterLength];

					for (int i = 0; i < characterLength; i++) {
						characterPaths[i] = "gamecg/" + resourceTable[cgIndex][2][i];
						characterImages[i] = GameUtil.loadImage(characterPaths[i]);

						characterPos[0][i][0] = positionTable[cgIndex][2][i][0][0];
						characterPos[0][i][1] = positionTable[cgIndex][2][i][0][1];
						// Characters and floating titles also keep a copy of the start point in
						// row 2.
						characterPos[2][i][0] = positionTable[cgIndex][2][i][0][0];
						characterPos[2][i][1] = positionTable[cgIndex][2][i][0][1];
						characterPos[1][i][0] = positionTable[cgIndex][2][i][1][0];
						characterPos[1][i][1] = positionTable[cgIndex][2][i][1][1];
					}

					// 设置浮动标题
					int floatLength = resourceTable[cgIndex][3].length;
					floatImages = new Image[floatLength];
					floatPos[0] = new int[floatLength][2];
					floatPos[1] = new int[floatLength][2];
					floatPos[2] = new int[floatLength][2];

					floatPaths = new String[floatLength];
					floatTexts = new String[floatLength];

					for (int i = 0; i < floatLength; i++) {
						floatImages[i] = GameUtil.loadImage("gamecg/" + resourceTable[cgIndex][3][i]);

						floatPos[0][i][0] = positionTable[cgIndex][3][i][0][0];
						floatPos[0][i][1] = positionTable[cgIndex][3][i][0][1];
						floatPos[2][i][0] = positionTable[cgIndex][3][i][0][0];
						floatPos[2][i][1] = positionTable[cgIndex][3][i][0][1];
						floatPos[1][i][0] = positionTable[cgIndex][3][i][1][0];
						floatPos[1][i][1] = positionTable[cgIndex][3][i][1][1];
					}

					// 设置提示语
					int promptLength = resourceTable[cgIndex][4].length;
					promptImages = new Image[promptLength];
					promptPos[0] = new int[promptLength][2];
					promptPos[1] = new int[promptLength][2];
					promptPos[2] = new int[promptLength][2];

					for (int i = 0; i < promptLength; i++) {
						// Prompt images come from a folder per slide, "gamecg/<index>/", unlike
						// the other layers.
						promptImages[i] = GameUtil.loadImage("gamecg/" + cgIndex + "/" + resourceTable[cgIndex][4][i]);

						promptPos[0][i][0] = 400;
						// With a TOP anchor, y = 480+h puts the caption fully below the screen,
						// and the target 480−h−50 leaves its bottom edge 50 px above the screen's
						// edge; for h = 40 it slides from 520 to 390, and row 2 equals the start,
						// so it exits downward.
						promptPos[0][i][1] = promptImages[i].getHeight() + 480;

						promptPos[2][i][0] = 400;
						promptPos[2][i][1] = promptImages[i].getHeight() + 480;

						promptPos[1][i][0] = 400;
						promptPos[1][i][1] = 480 - promptImages[i].getHeight() - 50;
					}

					// 初始化
					sentenceIndex = -1;
					waitTimer = 0;

					// Cleared before setStep(1), since that call may set it again when the slide
					// has no prompts.
					setFinished(false);

					setStep(1);
				}
				break;
			case 2: // 淡出
				break;
			default:
				break;
		}
	}

	/**
	 * 绘制
	 */
	public static void render(Graphics g) {
		// 绘制CG资源

		if (background != null) {
			// The background pans on every frame, whatever the state.
			if (backgroundPos[0][0] < 0) {
				backgroundPos[0][0]++;
			}
			if (backgroundPos[0][0] >= 0) {
				backgroundPos[0][0] = 0;
			}
			ImageHolder.draw(g, background, backgroundPos[0][0], backgroundPos[0][1], 0);
		} else {
			System.out.println("背景为空");
		}

		switch (state) {
			case 0: {
				// This local shadows the field and holds whether the characters have arrived.
				boolean finished = drawCharacters(g, true);

				// Short-circuit order matters: decor always moves, but the prompt is neither
				// updated nor drawn until decor and characters have both arrived.
				if (drawDecor(g, true) && finished && updatePrompt(g)) {
					// 将状态设置为淡出
					setState(2, 0);

					// After slides 1 and 3 the fade is skipped, and it stays off through the next
					// slide's fade-in; state 2 sets alpha to 0 and loads the next slide, then
					// state 1 jumps straight into play.
					if (cgIndex == 1 || cgIndex == 3) {
						fadeEnabled = false;
					} else {
						fadeEnabled = true;
					}
				}

				// Floating titles are drawn last, on top of the other layers, and their arrival
				// does not gate the end of the slide.
				drawFloats(g, true);
			}
				break;
			case 1: { // 淡入
				// During fades the layers are drawn still at their current positions.
				drawCharacters(g, false);
				drawDecor(g, false);
				drawFloats(g, false);

				if (fadeEnabled) {
					alpha -= 15;

					if (alpha <= 0) {
						alpha = 0;
						// This normally enters play, since setState(1, 0) recorded 0 as stateArg.
						setState(stateArg, -1);
					}
				} else {
					alpha = 0;
					setState(stateArg, -1);
				}
			}
				break;
			case 2: {
				drawCharacters(g, false);
				drawDecor(g, false);
				// Here finished is already set, so this call returns at once and draws no caption.
				updatePrompt(g);
				drawFloats(g, false);

				if (fadeEnabled) {
					alpha += 15;

					if (alpha >= 255) {
						alpha = 255;
						setState(1, 0);
					}
				} else {
					alpha = 0;
					setState(1, 0);
				}
			}
				break;
			default:
				break;
		}
		// 绘制黑色遮罩
		GameUtil.fillRectColor(g, 0, 0, 800, 480, alpha << 24);
		// Drawn after the overlay, so the label is never dimmed by the fade.
		g.setColor(0xFFFF00);
		g.drawString("跳过", 600, 350, 0);
	}

	/**
	 * 设置当前CG语句完成
	 */
	private static void setFinished(boolean finished) {
		CgPlayer.finished = finished;
		if (finished) {
			System.out.println("设置当前CG语句结束");
		}
	}

	/**
	 * 绘制浮动标题
	 */
	private static boolean drawFloats(Graphics g, boolean hasXfrm) {
		// Returns true when there are no images; otherwise it is true only when easing is on and
		// every non-null image sat at its target this frame.
		boolean reached = true;
		if (floatImages != null) {
			reached = true;
			for (int i = 0; i < floatImages.length; i++) {
				if (floatImages[i] != null) {
					if (hasXfrm) {
						int difX = floatPos[1][i][0] - floatPos[0][i][0];
						int difY = floatPos[1][i][1] - floatPos[0][i][1];
						if (Math.abs(difX) > 0) {
							// Each frame closes a quarter of the gap, rounded up; from x -400 to
							// 170 the gap is 570, so x moves 143 to -257, then 107 to -150.
							floatPos[0][i][0] += difX > 0 ? (difX + 3) >> 2 : (difX - 3) >> 2;
						}
						if (Math.abs(difY) > 0) {
							floatPos[0][i][1] += difY > 0 ? (difY + 3) >> 2 : (difY - 3) >> 2;
						}
						// The snap uses the distance measured before this step, so an image that
						// lands within 5 px reports arrival on the following frame.
						if (Math.abs(difX) <= 5 && Math.abs(difY) <= 5) {
							floatPos[0][i][0] = floatPos[1][i][0];
							floatPos[0][i][1] = floatPos[1][i][1];
						} else {
							reached = false;
						}
						g.drawImage(floatImages[i], floatPos[0][i][0], floatPos[0][i][1], Graphics.BOTTOM | Graphics.HCENTER);
					} else {
						g.drawImage(floatImages[i], floatPos[0][i][0], floatPos[0][i][1], Graphics.BOTTOM | Graphics.HCENTER);
					}
				} else {
					System.out.println("浮动贴图为空");
				}
			}
			// Static drawing, as during fades, always returns false here.
			return reached && hasXfrm;
		} else {
			System.out.println("没有贴浮动");
		}
		return reached;
	}

	/**
	 * 更新绘制提示语
	 */
	private static boolean updatePrompt(Graphics g) {
		boolean reached = false;

		if (promptImages == null) {
			System.out.println("没有提示语句");
			reached = true;
		} else { // 检查是否播放完成
			// Once finished is set, the method returns without drawing, which is why captions
			// vanish during the fade-out.
			if (finished) {
				reached = true;
			} else {
				if (sentenceIndex >= promptImages.length) {
					setFinished(true);
					reached = true;
				} else {
					switch (phase) {
						case 0:
							if (waitTimer++ >= 60) {
								setStep(2);
							}
							break;
						case 1: {
							int difX = promptPos[1][sentenceIndex][0] - promptPos[0][sentenceIndex][0];
							int difY = promptPos[1][sentenceIndex][1] - promptPos[0][sentenceIndex][1];
							if (Math.abs(difX) > 0) {
								promptPos[0][sentenceIndex][0] += difX > 0 ? (difX + 3) >> 2 : (difX - 3) >> 2;
							}
							if (Math.abs(difY) > 0) {
								promptPos[0][sentenceIndex][1] += difY > 0 ? (difY + 3) >> 2 : (difY - 3) >> 2;
							}
							// The threshold here is strictly under 5, whereas the layer methods
							// allow 5.
							if (Math.abs(difX) < 5 && Math.abs(difY) < 5) {
								promptPos[0][sentenceIndex][0] = promptPos[1][sentenceIndex][0];
								promptPos[0][sentenceIndex][1] = promptPos[1][sentenceIndex][1];
								setStep(0);
							}
						}
							break;
						case 2: {
							int difX = promptPos[2][sentenceIndex][0] - promptPos[0][sentenceIndex][0];
							int difY = promptPos[2][sentenceIndex][1] - promptPos[0][sentenceIndex][1];
							if (Math.abs(difX) > 0) {
								promptPos[0][sentenceIndex][0] += difX > 0 ? (difX + 3) >> 2 : (difX - 3) >> 2;
							}
							if (Math.abs(difY) > 0) {
								promptPos[0][sentenceIndex][1] += difY > 0 ? (difY + 3) >> 2 : (difY - 3) >> 2;
							}
							if (Math.abs(difX) < 5 && Math.abs(difY) < 5) {
								promptPos[0][sentenceIndex][0] = promptPos[2][sentenceIndex][0];
								promptPos[0][sentenceIndex][1] = promptPos[2][sentenceIndex][1];
								// This may move past the last sentence and set finished, but
								// reached stays false for this frame, so completion shows up on
								// the next call.
								setStep(1);
							}
						}
							break;
					}
					// Guards against drawing after setStep(1) has advanced past the last sentence.
					if (sentenceIndex < promptImages.length) {
						g.drawImage(promptImages[sentenceIndex], promptPos[0][sentenceIndex][0], promptPos[0][sentenceIndex][1],
								Graphics.TOP | Graphics.HCENTER);
					}
				}
			}
		}
		return reached;
	}

	/**
	 * 绘制人物立绘
	 */
	private static boolean drawCharacters(Graphics g, boolean hasXfrm) {
		boolean reached = true;
		if (characterImages != null) {
			reached = true;
			for (int i = 0; i < characterImages.length; i++) {
				if (characterImages[i] != null) {
					if (hasXfrm) {
						int difX = characterPos[1][i][0] - characterPos[0][i][0];
						int difY = characterPos[1][i][1] - characterPos[0][i][1];
						if (Math.abs(difX) > 0) {
							characterPos[0][i][0] += difX > 0 ? (difX + 3) >> 2 : (difX - 3) >> 2;
						}
						if (Math.abs(difY) > 0) {
							characterPos[0][i][1] += difY > 0 ? (difY + 3) >> 2 : (difY - 3) >> 2;
						}
						if (Math.abs(difX) <= 5 && Math.abs(difY) <= 5) {
							characterPos[0][i][0] = characterPos[1][i][0];
							characterPos[0][i][1] = characterPos[1][i][1];
						} else {
							reached = false;
						}
						// render draws characters before decor, so decor overlaps them.
						g.drawImage(characterImages[i], characterPos[0][i][0], characterPos[0][i][1], Graphics.BOTTOM | Graphics.HCENTER);
					} else {
						g.drawImage(characterImages[i], characterPos[0][i][0], characterPos[0][i][1], Graphics.BOTTOM | Graphics.HCENTER);
					}
				} else {
					System.out.println("人物贴图为空");
				}
			}
			return reached && hasXfrm;
		} else {
			System.out.println("没有贴人物");
		}
		return reached;
	}

	/**
	 * 绘制装饰
	 */
	private static boolean drawDecor(Graphics g, boolean hasXfrm) {
		boolean reached = true;
		if (decorImages != null) {
			reached = true;
			for (int i = 0; i < decorImages.length; i++) {
				if (decorImages[i] != null) {
					if (hasXfrm) {
						int difX = decorPos[1][i][0] - decorPos[0][i][0];
						int difY = decorPos[1][i][1] - decorPos[0][i][1];
						if (Math.abs(difX) > 0) {
							decorPos[0][i][0] += difX > 0 ? (difX + 3) >> 2 : (difX - 3) >> 2;
						}
						if (Math.abs(difY) > 0) {
							decorPos[0][i][1] += difY > 0 ? (difY + 3) >> 2 : (difY - 3) >> 2;
						}
						if (Math.abs(difX) <= 5 && Math.abs(difY) <= 5) {
							decorPos[0][i][0] = decorPos[1][i][0];
							decorPos[0][i][1] = decorPos[1][i][1];
						} else {
							reached = false;
						}
						g.drawImage(decorImages[i], decorPos[0][i][0], decorPos[0][i][1], Graphics.BOTTOM | Graphics.HCENTER);
					} else {
						g.drawImage(decorImages[i], decorPos[0][i][0], decorPos[0][i][1], Graphics.BOTTOM | Graphics.HCENTER);
					}
				} else {
					System.out.println("装饰贴图为空");
				}
			}
			// This result is the first operand in render's end-of-slide check, so it is evaluated
			// on every frame of play.
			return reached && hasXfrm;
		} else {
			System.out.println("没有贴装饰");
		}
		return reached;
	}
}
