/*
 * Writes a map to disk in two forms: one client file per tile and a single server file that all
 * tiles share. The constructor opens the server stream; each exportTile call creates that tile's
 * client file and appends the tile's units, beacons and waypoint tree to the server stream.
 * writeMap must run last, because it appends the map-wide physical and server zones and then
 * closes the server stream. Resource URLs become library links through the library manager and the
 * tile's resources, and each client file ends with the distinct library locations it referenced.
 */
package torriza.io.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import torriza.compiler.Compiler;
import torriza.compiler.library.LibraryManager;
import torriza.compiler.library.LibraryResource;
import torriza.data.BeaconEntity;
import torriza.data.GraphicLevel;
import torriza.data.MapGraphic;
import torriza.data.MapZone;
import torriza.data.SoundEntity;
import torriza.data.SpawnData;
import torriza.data.Tile;
import torriza.data.UnitEntity;
import torriza.geom.MapPoint;
import torriza.map.MapHeap;
import torriza.map.MapResource;
import torriza.structure.WaypointQuadTreeNode;

public class MapExport {

	/**
	 * Shared across all exportTile calls and writeMap; it stays open until writeMap closes it.
	 */
	private BufferWriter serverMapWriter;
	private FileOutputStream fout;
	private MapHeap map;
	private LibraryManager library;
	private String clientMapDirectory;
	
	public MapExport(MapHeap map, LibraryManager library, String clientMapDirectory, String serverMapDirectory){
		this.map = map;
		this.library = library;
		this.clientMapDirectory = clientMapDirectory;
		
		// One server file per project, named after Compiler.PROJECT_DIRECTORY with the .asw
		// extension.
		File serverFile = new File(serverMapDirectory+"/"+Compiler.PROJECT_DIRECTORY+".asw");
		try {
			fout = new FileOutputStream(serverFile);
			serverMapWriter = new BufferWriter(fout);
		} catch (FileNotFoundException e) {
			// If the file cannot be opened, the exception is only printed and both stream fields
			// stay null.
			e.printStackTrace();
		}
	}
	
	public void exportTile(Tile tile){
		writeClientTile(tile);
		writeServerTile(tile);
	}
	
	/* * * * * * * * * * * *
	 * Client Tile Writing *
	 * * * * * * * * * * * */
	
	private void writeClientTile(Tile tile){
		// Tile y comes before x in the name, so a tile with x=3, y=5 is written to
		// "<project>_5_3.aow".
		File clientFile = new File(clientMapDirectory+"/"+Compiler.PROJECT_DIRECTORY+"_"+tile.y+"_"+tile.x+".aow");
		try {
			FileOutputStream fout = new FileOutputStream(clientFile);
			BufferWriter cw = new BufferWriter(fout);
			// A fresh list per client file, so the trailing library table holds only this tile's
			// locations.
			LibraryList list = new LibraryList();
			
			cw.writeInt(tile.x);
			cw.writeInt(tile.y);
			cw.writeBoolean(tile.enabled);
			
			ArrayList<MapZone> nonPhysicalZones = tile.getNonPhysicalZones();
			ArrayList<MapZone> physicalZones = tile.getPhysicalZones();
			
			cw.writeInt(nonPhysicalZones.size());
			for(int i=0;i<nonPhysicalZones.size();i++){
				writeClientNonPhysical(cw, tile, nonPhysicalZones.get(i), list);
			}
			
			cw.writeInt(physicalZones.size());
			for(int i=0;i<physicalZones.size();i++){
				writeClientPhysical(cw, tile, physicalZones.get(i));
			}
			
			// The background link goes first, then the graphics grid row by row; null cells are
			// written as "" so every cell keeps its position.
			String link = getLink(tile, tile.getTileBackground());
			list.addLibrary(getLinkLocation(tile, tile.getTileBackground()));
			cw.writeString(link);
			String[][] tiles = tile.getTileGraphics();
			for(int i=0;i<tiles.length;i++){
				for(int j=0;j<tiles[i].length;j++){
					if(tiles[i][j]!=null){
						link = getLink(tile, tiles[i][j]);
						list.addLibrary(getLinkLocation(tile, tiles[i][j]));
						cw.writeString(link);
					}else{
						cw.writeString("");
					}
				}
			}
			// The tile has three graphic levels, 0 to 2, and each is written as a count followed
			// by its graphics.
			for(int i=0;i<3;i++){
				GraphicLevel level = tile.getLevel(i);
				ArrayList<MapGraphic> graphics = level.graphics;
				cw.writeInt(graphics.size());
				for(int j=0;j<graphics.size();j++){
					MapGraphic graphic = graphics.get(j);
					writeGraphic(cw, tile, graphic, list);
				}
			}
			
			ArrayList<SoundEntity> sounds = tile.getSounds();
			cw.writeInt(sounds.size());
			for(int i=0;i<sounds.size();i++){
				writeClientSound(cw, tile, sounds.get(i), list);
			}
			
			ArrayList<BeaconEntity> beacons = tile.getBeacons();
			cw.writeInt(beacons.size());
			for(int i=0;i<beacons.size();i++){
				writeClientBeacon(cw, beacons.get(i));
			}
			
			// The library table goes last, after every link on the tile has been resolved and
			// recorded.
			ArrayList<String> libraries = list.getList();
			cw.writeInt(libraries.size());
			for(int i=0;i<libraries.size();i++){
				cw.writeString(libraries.get(i));
			}
			
			cw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Get location of resource in the library from the file reference
	 */
	private String getLink(Tile t, String url){
		// An empty URL skips both lookups, so null zone files mapped to "" by getPath also come
		// out as "".
		if(url.isEmpty()){
			return "";
		}
		
		// Resolves in two steps: the library manager maps the URL to a library resource, then the
		// tile maps that to its own resource. If the tile has none, the link is "".
		LibraryResource lib = library.getResource(url);
		MapResource resource = t.getResource(lib);
		if(resource!=null){
			return resource.getLibrary();
		}else{
			return "";
		}
	}
	
	/**
	 * Get location of resource in the library
	 */
	private String getLinkLocation(Tile t, String url){
		if(url.isEmpty()){
			return "";
		}
		
		// Does the same two lookups as getLink but returns the library location. Callers therefore
		// resolve each URL twice, once for the link and once for the location.
		LibraryResource lib = library.getResource(url);
		MapResource resource = t.getResource(lib);
		if(resource!=null){
			return resource.getLibraryLocation();
		}else{
			return "";
		}
	}
	
	/**
	 * Path of a zone's file, "" for a zone without it
	 */
	private static String getPath(File file){
		// Lets getLink and getLinkLocation take an optional File without a null check at each
		// call.
		return file==null ? "" : file.getAbsolutePath();
	}
	
	/**
	 * The client gets only the beacon's local position; the map, tile and x/y fields go only to
	 * the server file.
	 */
	private void writeClientBeacon(BufferWriter cw, BeaconEntity beaconEntity) {
		MapPoint point = beaconEntity.point;
		cw.writeInt(point.getLocalX());
		cw.writeInt(point.getLocalY());
	}

	private void writeClientSound(BufferWriter cw, Tile t, SoundEntity soundEntity, LibraryList list) {
		MapPoint point = soundEntity.point;
		int radius = soundEntity.radius;
		String link = getLink(t, soundEntity.sound);
		list.addLibrary(getLinkLocation(t, soundEntity.sound));
		
		cw.writeInt(point.getLocalX());
		cw.writeInt(point.getLocalY());
		cw.writeString(link);
		cw.writeInt(radius);
	}
	
	private void writeGraphic(BufferWriter cw, Tile t, MapGraphic graphic, LibraryList list){
		MapPoint point = graphic.getPoint();
		
		String link = getLink(t, graphic.getUrl());
		list.addLibrary(getLinkLocation(t, graphic.getUrl()));
		cw.writeInt(point.getLocalX());
		cw.writeInt(point.getLocalY());
		cw.writeString(link);
		cw.writeBoolean(graphic.reverse);
	}
	
	/**
	 * Shared by the client and server writers. It writes a point count and then four ints per
	 * point, so a triangle takes 1 + 3×4 = 13 ints.
	 */
	private void writePolygon(BufferWriter cw, MapZone mapZone){
		ArrayList<MapPoint> points = mapZone.getPolygon();
		cw.writeInt(points.size());
		for(int i=0;i<points.size();i++){
			MapPoint p = points.get(i);
			cw.writeInt(p.getTileX());
			cw.writeInt(p.getTileY());
			cw.writeInt(p.getLocalX());
			cw.writeInt(p.getLocalY());
		}
	}
	
	private void writeClientPhysical(BufferWriter cw, Tile t, MapZone mapZone){
		writePolygon(cw, mapZone);
		
		cw.writeBoolean(mapZone.collision);
		cw.writeBoolean(mapZone.los);
	}
	
	private void writeClientNonPhysical(BufferWriter cw, Tile t, MapZone mapZone, LibraryList list){
		// A zone without client properties writes nothing at all, not even its polygon.
		if(!mapZone.hasClientProperties()) return;
		
		writePolygon(cw, mapZone);
		cw.writeString(mapZone.name);
		cw.writeBoolean(mapZone.skillBank);
		cw.writeBoolean(mapZone.town);
		
		// Music and walkover are single optional files; a null file yields an empty link and adds
		// no library location.
		String link = getLink(t, getPath(mapZone.music));
		list.addLibrary(getLinkLocation(t, getPath(mapZone.music)));
		cw.writeString(link);
		
		link = getLink(t, getPath(mapZone.walkover));
		list.addLibrary(getLinkLocation(t, getPath(mapZone.walkover)));
		cw.writeString(link);
		
		// Ambient and footstep are written as a count followed by one link per file.
		ArrayList<File> ambient = mapZone.ambient;
		cw.writeInt(ambient.size());
		for(int i=0;i<ambient.size();i++){
			cw.writeString(getLink(t, ambient.get(i).getAbsolutePath()));
			list.addLibrary(getLinkLocation(t, ambient.get(i).getAbsolutePath()));
		}
		
		ArrayList<File> footstep = mapZone.footstep;
		cw.writeInt(footstep.size());
		for(int i=0;i<footstep.size();i++){
			cw.writeString(getLink(t, footstep.get(i).getAbsolutePath()));
			list.addLibrary(getLinkLocation(t, footstep.get(i).getAbsolutePath()));
		}
		
	}
	
	/* * * * * * * * * * * *
	 * Server Tile Writing *
	 * * * * * * * * * * * */
	
	private void writeServerTile(Tile tile){
		// Server tile record order: x, y, enabled flag, units, beacons, then the waypoint tree.
		serverMapWriter.writeInt(tile.x);
		serverMapWriter.writeInt(tile.y);
		
		serverMapWriter.writeBoolean(tile.enabled);
		
		ArrayList<UnitEntity> units = tile.getUnits();
		serverMapWriter.writeInt(units.size());
		for(int i=0;i<units.size();i++){
			UnitEntity unit = units.get(i);
			MapPoint point = unit.point;
			// Each unit takes a boolean kind flag, its id and its local x and y.
			serverMapWriter.writeBoolean(unit.unitType);
			serverMapWriter.writeInt(unit.id);
			serverMapWriter.writeInt(point.getLocalX());
			serverMapWriter.writeInt(point.getLocalY());
		}
		
		ArrayList<BeaconEntity> beacons = tile.getBeacons();
		serverMapWriter.writeInt(beacons.size());
		for(int i=0;i<beacons.size();i++){
			BeaconEntity beacon = beacons.get(i);
			MapPoint point = beacon.point;
			serverMapWriter.writeInt(point.getLocalX());
			serverMapWriter.writeInt(point.getLocalY());
			serverMapWriter.writeString(beacon.map);
			serverMapWriter.writeInt(beacon.tileX);
			serverMapWriter.writeInt(beacon.tileY);
			serverMapWriter.writeInt(beacon.x);
			serverMapWriter.writeInt(beacon.y);
		}
		
		WaypointQuadTreeNode waypointData = tile.getWaypointData();
		writeWaypointData(waypointData);
	}
	
	/**
	 * Writes the tree in preorder as two booleans per node, hasData and hasChildren, recursing
	 * into exactly four children when there are any. A root whose four children are leaves gives 2
	 * + 4×2 = 10 booleans.
	 */
	private void writeWaypointData(WaypointQuadTreeNode waypointData){
		serverMapWriter.writeBoolean(waypointData.hasData());
		boolean children = waypointData.hasChildren();
		serverMapWriter.writeBoolean(children);
		if(children){
			WaypointQuadTreeNode[] childrens = waypointData.getChildren();
			for(int i=0;i<4;i++){
				writeWaypointData(childrens[i]);
			}
		}
	}
	
	private void writeServerPhysical(MapZone mapZone){
		writePolygon(serverMapWriter, mapZone);
		
		serverMapWriter.writeBoolean(mapZone.collision);
		serverMapWriter.writeBoolean(mapZone.los);
	}
	
	/**
	 * Spawn entries follow the zone header; each is a boolean type flag, an id and a count.
	 */
	private void writeServerNonPhysical(MapZone mapZone){
		writePolygon(serverMapWriter, mapZone);
		serverMapWriter.writeString(mapZone.name);
		serverMapWriter.writeBoolean(mapZone.skillBank);
		serverMapWriter.writeBoolean(mapZone.town);
		
		ArrayList<SpawnData> spawn = mapZone.spawn;
		serverMapWriter.writeInt(spawn.size());
		for(int i=0;i<spawn.size();i++){
			SpawnData spawnData = spawn.get(i);
			serverMapWriter.writeBoolean(spawnData.type);
			serverMapWriter.writeInt(spawnData.id);
			serverMapWriter.writeInt(spawnData.count);
		}
		
	}
	
	public void writeMap(){
		// A zone can land in both lists. Physical zones contribute their triangulated pieces
		// rather than the zone itself, so the physical count is a count of pieces.
		ArrayList<MapZone> zones = map.getZones();
		ArrayList<MapZone> physical = new ArrayList<MapZone>();
		ArrayList<MapZone> nonphysical = new ArrayList<MapZone>();
		for(int i=0;i<zones.size();i++){
			MapZone zone = zones.get(i);
			if(zone.hasPhysicalProperties()){
				physical.addAll(zone.getTriangulated());
			}
			if(zone.hasServerProperties()){
				nonphysical.add(zone);
			}
		}
		
		// The whole physical block is written before the non-physical block, after every tile
		// record already in the server file.
		serverMapWriter.writeInt(physical.size());
		for(int i=0;i<physical.size();i++){
			MapZone zone = physical.get(i);
			writeServerPhysical(zone);
		}
		
		serverMapWriter.writeInt(nonphysical.size());
		for(int i=0;i<nonphysical.size();i++){
			MapZone zone = nonphysical.get(i);
			writeServerNonPhysical(zone);
		}
		
		try {
			// Closes the server stream, so exportTile must not be called again after writeMap.
			serverMapWriter.close();
			fout.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
