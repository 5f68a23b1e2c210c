package com.yc.framework.plugin;

import com.yc.framework.render.Renderable;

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

    void repaint();
    void serviceRepaints();

    boolean isShown();
    int getTotalMemory();

    Renderable getRenderer();

    void applyConfig(Properties p);

    void setDisplay(Displayable d);
    Displayable getDisplay();

    boolean isKeyDown(int keyCode);
    int mapKey(int keyCode);

    boolean isPaused();
    boolean isRunning();
    boolean isVisible();
    int getFrame();
    int getElapsed();
    void setFps(int fps);
    void setFrame(int frame);
    void setTimeout(int timeout);
    void pause();
    void show();
    void hide();
    int getState();
    int keyToAction(int keyCode);
    int getWidth();
    void setPosition(int x, int y);
    void setSize(int w, int h);
    int toKeyCode(int action);
    String keyName(int keyCode)
    /*		*/throws IllegalArgumentException;

    Graphics getGraphics();
    void translate(int x, int y);
    void setClip(int x, int y, int w, int h);
    void moveTo(int x, int y);
    void scrollTo(int scrollX, int scrollY);
    void fillRect(int x, int y, int w, int h);
    void reset();
    void flush();

    Player loadPlayer(String name)
    /*		*/throws IOException;
    void setVolume(int volume);
    void post2(Runnable task);

    Player createPlayer(InputStream is, String stype)
    /*		*/throws IOException;
    InputStream openStream(String url)
    /*		*/throws IOException;

    Connection openConnection(String name, int mode, boolean timeouts)
    /*		*/throws IOException;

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
