package javax.microedition.lcdui;

/**
 * MIDP Screen: a Displayable shown through its own view.
 */
public abstract class Screen extends Displayable {
}
