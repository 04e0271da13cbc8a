/*
 * Collects library location strings in insertion order, ignoring null, empty and already present
 * values, so each distinct location appears once.
 */
package torriza.io.file;

import java.util.ArrayList;

public class LibraryList {

	private ArrayList<String> libraries;
	
	public LibraryList(){
		libraries = new ArrayList<String>();
	}
	
	public void addLibrary(String location){
		if(location==null || location.isEmpty()){
			return;
		}
		
		for(int i=0;i<libraries.size();i++){
			if(libraries.get(i).equals(location)){
				return;
			}
		}
		
		libraries.add(location);
	}
	
	/**
	 * Returns the internal list itself, so callers see and can change the live contents.
	 */
	public ArrayList<String> getList(){
		return libraries;
	}
	
}
