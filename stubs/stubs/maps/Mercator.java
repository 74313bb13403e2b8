// Part of the map stand-ins (stubs/com/google/android/maps and .../gms/maps): not Google's code.
package stubs.maps;

/**
 * Spherical Mercator as both map stand-ins draw it: world pixels at a zoom level, 256 px per tile.
 */
public final class Mercator {
	public static final int kTileSize = 256;
	private static final double kMaxLatitude = 85.05112878;

	private Mercator() {
	}

	public static double ClampLatitude(double inLat) {
		return Math.max(-kMaxLatitude, Math.min(kMaxLatitude, inLat));
	}

	public static double WorldSize(double inZoom) {
		return kTileSize * Math.pow(2, inZoom);
	}

	public static double LonToWorldX(double inLon, double inZoom) {
		return (inLon + 180.0) / 360.0 * WorldSize(inZoom);
	}

	public static double LatToWorldY(double inLat, double inZoom) {
		double sin = Math.sin(Math.toRadians(ClampLatitude(inLat)));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * WorldSize(inZoom);
	}

	public static double WorldXToLon(double inX, double inZoom) {
		return inX / WorldSize(inZoom) * 360.0 - 180.0;
	}

	public static double WorldYToLat(double inY, double inZoom) {
		double n = Math.PI - 2 * Math.PI * inY / WorldSize(inZoom);
		return ClampLatitude(Math.toDegrees(Math.atan(Math.sinh(n))));
	}
}
