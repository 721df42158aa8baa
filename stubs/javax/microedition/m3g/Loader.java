/*
 * Stand-in for M3G (JSR-184), which no registry serves: only the members this game calls. The
 * renderer is not rebuilt, so nothing is ever drawn.
 */
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;

public class Loader {
	/**
	 * A model resource that exists loads as one new Mesh; a missing one fails as on a phone.
	 */
	public static Object3D[] load(String name) throws IOException {
		InputStream in = Loader.class.getResourceAsStream(name);
		if (in == null)
			throw new IOException("no resource " + name);
		in.close();
		return new Object3D[] { new Mesh() };
	}
}
