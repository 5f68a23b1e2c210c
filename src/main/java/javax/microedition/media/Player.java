package javax.microedition.media;

/**
 * MIDP media player (used only as a type).
 */
public interface Player {
}
