/*
 * Runs a step-by-step guide over map cells. init parses each step from a string table into a cell,
 * an action number and a label. paint then either dims the screen around the current cell, draws a
 * blinking red frame and the label, or blacks out the screen while an animated sprite glides
 * toward the cell's centre. select starts a run through the shared static current and loaded
 * fields. paint ends the run once index reaches the number of targets.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

import app.core.Strings;

public final class Walker2 extends Actor {
    /**
     * current holds the guide last passed to select. loaded stays true until paint finishes a run,
     * so select restarts movement only once per run.
     */
    public static Walker2 current = new Walker2();
    public static int saveVersion = 3143407;
    public static int count = 0;
    public static boolean loaded;  // 引导是否已开始，避免重复启动
    public static boolean paused3 = false;
    static int frame = 0;
    public int textId;
    public int[][] targets; // 目标位置记录，[index][0]为地图X，[index][1]为地图Y

    public short[] stepActions;
    public boolean moving; // 移动状态标志
    public int ticks; // 闪烁计数器
    public short[] position = new short[4]; // 记录上一个目标位置，用于平滑跟随
    public int index; // 当前目标点索引
    public int columns=0;
    public String[] labels;
	private int size;
	int lastIndex=0;
	public short[] rect;
	static boolean isLocked(){
		return false;
	}


	@Override
	public final void init() {
		// attrs[15] gives the step count, which sizes every per-step array. attrs[16] picks the
		// string block that is loaded.
		this.size=attrs[15];
		this.textId=attrs[16];
		this.columns=attrs[6];
		this.targets = new int[size][2];
        this.stepActions=new short[size];
        this.labels=new String[size];
        String[] stringTable = Game.loadStrings(Strings.stringFile, this.textId);
        int index = 0;
        // Counts the leading non-empty strings. index ends on the first null or empty entry, so
        // entries 0 to index-1 are the steps.
        while (stringTable[index] != null || !stringTable[index].equals("")) {
        	index++;
            if ( stringTable[index] == null || stringTable[index].equals("")) {
                break;
            }
        }
        String[][] fields=new String[index][4];
        // Each comma in the last step line stores the two characters before it in pairs.
        String lastLine=stringTable[index-1];
        String[] pairs=new String[lastLine.length()/3];
        int pairCount=0;
        for (int i = 0; i < lastLine.length(); i++) {
        	if(lastLine.charAt(i)==','){
        		pairs[pairCount]=lastLine.substring(i-2, i);
        		pairCount++;
        	}
        	
        }
        // 每条：前2位为X，接着2位为Y，第5位为动作，其余为文字
        for (int i=0;i<index&&stringTable[i]!=null&&!stringTable[i].equals(""); i++) {
        	// For example, "03051Open" gives X 3, Y 5, action 1 and label "Open". A line shorter
        	// than five characters throws.
        	fields[i][0]=stringTable[i].substring(0,2);
			fields[i][1]=stringTable[i].substring(2,4);
			fields[i][2]=stringTable[i].substring(4,5);
			fields[i][3]=stringTable[i].substring(5, stringTable[i].length());
			this.labels[i]=fields[i][3];
			this.targets[i][0]=Integer.parseInt(fields[i][0]);
			this.targets[i][1]=Integer.parseInt(fields[i][1]);
			this.stepActions[i]=Short.parseShort(fields[i][2]);
		}
	}

	@Override
	public final void update() {
	}

	public final void paint(Graphics g) {
		 // After the last step the run is over. Clearing loaded lets select start a new run.
		 if (index == this.targets.length) {
	            loaded = false;
	            setFlag(8192);
	            clearFlag(8);
	            return;
	        }
	        // 系统状态检查：暂停/过渡时跳过绘制
	        if (UiController.opening || UiController.closing) {
	            return;
	        }
	        // 1.获取目标位置，绘制遮罩四边形，突出显示当前目标
	        rect = TileMap2.getCellRectOffset(targets[index][0], targets[index][1]);
	        if(!moving){
	        // 绘制四边形遮罩（上、下、左、右）
	        GameUtil.fillRect(g, 0, 0, 800, rect[1]); // 上方条
	        GameUtil.fillRect(g, 0, rect[1] + rect[3], 800, 480); // 下方条
	        GameUtil.fillRect(g, 0, rect[1], rect[0], rect[3] + rect[1]); // 左侧条
	        GameUtil.fillRect(g, rect[0] + rect[2], rect[1], 800, rect[3] + rect[1]); // 右侧条

	        // 2.绘制红色边框（双层，突出显示目标）
	        g.setColor(0xFF0000);
	        // ticks counts still frames. The third, outer border appears only when ticks is a
	        // multiple of 5, which gives the blink.
	        ticks++;
	        	g.drawRect(rect[0], rect[1], rect[2], rect[3]);
	            g.drawRect(rect[0] - 1, rect[1] - 1, rect[2] + 2, rect[3] + 2);
	            if(ticks % 5 == 0){
	            	g.drawRect(rect[0] - 2, rect[1] - 2, rect[2] + 4, rect[3] + 4);
	            }
	            //绘制文本
	            int width=20;
	            int fontSize = 20;
	            rect[0] += 0;
	            rect[1] += 3;
				// A label that would pass x 800 at 20px per character is drawn inside the cell's
				// lower part at size 24. If the cell's bottom is within 40px of y 480, the label
				// goes to the cell's right. Otherwise it goes below the cell.
				if (rect[0] >= 800 - labels[index].length() * width) {
	                rect[1] += rect[3] - 20;
	                fontSize = 24;
	            } else if (rect[1] >= 440 - rect[3]) {
	                rect[0] += rect[2];
	            } else {
	                rect[1] += rect[3];
	            }
				TextRenderer.drawOutlinedText(g, this.labels[index],rect[0],rect[1], fontSize, -1, 255);
	        }else{
	        	GameUtil.fillRect(g, 0, 0, 800, 480);
	        }
	        if ( moving && !UiController.opening && !UiController.closing) {
                short[] targetRect = TileMap2.getCellRectOffset(targets[index][0], targets[index][1]);
                // Moves a quarter of the remaining distance per frame, rounded away from zero. A
                // dx of 20 moves 5 and a dx of -20 moves 6, because the shift floors. Within 5px
                // the position snaps to the target.
                targetRect[0] += targetRect[2] / 2;
                targetRect[1] += targetRect[3] / 2;
                int dx = targetRect[0] - position[0];
                int dy = targetRect[1] - position[1];
                position[0] += (dx > 0) ? (dx+3) >>2 : (dx-3) >> 2;
                position[1] += (dy > 0) ? (dy+3) >> 2 : (dy-3) >> 2;
                if (Math.abs(targetRect[0] - position[0]) <= 5) position[0] = targetRect[0];
                if (Math.abs(targetRect[1] - position[1]) <= 5) position[1] = targetRect[1];
                if (position[0] == targetRect[0] && position[1] == targetRect[1]) {
                	// On arrival, lastIndex takes the new index so the sprite plays this step's
                	// action. ticks restarts the blink.
                	lastIndex=index;
                    position = targetRect; // 精确还原
                    moving = false;
                    ticks = 0; // 重置用于下次闪烁
                }
            }
	        LevelData anim = getAnimation();
			if (anim != null) {
				// Uses the action of the last step reached, so during a move the sprite keeps the
				// previous step's action.
				anim.drawParts(g,stepActions[lastIndex], animStateArr[0], position[0], position[1], false);
				anim.advanceFrame(stepActions[lastIndex], animStateArr);
				shiftRect(position[0],position[1]);
			}			
		}

	public final void select(Actor guide) {
		// select resets ticks and index on this instance, not on current, and sets moving on
		// current.
		current = (Walker2) guide;
		if (!loaded) {
            current.moving = true;
            loaded = true;
            this.ticks = 0;
            this.index = 0;
        }
	}

	@Override
	final public byte[][] getData() {
		return null;
	}

	@Override
	public final boolean isAlive() {
		return false;
	}

}
