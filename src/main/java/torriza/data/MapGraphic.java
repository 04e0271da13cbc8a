/*
 * Places one graphic file at a map point; only reverse can change after construction.
 */
package torriza.data;

import torriza.geom.MapPoint;

public class MapGraphic {
	
	private MapPoint point;
	private String url;
	
	public boolean reverse;
	
	public MapGraphic(MapPoint point, String url, boolean reverse) {
		this.point = point;
		this.url = url;
		this.reverse = reverse;
	}
	
	public MapPoint getPoint() {
		return point;
	}
	
	public String getUrl() {
		return url;
	}
}
