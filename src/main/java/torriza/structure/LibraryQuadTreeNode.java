/*
 * A node of a quad tree over a rectangle of tiles that decides which library each resource
 * placement belongs to. Placements are first queued in the factor list. factor() groups them by
 * LibraryResource and pushes a whole group to a child only when every placement that falls inside
 * a child falls inside that same child. Otherwise the group stays in this node's data, so shared
 * resources settle at the smallest node covering all their placements. exportLibrary then builds
 * one library per node that holds data, numbering each distinct resource and writing the name and
 * number back into every placement, before recursing into the children.
 */
package torriza.structure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import torriza.compiler.Compiler;
import torriza.compiler.library.LibraryCompiler;
import torriza.compiler.library.LibraryResource;
import torriza.map.MapResource;

public class LibraryQuadTreeNode
{
  /**
   * For example, project p with a node at (32,16) of width 8 gives "lib_p_32_16_8". The first
   * child shares the parent origin but differs in width.
   */
  private String name;
  
  private int x;
  private int y;
  
  private int width;
  private int height;
  
  /**
   * Set once divide has created the four child nodes.
   */
  private boolean children;
  private LibraryQuadTreeNode[] nodes;
  
  /**
   * data holds the placements this node keeps after factoring, while factor holds placements still
   * waiting to be distributed.
   */
  private ArrayList<MapResource> data;
  private ArrayList<MapResource> factor;

  public LibraryQuadTreeNode(int x, int y, int width, int height)
  {
    children = false;
    
    this.x = x;
    this.y = y;
    
    this.width = width;
    this.height = height;
    
    data = new ArrayList<MapResource>();
    factor = new ArrayList<MapResource>();
    
    name = "lib_" + Compiler.PROJECT_DIRECTORY + "_" + x + "_" + y + "_" + width;
  }
  
  /**
   * On a leaf, splits into quadrants at (x,y), (x+w,y), (x+w,y+h) and (x,y+h). On an inner node it
   * recurses instead, so each call deepens every leaf by one level.
   */
  public void divide()
  {
    if(children == true)
    {
      for(int i = 0; i < 4; i++)
      {
        nodes[i].divide();
      }
      
      return;
    }
    
    int w = width/2;
    int h = height/2;
    
    nodes = new LibraryQuadTreeNode[4];
    nodes[0] = new LibraryQuadTreeNode(x,y,w,h);
    nodes[1] = new LibraryQuadTreeNode(x + w,y,w,h);
    nodes[2] = new LibraryQuadTreeNode(x + w,y + h,w,h);
    nodes[3] = new LibraryQuadTreeNode(x,y + h,w,h);
    
    children = true;
  }

  public LibraryResource[] getResource()
  {
    // Reads data, so it reflects only placements kept here by factor.
    LibraryResource[] resources = new LibraryResource[data.size()];
    
    for(int i = 0; i < data.size(); i++)
    {
      MapResource node = data.get(i);
      resources[i] = node.getResource();
    }
    
    return resources;
  }
  
  public boolean hasChildren()
  {
    return children;
  }
  
  public LibraryQuadTreeNode[] getChildren()
  {
    return nodes;
  }
  
  public LibraryQuadTreeNode getChildAt(int index)
  {
    return nodes[index];
  }
  
  public void addGraphic(MapResource node)
  {
    // Only queues the placement; nothing is assigned to a level until factor runs.
    factor.add(node);
  }
  
  public void factor()
  {
    if(children == true)
    {
      MapResource checkGraphic;
      
      LibraryQuadTreeNode childNode;
      
      // Groups placements by LibraryResource, relying on its equals and hashCode.
      HashMap<LibraryResource,ArrayList<MapResource>> common = new HashMap<LibraryResource,ArrayList<MapResource>>();
      
      for(int i = 0; i < factor.size(); i++)
      {
        MapResource factorNode = factor.get(i);
        if(factorNode != null)
        {
          LibraryResource key = factorNode.getResource();
          ArrayList<MapResource> factorCounter = common.get(key);
          if(factorCounter == null)
          {
            factorCounter = new ArrayList<MapResource>();
            common.put(key,factorCounter);
          }
          
          factorCounter.add(factorNode);
        }
      }
      
      Iterator<LibraryResource> iterator = common.keySet().iterator();
      while(iterator.hasNext())
      {
        LibraryResource key = iterator.next();
        
        int lastIndex = -1;
        boolean isCommon = false;
        
        ArrayList<MapResource> factorCounter = common.get(key);
        // Stops at the first placement found in a child other than the previous one. In a node at
        // (32,16) of width 16, tiles (33,17) and (41,17) fall in children 0 and 1, so the group is
        // common.
        for(int i = 0; i < factorCounter.size() && !isCommon; i++)
        {
          checkGraphic = factorCounter.get(i);
          
          for(int j = 0; j < nodes.length && !isCommon; j++)
          {
            childNode = nodes[j];
            if(childNode.contains(checkGraphic))
            {
              if(lastIndex != j && lastIndex != -1)
              {
                isCommon = true;
              }
              
              lastIndex = j;
            }
          }
        }
        
        // A common group, or one with no placement inside any child, stays at this node.
        if(isCommon == true || lastIndex < 0)
        {
          data.addAll(factorCounter);
        }
        else
        {
          // All contained placements share one child, so the whole group is forwarded, including
          // any placement that lies in no child.
          childNode = nodes[lastIndex];
          
          for(int i = 0; i < factorCounter.size(); i++)
          {
            checkGraphic = factorCounter.get(i);
            childNode.addGraphic(checkGraphic);
          }
        }
      }
      
      // Children are factored only after this node's forwarding, so they see the placements just
      // handed down.
      for(int i = 0; i < nodes.length; i++)
      {
        childNode = nodes[i];
        childNode.factor();
      }
    }
    else
    {
      // A leaf keeps everything it was given.
      data.addAll(factor);
    }
  }
  
  public boolean exportLibrary()
  {
    boolean success = true;
    
    if(data.size() > 0)
    {
      int counter = 0;
      
      LibraryCompiler compiler = new LibraryCompiler(name);
      HashMap<LibraryResource,Integer> common = new HashMap<LibraryResource,Integer>();
      // The first occurrence of a resource is added to the compiler and given the next index, and
      // repeats reuse it. For data [A,B,A], A gets 0 and B gets 1, the third placement gets 0, and
      // the library holds two entries.
      for(int i = 0; i < data.size(); i++)
      {
        MapResource libNode = data.get(i);
        LibraryResource resource = libNode.getResource();
        
        Integer existing = common.get(resource);
        if(existing == null)
        {
          compiler.add(resource);
          libNode.setLibrary(name, counter);
          common.put(resource,counter++);
        }
        else
        {
          libNode.setLibrary(name, existing);
        }
      }
      
      // Indices are assigned whether or not compiling is enabled; only the compile step depends on
      // the flag.
      if(Compiler.COMPILERLIBRARY)
      {
        if(!compiler.compile())
        {
          success = false;
        }
      }
      else
      {
        success = true;
      }
    }
    
    // Children are exported even if this node failed, and any failure makes the result false.
    if(children)
    {
      LibraryQuadTreeNode childNode;
      
      for(int i = 0; i < nodes.length; i++)
      {
        childNode = nodes[i];
        if(!childNode.exportLibrary())
        {
          success = false;
        }
      }
      
      return success;
    }
    
    return success;
  }
  
  // True if the resource's tile position lies within this node's bounds
  public boolean contains(MapResource graphic)
  {
    int bx = graphic.getX();
    int by = graphic.getY();
    
    // Bounds are half-open: a node at x 32 of width 8 covers columns 32 to 39.
    if(x <= bx && y <= by && bx < x + width && by < y + height)
    {
      return true;
    }
    
    return false;
  }
}
