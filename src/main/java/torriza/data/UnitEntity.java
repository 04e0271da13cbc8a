package torriza.data;

import torriza.geom.MapPoint;

/**
 * Plain record of a unit at a map point, with a boolean kind flag and an id.
 */
public class UnitEntity {

	public static final int TYPE = 3;
	
	public MapPoint point;
	
	public boolean unitType;
	public int id;
	
}
