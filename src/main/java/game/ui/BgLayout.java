/*
 * Inert Actor that only copies attributes into stats on init; it never updates, never lives, and
 * returns no data.
 */
package game.ui;

public final class BgLayout extends Actor {
   @Override
   public final void init() {
      this.stats = new int[20];
      // Stats 14 to 19 take attrs 15 to 20, shifted down by one; stats 0 to 13 stay zero.
      this.stats[14] = this.attrs[15];
      this.stats[15] = this.attrs[16];
      this.stats[16] = this.attrs[17];
      this.stats[17] = this.attrs[18];
      this.stats[18] = this.attrs[19];
      this.stats[19] = this.attrs[20];
   }

   @Override
   public final void update() {
   }

   @Override
   public final boolean isAlive() {
      return false;
   }

   @Override
   public final byte[][] getData() {
      return null;
   }
}
