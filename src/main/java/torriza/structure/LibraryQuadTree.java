/*
 * Wraps the root node of a square tile chunk and divides it DEPTH times, giving a full tree of 64
 * leaves that are 2x2 tiles for a 16-tile chunk. Callers add placements, then factor, then export.
 */
package torriza.structure;

import torriza.map.MapResource;

public class LibraryQuadTree
{
  private LibraryQuadTreeNode root;
  
  public static final int DEPTH = 3;
  
  public LibraryQuadTree(int x, int y)
  {
    root = new LibraryQuadTreeNode(x,y,16,16);
    
    split();
  }
  
  public LibraryQuadTree(int x, int y, int modSize)
  {
    root = new LibraryQuadTreeNode(x,y,modSize,modSize);
    
    split();
  }
  
  private void split()
  {
    for(int i = 0; i < DEPTH; i++)
    {
      // Each pass adds one level below every current leaf, so sizes go 16 to 8 to 4 to 2.
      root.divide();
    }
  }
  
  public void addGraphicNode(MapResource graphicNode)
  {
    root.addGraphic(graphicNode);
  }
  
  public void factor()
  {
    root.factor();
  }
  
  public boolean exportLibrary()
  {
    return root.exportLibrary();
  }
}
