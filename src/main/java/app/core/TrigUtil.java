/*
 * Trig helpers returning truncated ints; scaleSin also scales by 3/4, e.g. scaleSin(20, -π/2) =
 * -15.
 */
package app.core;

public final class TrigUtil {
	public static float angleOf(int x, int y) {
		return (float)Math.atan2(y, x);
	}

	public static int scaleCos(int scale, float angle) {
		return (int)(scale * Math.cos(angle));
	}

	public static int scaleSin(int scale, float angle) {
		return (int)(scale * Math.sin(angle) / 4.0 * 3.0);
	}
}
