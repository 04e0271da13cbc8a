/*
 * Plain record of a sound placed at a map point with a radius.
 */
package torriza.data;

import torriza.geom.MapPoint;

public class SoundEntity {

	public static final int TYPE = 1;
	
	public MapPoint point;
	public int radius;
	public String sound;
	
}
