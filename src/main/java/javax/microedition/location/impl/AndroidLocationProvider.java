package javax.microedition.location.impl;

/**
 * The provider that owns a {@link LooperThread}.
 */
final class AndroidLocationProvider {
}
