/*
 * An IOException that carries only a message.
 */
package javax.microedition.io;

import java.io.IOException;

public class ConnectionNotFoundException extends IOException {
    public ConnectionNotFoundException(String s) {
        super(s);
    }
}
