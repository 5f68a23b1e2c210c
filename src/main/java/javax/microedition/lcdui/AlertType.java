/*
 * Three shared alert kinds, compared by identity; the protected constructor keeps new kinds to
 * subclasses.
 */
package javax.microedition.lcdui;

public class AlertType {
    public static final AlertType WARNING = new AlertType();
    public static final AlertType ALARM = new AlertType();
    public static final AlertType CONFIRMATION = new AlertType();

    protected AlertType() {
    }
}
