/*
 * Stand-in for M3G (JSR-184), which no registry serves: only the members this game calls. The
 * renderer is not rebuilt, so nothing is ever drawn.
 */
package javax.microedition.m3g;

public class Image2D extends Object3D {
	public static final int RGB = 99;
	public static final int RGBA = 100;

	public Image2D(int format, Object image) {
	}

	public Image2D(int format, int width, int height, byte[] image) {
	}
}
