/*
 * Floating text drawn with NumberFont that rises from a point or an actor and fades out. add only
 * queues an effect, in leftQueue for direction 0 and rightQueue otherwise. render, called per
 * frame, moves at most one queued item from each queue into activeItems, then takes each active
 * item through three states: easing to a target, sliding to an end point, then drifting while
 * fading until removed. The lists and tick counters are static and shared by all effects.
 */
package app.core;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.ui.Actor;
import game.ui.Game;
import game.ui.GameUtil;

public final class TextEffect {
	public static Vector activeItems = new Vector();
	public static Vector leftQueue = new Vector();
	public static Vector rightQueue = new Vector();
	public static int leftTick;
	public static int rightTick;
	private int endY;
	private int endX;
	private Actor anchor;
	private int phase;
	int velocityY;
	int velocityX;
	int fontIndex;
	private int startX;
	int stepX;
	int stepY;
	private String text;
	private int direction;
	public int state;
	private int age;
	private int targetY;
	private int targetX;
	private int x;
	private int y;
	
	private TextEffect(String string, int fontIndex, int x, int y, int startX, int direction, Actor actor) {
		text = string;
		this.x = x;
		this.y = y;
		this.startX = startX;
		this.fontIndex = fontIndex;
		// render rebuilds each queued item through this constructor, so an anchored effect starts
		// 70 px above where the actor is at release time, in screen coordinates.
		if (actor != null) {
			anchor = actor;
			this.x = actor.attrs[8] - Game.cameraX;
			this.y = actor.attrs[9] - 70 - Game.cameraY;
		}
		age = 0;
		GameUtil.randomBonus();
		this.direction = direction;
		// Direction 0 targets 100 px right and 50 up, direction 1 targets 130 px left and 50 up;
		// any other value leaves the target at 0, 0.
		if (direction == 0) {
			targetX = this.x + 100;
			targetY = this.y - 50;
		}
		if (direction == 1) {
			targetX = this.x - 100 - 30;
			targetY = this.y - 50;
		}
		float targetAngle = TrigUtil.angleOf(targetX - this.x, targetY - this.y);
		stepX = TrigUtil.scaleCos(20, targetAngle);
		stepY = TrigUtil.scaleSin(20, targetAngle);
		GameUtil.randomRange(0, 2);
		phase = 2;
		endX = targetX;
		// The end point lies 30 px straight above the target, so the angle is -π/2, giving
		// velocityX = 0 and velocityY = (int)(15 * -1 * 3/4) = -11.
		endY = targetY - 30;
		float endAngle = TrigUtil.angleOf(endX - targetX, endY - targetY);
		velocityX = TrigUtil.scaleCos(15, endAngle);
		velocityY = TrigUtil.scaleSin(15, endAngle);
		state = 0;
	}
	
	public static void add(String string, int fontIndex, int x, int y, int direction, Actor actor) {
		if (direction == 0) {
			leftQueue.addElement(new TextEffect(string, fontIndex, x, y, fontIndex, direction, actor));
		} else {
			rightQueue.addElement(new TextEffect(string, fontIndex, x, y, fontIndex, direction, actor));
		}
	}
	
	public static void render(Graphics g) {
		if (!leftQueue.isEmpty()) {
			TextEffect first = (TextEffect)leftQueue.elementAt(0);
			int textX = first.x;
			int textY = first.y;
			first.text.length();
			leftTick++;
			// Only index 0 is ever released: an even leftTick moves the head and breaks, an odd
			// one does nothing. The left queue drains one item every second frame, starting on the
			// second frame after a reset.
			for (int index = 0; index < leftQueue.size(); index++) {
				if (leftTick % 2 == 0) {
					TextEffect t = (TextEffect)leftQueue.elementAt(index);
					TextEffect u = new TextEffect(t.text, t.fontIndex, t.x, t.y, 
							0, t.direction, t.anchor);
					activeItems.addElement(u);
					leftQueue.remove(index);
					break;
				}
			}
			if (leftQueue.isEmpty()) {
				leftTick = 0;
			}
		}
		if (!rightQueue.isEmpty()) {
			rightQueue.elementAt(0);
			rightTick++;
			// rightTick % 1 is always 0, so the right queue releases its head on every call.
			for (int index = 0; index < rightQueue.size(); index++) {
				if (rightTick % 1 == 0) {
					TextEffect t = (TextEffect)rightQueue.elementAt(index);					
					TextEffect u = new TextEffect(t.text, t.fontIndex, t.x, t.y, 
							0, t.direction, t.anchor);
					activeItems.addElement(u);
					rightQueue.remove(index);
					break;
				}
			}
			if (rightQueue.isEmpty()) {
				rightTick = 0;
			}
		}
		for (int index = 0; index < activeItems.size(); index++) {
			TextEffect s = (TextEffect)activeItems.elementAt(index);
			if (s.state == 0) {
				int offsetX = s.targetX - s.x;
				int offsetY = s.targetY - s.y;
				if (Math.abs(offsetX) > 0) {
					if (offsetX > 0) {
						// The + binds before >>, so x moves a quarter of the gap rounded away from
						// zero: a gap of 100 moves 25, a gap of -130 moves (-133) >> 2 = -34.
						s.x += offsetX + 3 >> 2;
					} else {
						s.x += offsetX - 3 >> 2;
					}
				}
				if (Math.abs(offsetY) > 0) {
					if (offsetY > 0) {
						s.y += offsetY + 3 >> 2;
					} else {
						s.y += offsetY - 3 >> 2;
					}
				}
				if (Math.abs(offsetX) <= 5) {
					s.x = s.targetX;
				}
				if (Math.abs(offsetY) <= 5) {
					s.y = s.targetY;
				}
				if (s.x == s.targetX && s.y == s.targetY) {
					s.state = 1;
				}
			}
			// Not an else-if, so an item reaching its target starts the next state in the same
			// frame; the snaps use the gap measured before the step, pulling an overshoot of up to
			// 5 px back next frame.
			if (s.state == 1) {
				int offsetX = s.endX - s.x;
				int offsetY = s.endY - s.y;
				if (Math.abs(offsetX) > 0) {
					s.x += s.velocityX;
				}
				if (Math.abs(offsetY) > 0) {
					s.y += s.velocityY;
				}
				if (Math.abs(offsetX) <= 5) {
					s.x = s.endX;
				}
				if (Math.abs(offsetY) <= 5) {
					s.y = s.endY;
				}
				if (s.x == s.endX && s.y == s.endY) {
					s.state = 2;
				}
			}
			boolean mark = false;
			// Reset per item so a fading item's alpha does not carry over to the next one drawn.
			RenderConfig.paint.reset();
			if (s.state == 2) {
				s.y += s.velocityY;
				s.age++;
				// fades out; removed once fully transparent
				int alpha = 255 - s.age * 25;
				if (alpha > 0) {
					RenderConfig.paint.setAlpha(alpha);
					NumberFont.drawNumber(RenderConfig.canvas,
												RenderConfig.paint, 
												g, s.text, s.x, s.y, s.fontIndex);
				} else {
					mark = true;
				}
			} else {
				NumberFont.drawNumber(RenderConfig.canvas,
						RenderConfig.paint, 
						g, s.text, s.x, s.y, s.fontIndex);
			}
			if (mark) {
				activeItems.removeElementAt(index);
				// Step back so the element shifted into this slot is not skipped.
				index--;
			}
		}
	}
}
