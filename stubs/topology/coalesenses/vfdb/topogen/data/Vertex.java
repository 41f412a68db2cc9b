/*
 * Stand-in for the maker's topology library (Vertex), which no registry serves: one
 * <vertex x=".." y=".."/> of the plain XML topology file that Topology reads.
 */
package coalesenses.vfdb.topogen.data;

/**
 * A 2-D vertex.
 */
public class Vertex {

	private final double x;

	private final double y;

	Vertex(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
