/*
 * Stand-in for M3G (JSR-184), which no registry serves: only the members this game calls. The
 * renderer is not rebuilt, so nothing is ever drawn.
 */
package javax.microedition.m3g;

public class PolygonMode extends Object3D {
	public static final int CULL_NONE = 162;

	public void setCulling(int mode) {
	}
}
