/*
 * Stand-in for the maker's topology library (Polygon), which no registry serves: the vertices of
 * one <polygon> element of the plain XML topology file that Topology reads.
 */
package coalesenses.vfdb.topogen.data;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A polygon of a topology, its vertices in file order.
 */
public class Polygon {

	private final List<Vertex> vertices = new ArrayList<Vertex>();

	Polygon(Element element) {
		NodeList list = element.getElementsByTagName("vertex");
		for (int i = 0; i < list.getLength(); i++) {
			Element v = (Element) list.item(i);
			vertices.add(new Vertex(Double.parseDouble(v.getAttribute("x")), Double.parseDouble(v.getAttribute("y"))));
		}
	}

	public int getVertexCount() {
		return vertices.size();
	}

	public Vertex getVertex(int index) {
		return vertices.get(index);
	}
}
