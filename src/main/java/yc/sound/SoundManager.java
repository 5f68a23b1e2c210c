/*
 * Central static audio control: one looping background MediaPlayer chosen by index from musicIds,
 * plus a SoundEffects bank filled by loadEffects. setEnabled passes one on/off switch to the
 * effects, to every registered MusicPlayer and to the current background track. loadEffects must
 * run before setEnabled, which calls effects directly. playMusic and playDefaultMusic need
 * YiCaiGameActivity.activityInstance to exist, because they take its application context.
 */
package yc.sound;

import android.media.MediaPlayer;

import com.yc.framework.core.YiCaiGameActivity;

import yc.djqczxykd.appyd.R;

public final class SoundManager {
    public static MediaPlayer musicPlayer;
    /**
     * Only setEnabled sets this, and it starts false, so resumeMusic does nothing until
     * setEnabled(true) has run, even though enabled starts true.
     */
    static boolean active;
    public static boolean enabled = true;
    public static SoundEffects effects;

    /**
     * -1 lies outside musicIds, so passing it to playMusic stops the current track without
     * starting another.
     */
    public static int lastMusicIndex = -1;
    public static int lastEffectIndex = -1;

    public static final int[] musicIds = new int[] { R.raw.sound0,
            R.raw.sound1, R.raw.sound2, R.raw.sound3 };

    public static void loadEffects() {
        effects = new SoundEffects();
        // Each call hands SoundEffects a raw resource together with its SoundIds key.
        effects.load(R.raw.baozha_die, SoundIds.BAOZHA_DIE);
        effects.load(R.raw.boss_laugh, SoundIds.BOSS_LAUGH);
        effects.load(R.raw.demon_die, SoundIds.DEMON_DIE);
        effects.load(R.raw.effect_attack1, SoundIds.EFFECT_ATTACK1);
        effects.load(R.raw.effect_attack2, SoundIds.EFFECT_ATTACK2);
        effects.load(R.raw.effect_attack3, SoundIds.EFFECT_ATTACK3);
        effects.load(R.raw.effect_attack4, SoundIds.EFFECT_ATTACK4);
        effects.load(R.raw.effect_dead, SoundIds.EFFECT_DEAD);
        effects.load(R.raw.effect_finishtask, SoundIds.EFFECT_FINISHTASK);
        effects.load(R.raw.effect_gettask, SoundIds.EFFECT_GETTASK);
        effects.load(R.raw.effect_guwu, SoundIds.EFFECT_GUWU);
        effects.load(R.raw.effect_levelup, SoundIds.EFFECT_LEVELUP);
        effects.load(R.raw.effect_save, SoundIds.EFFECT_SAVE);
        effects.load(R.raw.effect_select, SoundIds.EFFECT_SELECT);
        effects.load(R.raw.effect_tongji, SoundIds.EFFECT_TONGJI);
        effects.load(R.raw.effect_ui, SoundIds.EFFECT_UI);
        effects.load(R.raw.effect_useitem, SoundIds.EFFECT_USEITEM);
        effects.load(R.raw.effect_weponlevelup, SoundIds.EFFECT_WEPONLEVELUP);
        effects.load(R.raw.enemy_defend, SoundIds.ENEMY_DEFEND);
        effects.load(R.raw.female_laugh, SoundIds.FEMALE_LAUGH);
        effects.load(R.raw.getgold, SoundIds.GETGOLD);
        effects.load(R.raw.getitem, SoundIds.GETITEM);
        effects.load(R.raw.hit4, SoundIds.HIT4);
        effects.load(R.raw.nvguai_die, SoundIds.NVGUAI_DIE);
        effects.load(R.raw.skill1, SoundIds.SKILL1);
        effects.load(R.raw.skill3, SoundIds.SKILL3);
        effects.load(R.raw.skill4, SoundIds.SKILL4);
        effects.load(R.raw.skill5, SoundIds.SKILL5);
        effects.load(R.raw.skill6, SoundIds.SKILL6);
        effects.load(R.raw.sound_dead, SoundIds.SOUND_DEAD);
        effects.load(R.raw.sanxian, SoundIds.SANXIAN);
        effects.load(R.raw.jian, SoundIds.JIAN);
        effects.load(R.raw.walk, SoundIds.WALK);
        effects.load(R.raw.znanzhunahan, SoundIds.ZNANZHUNAHAN);
        effects.load(R.raw.zhecheng, SoundIds.ZHECHENG);
        effects.load(R.raw.boss_die, SoundIds.BOSS_DIE);
    }

    public static void playMusic(int i) {
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer = null;
        }
        releaseMusic();
        // An out-of-range index, such as 4 with four tracks or -1, leaves musicPlayer null and the
        // music silent; an index of 2 loads R.raw.sound2.
        if (i < musicIds.length && i >= 0) {
            musicPlayer = MediaPlayer.create(YiCaiGameActivity.activityInstance
                    .getApplicationContext(), musicIds[i]);
            // Looping keeps the track repeating until releaseMusic or another playMusic replaces
            // it.
            musicPlayer.setLooping(true);
            // A freshly created player is not yet playing, so in practice enabled alone decides
            // whether it starts; if it does not start, it waits for resumeMusic.
            if (!musicPlayer.isPlaying() && enabled) {
                musicPlayer.seekTo(0);
                musicPlayer.start();
            }
        }
    }

    public static void setEnabled(boolean enabled) {
        SoundManager.enabled = enabled;
        active = enabled;
        // The effects and MusicPlayer instances are switched before the background track, which is
        // paused or resumed rather than released, so it keeps its position.
        effects.setEnabled(active);
        MusicPlayer.setAllEnabled(active);
        if (enabled) {
            resumeMusic();
        } else {
            pauseMusic();
        }
    }
    /**
     * Works like playMusic(0) but without the index check, and it always loads R.raw.sound0.
     */
    public static void playDefaultMusic() {
        releaseMusic();
        musicPlayer = MediaPlayer.create(YiCaiGameActivity.activityInstance
                .getApplicationContext(), R.raw.sound0);
        musicPlayer.setLooping(true);
        if (!musicPlayer.isPlaying() && enabled) {
            musicPlayer.seekTo(0);
            musicPlayer.start();
        }
    }
    public static void pauseMusic() {
        if (musicPlayer != null) {
            musicPlayer.pause();
        }
    }

    public static void resumeMusic() {
        if (musicPlayer != null && active) {
            musicPlayer.start();
        }
    }

    /**
     * Same as pauseMusic: the player is kept, so resumeMusic continues from the paused position.
     */
    public static void suspendMusic() {
        if (musicPlayer != null) {
            musicPlayer.pause();
        }
    }

    private static void releaseMusic() {
        // Stop comes before release, and the field is set to null so that pause, resume and a
        // second release find no player.
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer = null;
        }
    }
}
