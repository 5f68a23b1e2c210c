/*
 * Wraps an Android MediaPlayer as a MIDP Player, keeping the MediaPlayer it was built with and a
 * content type set later.
 */
package com.yc.framework.plugin.data;

import android.media.MediaPlayer;

import javax.microedition.media.Player;

/**
 * Player over an Android MediaPlayer.
 */
public final class AndroidPlayer implements Player {
    private final MediaPlayer player;
    /**
     * Stays null until setContentType is called.
     */
    private String contentType;

    public AndroidPlayer(MediaPlayer player) {
        this.player = player;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
