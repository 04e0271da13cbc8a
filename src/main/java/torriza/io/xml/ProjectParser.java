/*
 * Reads a project XML file into a MapHeap of zones, then builds Tile objects from tile XML roots.
 * loadProject should succeed before loadTile is called, since it sets the tile size that every
 * MapPoint is built with. Each path attribute passes through resolve, so resource paths become
 * absolute, normalized paths based on the project file's folder. Missing attributes read as "", 0
 * or false through XMLNode.
 */
package torriza.io.xml;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;

import torriza.data.BeaconEntity;
import torriza.data.MapGraphic;
import torriza.data.MapZone;
import torriza.data.SoundEntity;
import torriza.data.SpawnData;
import torriza.data.Tile;
import torriza.data.UnitEntity;
import torriza.geom.MapPoint;
import torriza.map.MapHeap;
import torriza.structure.WaypointQuadTreeNode;

public class ProjectParser {
	
	private File projectFile;
	private Path projectDirectory;	//Resource paths are relative to it
	
	private MapHeap map;
	private String mapDirectory;
	
	//Size of a tile in pixels
	private int tileWidth;
	private int tileHeight;
	
	public ProjectParser(String projectFile) {
		this.projectFile = new File(projectFile);
		// getAbsoluteFile comes first so getParent is not null even for a bare name such as
		// project.xml.
		projectDirectory = this.projectFile.getAbsoluteFile().toPath().normalize().getParent();
	}
	
	/**
	 * Reads the project file and its zones
	 * @return false if it is not a project or its tile folder is missing
	 */
	public boolean loadProject() {
		XMLParser parser = new XMLParser();
		if (!parser.readFile(projectFile))
			return false;
		
		XMLNode root = parser.getRoot();
		// Resolving before the check makes a relative mapDirectory such as tiles count from the
		// project file's folder, not the working directory.
		mapDirectory = resolve(root.getAttribute("mapDirectory"));
		if (!root.getName().equals("project") || !new File(mapDirectory).isDirectory())
			return false;
		
		// Set before any zone is loaded, because loadPoint reads them.
		tileWidth = root.getInt("tileWidth");
		tileHeight = root.getInt("tileHeight");
		
		map = new MapHeap();
		// Only direct zone children of the root are read, and map.addZone gets them in file order.
		ArrayList<XMLNode> zones = root.getChildren("zone");
		for (int i=0; i<zones.size(); i++)
			map.addZone(loadZone(zones.get(i)));
		return true;
	}
	
	public MapHeap getMap() {
		return map;
	}
	
	public String getMapDirectory() {
		return mapDirectory;
	}
	
	private MapZone loadZone(XMLNode node) {
		MapZone zone = new MapZone();
		zone.name = node.getAttribute("name");
		zone.skillBank = node.getBoolean("skillBank");
		zone.town = node.getBoolean("town");
		zone.collision = node.getBoolean("collision");
		zone.los = node.getBoolean("los");
		// An empty attribute leaves music or walkover null, which hasClientProperties and
		// Tile.getResources treat as unset.
		if (!node.getAttribute("music").isEmpty())
			zone.music = new File(resolve(node.getAttribute("music")));
		if (!node.getAttribute("walkover").isEmpty())
			zone.walkover = new File(resolve(node.getAttribute("walkover")));
		
		ArrayList<XMLNode> points = node.getChildren("point");
		for (int i=0; i<points.size(); i++) {
			XMLNode point = points.get(i);
			// Zone points carry their own tileX and tileY, unlike graphic and entity points, which
			// take the tile's x and y.
			zone.getPolygon().add(loadPoint(point, point.getInt("tileX"), point.getInt("tileY")));
		}
		
		ArrayList<XMLNode> ambient = node.getChildren("ambient");
		for (int i=0; i<ambient.size(); i++)
			zone.ambient.add(new File(resolve(ambient.get(i).getAttribute("url"))));
		
		ArrayList<XMLNode> footstep = node.getChildren("footstep");
		for (int i=0; i<footstep.size(); i++)
			zone.footstep.add(new File(resolve(footstep.get(i).getAttribute("url"))));
		
		ArrayList<XMLNode> spawn = node.getChildren("spawn");
		for (int i=0; i<spawn.size(); i++) {
			SpawnData data = new SpawnData();
			// Missing attributes give false for type and 0 for id and count.
			data.type = spawn.get(i).getBoolean("type");
			data.id = spawn.get(i).getInt("id");
			data.count = spawn.get(i).getInt("count");
			zone.spawn.add(data);
		}
		return zone;
	}
	
	/**
	 * Builds a tile from the root of its file
	 */
	public Tile loadTile(XMLNode node) {
		int x = node.getInt("x");
		int y = node.getInt("y");
		
		XMLNode waypoint = node.getChild("waypoint");
		// A tile without a waypoint element gets a leaf with no data rather than null.
		WaypointQuadTreeNode waypointData = new WaypointQuadTreeNode(false, null);
		if (waypoint != null)
			waypointData = loadWaypoint(waypoint);
		
		Tile tile = new Tile(x, y, node.getBoolean("enabled"), resolve(node.getAttribute("background")), waypointData);
		
		ArrayList<XMLNode> cells = node.getChildren("tileGraphic");
		for (int i=0; i<cells.size(); i++) {
			XMLNode cell = cells.get(i);
			// row and column index the GRID by GRID array: a missing attribute means 0, and a
			// value outside 0 to GRID-1 throws ArrayIndexOutOfBoundsException.
			tile.getTileGraphics()[cell.getInt("row")][cell.getInt("column")] = resolve(cell.getAttribute("url"));
		}
		
		ArrayList<XMLNode> graphics = node.getChildren("graphic");
		for (int i=0; i<graphics.size(); i++) {
			XMLNode graphic = graphics.get(i);
			// Each graphic needs a point child; an empty point element places it at local 0,0 on
			// this tile.
			MapPoint point = loadPoint(graphic.getChild("point"), x, y);
			// level picks one of the tile's three levels, so it must be 0, 1 or 2.
			tile.getLevel(graphic.getInt("level")).graphics.add(
					new MapGraphic(point, resolve(graphic.getAttribute("url")), graphic.getBoolean("reverse")));
		}
		
		ArrayList<XMLNode> entities = node.getChildren("entity");
		for (int i=0; i<entities.size(); i++) {
			XMLNode entity = entities.get(i);
			MapPoint point = loadPoint(entity.getChild("point"), x, y);
			// A type that matches none of the three constants adds nothing to the tile.
			switch (entity.getInt("type")) {
			case SoundEntity.TYPE:
				SoundEntity sound = new SoundEntity();
				sound.point = point;
				sound.radius = entity.getInt("radius");
				sound.sound = resolve(entity.getAttribute("sound"));
				tile.getSounds().add(sound);
				break;
			case BeaconEntity.TYPE:
				BeaconEntity beacon = new BeaconEntity();
				beacon.point = point;
				beacon.map = entity.getAttribute("map");
				beacon.tileX = entity.getInt("tileX");
				beacon.tileY = entity.getInt("tileY");
				beacon.x = entity.getInt("x");
				beacon.y = entity.getInt("y");
				tile.getBeacons().add(beacon);
				break;
			case UnitEntity.TYPE:
				UnitEntity unit = new UnitEntity();
				unit.point = point;
				unit.unitType = entity.getBoolean("unitType");
				unit.id = entity.getInt("id");
				tile.getUnits().add(unit);
				break;
			}
		}
		return tile;
	}
	
	/**
	 * A waypoint node has no children or exactly four
	 */
	private WaypointQuadTreeNode loadWaypoint(XMLNode node) {
		// Any count other than exactly four children leaves the node a leaf; three waypoint
		// children give a leaf holding only its data flag.
		ArrayList<XMLNode> children = node.getChildren("waypoint");
		WaypointQuadTreeNode[] nodes = null;
		if (children.size() == 4) {
			nodes = new WaypointQuadTreeNode[4];
			for (int i=0; i<4; i++)
				nodes[i] = loadWaypoint(children.get(i));
		}
		return new WaypointQuadTreeNode(node.getBoolean("data"), nodes);
	}
	
	private MapPoint loadPoint(XMLNode node, int tileX, int tileY) {
		// Sharing the project's tile size lets MapPoint.getX work out map-wide pixels: tileX 2,
		// localX 30 and width 100 give 230.
		return new MapPoint(tileX, tileY, node.getInt("localX"), node.getInt("localY"), tileWidth, tileHeight);
	}
	
	/**
	 * @return the path resolved in the project file's folder, "" for none
	 */
	private String resolve(String path) {
		// Empty stays empty so "no file" remains detectable; any other path, relative or absolute,
		// is resolved against the project folder, and Path.resolve returns an absolute argument
		// unchanged.
		if (path.isEmpty())
			return path;
		return projectDirectory.resolve(path).normalize().toString();
	}
}
