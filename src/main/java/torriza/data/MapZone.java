/*
 * Holds a polygon of map points and properties grouped as physical, client and server; the
 * has*Properties checks let Tile sort zones by which group is set. triangulate splits the polygon
 * by ear clipping into triangle zones that carry only the collision and line-of-sight flags, and
 * getTriangulated returns the result of the latest call.
 */
package torriza.data;

import java.io.File;
import java.util.ArrayList;

import torriza.geom.MapPoint;

public class MapZone {
	
	//Physical properties
	public boolean collision;
	public boolean los;
	
	//Client and server properties
	public String name = "";
	public boolean skillBank;
	public boolean town;
	
	//Client properties
	public File music;
	public File walkover;
	public ArrayList<File> ambient = new ArrayList<File>();
	public ArrayList<File> footstep = new ArrayList<File>();
	
	//Server properties
	public ArrayList<SpawnData> spawn = new ArrayList<SpawnData>();
	
	private ArrayList<MapPoint> polygon = new ArrayList<MapPoint>();
	private ArrayList<MapZone> triangulated = new ArrayList<MapZone>();
	
	public ArrayList<MapPoint> getPolygon() {
		return polygon;
	}
	
	public boolean hasPhysicalProperties() {
		return collision || los;
	}
	
	public boolean hasClientProperties() {
		return !name.isEmpty() || skillBank || town || music != null || walkover != null
			|| !ambient.isEmpty() || !footstep.isEmpty();
	}
	
	public boolean hasServerProperties() {
		return !name.isEmpty() || skillBank || town || !spawn.isEmpty();
	}
	
	public ArrayList<MapZone> getTriangulated() {
		return triangulated;
	}
	
	/**
	 * Splits the polygon into triangles by ear clipping on map-wide coordinates
	 */
	public void triangulate() {
		// A fresh list on each call keeps repeated calls from piling up triangles; the copy of
		// polygon is consumed while the zone keeps its outline.
		triangulated = new ArrayList<MapZone>();
		ArrayList<MapPoint> points = new ArrayList<MapPoint>(polygon);
		
		//Winding of the polygon from the sign of its area
		long area = 0;
		// Fanning cross products out from point 0 sums to twice the signed area:
		// (0,0),(10,0),(0,10) gives 100 and winding 1, while the same points reversed give -100
		// and winding -1.
		for (int i=1; i+1<points.size(); i++)
			area += cross(points.get(0), points.get(i), points.get(i+1));
		int winding = area < 0 ? -1 : 1;
		
		// Each pass clips the first ear found, emitting its triangle and dropping its tip, so an n
		// point polygon yields n-2 triangles when an ear is always found.
		while (points.size() > 3) {
			int ear = -1;
			for (int i=0; i<points.size() && ear == -1; i++) {
				if (isEar(points, i, winding))
					ear = i;
			}
			//Degenerate polygon
			if (ear == -1)
				break;
			
			int size = points.size();
			addTriangle(points.get((ear+size-1)%size), points.get(ear), points.get((ear+1)%size));
			points.remove(ear);
		}
		// Also handles a polygon that had exactly three points from the start; fewer than three
		// yield nothing.
		if (points.size() == 3)
			addTriangle(points.get(0), points.get(1), points.get(2));
	}
	
	private boolean isEar(ArrayList<MapPoint> points, int index, int winding) {
		int size = points.size();
		MapPoint a = points.get((index+size-1)%size);
		MapPoint b = points.get(index);
		MapPoint c = points.get((index+1)%size);
		
		//Reflex or flat corner
		if (cross(a, b, c)*winding <= 0)
			return false;
		
		//No other point may lie inside the triangle or on its edges
		for (int i=0; i<size; i++) {
			MapPoint p = points.get(i);
			// Identity comparison skips only the candidate's own corner objects. The inclusive >=
			// 0 tests reject an ear that has another point on one of its edges.
			if (p != a && p != b && p != c && cross(a, b, p)*winding >= 0
					&& cross(b, c, p)*winding >= 0 && cross(c, a, p)*winding >= 0)
				return false;
		}
		return true;
	}
	
	private static long cross(MapPoint a, MapPoint b, MapPoint c) {
		// The sign tells on which side of the line from a to b point c lies; long coordinates keep
		// products of map-wide pixel values from overflowing int.
		return (b.getX()-a.getX())*(c.getY()-a.getY()) - (b.getY()-a.getY())*(c.getX()-a.getX());
	}
	
	private void addTriangle(MapPoint a, MapPoint b, MapPoint c) {
		MapZone triangle = new MapZone();
		// A triangle keeps only the physical flags; name, sounds and spawns stay on the original
		// zone.
		triangle.collision = collision;
		triangle.los = los;
		triangle.polygon.add(a);
		triangle.polygon.add(b);
		triangle.polygon.add(c);
		triangulated.add(triangle);
	}
}
