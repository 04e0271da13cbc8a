/*
 * Holds the graphics of one of a tile's three levels, in insertion order.
 */
package torriza.data;

import java.util.ArrayList;

public class GraphicLevel {
	
	public ArrayList<MapGraphic> graphics = new ArrayList<MapGraphic>();
	
}
