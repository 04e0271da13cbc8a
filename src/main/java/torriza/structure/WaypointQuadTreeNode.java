package torriza.structure;

/**
 * A quadtree node of waypoint flags.
 */
public class WaypointQuadTreeNode
{
  private boolean data;
  private WaypointQuadTreeNode[] nodes;
  
  /**
   * @param data true if the node holds waypoint data
   * @param nodes the four children, or null for a leaf
   */
  public WaypointQuadTreeNode(boolean data, WaypointQuadTreeNode[] nodes)
  {
    this.data = data;
    this.nodes = nodes;
  }
  
  public boolean hasData()
  {
    return data;
  }
  
  /**
   * Only the children array is tested, so a node can have both data and children.
   */
  public boolean hasChildren()
  {
    return nodes != null;
  }
  
  public WaypointQuadTreeNode[] getChildren()
  {
    return nodes;
  }
}
