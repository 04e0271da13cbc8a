package torriza.io.xml;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class XMLParser {
	
	private XMLNode root;
	
	/**
	 * Parses an XML file
	 * @param file XML file
	 * @return false if the file could not be read or is not well-formed XML
	 */
	public boolean readFile(File file) {
		// Cleared first, so a failed read leaves getRoot null rather than the last file's root.
		root = null;
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			root = new XMLNode(builder.parse(file).getDocumentElement());
			return true;
		} catch (Exception e) {
			// Any exception, including a missing file, gives false.
			return false;
		}
	}
	
	public XMLNode getRoot() {
		return root;
	}
}
