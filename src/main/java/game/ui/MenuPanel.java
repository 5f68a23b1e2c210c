/*
 * Draws a menu through the inherited sprite paint routine, passing the current action, sequence
 * index, selected index and scroll offset that callers set.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

final public class MenuPanel extends SpriteAnimator {
    private int selected = 0;
    private int scroll = 0;

    public MenuPanel(RenderContext ctx) {
        super(ctx);
        start(0);
    }

    final public void setSelected(int index) {
        this.selected = index;
    }

    final public void paint(Graphics g) {
    	// A direction of -1 is passed on as reversed playback.
    	boolean isReversed=this.direction==-1?true:false;
        paint(g, actionId, sequenceIndex, selected, scroll, isReversed);
    }

    final public void setScroll(int scroll) {
        this.scroll = scroll;
    }
}
