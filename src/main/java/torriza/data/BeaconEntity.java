/*
 * Plain record of a beacon's map point plus a map name, tile indices and x/y values.
 */
package torriza.data;

import torriza.geom.MapPoint;

public class BeaconEntity {

	public static final int TYPE = 2;
	
	public MapPoint point;
	
	public String map;
	public int tileX;
	public int tileY;
	
	public int x;
	public int y;
	
}
