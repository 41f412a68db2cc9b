/*
 * Reads and writes a list of RangeCheckNode records as an XML file at one path. readNodes checks
 * that the file exists, has parseDocument build a DOM, then walks each child of the root and fills
 * a node from its child elements in sequence. writeNodes builds the matching DOM from a
 * RangeCheckNodeList and writes it over the same path with a Transformer. The two methods agree
 * only on element order, so the layout writeNodes produces is the only one readNodes accepts.
 */
package ishell;

import ishell.util.Logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class NodeListXml {
	/**
	 * Shared by all instances; parse and transform failures go to it at debug level.
	 */
	private static Category log = Logging.get(NodeListXml.class);
	/**
	 * Reading and writing use this one path, so a write replaces the file that a later read loads.
	 */
	private String filePath;

	public NodeListXml(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * Each child of the root element is one node, and its fields are read by position, not by
	 * element name. The order is id, type, address, x, y, z, min power, max power, antenna,
	 * hopping mode, frequency, package number. Any whitespace text between elements would be read
	 * as a field, so the file must be unindented, as writeNodes produces it. A missing file gives
	 * an empty list.
	 */
	public final RangeCheckNodeList readNodes() {
		RangeCheckNodeList nodes = new RangeCheckNodeList();
		if (!new File(this.filePath).exists())
			return nodes;
		Document document = parseDocument();
		// A file that cannot be read or parsed gives an empty list too.
		if (document == null)
			return nodes;
		NodeList localNodeList;
		int i = (localNodeList = document.getDocumentElement()
				.getChildNodes()).getLength();
		for (int j = 0; j < i; j++) {
			RangeCheckNode localNode2 = new RangeCheckNode();
			Node localNode = null;
			// Each entry needs at least twelve child elements. A shorter one makes a
			// getNextSibling or getTextContent call land on null and throw NullPointerException
			// out of readNodes.
			Node localItem = localNodeList.item(j);
			localNode = localItem.getFirstChild();
			// A field that is not a decimal int makes Integer.valueOf throw NumberFormatException,
			// which readNodes does not catch. One bad field therefore fails the whole read instead
			// of skipping that node; "12" gives 12.
			localNode2.id = Integer.valueOf(localNode.getTextContent()).intValue();
			localNode = localNode.getNextSibling();
			localNode2.type = String.valueOf(localNode.getTextContent());
			localNode = localNode.getNextSibling();
			localNode2.address = Integer.valueOf(localNode.getTextContent()).intValue();
			localNode = localNode.getNextSibling();
			localNode2.x = Integer.valueOf(localNode.getTextContent()).intValue();
			localNode = localNode.getNextSibling();
			localNode2.y = Integer.valueOf(localNode.getTextContent()).intValue();
			localNode = localNode.getNextSibling();
			localNode2.z = Integer.valueOf(localNode.getTextContent()).intValue();
			localNode = localNode.getNextSibling();
			localNode2.minTransmittingPower = Integer.valueOf(localNode.getTextContent()).intValue();
			localNode = localNode.getNextSibling();
			localNode2.maxTransmittingPower = Integer.valueOf(localNode.getTextContent()).intValue();
			localNode = localNode.getNextSibling();
			localNode2.antennaType = Integer.valueOf(localNode.getTextContent()).intValue();
			localNode = localNode.getNextSibling();
			localNode2.channelHoppingMode = Integer.valueOf(localNode.getTextContent()).intValue();
			localNode = localNode.getNextSibling();
			localNode2.frequency = Integer.valueOf(localNode.getTextContent()).intValue();
			localNode = localNode.getNextSibling();
			localNode2.packageNumber = Integer.valueOf(localNode.getTextContent()).intValue();
			// Nodes are added in document order, so list positions match the order in which they
			// were written.
			nodes.addNode(localNode2);
		}
		return nodes;
	}

	/**
	 * Builds a "nodelist" root with one "node" element per entry. The children are written in the
	 * order readNodes expects, so reordering them here breaks reading. Returns false when the file
	 * was not written.
	 */
	public final boolean writeNodes(RangeCheckNodeList nodeList) {
		try {
			DocumentBuilderFactory localDocumentBuilderFactory;
			// A new factory for each call; the builder is used only to create an empty Document.
			DocumentBuilder localDocumentBuilder = (localDocumentBuilderFactory = DocumentBuilderFactory
					.newInstance()).newDocumentBuilder();
			Document document = localDocumentBuilder.newDocument();
			// The root is filled first and attached to the document only after the loop.
			Node root = document.createElement("nodelist");
			// Walks nodeList.nodes by index and reads each entry through getNode(i). An empty list
			// writes a lone, empty nodelist root.
			for (int i = 0; i < nodeList.nodes.size(); i++) {
				RangeCheckNode localNode2 = nodeList.getNode(i);
				Node field = null;
				Element nodeElement = document.createElement("node");
				// readNodes never checks these element names; only this sequence of twelve
				// children matters.
				field = document.createElement("nodeID");
				field.appendChild(document.createTextNode(Integer
						.toString(localNode2.id)));
				nodeElement.appendChild(field);
				field = document.createElement("nodeType");
				field.appendChild(document.createTextNode(localNode2.type));
				nodeElement.appendChild(field);
				field = document.createElement("nodeaddress");
				field.appendChild(document.createTextNode(Integer
						.toString(localNode2.address)));
				nodeElement.appendChild(field);
				field = document.createElement("xcoord");
				field.appendChild(document.createTextNode(Integer
						.toString(localNode2.x)));
				nodeElement.appendChild(field);
				field = document.createElement("ycoord");
				field.appendChild(document.createTextNode(Integer
						.toString(localNode2.y)));
				nodeElement.appendChild(field);
				field = document.createElement("zcoord");
				field.appendChild(document.createTextNode(Integer
						.toString(localNode2.z)));
				nodeElement.appendChild(field);
				field = document.createElement("mintransmittingpower");
				field.appendChild(document.createTextNode(Integer
						.toString(localNode2.minTransmittingPower)));
				nodeElement.appendChild(field);
				field = document.createElement("maxtransmittingpower");
				field.appendChild(document.createTextNode(Integer
						.toString(localNode2.maxTransmittingPower)));
				nodeElement.appendChild(field);
				field = document.createElement("antennatype");
				field.appendChild(document.createTextNode(Integer
						.toString(localNode2.antennaType)));
				nodeElement.appendChild(field);
				field = document.createElement("ChannelHoppingMode");
				field.appendChild(document.createTextNode(Integer
						.toString(localNode2.channelHoppingMode)));
				nodeElement.appendChild(field);
				field = document.createElement("frequency");
				field.appendChild(document.createTextNode(Integer
						.toString(localNode2.frequency)));
				nodeElement.appendChild(field);
				field = document.createElement("packagenumber");
				field.appendChild(document.createTextNode(Integer
						.toString(localNode2.packageNumber)));
				nodeElement.appendChild(field);
				root.appendChild(nodeElement);
			}
			document.appendChild(root);
			try {
				TransformerFactory localTransformerFactory = TransformerFactory.newInstance();
				// With no stylesheet, newTransformer copies the DOM unchanged. Because no indent
				// property is set, it adds no whitespace between elements, which keeps the output
				// readable by readNodes.
				Transformer localTransformer = localTransformerFactory.newTransformer();
				DOMSource localDOMSource = new DOMSource(document);
				// Opening the stream creates or truncates the file before transform runs, so a
				// failed transform can leave it empty or partly written.
				FileOutputStream localFileOutputStream = new FileOutputStream(
						new File(this.filePath));
				try {
					StreamResult localStreamResult = new StreamResult(
							localFileOutputStream);
					localTransformer.transform(localDOMSource, localStreamResult);
					// The return sits inside the try, so the finally still closes the stream. An
					// IOException from close is then caught below, and the method returns false
					// instead.
					return true;
				} finally {
					localFileOutputStream.close();
				}
			} catch (TransformerConfigurationException localTransformerConfigurationException) {
				log.debug("\n** Transformer Factory error");
				log.debug("   " + localTransformerConfigurationException.getMessage());
				// Prints the wrapped exception when there is one, and this exception otherwise.
				Throwable localObject2 = localTransformerConfigurationException;
				if (localTransformerConfigurationException.getException() != null) {
					localObject2 = localTransformerConfigurationException.getException();
				}
				localObject2.printStackTrace();
			} catch (TransformerException localTransformerException) {
				log.debug("\n** Transformation error");
				log.debug("   " + localTransformerException.getMessage());
				Throwable localObject2 = localTransformerException;
				if (localTransformerException.getException() != null) {
					localObject2 = localTransformerException.getException();
				}
				localObject2.printStackTrace();
			} catch (Exception e) {
				// Catches everything else, such as an IOException from opening or closing the
				// file. Only a fixed message is logged and the cause is dropped.
				log.debug("Sonstiger Fehler");
			}
		} catch (Exception e) {
		}
		// Reached after any caught exception, including a builder configuration failure in the
		// outer try.
		return false;
	}

	/**
	 * Returns the parsed document, or null after printing the stack trace of a parse,
	 * configuration or I/O failure.
	 */
	private Document parseDocument() {
		try {
			DocumentBuilderFactory localDocumentBuilderFactory = DocumentBuilderFactory
					.newInstance();
			// no external entities from the project file
			localDocumentBuilderFactory.setFeature(
					"http://xml.org/sax/features/external-general-entities", false);
			localDocumentBuilderFactory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder localDocumentBuilder = localDocumentBuilderFactory
					.newDocumentBuilder();
			// Namespace awareness and validation stay at the factory defaults, which are both off.
			return localDocumentBuilder.parse(new File(this.filePath));
		} catch (SAXParseException localSAXParseException) {
			log.debug("\n** Parsing error" + ", line "
					+ localSAXParseException.getLineNumber() + ", uri "
					+ localSAXParseException.getSystemId());
			log.debug("   " + localSAXParseException.getMessage());
			// The same unwrapping as in writeNodes: the embedded exception is printed when there
			// is one.
			Exception localObject1 = localSAXParseException;
			if (localSAXParseException.getException() != null) {
				localObject1 = localSAXParseException.getException();
			}
			localObject1.printStackTrace();
		} catch (SAXException localSAXException) {
			(localSAXException.getException() != null ? 
					localSAXException.getException() : 
						localSAXException).printStackTrace();
		} catch (ParserConfigurationException localParserConfigurationException) {
			// Thrown when the factory cannot supply a builder, for example when it rejects one of
			// the features set above.
			localParserConfigurationException.printStackTrace();
		} catch (IOException localIOException) {
			// Covers read errors on the file, such as the file becoming unreadable after readNodes
			// checked that it exists.
			localIOException.printStackTrace();
		}
		// Every failure path ends here, so callers must check for null.
		return null;
	}
}
