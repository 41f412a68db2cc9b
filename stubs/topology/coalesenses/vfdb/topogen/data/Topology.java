/*
 * Stand-in for the maker's topology library (Topology), which no registry serves. It reads a plain
 * XML file of polygons of vertices with the JDK's javax.xml:
 * <topology><polygon><vertex x="1.5" y="2"/>...</polygon>...</topology>
 * A file that is not such XML makes unmarshalTopology throw.
 */
package coalesenses.vfdb.topogen.data;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The polygons of a topology file, in file order.
 */
public class Topology {

	private final List<Polygon> polygons = new ArrayList<Polygon>();

	public static Topology unmarshalTopology(Reader reader) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(reader))
				.getDocumentElement();
		if (!root.getTagName().equals("topology"))
			throw new IllegalArgumentException("Not a topology file: <" + root.getTagName() + ">");
		Topology topology = new Topology();
		NodeList polygons = root.getElementsByTagName("polygon");
		for (int i = 0; i < polygons.getLength(); i++)
			topology.polygons.add(new Polygon((Element) polygons.item(i)));
		return topology;
	}

	public int getPolygonCount() {
		return polygons.size();
	}

	public Polygon getPolygon(int index) {
		return polygons.get(index);
	}
}
