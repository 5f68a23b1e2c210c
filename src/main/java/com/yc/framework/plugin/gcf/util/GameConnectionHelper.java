package com.yc.framework.plugin.gcf.util;

/**
 * The helper the application context holds for the game's connections.
 */
public class GameConnectionHelper {
}
