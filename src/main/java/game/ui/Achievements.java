/*
 * Tracks progress toward seventeen achievements and unlocks each one when a reported game event
 * pushes a counter past its threshold. Callers pass an event code to onEvent. When ItemShop
 * reports the game activated, it compares counters held here or in Game, UiController and
 * SlotState against fixed limits and calls unlock for every limit reached. Unlock state lives in
 * SlotState.achievedFlags, which the guards in onEvent, isUnlocked and unlock all share, so each
 * achievement fires once. The getters split the pipe-delimited entries of achievementTexts into
 * title, condition and reward for display.
 */
package game.ui;

import yc.shop.ItemShop;

public final class Achievements {

    /**
     * unlock writes each newly unlocked index into the first element equal to -1; elements holding
     * any other value count as occupied.
     */
    public static int[] unlockedSlots = new int[30];
    /**
     * Running total of critical hits, raised only by event 0 and only while the game is activated.
     */
    public static int critCount;
    public static int stage;
    public static boolean enabled;
    public static boolean bonusMode;
    public static boolean lowHealth;
    public static boolean shortSession;

    /** 17 achievement entries: title|condition||reward. */
    public static final String[] achievementTexts = {
        "会心一击|在战斗中暴击次数达到200次||经验：100，金钱：100  ",
        "勇猛无匹|在战斗中暴击次数达到300次||经验：100，金钱：100",
        "云游四方|开启所有关卡地图||经验：100，金钱：100 ",
        "略有富余|金币数量达到1000||经验：100，金钱：100 ",
        "财大气粗|金币数量达到5000||经验：100，金钱：100 ",
        "富甲天下|金币数量达到10000||经验：100，金钱：100 ",
        "华丽连击|连击数达80||经验：100，金钱：100 ",
        "完美连击|连击数达200||经验：100，金钱：100 ",
        "梦幻连击|连击数达500||经验：100，金钱：100 ",
        "渐入佳境|游戏时长超过20分钟||经验：100，金钱：100 ",
        "感谢支持|游戏时长超过1小时||经验：100，金钱：100 ",
        "尊贵玩家|游戏时长超过2小时||经验：100，金钱：100 ",
        "至尊玩家|游戏时长超过3小时||经验：100，金钱：100 ",
        "千锤百炼|累积死亡达到30次||经验：100，金钱：100 ",
        "技惊四座|斩杀怪物超过100||经验：100，金钱：100 ",
        "锋芒毕露|斩杀怪物超过200人||经验：100，金钱：100 ",
        "道法无边|斩杀怪物士兵超过500人||经验：100，金钱：100 ",
    };

    /**
     * Shorthand for reporting one critical hit through event 0.
     */
    public static void countCriticalHit() {
        onEvent((byte) 0);
    }

    /**
     * Achievement event dispatcher; does nothing unless the game is activated.
     * Always returns false.
     */
    public static boolean onEvent(byte event) {
        // While inactive, no counter changes and no flag is set, so critical hits reported then
        // are not counted at all.
        if (!ItemShop.isGameActivated()) return false;

        switch (event) {
            case 0: { // Critical hit
                // Example: with critCount at 199, this hit makes 200 and unlocks index 0; index 1
                // waits until the count reaches 300.
                ++critCount;
                if (!SlotState.achievedFlags[0] && critCount >= 200)
                    unlock((byte) 0);
                if (!SlotState.achievedFlags[1] && critCount >= 300)
                    unlock((byte) 1);
                break;
            }
            case 1: { // Open all levels
                if (!SlotState.achievedFlags[2])
                    unlock((byte) 2);
                break;
            }
            case 2: {
                break;
            }
            case 3: { // Gold
                // Each tier is checked on its own, so money jumping from 900 to 6000 unlocks
                // indices 3 and 4 in the same call.
                if (!SlotState.achievedFlags[3] && Game.money >= 1000) unlock((byte) 3);
                if (!SlotState.achievedFlags[4] && Game.money >= 5000) unlock((byte) 4);
                if (!SlotState.achievedFlags[5] && Game.money >= 10000) unlock((byte) 5);
                break;
            }
            case 4: { // Combo
                if (!SlotState.achievedFlags[6] && UiController.maxCombo >= 80) unlock((byte) 6);
                if (!SlotState.achievedFlags[7] && UiController.maxCombo >= 200) unlock((byte) 7);
                if (!SlotState.achievedFlags[8] && UiController.maxCombo >= 500) unlock((byte) 8);
                break;
            }
            case 5: { // Play time check
                // Both values come from GameUtil.formatTimeField on the hero's playTime, using
                // field codes 2 and 1. Index 10 needs any positive value for field 2.
                int hours = GameUtil.formatTimeField((byte) 2, Game.hero.playTime);
                int mins = GameUtil.formatTimeField((byte) 1, Game.hero.playTime);
                if (!SlotState.achievedFlags[9]  && mins >= 20) unlock((byte) 9);
                if (!SlotState.achievedFlags[10] && hours > 0)   unlock((byte) 10);
                if (!SlotState.achievedFlags[11] && hours >= 2)  unlock((byte) 11);
                if (!SlotState.achievedFlags[12] && hours >= 3)  unlock((byte) 12);
                break;
            }
            case 6: { // Flags: play time of at most 3 minutes, health at most 10%
                // Both flags are cleared first, so each event 6 reflects only the current check.
                lowHealth = false;
                shortSession = false;
                // Ticks become seconds by dividing by ticks per second (1000 / frameDelay), then
                // become minutes. With frameDelay 50 that is 20 ticks per second, so 3600 ticks
                // give 3 minutes and still set shortSession.
                long elapsed = UiController.playTicks / (1000L / Game.frameDelay) / 60L;
                if (elapsed <= 3L) shortSession = true;
                // Integer percentage of stats[2] over stats[3]; for example, 15 of 200 gives 7,
                // which sets lowHealth.
                if (Game.hero.stats[2] * 100 / Game.hero.stats[3] <= 10) lowHealth = true;
                break;
            }
            case 7: { // Death count
                if (!SlotState.achievedFlags[13] && SlotState.deathCount >= 30)
                    unlock((byte) 13);
                // Besides the death-count check, event 7 calls refreshCooldownTime(0) on the first
                // eight hero skills.
                for (int i = 0; i < 8; ++i)
                    Game.hero.skills[i].refreshCooldownTime(0);
                break;
            }
            case 9: { // Monster kills
                if (!SlotState.achievedFlags[14] && UiController.killCount >= 100)
                    unlock((byte) 14);
                if (!SlotState.achievedFlags[15] && UiController.killCount >= 200)
                    unlock((byte) 15);
                if (!SlotState.achievedFlags[16] && UiController.killCount >= 500)
                    unlock((byte) 16);
                break;
            }
        }
        // Every path ends here, so the result says nothing about whether anything unlocked.
        return false;
    }

    /** Returns the title (text before |); a negative index returns empty. */
    public static String getTitle(byte index) {
        if (index < 0) return "";
        // Titles contain no pipe, so the first "|" marks where the title ends.
        int pipe = achievementTexts[index].indexOf("|");
        return new StringBuffer().append(achievementTexts[index].substring(0, pipe)).toString();
    }

    /** Returns the condition (between | and ||). */
    public static String getCondition(byte index) {
        // The first "|" is the title separator; the condition runs up to the "||" that comes
        // before the reward.
        int a = achievementTexts[index].indexOf("|") + 1;
        int b = achievementTexts[index].indexOf("||");
        return achievementTexts[index].substring(a, b);
    }

    /** Returns the reward text (after ||); a negative index returns empty. */
    public static String getReward(byte index) {
        if (index < 0) return "";
        // Skips both pipe characters; any trailing spaces in the entry stay in the reward text.
        int a = achievementTexts[index].indexOf("||") + 2;
        int b = achievementTexts[index].length();
        return achievementTexts[index].substring(a, b);
    }

    /** Checks if an achievement is unlocked. */
    public static boolean isUnlocked(byte index) {
        // Reads the same flags that onEvent checks before unlocking.
        return SlotState.achievedFlags[index];
    }

    /**
     * Sets the unlock flag if not set.
     * If a player exists: awards 100 experience and 100 money; then shows the title.
     * Adds the index to the first free slot; returns true on first unlock.
     */
    private static boolean unlock(byte index) {
        // The flag is set before anything else, so a second call for the same index returns false
        // and gives no second reward.
        if (!SlotState.achievedFlags[index]) {
            SlotState.achievedFlags[index] = true;
            // Without a hero, the flag and the tip still happen, but addExperience(100) and
            // onHit(100) are skipped.
            if (Game.hero != null) {
                Game.hero.addExperience(100);
                Game.hero.onHit(100);
            }
            Game.showTip(getTitle(index));
            // The slot search does not change the result: the method returns true even when no
            // element equals -1.
            for (int i = 0; i < unlockedSlots.length; i++) {
                if (unlockedSlots[i] == -1) {
                    unlockedSlots[i] = index;
                    return true;
                }
            }
            return true;
        }
        return false;
    }
}
