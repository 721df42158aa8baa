/*
 * Stand-in for M3G (JSR-184), which no registry serves: only the members this game calls. The
 * renderer is not rebuilt, so nothing is ever drawn.
 */
package javax.microedition.m3g;

public abstract class Object3D {
	/**
	 * A stand-in object holds no state, so its copy is a new object of the same class.
	 */
	public Object3D duplicate() {
		try {
			return (Object3D) getClass().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e.toString());
		}
	}
}
