package torriza.compiler;

import java.io.File;
import java.util.ArrayList;

import torriza.data.MapZone;
import torriza.data.Tile;
import torriza.io.xml.ProjectParser;
import torriza.io.xml.XMLNode;
import torriza.io.xml.XMLParser;
import torriza.map.MapHeap;

public class Process {
	
	private MapHeap map;	//Project settings for parsing
	
	
	/**
	 * Returns false only when the project file is missing or cannot be loaded; library failures
	 * are reported but still return true.
	 */
	public boolean processSource() {
		
		String projectFile = Compiler.SOURCE;
		
		if (Directory.checkExists(projectFile)) {
			
			ProjectParser parser = new ProjectParser(projectFile);
			
			//Test loading of heap
			if (!parser.loadProject()) {
				System.err.println("Project file could not be loaded");
				return false;
			}
			map = parser.getMap();
			
			XMLParser p = new XMLParser();
			//Read each xml file in the directory
			File[] files = Directory.getFiles(parser.getMapDirectory());
			for (int i=0;i<files.length;i++) {
				File f = files[i];
				//Boolean to tell us if the XML was corruted
				boolean checkLoad = p.readFile(f);
				// An unreadable file is reported and skipped, and the other tiles still load.
				if (!checkLoad)
					System.err.println("Corrupt XML File: "+f.getAbsolutePath());
				else {
					XMLNode node = p.getRoot();
					Tile tile = parser.loadTile(node);
					//Store tile <- Add
					map.addTile(tile);
				}
			}
			
			//Give each zone to the tiles that it lies on
			ArrayList<MapZone> zones = map.getZones();
			// Runs after all tiles are added, so every loaded tile can receive the zones it lies
			// on.
			for (int i=0;i<zones.size();i++) {
				ArrayList<Tile> tiles = map.getTilesByZone(zones.get(i));
				for (int j=0;j<tiles.size();j++)
					tiles.get(j).addZone(zones.get(i));
			}
			
			/*
			 * Split Libraries
			 */
			boolean libraryCompiled = map.splitLibraries();
			// A library failure is only reported; music export, triangulation and writing still
			// run.
			if (!libraryCompiled)
				System.err.println("All of the libraries did not compile");
			
			
			/*
			 * Export music
			 */
			System.out.print("Exporting Music..");
			map.exportMusic();
			System.out.println("Done");
			
			
			/*
			 * Triangulate
			 */
			System.out.print("Triangulating Polygons..");
			map.triangulate();
			System.out.println("Done");
			
			/*
			 * Write out the map
			 */
			map.writeMap();
			
			return true;
		} else {
			System.err.println("Project file does not exist: "+projectFile);
			return false;
		}
	}

}
