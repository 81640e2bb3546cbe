package unnamed;

public final class MathUtil {
	public static final int min(int a, int b) {
		return a < b ? a : b;
	}

	public static final int max(int a, int b) {
		return a > b ? a : b;
	}

	public static final int abs(int value) {
		// abs(Integer.MIN_VALUE) stays negative, as with Math.abs.
		return value < 0 ? -value : value;
	}

	public static final int nonNegative(int value) {
		return max(0, value);
	}

	// The ends may come in either order; the result lies from the lower up to the higher.
	public static final int pickBetween(int a, int b) {
		return GameLoop.randomRange(min(a, b), max(a, b));
	}

	// A turn is 1024 units and 1.0 is 1024, as for GameLoop.cos.
	public static final int sin(int angle) {
		// A quarter turn earlier, so sin(256) = cos(0) = 1024.
		return GameLoop.cos(angle - 256);
	}
}
