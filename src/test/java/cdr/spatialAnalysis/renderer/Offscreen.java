package cdr.spatialAnalysis.renderer;

import cdr.joglFramework.camera.GLCamera;

import java.nio.ByteBuffer;
import java.util.function.Consumer;

import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLDrawableFactory;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.GLProfile;

import org.junit.jupiter.api.Assumptions;

/**
 * An image drawn offscreen and read back: SIZE by SIZE pixels on white, blending on, the model's
 * square (-1,-1)..(11,11) seen from above at 20 pixels a unit. Where OpenGL cannot start, the
 * calling test is skipped with the reason.
 */
final class Offscreen {

	static final int SIZE = 240;
	/** Why OpenGL could not start, or null. */
	private static String unavailable;

	private final int[] rgb = new int[SIZE * SIZE];

	private Offscreen() {
	}

	static Offscreen draw(Consumer<GL2> drawer) {
		GLAutoDrawable drawable = null;
		if (unavailable == null) {
			try {
				GLProfile profile = GLProfile.get(GLProfile.GL2);
				GLCapabilities caps = new GLCapabilities(profile);
				caps.setOnscreen(false);
				drawable = GLDrawableFactory.getFactory(profile).createOffscreenAutoDrawable(null, caps, null, SIZE, SIZE);
			} catch (Throwable t) {
				unavailable = t.toString();
			}
		}
		Assumptions.assumeTrue(unavailable == null, () -> "OpenGL cannot start here, drawing test skipped (no JOGL native files"
				+ " for this machine, e.g. 64-bit Arm, or no display: run under xvfb-run -a): " + unavailable);
		final Offscreen image = new Offscreen();
		drawable.addGLEventListener(new GLEventListener() {
			public void init(GLAutoDrawable d) {
			}

			public void dispose(GLAutoDrawable d) {
			}

			public void reshape(GLAutoDrawable d, int x, int y, int w, int h) {
			}

			public void display(GLAutoDrawable d) {
				GL2 gl = d.getGL().getGL2();
				gl.glViewport(0, 0, SIZE, SIZE);
				gl.glClearColor(1, 1, 1, 1);
				gl.glClear(GL2.GL_COLOR_BUFFER_BIT);
				gl.glEnable(GL2.GL_BLEND);
				gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
				gl.glMatrixMode(GL2.GL_PROJECTION);
				gl.glLoadIdentity();
				gl.glOrtho(-1, 11, -1, 11, -20, 20);
				gl.glMatrixMode(GL2.GL_MODELVIEW);
				gl.glLoadIdentity();
				drawer.accept(gl);
				gl.glFinish();
				ByteBuffer buffer = ByteBuffer.allocateDirect(SIZE * SIZE * 4);
				gl.glPixelStorei(GL2.GL_PACK_ALIGNMENT, 1);
				gl.glReadPixels(0, 0, SIZE, SIZE, GL2.GL_RGBA, GL2.GL_UNSIGNED_BYTE, buffer);
				for (int i = 0; i < SIZE * SIZE; i++)
					image.rgb[i] = (buffer.get(4 * i) & 255) << 16 | (buffer.get(4 * i + 1) & 255) << 8 | buffer.get(4 * i + 2) & 255;
			}
		});
		try {
			drawable.display();
		} finally {
			drawable.destroy();
		}
		return image;
	}

	/** The view that the drawing was made through, as a camera. */
	static GLCamera camera(GL2 gl) {
		float[] modelview = new float[16], projection = new float[16];
		int[] viewport = new int[4];
		gl.glGetFloatv(GL2.GL_MODELVIEW_MATRIX, modelview, 0);
		gl.glGetFloatv(GL2.GL_PROJECTION_MATRIX, projection, 0);
		gl.glGetIntegerv(GL2.GL_VIEWPORT, viewport, 0);
		return new GLCamera(modelview, projection, viewport);
	}

	/**
	 * Draws in window pixels from here on, as labels are, at any depth from -10 to 10 (a label is
	 * drawn at its point's depth, 0 to 1 in front of the eye).
	 */
	static void windowView(GL2 gl) {
		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrtho(0, SIZE, 0, SIZE, -10, 10);
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	/** The pixel (0xRRGGBB) at window pixel (i, j) from the lower left. */
	int pixel(int i, int j) {
		return rgb[j * SIZE + i];
	}

	/** The pixel under the model point (x, y). */
	int at(float x, float y) {
		return pixel((int) Math.floor((x + 1) * 20), (int) Math.floor((y + 1) * 20));
	}

	int[] pixels() {
		return rgb.clone();
	}
}
