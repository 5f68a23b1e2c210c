/*
 * Declares everything a plugin can ask of its host through one reference: pausing and resuming the
 * current Displayable, reporting screen size, colour and pointer support, forwarding key and
 * pointer events, drawing and flushing graphics, controlling volume and vibration, loading players
 * and streams, and making or transforming images. The interface holds no state beyond two fixed
 * arrays of key names, and every method is abstract, so call order and threading rules belong to
 * the implementing class.
 */
package com.yc.framework.plugin;

import com.yc.framework.host.Renderable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Host interface. 定义插件的API 接口列表;
 */
public interface PluginHost {

    /** Names of the keys whose codes the device configuration sets ("key." + name): up, down, left, right, fire, game A-D, left and right soft key. */
    String[] KEY_NAMES = { "UP", "DOWN", "LEFT", "RIGHT", "SELECT", "GAME_A", "GAME_B", "GAME_C", "GAME_D", "SOFT1", "SOFT2" };
    /**
     * Two more key names kept apart from KEY_NAMES, so code that walks KEY_NAMES does not see
     * them.
     */
    String[] EXTRA_KEY_NAMES = { "STAR", "POUND" };

    void pauseDisplayable();
    void resumeDisplayable();

    boolean hasPointerMotionEvents();
    int numColors();

    Renderable getScreen();

    void applyConfig(Properties p);

    void setCurrent(Displayable d);
    Displayable getCurrent();

    boolean vibrate(int duration);
    int getGameAction(int keyCode);

    boolean isColor();
    boolean isKeyRepeatEnabled();
    boolean hasPointerEvents();
    int getScreenWidth();
    int getScreenHeight();
    void setVolume(int volume);
    void keyReleased(int keyCode);
    void keyRepeated(int keyCode);
    void repaint();
    void mute();
    void unmute();
    int getVolume();
    int getKeyCode(int gameAction);
    int getAlphaComponent();
    void secondPointerReleased(int x, int y);
    void secondPointerPressed(int x, int y);
    int mapKeyCode(int action);
    /**
     * keyName declares IllegalArgumentException, so callers passing a key code the host does not
     * know should be ready to catch it.
     */
    String keyName(int keyCode)
    /*		*/throws IllegalArgumentException;

    Graphics getGraphics();
    void pointerPressed(int x, int y);
    void flushGraphics(int x, int y, int w, int h);
    void pointerDragged(int x, int y);
    void pointerReleased(int x, int y);
    void repaint(int x, int y, int w, int h);
    void flushGraphics();
    void flush();

    /**
     * Two ways to get a Player: loadPlayer takes only a name, while createPlayer takes an already
     * open stream plus a type string; both declare IOException.
     */
    Player loadPlayer(String name)
    /*		*/throws IOException;
    void keyPressed(int keyCode);
    void callSerially(Runnable task);

    Player createPlayer(InputStream is, String stype)
    /*		*/throws IOException;
    InputStream openStream(String url)
    /*		*/throws IOException;

    Connection openConnection(String name, int mode, boolean timeouts)
    /*		*/throws IOException;

    /**
     * Each image factory below declares which of NullPointerException, IllegalArgumentException or
     * ArrayIndexOutOfBoundsException it may throw, alongside IOException for the reading forms, so
     * callers know which unchecked failures to expect from each one.
     */
    Image createImage(String name)
    /*		*/throws NullPointerException, IOException;

    Image createImage(InputStream is)
    /*		*/throws NullPointerException, IOException;

    Image copyImage(Image image)
    /*		*/throws NullPointerException;

    Image createImage(int width, int height, boolean withAlpha, int fillColor)
    /*		*/throws IllegalArgumentException;

    Image cropImage(Image image, int x, int y, int width, int height, int transform)
    /*		*/throws NullPointerException, IllegalArgumentException;

    Image createImageFromBytes(byte[] rawdata, int offset, int length)
    /*		*/throws ArrayIndexOutOfBoundsException, NullPointerException, IllegalArgumentException;

    Image createImageFromRgb(int[] rgbData, int width, int height, boolean processAlpha)
    /*		*/throws ArrayIndexOutOfBoundsException, NullPointerException, IllegalArgumentException;

}
