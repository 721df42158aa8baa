/*
 * Stand-in for M3G (JSR-184), which no registry serves: only the members this game calls. The
 * renderer is not rebuilt, so nothing is ever drawn.
 */
package javax.microedition.m3g;

public class Light extends Node {
	public static final int AMBIENT = 128;

	public void setMode(int mode) {
	}

	public void setColor(int rgb) {
	}

	public void setIntensity(float intensity) {
	}
}
