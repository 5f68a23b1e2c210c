/*
 * Adapts MIDP device services onto Android. It builds images as Android bitmaps and audio players
 * from streams or assets, opens connections by URL scheme, and routes key and pointer input to the
 * current Displayable. Drawing goes into one shared screen bitmap, which is handed to a Renderable
 * updater to show. applyConfig must run before anything else, because it sets the app context, the
 * updater, the screen size, the key-code map, the screen buffer and its graphics, and almost every
 * other method reads these. Key state is kept in two bitmasks. When forceRepaint is configured, a
 * background thread running run() re-pushes the screen about once a second whenever no flush has
 * happened.
 */
package com.yc.framework.plugin.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.yc.framework.core.AppContext;
import com.yc.framework.core.FeatureManager;
import com.yc.framework.core.SurfaceUpdater;
import com.yc.framework.host.DirtyRect;
import com.yc.framework.host.HostContext;
import com.yc.framework.host.Renderable;
import com.yc.framework.plugin.PluginHost;
import com.yc.framework.plugin.data.AndroidGraphics;
import com.yc.framework.plugin.data.AndroidPlayer;
import com.yc.framework.plugin.data.FontSizes;
import com.yc.framework.plugin.data.ImageWrapper;
import com.yc.framework.plugin.data.MutableImage;
import com.yc.framework.plugin.data.SilentPlayer;
import com.yc.framework.plugin.gamesms.AndroidFileConnection;
import com.yc.framework.plugin.gamesms.AndroidGameConnection;
import com.yc.framework.plugin.gamesms.AndroidHttpConnection;
import com.yc.framework.plugin.gamesms.SocketConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Implements Runnable only so applyConfig can start this object as the repaint daemon. The screen
 * buffer, its graphics, the key map and the dirty rectangle are static, so every instance shares
 * them; the rest of the state is per instance.
 */
public class MidpDevice implements PluginHost, Runnable {
    /** Screen Parameters */
    public static int screenWidth;
    public static int screenHeight;

    /**元件相關**/
    public static Bitmap screenBuffer;//平台代表虛擬屏幕的背景圖
    /**
     * Wraps screenBuffer. setCurrent resets it each time a Canvas or GameCanvas becomes current.
     */
    public static Graphics screenGraphics;

    /**
     * One static instance reused for every partial flush. Each call overwrites its fields before
     * handing it to the updater, and run() passes the same object. The daemon therefore re-sends
     * whatever region the last partial flush wrote, or the initial values if there has been none.
     */
    private static final DirtyRect dirtyRect = new DirtyRect();
    /** 系統組件 */
    private AppContext context;
    /**
     * SurfaceUpdater created in applyConfig. It receives the changed rectangles, supplies the view
     * that Canvas and GameCanvas displayables are shown in, and is polled by callSerially through
     * isReady.
     */
    private Renderable updater;

    /**
     * 平臺資訊
     */
    public int alphaLevelCount = 256; // 透明色數
    /**
     * Returned by numColors. It can be overridden by the colorCount property; isColor works the
     * same way with the isColor property.
     */
    public int colorCount = 256; // 總色彩數量
    public boolean isColor = true; // 是否為彩色

    /**
     * Suffix for the private temp files that createPlayer writes. It cycles through 0..19, so the
     * 21st player reuses the name of the first one when the extension is the same (temp0.mid, for
     * example).
     */
    private int tempFileIndex = 0;

    private int reservedCounter = 0;

    // 音量控制
    private int savedVolume;
    /**
     * Last volume accepted by setVolume, as an index of the music stream. mute leaves it untouched
     * so unmute can restore it.
     */
    private int volume;
    /**
     * True between mute and unmute. While it is set, setVolume returns at once without recording
     * the new value.
     */
    private boolean volumeLocked;

    /**
     * Key manager
     */
    private int keyStateMask; // 按鍵狀態
    /**
     * Bit n is set while the key with internal code n is held, per updateKeyState. Codes 0..11 are
     * the digits, star and pound; 12..16 are up, left, right, down and fire; 17 and 18 are the
     * left and right soft keys. The field keyStateMask just above is indexed by game action
     * instead and is the mask handed to GameCanvas.
     */
    private int gameKeyMask; // 遊戲按鍵狀態

    // 按鍵匹配
    private static final HashMap keyCodes = new HashMap(KEY_NAMES.length);

    // 是否產生按鍵重複事件
    private boolean keyRepeatEvents = false;

    private boolean fullscreen = true;// 是否全屏.

    /**
     * touch screen
     */
    private boolean touchDrag = true;
    /**
     * touchDrag (default true) is read from touch_screen.drag only when a touch_screen key is
     * present, so a drag setting on its own is ignored.
     */
    private boolean touchScreen = false;// 是否為觸摸屏

    /**
     * Key press interval
     */
    public int keyInterval = 200;// 200 MS ..

    // Perferences
    private boolean volumeControl = true;// 是否由系統控制音量

    /**
     * When true at the end of applyConfig, a thread running run() is started. flush() sets it back
     * to false, which ends that loop.
     */
    private boolean forceRepaint = false; // 軟件刷新
    /**
     * Counts 100 ms daemon ticks since the last flushGraphics. Both flush overloads reset it to 0,
     * and run() forces a repaint once it exceeds 10.
     */
    private int repaintCounter = 0;

    /**
     * Does nothing. Every field that needs the Android context is filled in by applyConfig.
     */
    public MidpDevice() {

    }

    /**
     * 模擬Key事件
     *
     * @param keyCode
     *            鍵代碼
     * @param action
     *            動作
     * @param keyAction
     *            鍵動作
     */
    private final void updateKeyState(int keyCode, int action, int keyAction) {
        // The two soft keys are matched on the raw key code first; every other key is chosen by
        // keyAction. keyPressed and keyReleased pass the result of getGameAction here, which only
        // returns 0, 1, 2, 5, 6 or 8..12. On those paths only the fire and direction cases can
        // match, and any other action falls through to -1.
        int code;// 按鍵遮罩
        // getSpecialKeyCode unboxes the configured soft-key codes. If applyConfig stored no value
        // under KEY_NAMES[9] or KEY_NAMES[10], this comparison throws NullPointerException.
        if (keyCode == getSpecialKeyCode(1)) {
            code = 17; // 左功能鍵
        } else if (keyCode == getSpecialKeyCode(2)) {
            code = 18; // 右功能鍵
        } else {
            switch (keyAction) {
                case 8: // 開火
                    code = 16;
                    break;
                case 1: // 上
                    code = 12;
                    break;

                case 6: // 下
                    code = 15;
                    break;

                case 2: // 左
                    code = 13;
                    break;

                case 5: // 右
                    code = 14;
                    break;


                case 48:
                    code = 0;
                    break;
                case 49:
                    code = 1;
                    break;
                case 50:
                    code = 2; // KEY_NUM2
                    break;
                case 51:
                    code = 3;// KEY_NUM3
                    break;
                case 52:
                    code = 4;// KEY_NUM4
                    break;
                case 53:
                    code = 5;// KEY_NUM5
                    break;
                case 54:
                    code = 6;// KEY_NUM6
                    break;
                case 55:
                    code = 7;// KEY_NUM7
                    break;
                case 56:
                    code = 8;// KEY_NUM8
                    break;
                case 57:
                    code = 9;// KEY_NUM9
                    break;
                case 42:
                    code = 10; // 星
                    break;
                case 35:
                    code = 11; // 井
                    break;
                default:
                    code = -1;
            }
        }
        // -1 means the key has no bit and the mask is left alone.
        if (code != -1) {
            // Press sets the bit. For fire, code 16 sets 1 << 16 = 0x10000.
            if (action == 0) { // press
                gameKeyMask |= (1 << code);
            } else { // release
                // Release flips the bit with XOR. After a matching press this clears it, but a
                // release with no earlier press would set it.
                gameKeyMask ^= (1 << code);
            }
        }
    }

    /**
     * 模擬Key事件
     *
     * @param gameAction
     *            按鍵
     * @param action
     *            動作
     */
    private int updateKeyStates(int gameAction, int action) {
        // Only the nine game actions up, down, left, right, fire and A-D change the mask, each at
        // bit 1 << action. That matches the GameCanvas key-state layout: UP 1 gives 0x2, DOWN 6
        // gives 0x40, FIRE 8 gives 0x100, GAME_D 12 gives 0x1000. Action 0 is press and 1 is
        // release (release XORs again, as in updateKeyState). Any other action leaves the mask
        // alone, and the whole mask is returned for keyPressed and keyReleased to push into the
        // GameCanvas.
        if (action == 0) {
            if ((gameAction == 6) || (gameAction == 1) || (gameAction == 2) || (gameAction == 5) || (gameAction == 8)
                    || (gameAction == 9) || (gameAction == 10) || (gameAction == 11) || (gameAction == 12)) {
                keyStateMask |= (1 << gameAction);
            }
        } else if (action == 1) {
            if ((gameAction == 6) || (gameAction == 1) || (gameAction == 2) || (gameAction == 5) || (gameAction == 8)
                    || (gameAction == 9) || (gameAction == 10) || (gameAction == 11) || (gameAction == 12)) {
                keyStateMask ^= (1 << gameAction);
            }
        }
        return keyStateMask;
    }

    /**
     * 獲取特殊按鍵的int key code
     *
     * @param side
     *            1-左按鍵 2-右按鍵
     * @return
     */

    private static int getSpecialKeyCode(int side) {
        // Side 1 reads the code stored under KEY_NAMES[9] and side 2 the one under KEY_NAMES[10].
        // mapKeyCode sends ENTER to the first and BACK to the second. Any other side gives 0.
        if (side == 1) {
            return ((Integer) keyCodes.get(KEY_NAMES[9])).intValue();
        } else if (side == 2) {
            return ((Integer) keyCodes.get(KEY_NAMES[10])).intValue();
        }
        return 0;
    }

    /**
     * 設置系統音量
     *
     * @param volume
     */
    private static void setSystemVolume(int volume) {
        // Writes the value as given into the music stream with FLAG_VIBRATE. Callers pass either
        // the saved device volume, 0, the caller's own value, or half the stream maximum.
        Log.d("MIDPDevice", "Set volume to " + volume);
        AppContext.getInstance().getHost().getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, volume,
                AudioManager.FLAG_VIBRATE);
    }

    @Override
    public final Connection openConnection(String name, int mode, boolean timeout) throws IOException {
        Log.d("MIDPDevice", "Connector open " + name + ".");
        name = name.trim();

        if (name.startsWith("http://")) {
            return new AndroidHttpConnection(name, mode, timeout);
        } else if (name.startsWith("sms:")) {
            return new AndroidGameConnection(name);
        } else if (name.startsWith("socket://")) {
            return new SocketConnection(name, mode);
        } else if (name.startsWith("file:")) {
            return new AndroidFileConnection(name);
        } else {
            throw new IOException("Unkown protocol:" + name);
        }
    }

    @Override
    public final Image createImage(int width, int height, boolean withAlpha, int fillColor) {
        // A zero or negative size is rejected before a MutableImage is allocated.
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException();
        }

        return new MutableImage(width, height, withAlpha, fillColor);
    }

    @Override
    public final Image createImage(InputStream stream) throws IOException {
        Image result;

        // A null stream is not an error here: it yields a blank 1x1 image. Only bytes that
        // BitmapFactory cannot decode raise IOException.
        if (stream == null) {
            result = Image.createImage(1, 1);
        } else {
            Bitmap bitmap = BitmapFactory.decodeStream(stream);

            if (bitmap == null) {
                throw new IOException();//無法解碼時丟出例外
            }

            result = new ImageWrapper(bitmap);
        }

        return result;
    }

    @Override
    public final Image createImage(String name) throws IOException {
        // openStream returns null instead of throwing when the asset cannot be opened. A missing
        // resource therefore reaches createImage(InputStream) as null and comes back as the 1x1
        // placeholder, not as an IOException.
        if (name == null) {
            throw new NullPointerException();
        }

        return this.createImage(this.openStream(name));
    }

    /**
     * Create copy of existing <code>Image</code>
     *
     * @param image
     *            The <code>Image</code> object to be copied.
     * @return Immutable image.
     */
    @Override
    public final Image copyImage(Image image) {
        // A mutable image is wrapped in a new ImageWrapper built from the MutableImage, which
        // fixes the result as immutable. An immutable image is returned as the same instance. The
        // cast assumes every mutable Image here is a MutableImage.
        if (image.isMutable()) {
            return new ImageWrapper((MutableImage) image);
        } else {
            return image;
        }
    }

    /**
     * Create <code>Image</code> object from region of source
     * <code>Image</code> object.
     *
     * @param image
     *            Source <code>Image</code> object
     * @param x
     *            of top left corner of source region
     * @param y
     *            of top left corner of source region
     * @param width
     *            of source region and resulting Image
     * @param height
     *            of source region and resulting Image
     * @param transform
     *            defined in Sprite, applied to source region before creating
     *            Image
     * @return created immutable <code>Image</code>
     */
    @Override
    public final Image cropImage(Image image, int x, int y, int width, int height, int transform) {
        Log.d("MIDPDevice", "createImage part");
        if (image == null) {
            throw new NullPointerException();
        }

        // The region must lie wholly inside the source and have a positive size. For a 100x50
        // source, x = 90 with width = 20 reaches 110 > 100 and is rejected.
        if (x + width > image.getWidth() || y + height > image.getHeight() || width <= 0
                || height <= 0 || x < 0 || y < 0) {
            throw new IllegalArgumentException("Area out of Image");
        }

        Matrix matrix = null;
        Bitmap result = null;

        // The bitmap is pulled from MutableImage or ImageWrapper depending on mutability. Any
        // other Image subclass would fail this cast.
        Bitmap source = image.isMutable() ? ((MutableImage) image).getBitmap() : ((ImageWrapper) image)
                .getBitmap();

        matrix = new Matrix();
        // Each pre* call below is applied to points before this translation, so mirroring and
        // rotation act on the region first. For a 90 or 270 degree turn, the bitmap that
        // createBitmap returns has width and height swapped, so a 30x10 region gives a 10x30
        // image.
        matrix.setTranslate(x, y);

        switch (transform) {
            case Sprite.TRANS_NONE:
                break;

            case Sprite.TRANS_MIRROR:
                matrix.preScale(-1, 1);
                break;

            case Sprite.TRANS_MIRROR_ROT180:
                matrix.preScale(-1, 1);
                matrix.preRotate(-180);
                break;

            case Sprite.TRANS_ROT180:
                matrix.preRotate(180);
                break;

            case Sprite.TRANS_ROT270:
                matrix.preRotate(270);
                break;

            case Sprite.TRANS_ROT90:
                matrix.preRotate(90);
                break;

            case Sprite.TRANS_MIRROR_ROT270:
                matrix.preScale(-1, 1);
                matrix.preRotate(-270);
                break;

            case Sprite.TRANS_MIRROR_ROT90:
                matrix.preScale(-1, 1);
                matrix.preRotate(-90);
                break;

            default:
                // Any value other than the eight Sprite transform constants is rejected.
                throw new IllegalArgumentException("Bad transform");
        }

        // The last argument turns on bitmap filtering while the matrix is applied to the chosen
        // region.
        result = Bitmap.createBitmap(source, x, y, width, height, matrix, true);

        if (result == null) {
            throw new NullPointerException();
        }

        return new ImageWrapper(result);
    }

    /**
     * Creates an immutable <code>Image</code> from the specified image data in
     * the <code>imageData</code> byte array at the specified
     * <code>imageOffset</code>.
     *
     * @param imageData
     *            the array of image data in a supported image format
     * @param imageOffset
     *            the offset of the start of the data in the array
     * @param imageLength
     *            the length of the data in the array
     * @return the created immutable <code>Image</code>
     */
    @Override
    public final Image createImageFromBytes(byte[] imageData, int imageOffset, int imageLength) {
        if (imageData == null) {
            throw new NullPointerException();
        }

        if (imageOffset < 0 || imageLength < 0 || imageData.length < 0) {
            throw new IllegalArgumentException();
        }

        // The requested slice must end inside the array. With a 100-byte array, offset 90 and
        // length 20 ends at 110 and throws.
        if ((imageOffset + imageLength) > imageData.length) {
            throw new ArrayIndexOutOfBoundsException();
        }

        Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, imageOffset,
                imageLength);

        // Data that cannot be decoded does not throw: the caller gets a 1x1 opaque black image
        // instead.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

            bitmap.eraseColor(0xff000000);
        }

        return new ImageWrapper(bitmap);
    }

    /**
     * Creates an <code>Image</code> from the specified region of a source array
     * of ARGB pixel data. If <code>processAlpha</code> is <code>true</code> then
     * the high byte of each element of <code>rgbData</code> is interpreted as an
     * alpha value; otherwise, the high byte of each <code>int</code> is ignored
     * and the pixels are assumed to be opaque (alpha == 1.0f).
     *
     * @param rgbData
     *            an array of pixels represented as <code>int</code>
     *            ARGB values, stored left to right then top to bottom
     * @param width
     *            the width of the <code>Image</code> in ARGB pixels; must
     *            be greater than zero
     * @param height
     *            the height of the <code>Image</code> in ARGB pixels;
     *            must be greater than zero
     * @param processAlpha
     *            <code>true</code> if <code>rgbData</code> has an alpha
     *            channel, otherwise <code>false</code>
     * @return the created immutable <code>Image</code>
     */
    @Override
    public final Image createImageFromRgb(int[] rgbData, int width, int height,
                                          boolean processAlpha) {
        Log.d("MIDPDevice", "createRGBImage." + width + " " + height);
        if (rgbData == null) {
            throw new NullPointerException();
        }

        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException();
        }

        int rgbDataWithAlpha[];
        Bitmap bitmap;

        // With processAlpha set, the caller's array is passed to createBitmap as given, high bytes
        // included.
        if (processAlpha == true) {
            rgbDataWithAlpha = rgbData;
        } else {
            rgbDataWithAlpha = new int[rgbData.length];

            for (int i = 0; i < rgbData.length; i++) {
                // Forces each pixel opaque while keeping its colour, so 0x00336699 becomes
                // 0xff336699.
                rgbDataWithAlpha[i] = (rgbData[i] & 0x00ffffff) | 0xff000000;
            }
        }

        // createBitmap reads width * height entries from the start of the array, so the array
        // needs at least that many.
        bitmap = Bitmap.createBitmap(rgbDataWithAlpha, width, height,
                Bitmap.Config.ARGB_8888);

        if (bitmap == null) {
            throw new NullPointerException();
        }

        return new ImageWrapper(bitmap);
    }

    @Override
    public final Player createPlayer(InputStream stream, String mimeType) throws IOException {
        String ext = null;
        Player result = null;
        Activity activity = AppContext.getInstance().getHost().getActivity();

        Log.d("MIDPDevice", "Create a player " + mimeType + ".");
        // Only the stream is checked. The format comes from a substring of mimeType, tested in
        // this order: "mid", "mpeg", "amr", "wav".
        if (stream == null) {
            throw new IOException();
        }

        // For example "audio/midi" becomes .mid, "audio/mpeg" becomes .mp3, "audio/x-wav" becomes
        // .wav, and any unmatched type returns a SilentPlayer without reading the stream.
        if (mimeType.indexOf("mid") != -1) {
            ext = ".mid";
        } else if (mimeType.indexOf("mpeg") != -1) {
            ext = ".mp3";
        } else if (mimeType.indexOf("amr") != -1) {
            ext = ".amr";
        } else if (mimeType.indexOf("wav") != -1) {
            ext = ".wav";
        } else {
            return new SilentPlayer();
        }

        // 暫存檔僅本程式可讀; MediaPlayer 由本程式開啟此檔
        FileOutputStream fileOut = activity.openFileOutput("temp" + tempFileIndex + ext,
                Activity.MODE_PRIVATE);

        // Copies the stream in 256-byte chunks until read returns 0 or -1.
        byte[] buffer = new byte[256];
        int len = 0;

        while ((len = stream.read(buffer)) > 0) {
            fileOut.write(buffer, 0, len);
        }

        // The file is flushed and closed before MediaPlayer opens it by path, so the player sees
        // every copied byte.
        fileOut.flush();
        fileOut.close();

        try {
            MediaPlayer player = new MediaPlayer();
            // openFileOutput writes into the app's files directory, so this rebuilds the path of
            // the file just written. It uses the same tempFileIndex, which is why the index
            // advances only after setDataSource succeeds.
            player.setDataSource(activity.getApplication().getFilesDir()
                    .getAbsolutePath()
                    + File.separator + "temp" + tempFileIndex + ext);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Shared by all extensions, so names run temp0 to temp19 across mid, mp3, amr and wav
            // together.
            tempFileIndex += 1;

            if (tempFileIndex >= 20) {
                tempFileIndex = 0;
            }

            result = new AndroidPlayer(player);
            ((AndroidPlayer) result).setContentType(mimeType);
        } catch (Exception e) {
            // Any failure from MediaPlayer setup is replaced by a bare MediaException, and the
            // cause is not kept. The index is not advanced in that case, so the next player reuses
            // the same file name.
            throw new MediaException();
        }

        return result;
    }

    @Override
    public final void flushGraphics() {
        // Nothing is pushed while the app is stopped or paused. The null rectangle stands for the
        // whole buffer, as in the partial overload below.
        if (context.isStopped() || context.isPaused()) {
            return;
        }
        updater.onRectChanged(null);
        // Resetting the counter makes the repaint daemon wait another 11 ticks before it forces
        // its own push.
        repaintCounter = 0;
    }

    @Override
    public final void pointerPressed(int x, int y) {
        // 0: Canvas, 1: GameCanvas
        if (getCurrent() != null
                && (getCurrent().getDisplayableType() == 0 || getCurrent()
                .getDisplayableType() == 1)) {
            Display.getCurrentDisplayAccess().pointerPressed(x, y);
        }
    }

    /**
     * Requests a repaint of the given area of the screen buffer.
     */
    @Override
    public final void flushGraphics(int x, int y, int width, int height) {
        if (!context.isStopped() && !context.isPaused()) {
            // A region equal to the whole buffer is sent as null. For a 240x320 buffer,
            // (0,0,240,320) sends null, while (10,20,50,30) sends left 10, top 20, right 60,
            // bottom 50. The rectangle is not clipped to the buffer.
            if (x == 0 && y == 0 && width == screenBuffer.getWidth()
                    && height == screenBuffer.getHeight()) {
                updater.onRectChanged(null);
            } else {
                dirtyRect.left = x;
                dirtyRect.top = y;
                dirtyRect.right = x + width;
                dirtyRect.bottom = y + height;
                updater.onRectChanged(dirtyRect);
            }
            repaintCounter = 0;
        }
        // The counter is reset even when the flush was skipped because the app is stopped or
        // paused.
        repaintCounter = 0;
    }

    @Override
    public final void callSerially(Runnable runnable) {
        // The calling thread spins until the updater reports ready and is blocked for that time.
        // The runnable then starts on a fresh thread, so runnables from separate calls can overlap
        // each other and the caller.
        Log.d("MIDPDevice", "callSerially");

        // 等待繪製完成
        while (!(updater.isReady())) {
        }

        new Thread(runnable).start();
    }

    @Override
    public final void applyConfig(Properties p) {
        // Must run before the other methods, since it assigns context and updater. The current
        // music volume is saved here so flush() can restore it later.
        context = AppContext.getInstance();
        savedVolume = context.getHost().getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
        volume = savedVolume;

        updater = new SurfaceUpdater(AppContext.getInstance().getHost().getActivity());
        Log.d("MIDPDevice", "SurfaceUpdater is created .");

        // windows
        try {

            // Every value below is parsed inside one try block. A malformed number throws
            // NumberFormatException and skips all later settings, including the key map, but the
            // screen buffer is still created after the catch.
            if (p.containsKey("screen.fullscreen")) {
                fullscreen = Boolean.parseBoolean(p.getProperty("screen.fullscreen"));
                Log.d("MIDPDevice", "Set fullscreen " + fullscreen);
            }

            // Each dimension falls back to the default display size only when its property is
            // absent.
            if (p.containsKey("screen.width")) {
                screenWidth = Integer.parseInt(p.getProperty("screen.width"));
                Log.d("MIDPDevice", "Set screen width " + screenWidth);
            } else {
                screenWidth = AppContext.getInstance().getHost().getActivity().getWindowManager().getDefaultDisplay()
                        .getWidth();
            }

            if (p.containsKey("screen.height")) {
                screenHeight = Integer.parseInt(p.getProperty("screen.height"));
                Log.d("MIDPDevice", "Set screen height " + screenHeight);

            } else {
                screenHeight = AppContext.getInstance().getHost().getActivity().getWindowManager().getDefaultDisplay()
                        .getHeight();
            }

            // ////////////////////////////////////////////////////////////////////////////////////////////
            // 平臺資訊
            // ////////////////////////////////////////////////////////////////////////////////////////////

            if (p.containsKey("colorCount")) {
                colorCount = Integer.parseInt(p.getProperty("colorCount"));
                Log.d("MIDPDevice", "Set colorCount " + colorCount);

            }

            if (p.containsKey("isColor")) {
                isColor = Boolean.parseBoolean(p.getProperty("isColor"));
                Log.d("MIDPDevice", "Set isColor " + isColor);
            }

            // touchScreen feeds hasPointerEvents and touchDrag feeds hasPointerMotionEvents.
            if (p.containsKey("touch_screen")) {
                touchScreen = Boolean.parseBoolean(p.getProperty("touch_screen"));
                Log.d("MIDPDevice", "Set touch_screen " + touchScreen);

                if (p.containsKey("touch_screen.drag")) {
                    touchDrag = Boolean.parseBoolean(p.getProperty("touch_screen.drag"));
                    Log.d("MIDPDevice", "Set touch_screen drag" + touchDrag);

                }
            }

            if (p.containsKey("keyRepeatEvents")) {
                keyRepeatEvents = Boolean.parseBoolean(p.getProperty("keyRepeatEvents"));
                Log.d("MIDPDevice", "Set keyRepeatEvents " + keyRepeatEvents);

            }

            if (p.containsKey("alphaLevelCount")) {
                alphaLevelCount = Integer.parseInt(p.getProperty("alphaLevelCount"));
                Log.d("MIDPDevice", "Set alphaLevelCount " + alphaLevelCount);

            }

            if (p.containsKey("key.interval")) {
                keyInterval = Integer.parseInt(p.getProperty("key.interval"));
                Log.d("MIDPDevice", "Set key.interval " + keyInterval);

            }

            if (p.containsKey("forceRepaint")) {
                forceRepaint = Boolean.parseBoolean(p.getProperty("forceRepaint"));
                Log.d("MIDPDevice", "Set forceRepaint " + forceRepaint);

            }
            // Font sizes are stored in static fields of FontSizes, so they apply to all fonts made
            // after this call.
            if (p.containsKey("font.size.large")) {
                FontSizes.large = Integer.parseInt(p.getProperty("font.size.large"));
                Log.d("MIDPDevice", "Set font.size.large " + FontSizes.large);
            }

            if (p.containsKey("font.size.medium")) {
                FontSizes.medium = Integer.parseInt(p.getProperty("font.size.medium"));
                Log.d("MIDPDevice", "Set font.size.medium " + FontSizes.medium);
            }

            if (p.containsKey("font.size.small")) {
                FontSizes.small = Integer.parseInt(p.getProperty("font.size.small"));
                Log.d("MIDPDevice", "Set font.size.small " + FontSizes.small);
            }


            // When false, setVolume reduces every nonzero request to half the stream maximum.
            if (p.containsKey("volumecontrol.enable")) {
                volumeControl = Boolean.parseBoolean(p.getProperty("volumecontrol.enable"));
                Log.d("MIDPDevice", "Set volumecontrol.enable " + volumeControl);
            }

            // ////////////////////////////////////////////////////////////////////////////////////////////
            // System property
            // ////////////////////////////////////////////////////////////////////////////////////////////

            Iterator iterator = p.keySet().iterator();
            // Every entry is also copied into System properties, so System.getProperty sees them,
            // including the keys already handled above. The cast assumes each key is a String.
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                String value = p.getProperty(key);
                System.setProperty(key, value);
            }

            // ////////////////////////////////////////////////////////////////////////////////////////////
            // MAP key code
            // ////////////////////////////////////////////////////////////////////////////////////////////
            for (int i = 0; i < 10; i++) {

                // Keys key.0 to key.9 are stored as NUM_0 to NUM_9 after trimming, so "key.5 = 53"
                // maps NUM_5 to 53.
                if (p.containsKey("key." + i)) {
                    int code = Integer.parseInt(p.getProperty("key." + i).trim());

                    keyCodes.put("NUM_" + i, code);
                }
            }

            // Each KEY_NAMES entry is read from key.<name>. Indexes 0-8 (directions, fire, game
            // A-D) and 9-10 (soft keys) feed getGameAction, getKeyCode, keyName, mapKeyCode and
            // getSpecialKeyCode. Apart from getGameAction, those lookups unbox without checking,
            // so an unmapped name makes them throw NullPointerException. keyCodes is static, so
            // mappings persist and a later applyConfig overwrites only the keys it names.
            for (int i = 0; i < KEY_NAMES.length; i++) {
                if (p.containsKey("key." + KEY_NAMES[i])) {
                    int code = Integer.parseInt(p.getProperty("key." + KEY_NAMES[i]).trim());

                    keyCodes.put(KEY_NAMES[i], code);
                }
            }
            for (int i = 0; i < EXTRA_KEY_NAMES.length; i++) {
                if (p.containsKey("key." + EXTRA_KEY_NAMES[i])) {
                    int code = Integer.parseInt(p.getProperty("key." + EXTRA_KEY_NAMES[i]).trim());

                    keyCodes.put(EXTRA_KEY_NAMES[i], code);
                }
            }

        } catch (Exception e) {
            // A parse error is only logged, and setup continues with whatever values were read
            // before it.
            Log.w("MIDPDevice", "Device property exception. " + e.getMessage());
        }

        // ////////////////////////////////////////////////////////////////////////////////////////////
        // Create buffer
        // ////////////////////////////////////////////////////////////////////////////////////////////
        screenBuffer = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
        Log.d("MIDPDevice", "Screen buffer created .");

        // screenGraphics and the android Canvas stored in RenderConfig both draw into the buffer
        // just created. If an error stopped the try block before the size was read, screenWidth
        // and screenHeight keep their earlier values (0 on the first call), and createBitmap
        // rejects a zero size.
        screenGraphics = new AndroidGraphics(screenBuffer);
        app.core.RenderConfig.canvas = new android.graphics.Canvas(screenBuffer);
        Log.d("MIDPDevice", "Buffer graphics created .");

        // ////////////////////////////////////////////////////////////////////////////////////////////
        // Sim state check
        // ////////////////////////////////////////////////////////////////////////////////////////////
        if (AppContext.getInstance().getHost().getTelephonyManager().getSimState() == TelephonyManager.SIM_STATE_READY) {
            // The SIM state is only logged; nothing in this class depends on it.
            Log.d("MIDPDevice", "Sim state ready.");
        }

        // ////////////////////////////////////////////////////////////////////////////////////////////
        // Load frame
        // ////////////////////////////////////////////////////////////////////////////////////////////
        SurfaceUpdater.frame = screenBuffer;
        // Each call with forceRepaint set starts another daemon thread on this object. flush()
        // ends them by clearing the flag.
        if (forceRepaint) {
            new Thread(this).start();
        }
        System.gc();
    }

    /**
     * 　Display image. Get the screen graphics and handle the displayable.
     *
     */
    @Override
    public final void setCurrent(Displayable displayable) {
        // A null displayable skips the switch, but resumeFeatures still runs below.
        if (displayable != null) {
            HostContext platform = AppContext.getInstance().getHost();

            switch (displayable.getDisplayableType()) {
                case 0: { // Canvas

                    // The content view is replaced only when the shared surface view is not
                    // already showing, so moving between Canvas and GameCanvas keeps the same
                    // view.
                    if (platform.getContentView() != updater.getView()) {
                        displayable.setView(updater.getView());
                        platform.showView(updater.getView());
                    }
                    // A Canvas gets a repaint request through Display, while a GameCanvas only has
                    // the existing buffer flushed to the screen.
                    screenGraphics.resetGraphics();
                    Display.getCurrentDisplayAccess().repaint();
                    Log.d("MIDPDevice", displayable.getClass().getName() + ":Canvas is set current.");
                }
                break;

                case 1: { // GameCanvas

                    if (platform.getContentView() != updater.getView()) {
                        displayable.setView(updater.getView());
                        platform.showView(updater.getView());
                    }

                    screenGraphics.resetGraphics();
                    flushGraphics();
                    Log.d("MIDPDevice", displayable.getClass().getName()
                            + ":GameCanvas is set current.");
                }

                break;

                case 2:
                case 3:
                case 4: { // Screen
                    // Types 2-4 are cast to Screen and show their own view instead of the shared
                    // surface.
                    Screen screen = (Screen) displayable;
                    View view = screen.getView();
                    platform.showView(view);
                    Log.d("MIDPDevice", displayable.getClass().getName() + " is set current.");
                    break;
                }

                case 5: { // Alert
                    Alert alert = (Alert) displayable;
                    View view = alert.getView();
                    String title = alert.getTitle();
                    AlertType type = alert.getType();
                    int delay = alert.getTimeout();
                    // The dialog is built on the calling thread, but it is shown and dismissed
                    // through tasks posted to the host handler.
                    AlertDialog dialog = new AlertDialog.Builder(platform.getActivity()).create();
                    dialog.setMessage(alert.getString());
                    platform.getHandler().post(new ShowDialogTask(this, title, dialog, view));
                    // FOREVER alerts get no dismiss task. CONFIRMATION, WARNING and ALARM alerts
                    // get DismissDialogTask only when the timeout is nonzero; every other type,
                    // including a null type, gets DismissDialogRunnable. Both wait the larger of
                    // the timeout and the default, so a 1000 ms timeout with a 3000 ms default
                    // closes after 3000 ms.
                    if (delay != Alert.FOREVER) {

                        if (type == AlertType.CONFIRMATION || type == AlertType.WARNING
                                || type == AlertType.ALARM) {
                            if (alert.getTimeout() != 0) {
                                platform.getHandler().postDelayed(new DismissDialogTask(this, dialog),
                                        alert.getTimeout() > alert.getDefaultTimeout() ? alert
                                                .getTimeout() : alert.getDefaultTimeout());
                            }
                        } else {
                            int duration = alert.getTimeout() > alert.getDefaultTimeout() ? alert
                                    .getTimeout() : alert.getDefaultTimeout();
                            platform.getHandler().postDelayed(new DismissDialogRunnable(this, dialog),
                                    duration);
                        }

                    }
                    Log.d("MIDPDevice", displayable.getClass().getName() + " is set current.");
                }
            }
        }

        FeatureManager.resumeFeatures();
    }

    @Override
    public final boolean vibrate(int duration) {
        // The duration is passed to the Vibrator in milliseconds, and true is returned without
        // checking for a vibrator.
        Vibrator v = (Vibrator) AppContext.getInstance().getHost().getActivity()
                .getSystemService(Activity.VIBRATOR_SERVICE);
        v.vibrate(duration);
        return true;
    }

    /**
     * 鍵匹配.
     *
     * @param keyCode
     */
    @Override
    public final int getGameAction(int keyCode) {
        // Mappings are tested in the order up, down, left, right, fire, then A-D, and the first
        // match wins. If KEY_NAMES[4] maps to 23, keyCode 23 returns 8 (FIRE). A code with no
        // match returns 0.
        int result = 0;

        if (keyCodes.containsKey(KEY_NAMES[0])) // up
            if (keyCode == ((Integer) keyCodes.get(KEY_NAMES[0])).intValue()) {
                return 1;
            }

        if (keyCodes.containsKey(KEY_NAMES[1])) // down
            if (keyCode == ((Integer) keyCodes.get(KEY_NAMES[1])).intValue()) {
                return 6;
            }

        if (keyCodes.containsKey(KEY_NAMES[2])) // left
            if (keyCode == ((Integer) keyCodes.get(KEY_NAMES[2])).intValue()) {
                return 2;
            }

        if (keyCodes.containsKey(KEY_NAMES[3])) // right
            if (keyCode == ((Integer) keyCodes.get(KEY_NAMES[3])).intValue()) {
                return 5;
            }

        if (keyCodes.containsKey(KEY_NAMES[4])) // fire
            if (keyCode == ((Integer) keyCodes.get(KEY_NAMES[4])).intValue()) {
                return 8;
            }

        if (keyCodes.containsKey(KEY_NAMES[5])) // game A
            if (keyCode == ((Integer) keyCodes.get(KEY_NAMES[5])).intValue()) {
                return 9;
            }

        if (keyCodes.containsKey(KEY_NAMES[6])) // game B
            if (keyCode == ((Integer) keyCodes.get(KEY_NAMES[6])).intValue()) {
                return 10;
            }
        if (keyCodes.containsKey(KEY_NAMES[7])) // game C
            if (keyCode == ((Integer) keyCodes.get(KEY_NAMES[7])).intValue()) {
                return 11;
            }
        if (keyCodes.containsKey(KEY_NAMES[8])) // game D
            if (keyCode == ((Integer) keyCodes.get(KEY_NAMES[8])).intValue()) {
                return 12;
            }

        return result;
    }

    /**
     * Creates a player for a sound resource in the assets.
     *
     * @throws IOException
     */
    @Override
    public final Player loadPlayer(String resource) throws IOException {
        String mimeType = null;
        Player result = null;

        Log.d("MIDPDevice", "Create a player " + resource + ".");

        try {
            MediaPlayer player = new MediaPlayer();

            // The MIME type comes from the file extension. An unknown extension releases the new
            // MediaPlayer and returns a SilentPlayer.
            if (resource.endsWith(".mid") || resource.endsWith(".midi")) {
                mimeType = "audio/midi";
            } else if (resource.endsWith(".wav")) {
                mimeType = "audio/x-wav";
            } else if (resource.endsWith(".mpeg") || resource.endsWith(".mp3")) {
                mimeType = "audio/mpeg";
            } else if (resource.endsWith(".amr")) {
                mimeType = "audio/amr";
            } else {
                player.release();
                return new SilentPlayer();
            }

            // build file descriptor
            AssetFileDescriptor fd = null;
            String path = null;
            // Asset paths are relative, so a single leading slash is removed: "/sound/a.mid"
            // becomes "sound/a.mid".
            if (resource.startsWith("/")) {
                path = resource.substring(1);
            } else {
                path = resource;
            }
            // openFd only works for assets stored uncompressed in the package. Its failure, like
            // any other here, surfaces as MediaException.
            fd = AppContext.getInstance().getHost().getActivity().getAssets().openFd(path);

            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
                    fd.getLength());

            // The descriptor is closed as soon as setDataSource has received its offset and
            // length.
            fd.close();

            player.setAudioStreamType(AudioManager.STREAM_MUSIC);

            result = new AndroidPlayer(player);

            // set mime type to player
            ((AndroidPlayer) result).setContentType(mimeType);

        } catch (Exception e) {
            throw new MediaException();
        }

        return result;
    }

    @Override
    public final void repaint() {
        // A full repaint request is the same as a full-buffer flush.
        flushGraphics();
    }

    @Override
    public final void pointerReleased(int x, int y) {
        if (getCurrent() != null
                && (getCurrent().getDisplayableType() == 0 || getCurrent()
                .getDisplayableType() == 1)) {
            Display.getCurrentDisplayAccess().pointerReleased(x, y);
        }
    }

    @Override
    public final void repaint(int x, int y, int width, int height) {
        flushGraphics(x, y, width, height);
    }

    @Override
    public final int getKeyCode(int gameAction) {
        // This is the inverse of getGameAction for actions 1, 2, 5, 6 and 8-12. Any other value
        // comes back unchanged, so getKeyCode(0) returns 0.
        if (gameAction == 1) {
            return ((Integer) keyCodes.get(KEY_NAMES[0])).intValue();
        } else if (gameAction == 6) {
            return ((Integer) keyCodes.get(KEY_NAMES[1])).intValue();
        } else if (gameAction == 2) {
            return ((Integer) keyCodes.get(KEY_NAMES[2])).intValue();
        } else if (gameAction == 5) {
            return ((Integer) keyCodes.get(KEY_NAMES[3])).intValue();
        } else if (gameAction == 8) {
            return ((Integer) keyCodes.get(KEY_NAMES[4])).intValue();
        } else if (gameAction == 9) {
            return ((Integer) keyCodes.get(KEY_NAMES[5])).intValue();
        } else if (gameAction == 10) {
            return ((Integer) keyCodes.get(KEY_NAMES[6])).intValue();
        } else if (gameAction == 11) {
            return ((Integer) keyCodes.get(KEY_NAMES[7])).intValue();
        } else if (gameAction == 12) {
            return ((Integer) keyCodes.get(KEY_NAMES[8])).intValue();
        } else {
            return gameAction;
        }
    }

    @Override
    public final InputStream openStream(String resource) throws IOException {
        // A null resource skips the loop and throws IOException. A name starting with '/' has all
        // its leading slashes stripped and is tried again: "/img/a.png" opens "img/a.png". A name
        // starting with '_' gets "ab" prepended, so "_x.png" opens "ab_x.png". An empty name
        // throws StringIndexOutOfBoundsException at charAt(0).
        String name = resource;
        while (name != null) {

            // leading '/' is stripped, a leading '_' gets the "ab" prefix
            if (name.charAt(0) != '/') {
                if (name.charAt(0) == '_') {
                    name = "ab" + name;
                }

                InputStream result = null;

                try {
                    result = AppContext.getInstance().getHost().getActivity().getAssets().open(name);
                } catch (Exception e) {
                    Log.w("MIDPDevice", "Can't load resource:" + name + " is not exist.");
                }

                // Both branches return result. A missing asset therefore comes back as null, not
                // as an exception, and callers must handle null.
                if (result == null) {
                    return result;
                }

                return result;
            }

            int i = 0;
            while (true) {
                if (i >= name.length()) {
                    i = 0;
                    break;
                } else if (name.charAt(i) == '/') {
                    i++;
                } else {
                    break;
                }
            }
            name = name.substring(i);

        }

        throw new IOException("Can't load resource noname.");
    }

    /**
     * Restores the volume saved in applyConfig, cancels the host notification with id 0xFE, and
     * ends the repaint daemon.
     */
    @Override
    public final void flush() {
        // restore volume
        setSystemVolume(this.savedVolume);

        // cancel notification
        AppContext.getInstance().getHost().getNotificationManager().cancel(0xFE);
        // The daemon loop sees the cleared flag on its next check, within about 100 ms.
        forceRepaint = false;
    }

    @Override
    public final void pointerDragged(int x, int y) {
        if (getCurrent() != null
                && (getCurrent().getDisplayableType() == 0 || getCurrent()
                .getDisplayableType() == 1)) {
            Display.getCurrentDisplayAccess().pointerDragged(x, y);
        }
    }

    @Override
    public final Renderable getScreen() {
        return updater;
    }

    @Override
    public final String keyName(int keyCode) throws IllegalArgumentException {
        // First compares against the mapped up, down, left, right and fire codes, returning the
        // KEY_NAMES string. It then names the standard MIDP codes for digits, star and pound, so
        // 42 gives "KEY_STAR". Any other code returns an empty string.
        String result = "";

        if (keyCode == ((Integer) keyCodes.get(KEY_NAMES[0])).intValue()) {
            return KEY_NAMES[0];
        }
        if (keyCode == ((Integer) keyCodes.get(KEY_NAMES[1])).intValue()) {
            return KEY_NAMES[1];
        }
        if (keyCode == ((Integer) keyCodes.get(KEY_NAMES[2])).intValue()) {
            return KEY_NAMES[2];
        }
        if (keyCode == ((Integer) keyCodes.get(KEY_NAMES[3])).intValue()) {
            return KEY_NAMES[3];
        }
        if (keyCode == ((Integer) keyCodes.get(KEY_NAMES[4])).intValue()) {
            return KEY_NAMES[4];
        }

        switch (keyCode) {
            case 48: // KEY_NUM0
                result = "KEY_NUM0";
                break;
            case 49: // KEY_NUM1
                result = "KEY_NUM1";
                break;
            case 50:// KEY_NUM2
                result = "KEY_NUM2";
                break;
            case 51:// KEY_NUM3
                result = "KEY_NUM3";
                break;
            case 52:// KEY_NUM4
                result = "KEY_NUM4";
                break;
            case 53:// KEY_NUM5
                result = "KEY_NUM5";
                break;
            case 54:// KEY_NUM6
                result = "KEY_NUM6";
                break;
            case 55:// KEY_NUM7
                result = "KEY_NUM7";
                break;
            case 56:// KEY_NUM8
                result = "KEY_NUM8";
                break;
            case 57:// KEY_NUM9
                result = "KEY_NUM9";
                break;
            case 42: // KEY_STAR
                result = "KEY_STAR";
                break;
            case 35: // KEY_POUND
                result = "KEY_POUND";
                break;
        }

        return result;
    }

    @Override
    public final void secondPointerPressed(int x, int y) {
        if (getCurrent() != null
                && (getCurrent().getDisplayableType() == 0 || getCurrent()
                .getDisplayableType() == 1)) {
            // Second-pointer events follow the same Canvas and GameCanvas rule as the primary
            // pointer.
            Display.getCurrentDisplayAccess().pointer2Pressed(x, y);
        }
    }

    @Override
    public final int getAlphaComponent() {
        return this.alphaLevelCount;
    }

    @Override
    public final int mapKeyCode(int keyCode) {
        // Turns Android KeyEvent codes into MIDP key codes. Digits become their character values
        // 0x30-0x39 (KEYCODE_5 gives 53), star gives 42 and pound 35, matching keyName's cases.
        // BACK and ENTER map to the soft keys at KEY_NAMES[10] and [9], and the D-pad maps to the
        // configured direction and fire codes. Any other key gives 0.
        int code = 0;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                code = ((Integer) keyCodes.get(KEY_NAMES[10])).intValue();
                break;

            case KeyEvent.KEYCODE_ENTER:
                code = ((Integer) keyCodes.get(KEY_NAMES[9])).intValue();
                break;
            case KeyEvent.KEYCODE_STAR: // Star
                code = 0x2A;
                break;

            case KeyEvent.KEYCODE_POUND: // Hash
                code = 0x23;
                break;
            case KeyEvent.KEYCODE_0: // 0
                code = 0x30;
                break;

            case KeyEvent.KEYCODE_1: // 1
                code = 0x31;
                break;

            case KeyEvent.KEYCODE_2: // 2
                code = 0x32;
                break;

            case KeyEvent.KEYCODE_3: // 3
                code = 0x33;
                break;

            case KeyEvent.KEYCODE_4: // 4
                code = 0x34;
                break;

            case KeyEvent.KEYCODE_5: // 5
                code = 0x35;
                break;

            case KeyEvent.KEYCODE_6: // 6
                code = 0x36;
                break;

            case KeyEvent.KEYCODE_7: // 7
                code = 0x37;
                break;

            case KeyEvent.KEYCODE_8: // 8
                code = 0x38;
                break;

            case KeyEvent.KEYCODE_9: // 9
                code = 0x39;
                break;

            case KeyEvent.KEYCODE_DPAD_UP: // UP
                code = ((Integer) keyCodes.get(KEY_NAMES[0])).intValue();
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN: // DOWN
                code = ((Integer) keyCodes.get(KEY_NAMES[1])).intValue();
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT: // LEFT
                code = ((Integer) keyCodes.get(KEY_NAMES[2])).intValue();
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT: // RIGHT
                code = ((Integer) keyCodes.get(KEY_NAMES[3])).intValue();
                break;

            case KeyEvent.KEYCODE_DPAD_CENTER: // Fire
                code = ((Integer) keyCodes.get(KEY_NAMES[4])).intValue();
                break;
        }

        return code;
    }

    @Override
    public final void secondPointerReleased(int x, int y) {
        if (getCurrent() != null
                && (getCurrent().getDisplayableType() == 0 || getCurrent()
                .getDisplayableType() == 1)) {
            Display.getCurrentDisplayAccess().pointer2Released(x, y);
        }
    }

    @Override
    public final int numColors() {
        return this.colorCount;
    }

    @Override
    public final void setVolume(int volume) {
        // While muted the request is dropped entirely, so unmute later restores the value from
        // before mute.
        if (this.volumeLocked) {
            return;
        }
        // With volumeControl set, the value is used as a music-stream index as given. Otherwise 0
        // stays 0 and any other value becomes half the maximum using integer division, so a
        // maximum of 15 gives 7.
        if (volumeControl) {
            this.volume = volume;
        } else {
            if (volume == 0) {
                this.volume = 0;
            } else {
                this.volume = AppContext.getInstance().getHost().getAudioManager().getStreamMaxVolume(
                        AudioManager.STREAM_MUSIC) / 2;
            }
        }
        setSystemVolume(this.volume);
    }

    @Override
    public final void keyPressed(int keyCode) {
        // The order is: translate to a game action, record it in gameKeyMask, push the game-action
        // mask into a current GameCanvas, then deliver the raw code to Display. Only types 0 and 1
        // receive the event, though the masks change whatever is current.
        if (getCurrent() != null) {
            int key = getGameAction(keyCode);
            updateKeyState(keyCode, 0, key);
            if ((getCurrent().getDisplayableType() == 1)) {
                ((GameCanvas) getCurrent()).setKeyStates(updateKeyStates(key, 0));
            }
            if ((getCurrent().getDisplayableType() == 1)
                    || (getCurrent().getDisplayableType() == 0)) {
                Display.getCurrentDisplayAccess().keyPressed(keyCode);
            }
        }
    }

    @Override
    public final boolean isColor() {
        return this.isColor;
    }

    @Override
    public final int getScreenWidth() {
        // Reads the bitmap, so it matches screenWidth only after applyConfig has created the
        // buffer.
        return screenBuffer.getWidth();
    }

    @Override
    public final void keyReleased(int keyCode) {
        // Mirrors keyPressed with the release action, so the same bits are XORed back out.
        if (getCurrent() != null) {
            int key = getGameAction(keyCode);
            updateKeyState(keyCode, 1, key);
            if ((getCurrent().getDisplayableType() == 1)) {
                ((GameCanvas) getCurrent()).setKeyStates(updateKeyStates(key, 1));
            }
            if ((getCurrent().getDisplayableType() == 1)
                    || (getCurrent().getDisplayableType() == 0)) {
                Display.getCurrentDisplayAccess().keyReleased(keyCode);
            }
        }
    }

    @Override
    public final int getScreenHeight() {
        return screenBuffer.getHeight();
    }

    @Override
    public final void keyRepeated(int keyCode) {
        // Repeats go to Display only and never change either key mask.
        if (getCurrent() != null
                && (getCurrent().getDisplayableType() == 0 || getCurrent()
                .getDisplayableType() == 1)) {
            Display.getCurrentDisplayAccess().keyRepeated(keyCode);
        }
    }

    @Override
    public final boolean hasPointerEvents() {
        return this.touchScreen;
    }

    @Override
    public final boolean hasPointerMotionEvents() {
        return this.touchDrag;
    }

    @Override
    public final boolean isKeyRepeatEnabled() {
        return this.keyRepeatEvents;
    }

    @Override
    public final Graphics getGraphics() {
        return screenGraphics;
    }

    @Override
    public final void mute() {
        // The lock is set before the volume drops to 0, so a setVolume during mute cannot raise it
        // again.
        volumeLocked = true;
        setSystemVolume(0);
    }

    @Override
    public final void unmute() {
        volumeLocked = false;
        // Restores the last volume accepted by setVolume; any request made while muted was
        // discarded.
        setSystemVolume(this.volume);
    }

    @Override
    public final int getVolume() {
        return volume;
    }

    /** *返回當前Display */
    @Override
    public final Displayable getCurrent() {
        // Every input method calls this several times per event, and each call goes back through
        // Display.
        return Display.getCurrentDisplayAccess().getCurrent();
    }

    /**
     * 通知目前畫面已隱藏.
     */
    @Override
    public final void pauseDisplayable() {
        // hideNotify and showNotify are sent only when some displayable is current.
        if (getCurrent() != null) {
            Display.getCurrentDisplayAccess().hideNotify();
        }
    }

    /**
     * 通知目前畫面已顯示.
     */
    @Override
    public final void resumeDisplayable() {
        if (getCurrent() != null) {
            Display.getCurrentDisplayAccess().showNotify();
        }
    }

    @Override
    public void run() {
        // Ticks every 100 ms. When the counter exceeds 10, meaning 11 ticks (about 1.1 s) without
        // a flush, the shared dirtyRect is pushed to the updater and the count starts over. An
        // interrupt is only printed and the loop continues until flush() clears forceRepaint.
        Log.d("MIDPDevice", "Repaint Daemon thread start...");
        while (forceRepaint) {
            if (repaintCounter > 10) {

                updater.onRectChanged(dirtyRect);
                repaintCounter = 0;
            }
            repaintCounter++;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
