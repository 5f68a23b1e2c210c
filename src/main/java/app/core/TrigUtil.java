package app.core;

public final class TrigUtil {
	public static float angleOf(int x, int y) {
		float f1 = (float)Math.atan2(y, x);
		return f1;
	}

	public static int scaleCos(int scale, float angle) {
		int result = (int)(scale * Math.cos(angle));
		return result;
	}

	public static int scaleSin(int scale, float angle) {
		int result = (int)(scale * Math.sin(angle) / 4.0 * 3.0);
		return result;
	}
}
