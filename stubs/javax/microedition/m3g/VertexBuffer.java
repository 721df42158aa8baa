/*
 * Stand-in for M3G (JSR-184), which no registry serves: only the members this game calls. The
 * renderer is not rebuilt, so nothing is ever drawn.
 */
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {
	public void setPositions(VertexArray positions, float scale, float[] bias) {
	}

	public void setColors(VertexArray colors) {
	}

	public void setNormals(VertexArray normals) {
	}

	public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {
	}

	public void setDefaultColor(int argb) {
	}
}
