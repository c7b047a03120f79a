package cdr.interaction.data.pick;

/**
 * The nearest hit of a pick so far: its object (null when nothing was hit) and its distance.
 */
public class PickResult {
	private final Object object;
	private final float distance;

	public PickResult(Object object, float distance) {
		this.object = object;
		this.distance = distance;
	}

	public Object getObject() {
		return object;
	}

	public float getDistance() {
		return distance;
	}
}
