/*
 * Stand-in for M3G (JSR-184), which no registry serves: only the members this game calls. The
 * renderer is not rebuilt, so nothing is ever drawn.
 */
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
	public static final int ALPHA = 64;
	public static final int ALPHA_ADD = 65;
	public static final int REPLACE = 68;

	public void setBlending(int mode) {
	}

	public void setDepthTestEnable(boolean enable) {
	}

	public void setDepthWriteEnable(boolean enable) {
	}

	public void setAlphaWriteEnable(boolean enable) {
	}
}
