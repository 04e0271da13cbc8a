/*
 * Pairs one resource file with optional layout data read from the file of the same path plus
 * ".xml". When that file is missing or not parseable, every data field keeps its Java default and
 * fileParsed stays false. getFileName gives the path the generated library class uses to reach the
 * resource.
 */
package torriza.compiler.library;

import java.io.File;
import java.nio.file.Path;

import torriza.compiler.Compiler;
import torriza.io.xml.XMLNode;
import torriza.io.xml.XMLParser;

public class LibraryResource {
	
	private File file;
	
	//XML Library Data, read from <file>.xml beside the resource
	public boolean fileParsed;
	public String reference;
	public boolean depth;
	public int originX;
	public int originY;
	public int depthPoint1X;
	public int depthPoint1Y;
	public int depthPoint2X;
	public int depthPoint2Y;
	
	public LibraryResource(File file) {
		this.file = file;
		
		File dataFile = new File(file.getPath()+".xml");
		XMLParser parser = new XMLParser();
		if (dataFile.isFile() && parser.readFile(dataFile)) {
			XMLNode data = parser.getRoot();
			// reference stays null rather than "" when the attribute is absent, because XMLNode
			// returns "" for missing attributes.
			if (!data.getAttribute("reference").isEmpty())
				reference = data.getAttribute("reference");
			// Missing numbers read as 0 and missing booleans as false, so a file holding only
			// originX and originY still parses.
			depth = data.getBoolean("depth");
			originX = data.getInt("originX");
			originY = data.getInt("originY");
			depthPoint1X = data.getInt("depthPoint1X");
			depthPoint1Y = data.getInt("depthPoint1Y");
			depthPoint2X = data.getInt("depthPoint2X");
			depthPoint2Y = data.getInt("depthPoint2Y");
			fileParsed = true;
		}
	}
	
	/**
	 * @return path of the resource from the folder of the generated library class
	 */
	public String getFileName() {
		Path classFolder = new File(Compiler.TEMPORARY, LibraryWriter.PACKAGENAME).getAbsoluteFile().toPath().normalize();
		// Both paths are made absolute and normalized so relativize compares like with like; a
		// class folder of bin/temp/apocLib inside the project folder and a resource in the project
		// folder give ../../../own0.png.
		return classFolder.relativize(file.getAbsoluteFile().toPath().normalize()).toString();
	}
}
