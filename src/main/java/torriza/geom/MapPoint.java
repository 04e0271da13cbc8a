package torriza.geom;

/**
 * A point as a tile plus an offset inside it. The tile size turns it into map-wide pixels.
 */
public class MapPoint {
	
	private int tileX;
	private int tileY;
	private int localX;
	private int localY;
	
	//Size of a tile in pixels
	private int tileWidth;
	private int tileHeight;
	
	public MapPoint(int tileX, int tileY, int localX, int localY, int tileWidth, int tileHeight) {
		this.tileX = tileX;
		this.tileY = tileY;
		this.localX = localX;
		this.localY = localY;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
	}
	
	public int getTileX() {
		return tileX;
	}
	
	public int getTileY() {
		return tileY;
	}
	
	public int getLocalX() {
		return localX;
	}
	
	public int getLocalY() {
		return localY;
	}
	
	/**
	 * @return map-wide x in pixels
	 */
	public long getX() {
		// The cast keeps the product in long. Tile 3 with a width of 100 and local 20 gives 320.
		return (long) tileX*tileWidth + localX;
	}
	
	/**
	 * @return map-wide y in pixels
	 */
	public long getY() {
		return (long) tileY*tileHeight + localY;
	}
}
