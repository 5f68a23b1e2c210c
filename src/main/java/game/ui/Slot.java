/*
 * Holds a named, labelled entry with a kind, a short value and fifteen byte counts, each count
 * starting at -1.
 */
package game.ui;

public final class Slot {
	public String name;
	public String label;
	public byte kind;
	public byte counts[] = new byte[0x0f];
	public short value;
	public static short slotCount;
	public static Slot[] slots;

	public Slot() {
		value = 0x0000;

		for (int i = 0; i < 0x0f; i++) {
			this.counts[i] = -1;
		}
	}
}
