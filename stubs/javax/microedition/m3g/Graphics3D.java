/*
 * Stand-in for M3G (JSR-184), which no registry serves: only the members this game calls. The
 * renderer is not rebuilt, so nothing is ever drawn.
 */
package javax.microedition.m3g;

public class Graphics3D {
	private static final Graphics3D instance = new Graphics3D();

	public static Graphics3D getInstance() {
		return instance;
	}

	public void bindTarget(Object target) {
	}

	public void releaseTarget() {
	}

	public void setViewport(int x, int y, int width, int height) {
	}

	public void setCamera(Camera camera, Transform transform) {
	}

	public void resetLights() {
	}

	public void addLight(Light light, Transform transform) {
	}

	public void clear(Background background) {
	}

	public void render(Node node, Transform transform) {
	}

	public void render(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance,
			Transform transform) {
	}
}
