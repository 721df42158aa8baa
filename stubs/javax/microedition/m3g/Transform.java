/*
 * Stand-in for M3G (JSR-184), which no registry serves: only the members this game calls. The
 * renderer is not rebuilt, so nothing is ever drawn.
 */
package javax.microedition.m3g;

public class Transform {
	public void setIdentity() {
	}

	public void postTranslate(float tx, float ty, float tz) {
	}

	public void postRotate(float angle, float ax, float ay, float az) {
	}
}
