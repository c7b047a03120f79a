package cdr.graph.measures.walkingTime;

import cdr.gui.values.ValueToString;

/**
 * Shows a distance in metres as the time taken to walk it at WALKING_SPEED, rounded to whole
 * seconds: "1min 5s", "2min 0s", "9s". A negative distance gets a leading "-".
 */
public class WalkingTimesValueToString implements ValueToString {

	/**
	 * Walking speed in metres per second.
	 */
	public static final float WALKING_SPEED = 1.3f;

	public WalkingTimesValueToString() {
	}

	@Override
	public String toString(float value) {
		final long seconds = Math.round(Math.abs((double) value) / WALKING_SPEED);
		final String sign = value < 0 && seconds > 0 ? "-" : "";
		final long minutes = seconds / 60;
		if (minutes == 0)
			return sign + seconds + "s";
		return sign + minutes + "min " + (seconds % 60) + "s";
	}
}
