package javax.microedition.pos.impl;

/**
 * The provider that owns a {@link LooperThread}.
 */
final class AndroidPosProvider {
}
