/*
 * Stand-in for M3G (JSR-184), which no registry serves: only the members this game calls. The
 * renderer is not rebuilt, so nothing is ever drawn.
 */
package javax.microedition.m3g;

public class VertexArray extends Object3D {
	public VertexArray(int numVertices, int numComponents, int componentSize) {
	}

	public void set(int firstVertex, int numVertices, short[] values) {
	}

	public void set(int firstVertex, int numVertices, byte[] values) {
	}
}
