/*
 * Gathers everything placed on one map tile: background, a GRID by GRID grid of tile graphics,
 * graphic levels, entities, a waypoint quadtree and zones. ProjectParser fills it through getters
 * that return the live lists and arrays. getResources collects the non-empty paths the tile links,
 * and addResource and getResource map each LibraryResource to the tile's MapResource. triangulate
 * swaps physical zones for triangle zones, so zones added after it stay untriangulated.
 */
package torriza.data;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import torriza.compiler.library.LibraryResource;
import torriza.map.MapResource;
import torriza.structure.WaypointQuadTreeNode;

public class Tile {
	
	//Rows and columns of tile graphics, the same for every tile: the client file writes no size
	public static final int GRID = 4;
	
	public int x;
	public int y;
	public boolean enabled;
	
	private String background;
	/**
	 * Cells stay null until a tileGraphic element sets them; getResources skips null cells.
	 */
	private String[][] tileGraphics = new String[GRID][GRID];
	/**
	 * getLevel with an index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
	 */
	private GraphicLevel[] levels = {new GraphicLevel(), new GraphicLevel(), new GraphicLevel()};
	
	private ArrayList<SoundEntity> sounds = new ArrayList<SoundEntity>();
	private ArrayList<BeaconEntity> beacons = new ArrayList<BeaconEntity>();
	private ArrayList<UnitEntity> units = new ArrayList<UnitEntity>();
	private WaypointQuadTreeNode waypointData;
	
	private ArrayList<MapZone> physicalZones = new ArrayList<MapZone>();
	private ArrayList<MapZone> nonPhysicalZones = new ArrayList<MapZone>();
	
	/**
	 * LibraryResource does not override equals or hashCode, so lookups need the same object; a
	 * second addResource for it replaces the earlier MapResource.
	 */
	private HashMap<LibraryResource, MapResource> resources = new HashMap<LibraryResource, MapResource>();
	
	public Tile(int x, int y, boolean enabled, String background, WaypointQuadTreeNode waypointData) {
		this.x = x;
		this.y = y;
		this.enabled = enabled;
		this.background = background;
		this.waypointData = waypointData;
	}
	
	public int getX() {
		return x;
	}
	
	public int getY() {
		return y;
	}
	
	public String getTileBackground() {
		return background;
	}
	
	public String[][] getTileGraphics() {
		return tileGraphics;
	}
	
	public GraphicLevel getLevel(int index) {
		return levels[index];
	}
	
	public ArrayList<SoundEntity> getSounds() {
		return sounds;
	}
	
	public ArrayList<BeaconEntity> getBeacons() {
		return beacons;
	}
	
	public ArrayList<UnitEntity> getUnits() {
		return units;
	}
	
	public WaypointQuadTreeNode getWaypointData() {
		return waypointData;
	}
	
	/**
	 * Adds a zone that lies on the tile: physical zones for collision and line of sight,
	 * non physical zones for the client's properties
	 */
	public void addZone(MapZone zone) {
		// A zone can land in both lists, for example one with collision and a name; a zone with
		// only spawns lands in neither.
		if (zone.hasPhysicalProperties())
			physicalZones.add(zone);
		if (zone.hasClientProperties())
			nonPhysicalZones.add(zone);
	}
	
	public ArrayList<MapZone> getPhysicalZones() {
		return physicalZones;
	}
	
	public ArrayList<MapZone> getNonPhysicalZones() {
		return nonPhysicalZones;
	}
	
	/**
	 * Replaces the physical zones by their triangles
	 */
	public void triangulate() {
		// A new list replaces physicalZones, so each physical zone gives way to its triangles and
		// a degenerate one disappears; the same zone in nonPhysicalZones keeps its full polygon.
		ArrayList<MapZone> triangles = new ArrayList<MapZone>();
		for (int i=0; i<physicalZones.size(); i++) {
			MapZone zone = physicalZones.get(i);
			zone.triangulate();
			triangles.addAll(zone.getTriangulated());
		}
		physicalZones = triangles;
	}
	
	public ArrayList<File> getMusic() {
		ArrayList<File> music = new ArrayList<File>();
		for (int i=0; i<nonPhysicalZones.size(); i++) {
			File file = nonPhysicalZones.get(i).music;
			if (file != null)
				music.add(file);
		}
		return music;
	}
	
	/**
	 * @return every resource file that the tile links
	 */
	public String[] getResources() {
		ArrayList<String> urls = new ArrayList<String>();
		urls.add(background);
		// Entries come in order: background, grid row by row, level graphics, sounds, then zone
		// files; duplicates are kept.
		for (int i=0; i<GRID; i++) {
			for (int j=0; j<GRID; j++)
				urls.add(tileGraphics[i][j]);
		}
		for (int i=0; i<levels.length; i++) {
			ArrayList<MapGraphic> graphics = levels[i].graphics;
			for (int j=0; j<graphics.size(); j++)
				urls.add(graphics.get(j).getUrl());
		}
		for (int i=0; i<sounds.size(); i++)
			urls.add(sounds.get(i).sound);
		
		ArrayList<File> files = new ArrayList<File>();
		for (int i=0; i<nonPhysicalZones.size(); i++) {
			MapZone zone = nonPhysicalZones.get(i);
			files.add(zone.music);
			files.add(zone.walkover);
			files.addAll(zone.ambient);
			files.addAll(zone.footstep);
		}
		// Zones without music or walkover leave nulls in files, which are skipped here; the rest
		// become absolute path strings.
		for (int i=0; i<files.size(); i++) {
			if (files.get(i) != null)
				urls.add(files.get(i).getAbsolutePath());
		}
		
		ArrayList<String> resources = new ArrayList<String>();
		for (int i=0; i<urls.size(); i++) {
			String url = urls.get(i);
			// Drops unset grid cells and empty strings, so a tile without a background attribute
			// contributes nothing for it.
			if (url != null && !url.isEmpty())
				resources.add(url);
		}
		return resources.toArray(new String[resources.size()]);
	}
	
	public void addResource(MapResource resource) {
		resources.put(resource.getResource(), resource);
	}
	
	/**
	 * @return the tile's MapResource for the library resource, or null
	 */
	public MapResource getResource(LibraryResource resource) {
		return resources.get(resource);
	}
}
