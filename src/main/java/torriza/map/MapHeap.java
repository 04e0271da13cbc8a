/*
 * Collects the tiles and zones of a map and turns them into exported client and server data. Each
 * added tile is kept in a list, indexed under an "x_y" key and folded into a running bounding box.
 * splitLibraries cuts that box into 16x16 tile chunks, each backed by a LibraryQuadTree. It turns
 * every tile resource name into a MapResource held by both its chunk tree and its tile, then
 * factors and exports each tree. writeMap exports tiles and zones through MapExport, and
 * exportMusic copies every distinct tile music file into the music library under a generated id.
 * Tiles must be added before splitLibraries, because the chunk grid is sized from the bounds as
 * they stand at that call.
 */
package torriza.map;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import torriza.compiler.Compiler;
import torriza.compiler.library.LibraryManager;
import torriza.compiler.library.LibraryResource;
import torriza.data.MapZone;
import torriza.data.Tile;
import torriza.geom.MapPoint;
import torriza.io.file.MapExport;
import torriza.structure.LibraryQuadTree;

public class MapHeap
{
  /**
   * Resolves resource names into LibraryResource objects in splitLibraries, and the same manager
   * is handed to MapExport in writeMap.
   */
  private LibraryManager library;
  
  private ArrayList<Tile> tileList;
  /**
   * Keyed as "x_y". A later tile with the same coordinates replaces the earlier one here, but both
   * stay in tileList.
   */
  private HashMap<String,Tile> tileMap;
  
  private ArrayList<MapZone> zoneList;
  
  private HashMap<String,String> music;
  
  /**
   * Bounding box over all added tiles, with -1 meaning no tile has been added yet.
   */
  private int minX;
  private int minY;
  private int maxX;
  private int maxY;
  
  
  public MapHeap()
  {
    minX = -1;
    minY = -1;
    maxX = -1;
    maxY = -1;
    
    tileList = new ArrayList<Tile>();
    tileMap = new HashMap<String,Tile>();
    
    zoneList = new ArrayList<MapZone>();
    
    library = new LibraryManager();
  }
  
  public void addZone(MapZone zone)
  {
    zoneList.add(zone);
  }
  
  public ArrayList<MapZone> getZones()
  {
    return zoneList;
  }
  
  public void addTile(Tile tile)
  {
    tileList.add(tile);
    
    int tileX = tile.getX();
    int tileY = tile.getY();
    
    // For example, a tile at (3,7) is stored under "3_7", the same format getTilesByZone builds
    // for its lookups.
    String tileName = tileX + "_" + tileY;
    tileMap.put(tileName,tile);
    
    // The first tile sets all four bounds, since each still holds -1.
    if(minX == -1 || tileX < minX)
    {
      minX = tileX;
    }
    
    if(minY == -1 || tileY < minY)
    {
      minY = tileY;
    }
    
    if(maxX == -1 || tileX > maxX)
    {
      maxX = tileX;
    }
    
    if(maxY == -1 || tileY > maxY)
    {
      maxY = tileY;
    }
  }
  
  /**
   * Returns every stored tile inside the inclusive bounding rectangle of the zone polygon's tile
   * coordinates, so tiles inside the rectangle but outside the polygon are included and empty
   * cells are skipped. An empty polygon leaves all four bounds at -1, so only the key "-1_-1" is
   * looked up.
   */
  public ArrayList<Tile> getTilesByZone(MapZone zone)
  {
    ArrayList<MapPoint> polygon = zone.getPolygon();
    
    int top = -1;
    int left = -1;
    int bottom = -1;
    int right = -1;
    
    for(int i = 0; i < polygon.size(); i++)
    {
      MapPoint p = polygon.get(i);
      
      int x = p.getTileX();
      int y = p.getTileY();
      
      if(top == -1 || y < top)
      {
        top = y;
      }
      
      if(bottom == -1 || y > bottom)
      {
        bottom = y;
      }
      
      if(left == -1 || x < left)
      {
        left = x;
      }
      
      if(right == -1 || x > right)
      {
        right = x;
      }
    }
    
    ArrayList<Tile> tiles = new ArrayList<Tile>();
    
    for(int y = top; y <= bottom; y++)
    {
      for(int x = left; x <= right; x++)
      {
        String tileName = x + "_" + y;
        Tile t = tileMap.get(tileName);
        if(t != null)
        {
          tiles.add(t);
        }
      }
    }
    
    return tiles;
  }
  
  /**
   * Rounds the bounds down to multiples of 16 for chunk origins and places each resource in its
   * chunk. Every chunk is then factored and exported, and the result is false if any export
   * failed.
   */
  public boolean splitLibraries()
  {
    boolean successful = true;
    
    int modSize = 16; // Chunks of 16x16 tiles
    
    // Rounds down to the chunk origin: minX 37 gives 37 - 5 = 32.
    int qMinX = minX - minX%modSize;
    int qMinY = minY - minY%modSize;
    
    int qMaxX = maxX - maxX%modSize;
    int qMaxY = maxY - maxY%modSize;
    
    // With minX 37 and maxX 70, qMinX is 32 and qMaxX is 64, so qDiffX = (64-32)/16 + 1 = 3
    // chunks, covering columns 32 to 79.
    int qDiffX = (qMaxX - qMinX)/modSize + 1;
    int qDiffY = (qMaxY - qMinY)/modSize + 1;
    
    // The grid is indexed [row][column], which matches the [indexY][indexX] lookup below.
    LibraryQuadTree[][] qTreeGrid = new LibraryQuadTree[qDiffY][qDiffX];
    
    for(int y = 0; y < qDiffY; y++)
    {
      for(int x = 0; x < qDiffX; x++)
      {
        qTreeGrid[y][x] = new LibraryQuadTree((qMinX + x*modSize),(qMinY + y*modSize),modSize);
      }
    }
    
    for(int i = 0; i < tileList.size(); i++)
    {
      Tile tile = tileList.get(i);
      
      String resources[] = tile.getResources();
      
      int tileX = tile.getX();
      int tileY = tile.getY();
      
      // A tile at x 50 with qMinX 32 goes to column (50-32)/16 = 1.
      int indexX = (tileX - qMinX)/modSize;
      int indexY = (tileY - qMinY)/modSize;
      
      LibraryQuadTree quadTree = qTreeGrid[indexY][indexX];
      
      for(int j = 0; j < resources.length; j++)
      {
        LibraryResource libSource = library.getResource(resources[j]);
        // The same MapResource object goes to the tree and to the tile, so the library name and
        // index that exportLibrary later sets are visible through the tile.
        MapResource graphicNode = new MapResource(tileX,tileY,libSource);
        quadTree.addGraphicNode(graphicNode);
        tile.addResource(graphicNode);
      }
    }
    
    System.out.println("Factoring Quad Tree");
    
    // factor has to run before exportLibrary, because only factor moves the queued placements into
    // the nodes' exported data.
    for(int y = 0; y < qDiffY; y++)
    {
      for(int x = 0; x < qDiffX; x++)
      {
        LibraryQuadTree quadTree = qTreeGrid[y][x];
        quadTree.factor();
        // A failed chunk does not stop the remaining chunks from exporting.
        if(!quadTree.exportLibrary())
        {
          successful = false;
        }
      }
    }
    
    System.out.println("Quad Tree Factoring Complete");
    
    return successful;
  }
  
  private void createMapDirectory(String directory)
  {
    File packageFolder = new File(directory);
    // mkdirs also creates missing parent folders, and its result is ignored.
    packageFolder.mkdirs();
  }
  
  /**
   * Writes into bin/client/<project> and bin/server/<project> under Compiler.BINARY. Tiles are
   * exported first, then zones are triangulated, and only then is the collected data written.
   */
  public void writeMap()
  {
    String binDirectory = Compiler.BINARY;
    String clientDirectory = Compiler.concatAsPath(binDirectory,"client");
    String serverDirectory = Compiler.concatAsPath(binDirectory,"server");
    String clientMapDirectory = Compiler.concatAsPath(clientDirectory,Compiler.PROJECT_DIRECTORY);
    String serverMapDirectory = Compiler.concatAsPath(serverDirectory,Compiler.PROJECT_DIRECTORY);
    
    createMapDirectory(clientMapDirectory);
    createMapDirectory(serverMapDirectory);
    
    
    MapExport exportData = new MapExport(this,library,clientMapDirectory,serverMapDirectory);
    
    for(int i = 0; i < tileList.size(); i++)
    {
      Tile tile = tileList.get(i);
      exportData.exportTile(tile);
    }
    
    for(int i = 0; i < zoneList.size(); i++)
    {
      MapZone zone = zoneList.get(i);
      zone.triangulate();
    }
    
    exportData.writeMap();
  }
  
  public void triangulate()
  {
    for(int i = 0; i < tileList.size(); i++)
    {
      Tile tile = tileList.get(i);
      tile.triangulate();
    }
  }
  
  /**
   * Rebuilds the music map on each call, keyed by absolute path, so a file used by several tiles
   * is copied once. Ids are PROJECT_DIRECTORY_0, _1 and so on, handed out in HashMap iteration
   * order rather than tile order.
   */
  public void exportMusic()
  {
    createMapDirectory(Compiler.MUSICLIBRARY);
    
    music = new HashMap<String,String>();
    
    for(int i = 0; i < tileList.size(); i++)
    {
      Tile tile = tileList.get(i);
      
      ArrayList<File> tileMusic = tile.getMusic();
      for(int j = 0; j < tileMusic.size(); j++)
      {
        File musicFile = tileMusic.get(j);
        String checkFile = music.get(musicFile.getAbsolutePath());
        // Only the first occurrence of a path is recorded, and its value is replaced with the file
        // id in the second pass.
        if(checkFile == null)
        {
          music.put(musicFile.getAbsolutePath(),"");
        }
      }
    }
    
    int count = 0;
    Iterator<Map.Entry<String, String>> it = music.entrySet().iterator();
    while(it.hasNext())
    {
      String m = it.next().getKey();
      String fileId = Compiler.PROJECT_DIRECTORY + "_" + count;
      
      // A failed copy is only printed, and the entry still receives its id.
      copyFile(new File(m),new File(Compiler.MUSICLIBRARY + "/" + fileId + ".mp3"));
      // Replacing the value of an existing key is not a structural change to a HashMap, so the
      // running iterator stays valid.
      music.put(m,fileId);
      
      count++;
    }
  }
  
  /**
   * Copies f1 to f2 in 1 KB blocks until read reports no more bytes. Any exception prints a stack
   * trace and returns false, which the caller here ignores.
   */
  private boolean copyFile(File f1, File f2)
  {
    try
    {
      InputStream in = new FileInputStream(f1);
      OutputStream out = new FileOutputStream(f2);
      
      byte[] buf = new byte[1024];
      int len;
      while ((len = in.read(buf)) > 0)
      {
        out.write(buf, 0, len);
      }
      in.close();
      out.close();
      
      return true;
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    
    return false;
  }
}
