/*
 * Lifecycle states a MusicPlayer can be in; setAllEnabled restarts only players marked Playing.
 */
package yc.sound;

public enum PlayerState {
    Stop,
    Playing,
    Pause,
    Interrupt,
    Destroyed,
}
