package cdr.joglFramework.camera;

import cdr.geometry.primitives.Point3D;

/**
 * The view that a scene is drawn through: a modelview and a projection matrix (column-major 4x4,
 * as glGetFloatv returns them) and a viewport (x, y, width, height, as glGetIntegerv returns it).
 */
public class GLCamera {

	private final float[] modelview = new float[16];
	private final float[] projection = new float[16];
	private final int[] viewport = new int[4];

	/**
	 * Copies the matrices and viewport given.
	 */
	public GLCamera(float[] modelview, float[] projection, int[] viewport) {
		if (modelview.length < 16 || projection.length < 16 || viewport.length < 4)
			throw new IllegalArgumentException("need two 4x4 matrices and a viewport of 4 values");
		System.arraycopy(modelview, 0, this.modelview, 0, 16);
		System.arraycopy(projection, 0, this.projection, 0, 16);
		System.arraycopy(viewport, 0, this.viewport, 0, 4);
	}

	/**
	 * Maps a model point to window coordinates into result: x and y in pixels from the viewport's
	 * lower left corner, z the depth from 0 (near) to 1 (far). Answers false, leaving result as it
	 * was, where the point cannot be projected: at or behind the eye (clip w not above 0).
	 */
	public boolean project(Point3D point, Point3D result) {
		final double[] eye = transform(modelview, point.x(), point.y(), point.z(), 1);
		final double[] clip = transform(projection, eye[0], eye[1], eye[2], eye[3]);
		final double w = clip[3];
		if (!(w > 0))
			return false;
		final double nx = clip[0] / w, ny = clip[1] / w, nz = clip[2] / w;
		if (result != null)
			result.setCoordinates((float) (viewport[0] + viewport[2] * (nx + 1) / 2),
					(float) (viewport[1] + viewport[3] * (ny + 1) / 2), (float) ((nz + 1) / 2));
		return true;
	}

	private static double[] transform(float[] m, double x, double y, double z, double w) {
		final double[] r = new double[4];
		for (int i = 0; i < 4; i++)
			r[i] = m[i] * x + m[4 + i] * y + m[8 + i] * z + m[12 + i] * w;
		return r;
	}
}
