package com.yc.framework.plugin.data;

import javax.microedition.media.Player;

/**
 * Player for sound types the device cannot play: plays nothing.
 */
public final class SilentPlayer implements Player {
}
