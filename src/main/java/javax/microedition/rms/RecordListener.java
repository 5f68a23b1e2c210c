package javax.microedition.rms;

/**
 * MIDP record store listener (no callbacks are used).
 */
public interface RecordListener {
}
