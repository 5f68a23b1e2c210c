/*
 * Calls Game.step repeatedly on this thread until Game.frames reaches 100, printing any exception
 * and continuing the loop.
 */
package game.ui;

final class GameThread extends Thread {
    @Override
    public final void run() {
        while (Game.frames < 100) {
            try {

                Game.step();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
