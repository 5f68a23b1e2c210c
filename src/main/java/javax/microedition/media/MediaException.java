package javax.microedition.media;

import java.io.IOException;

/** Thrown where only IOException is declared, hence an IOException here. */
public class MediaException extends IOException {
}
