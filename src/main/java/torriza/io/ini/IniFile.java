package torriza.io.ini;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class IniFile
{
  private ArrayList<Node> nodes;
  
  public IniFile()
  {
    nodes = new ArrayList<Node>();
  }
  
  /**
   * Reads the "key = value" lines of the file
   * @param file ini file
   */
  public void readFile(File file)
  {
    try
    {
      BufferedReader reader = new BufferedReader(new FileReader(file));
      String line;
      while((line = reader.readLine()) != null)
      {
        int split = line.indexOf('=');
        // split > 0 skips lines without '=' and lines starting with it, so an empty key is never
        // stored.
        if(split > 0)
        {
          Node node = new Node();
          node.id = line.substring(0,split).trim();
          // Only the first '=' splits, so "a = b=c" gives key "a" and value "b=c".
          node.data = line.substring(split + 1).trim();
          nodes.add(node);
        }
      }
      reader.close();
    }
    catch(IOException e)
    {
      // On a read failure the pairs read so far are kept.
      e.printStackTrace();
    }
  }
  
  /**
   * @param id key
   * @return the value of the key, or "" when the file does not hold it
   */
  public String getValue(String id)
  {
    // With a duplicate key the first line wins.
    for(int i = 0; i < nodes.size(); i++)
    {
      Node node = nodes.get(i);
      if(node.id.equals(id))
      {
        return node.data;
      }
    }
    
    return "";
  }
}
