package app.core;

public final class GameActivityStarter {
  public static void start2() {
      (new ActivityLooperThread()).start();
  }
}
