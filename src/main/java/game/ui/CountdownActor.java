package game.ui;

import javax.microedition.lcdui.Graphics;

public final class CountdownActor extends Actor {
  	public static int instanceCount = 0;
  	public static final short[][] presets = { new short[1], { 1 }, { 2 }};
  	public short lastY2;
  	public short[] buffer = new short[127];
  	public long startMs;
  	byte kind = 3;
  	boolean ready = true;
  	boolean timerVisible;
  	boolean invulnerable; // stats[6] == 1: the gate cannot be hit and closes once its summons are spent
  	long remainingMs;
  	long elapsedMs;
  	private int flashFrames;

	@Override
	public final void paint(Graphics graphics, int x, int y) {
      LevelData anim = getAnimation();

      if (anim != null) {
    	  anim.drawParts(graphics, attrs[7], animStateArr[0], x, y, attrs[16] == 0);
    	  elapsedMs = remainingMs * Game.frameDelay / 1000L;
    	  if (timerVisible) {
    		  long minutes = elapsedMs / 60L;
    		  long seconds = elapsedMs % 60L;
    		  String str1 = new StringBuilder(String.valueOf(minutes)).append(":").toString();
    		  String str2 = new StringBuilder(String.valueOf(seconds)).toString();
    		  if (minutes < 10L) {
    			  str1 = "0" + minutes + ":";
            }
            if (seconds < 10L) {
            	str2 = "0" + seconds;
            }
            String str3 = new StringBuilder(String.valueOf(str1)).append(str2).toString();
            if (dirFlag == 0)
            	NumberRenderer.drawNumberStyled(graphics, str3, x - 30, y - 130, 6);
            else {
              NumberRenderer.drawNumberStyled(graphics, str3, x - 34, y - 130, 6);
            }
          }
          if ((!hasFlag(8192)) && (flashFrames >= 0)) {
              if (flashFrames == 0) {
            	  Game.targetHp = 0; Game.targetMaxHp = 0; Game.targetName = ""; Enemy.summonGateHit = false;
              } else {
            	  Game.targetName = "召唤门";
            	  Game.targetHp = stats[3];
                  Game.targetMaxHp = stats[2];
              }
              this.flashFrames -= 1;
          }
    	  	if ((Game.bannerVisible)) MapOverlay.drawScrollBanner(graphics, Game.bannerData);
      }
    }
    @Override
    public final void setState(short newState) {
      oldState = attrs[3]; attrs[3] = newState; waitCount = 0;
      short prevType = this.oldState;
      short[] attrs = this.attrs;

      update();
    }
    @Override
    public final void update() { if (attrs[3] < presets.length) super.setFrame(presets[attrs[3]][0]);  }
    @Override
    public final void init() {
        ready = true;
        dirFlag = attrs[16];

        short s = attrs[18];
        stats = new int[8 + s * 2];

        stats[0] = attrs[23];
        stats[1] = attrs[24];
        stats[3] = (stats[2] = (short)attrs[25]);
        stats[4] = attrs[26];
        stats[5] = (short)attrs[27];
        stats[6] = attrs[28];
        if (stats[6] == 1) { invulnerable = true; }
        stats[7] = s;
        for (int i = 0; i < s; i++) {
          stats[(8 + i * 2)] = (short)attrs[(29 + i * 2)];
          stats[(9 + i * 2)] = (short)attrs[(30 + i * 2)];
        }
        remainingMs = stats[5] * 1000 / Game.frameDelay;
        elapsedMs = remainingMs * Game.frameDelay / 1000L;
        if (stats[5] > 0) timerVisible = true;
        else elapsedMs = 9999000L / Game.frameDelay * Game.frameDelay / 1000L;
        startMs = elapsedMs;
        setState((short)1);
    }
    @Override
    public final byte[][] getData() { return (byte[][])null; }
    @Override
    public final boolean isAlive() {
    	return (!invulnerable) && (hasFlag(16)) && (hasFlag(8));
    }
    @Override
    public final boolean runState() {
        if (hasFlag(8)) {
            remainingMs -= 1L;
            if ((stats[5] != -1) && (remainingMs <= 0L)) {
                setFlag(8192); clearFlag(16); clearFlag(8);
            } else if ((invulnerable) && (stats[5] == -1) && (stats[0] <= 0)) {
                setFlag(8192); clearFlag(16); clearFlag(8);
            } else if ((!invulnerable) && (stats[0] <= 0)){
                setFlag(8192); clearFlag(16); clearFlag(8);
            } else {
                lastY2 = (attrs[9]);
                waitCount += 1;
                if (!interact()) {
                    switch (attrs[3]) {
                    case 0:
                    	if ((elapsedMs % stats[1] == 0L) && (elapsedMs != 0L) && (startMs - elapsedMs >= 1L)) {
                    		startMs = elapsedMs;
                    		setState((short)1);
                        }
                        break;
                    case 1:
                        if (isIdle()) {
                            // pick a weighted entry and summon a copy of it
                            Actor prototype = null;
                            int count = (attrs.length - 29) / 2;
                            int roll = GameUtil.randomRange(0, 100);
                            for (int k = 0; k < count; k++) {
                                if ( GameUtil.rollChance(stats[(9 + k * 2)], roll)) {
                                    prototype = Game.getObject(stats[(8 + k * 2)]);
                                    break;
                                }
                            }
                            if ((prototype != null) && (stats[0] > 0)) {
                                Actor summoned = Game.acquire(prototype, true);
                                if (summoned != null) {
                                  summoned.init();
                                  short s = facing;
                                  summoned.setPos(attrs[8], attrs[9]);

                                  summoned.clearFlag(8192);
                                  summoned.clearFlag(16384);
                                  summoned.setFlag(16);
                                  summoned.setFlag(8);
                                  summoned.attrs[16] = ((short)((dirFlag != 0 ? 0 : 1)));
                                  Game.spawnList.add(summoned);
                                  stats[0] -= 1;
                                }
                              }
                            setState((short)0);
                          }
                        break;
                    case 2:
                    	if (isIdle()) setState( oldState );
                    	break;
                    default:
                    	break;
                    }
                }
          }
        }
        return false;
    }
    public final boolean retreat() {
    	boolean damaged = false;
        if (!invulnerable) {
            flashFrames = 24;
            Enemy.summonGateHit = true;
            stats[3] -= stats[4];
            if (stats[3] <= 0) {
               setFlag(8192); clearFlag(16); clearFlag(8);
            } else {
              if (attrs[3] != 2) setState((short)2);
              damaged = true;
            }
          }
        return damaged;
      }
}
