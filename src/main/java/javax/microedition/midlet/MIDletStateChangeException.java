/*
 * A checked exception without a message, declared by startApp and destroyApp.
 */
package javax.microedition.midlet;

public class MIDletStateChangeException extends Exception {
}
