/*
 * Holds one id and data pair, both set to non-null strings by the constructor, and prints them as
 * "id = data" after a fixed prefix.
 */
package torriza.io.ini;

public class Node
{
  public String id;
  public String data;
  
  public Node()
  {
    id = "";
    data = "";
  }
  
  public String toString()
  {
    StringBuilder result = new StringBuilder();
    result.append("ININode; ");
    result.append(id);
    result.append(" = ");
    result.append(data);
    return result.toString();
  }
}
