/*
 * Runs a summoning gate that counts down, spawns copies of listed actors at set intervals and can
 * be damaged. init unpacks the attribute row into stats and starts in state 1. Each tick, runState
 * counts ticks down and moves between waiting (state 0), summoning (state 1) and a hit reaction
 * (state 2). paint draws the gate, an optional mm:ss clock and the shared target bar, and
 * refreshes secondsLeft, which the summon check in runState reads. FollowerUnit hits reach
 * receiveHit, and the gate closes by setting flag 8192 and clearing flags 16 and 8.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

public final class CountdownActor extends Actor {
  	public static int instanceCount = 0;
  	public static final short[][] stateFrames = { new short[1], { 1 }, { 2 }};
  	public short groundY;
  	public short[] buffer = new short[127];
  	public long lastSummonSecond;
  	byte kind = 3;
  	boolean ready = true;
  	boolean timerVisible;
  	boolean invulnerable; // stats[6] == 1: the gate cannot be hit and closes once its summons are spent
  	long ticksLeft;
  	long secondsLeft;
  	private int flashFrames;

	@Override
	public final void paint(Graphics graphics, int x, int y) {
      LevelData anim = getAnimation();

      if (anim != null) {
    	  anim.drawParts(graphics, attrs[7], animStateArr[0], x, y, attrs[16] == 0);
    	  // The seconds shown on the clock are rebuilt from ticksLeft here. 1200 ticks at a
    	  // frameDelay of 50 gives 60. runState's summon timing sees only the value from the last
    	  // paint.
    	  secondsLeft = ticksLeft * Game.frameDelay / 1000L;
    	  if (timerVisible) {
    		  long minutes = secondsLeft / 60L;
    		  long seconds = secondsLeft % 60L;
    		  String minuteText = new StringBuilder(String.valueOf(minutes)).append(":").toString();
    		  String secondText = new StringBuilder(String.valueOf(seconds)).toString();
    		  if (minutes < 10L) {
    			  minuteText = "0" + minutes + ":";
            }
            if (seconds < 10L) {
            	secondText = "0" + seconds;
            }
            String clockText = new StringBuilder(String.valueOf(minuteText)).append(secondText).toString();
            if (dirFlag == 0)
            	NumberRenderer.drawNumberStyled(graphics, clockText, x - 30, y - 130, 6);
            else {
              NumberRenderer.drawNumberStyled(graphics, clockText, x - 34, y - 130, 6);
            }
          }
          if ((!hasFlag(8192)) && (flashFrames >= 0)) {
              if (flashFrames == 0) {
            	  Game.targetHp = 0; Game.targetMaxHp = 0; Game.targetName = ""; Enemy.showTargetBar = false;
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

      update();
    }
    @Override
    public final void update() { if (attrs[3] < stateFrames.length) super.setFrame(stateFrames[attrs[3]][0]);  }
    @Override
    public final void init() {
        ready = true;
        dirFlag = attrs[16];

        short entryCount = attrs[18];
        // stats layout: 0 summons left, 1 summon interval in seconds, 2 maximum and 3 current
        // health, 4 health lost per hit, 5 timer length in seconds, 6 invulnerable switch, 7 entry
        // count, then one pair per entry from attrs 29 onward: object id and chance.
        stats = new int[8 + entryCount * 2];

        stats[0] = attrs[23];
        stats[1] = attrs[24];
        stats[3] = (stats[2] = attrs[25]);
        stats[4] = attrs[26];
        stats[5] = attrs[27];
        stats[6] = attrs[28];
        if (stats[6] == 1) { invulnerable = true; }
        stats[7] = entryCount;
        for (int i = 0; i < entryCount; i++) {
          stats[(8 + i * 2)] = attrs[(29 + i * 2)];
          stats[(9 + i * 2)] = attrs[(30 + i * 2)];
        }
        // Timer length becomes ticks: 60 seconds at a frameDelay of 50 gives 1200 ticks.
        ticksLeft = stats[5] * 1000 / Game.frameDelay;
        secondsLeft = ticksLeft * Game.frameDelay / 1000L;
        if (stats[5] > 0) timerVisible = true;
        else secondsLeft = 9999000L / Game.frameDelay * Game.frameDelay / 1000L;
        lastSummonSecond = secondsLeft;
        setState((short)1);
    }
    @Override
    public final byte[][] getData() { return null; }
    @Override
    public final boolean isAlive() {
    	return (!invulnerable) && (hasFlag(16)) && (hasFlag(8));
    }
    @Override
    public final boolean runState() {
        if (hasFlag(8)) {
            ticksLeft -= 1L;
            // The gate closes in three cases: its timer runs out (a timer of -1 never does), an
            // invulnerable gate with timer -1 spends all its summons, or a hittable gate spends
            // all its summons.
            if ((stats[5] != -1) && (ticksLeft <= 0L)) {
                setFlag(8192); clearFlag(16); clearFlag(8);
            } else if ((invulnerable) && (stats[5] == -1) && (stats[0] <= 0)) {
                setFlag(8192); clearFlag(16); clearFlag(8);
            } else if ((!invulnerable) && (stats[0] <= 0)){
                setFlag(8192); clearFlag(16); clearFlag(8);
            } else {
                groundY = (attrs[9]);
                waitCount += 1;
                if (!interact()) {
                    switch (attrs[3]) {
                    case 0:
                    	// A summon fires when secondsLeft is a nonzero multiple of the interval
                    	// and at least one second has passed since the last one. With interval 5
                    	// it fires at 55, then 50, once each, not on every tick of that second.
                    	if ((secondsLeft % stats[1] == 0L) && (secondsLeft != 0L) && (lastSummonSecond - secondsLeft >= 1L)) {
                    		lastSummonSecond = secondsLeft;
                    		setState((short)1);
                        }
                        break;
                    case 1:
                        if (isIdle()) {
                            // pick a weighted entry and summon a copy of it
                            Actor prototype = null;
                            // One roll from 0 to 100 is shared by all entries, and the first entry
                            // whose chance passes with it wins. If none passes or no summons
                            // remain, nothing spawns but the gate still goes back to waiting.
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
    /**
     * Returns true only if the hit cost health and the gate still stands. An invulnerable gate
     * returns false. Health 30 with stats[4] of 10 closes the gate on the third hit.
     */
    public final boolean receiveHit() {
    	boolean damaged = false;
        if (!invulnerable) {
            flashFrames = 24;
            Enemy.showTargetBar = true;
            stats[3] -= stats[4];
            if (stats[3] <= 0) {
               setFlag(8192); clearFlag(16); clearFlag(8);
            } else {
              // A hit during the reaction does not restart it, so oldState keeps the state the
              // gate had before it was first hit.
              if (attrs[3] != 2) setState((short)2);
              damaged = true;
            }
          }
        return damaged;
      }
}
