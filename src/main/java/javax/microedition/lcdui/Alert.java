package javax.microedition.lcdui;

/**
 * MIDP Alert, shown by the device as an Android dialog.
 */
public class Alert extends Screen {
    /**
     * FOREVER is never returned, since getTimeout always gives the fixed default.
     */
    public static final int FOREVER = -2;

    private final String title;
    private final String text;
    private final AlertType type;

    public Alert(String title, String alertText, Image alertImage, AlertType alertType) {
        this.title = title;
        this.text = alertText;
        this.type = alertType;
    }

    public int getDisplayableType() {
        // Type code 5 sets an Alert apart from a Canvas, which answers 0.
        return 5;
    }

    public String getTitle() {
        return title;
    }

    public String getString() {
        return text;
    }

    public AlertType getType() {
        return type;
    }

    /**
     * No setter exists, so every Alert times out after the same 2000 ms.
     */
    public int getTimeout() {
        return getDefaultTimeout();
    }

    public int getDefaultTimeout() {
        return 2000;
    }
}
