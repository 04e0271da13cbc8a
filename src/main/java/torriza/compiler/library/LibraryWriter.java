/*
 * Collects library resources in push order and generates the source of an ActionScript class in
 * package apocLib that extends Sprite. For each non-null resource, writeClass emits an embedded
 * asset field name_N and an Array field name_N_data, then one maxID field. The templates below are
 * filled by replacing their %placeholders with replaceAll.
 */
package torriza.compiler.library;

import java.util.ArrayList;

public class LibraryWriter {
	
	public static final String PACKAGENAME = "apocLib";
	
	private static final String HEADER =
		"package "+PACKAGENAME+" {\n"+
		"\timport flash.display.Sprite;\n"+
		"\tpublic class %name extends Sprite {\n";
		
	private static final String FOOTER =
		
		"\t}\n"+
		"}\n";
	
	private static final String EMBED =
		"\t\t[Embed(source=\"%source\")]\n"+
		"\t\tpublic var %library:Class;\n";
	
	private static final String NONE =
		"";
	
	private static final String ORIGIN =
		"%originX, %originY";
	
	/**
	 * Six comma-separated values that become Array constructor arguments: the origin, then the two
	 * depth points.
	 */
	private static final String DEPTH =
		"%originX, %originY, %pointAX, %pointAY, %pointBX, %pointBY";
	
	private static final String VARIABLE =
		"\t\tpublic var %variableName:Array = new Array(%variableData);\n";
	
	private static final String MAXID =
		"\t\tpublic var maxID:int = %size;\n"; 
	
	private ArrayList<LibraryResource> lib = new ArrayList<LibraryResource>();
	
	public void push(LibraryResource resource) {
		lib.add(resource);
	}
	
	public void remove(String libraryName) {
		lib.remove(libraryName);
	}
	
	public String writeClass(String name) {
		
		String output = "";
		
		//Add the Header
		output += HEADER.replaceAll("%name", name);
		
		// Starts at -1 so the first written resource gets index 0. Null entries are skipped
		// without using an index, so for [A, null, B] the fields are name_0 and name_1.
		int resourceCount = -1;
		for (int i=0; i<lib.size(); i++) {
			LibraryResource librarySource = lib.get(i);
			
			//Skip empty entries
			if (librarySource != null) {
				
				resourceCount ++;
	
				/*
				 * Class Embed
				 */
				String embed =	EMBED.replaceAll("%library", name+"_"+resourceCount);
				embed = embed.replaceAll("%source", librarySource.getFileName());
				output += embed;
				
				/*
				 * Write Resource Class Data
				 */
				String data = "";
				//Check if something has been written in the XML Library Data
				if (librarySource.fileParsed && librarySource.reference == null) {
					// Data is written only for a parsed resource without a reference; otherwise
					// the array is empty. With originX 3, originY 4 and no depth, the field reads
					// "new Array(3, 4)".
					if (librarySource.depth) {
						//Write out the Depth File
						data = DEPTH.replaceAll("%originX", librarySource.originX+"");
						data = data.replaceAll("%originY", librarySource.originY+"");
						data = data.replaceAll("%depth", librarySource.depth+"");
						data = data.replaceAll("%pointAX", librarySource.depthPoint1X+"");
						data = data.replaceAll("%pointAY", librarySource.depthPoint1Y+"");
						data = data.replaceAll("%pointBX", librarySource.depthPoint2X+"");
						data = data.replaceAll("%pointBY", librarySource.depthPoint2Y+"");
					} else if (!librarySource.depth) {
						//Write out without depth
						data = ORIGIN.replaceAll("%originX", librarySource.originX+"");
						data = data.replaceAll("%originY", librarySource.originY+"");
						data = data.replaceAll("%depth", librarySource.depth+"");
					}
				} else
					data = NONE;
				
				
				/*
				 * Add Data Path
				 */
				String variable = VARIABLE.replaceAll("%variableName", name+"_"+resourceCount+"_data");
				variable = variable.replaceAll("%variableData", data);
				output += variable;
			}
		}
		
		// maxID is the index of the last resource written, not a count: 1 for two resources, -1
		// when none were written.
		output += MAXID.replaceAll("%size", resourceCount+"");
		
		output += FOOTER;
		
		return output;
	}

}
