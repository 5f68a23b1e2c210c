/*
 * Starts a new ActivityLooperThread when the game exits.
 */
package app.core;

public final class GameActivityStarter {
  public static void exitGame() {
      (new ActivityLooperThread()).start();
  }
}
