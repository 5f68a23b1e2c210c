package javax.microedition.io;

/**
 * Generic Connection Framework base type.
 */
public interface Connection {
}
