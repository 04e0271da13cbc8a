/*
 * Represents one placement of a library resource at a tile position. The library name and index
 * are filled in later through setLibrary when a quad tree node exports its library.
 */
package torriza.map;

import torriza.compiler.library.LibraryResource;

public class MapResource
{
  private int x;
  private int y;
  
  private LibraryResource resource;
  
  private String library;
  private int libId;
  
  public MapResource()
  {
    x = 0;
    y = 0;
    
    libId = 0;
  }
  
  public MapResource(LibraryResource resource)
  {
    this.resource = resource;
  }
  
  public MapResource(int x, int y, LibraryResource resource)
  {
    this.x = x;
    this.y = y;
    
    this.resource = resource;
  }
  
  public void setX(int x)
  {
    this.x = x;
  }
  
  public void setY(int y)
  {
    this.y = y;
  }
  
  public int getX()
  {
    return x;
  }
  
  public int getY()
  {
    return y;
  }
  
  public LibraryResource getResource()
  {
    return resource;
  }
  
  public void setLibrary(String lib, int num)
  {
    library = lib;
    libId = num;
  }
  
  public String getLibrary()
  {
    // Library "lib_p_0_0_16" with index 2 gives "lib_p_0_0_16_2". Before setLibrary is called,
    // string concatenation gives "null_0".
    return library + "_" + libId;
  }
  
  public String getLibraryLocation()
  {
    return library;
  }
}
