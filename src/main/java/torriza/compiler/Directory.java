/*
 * Small file-system helpers: the constructor walks a directory tree recursively, printing each
 * subdirectory to standard output and each file, prefixed with "file ", to standard error.
 */
package torriza.compiler;

import java.io.File;

public class Directory {
	
	public Directory(String path) {
		listDirectory(path);
	}

	public void listDirectory(String directory) {
		File dir = new File(directory);
		
		String[] children = dir.list();
		// list() returns null when the path is not a readable directory, and then nothing is
		// printed.
		if (children != null) {
			for (int i=0; i<children.length; i++) {
				String filename = children[i];
				
				File f = new File(directory+"/"+filename);
				if(f.isDirectory()) {
					System.out.println(directory+"/"+filename);
					listDirectory(directory+"/"+filename);
				}
				else {
					System.err.println("file "+directory+"/"+filename);
				}
			}
		}
	}
	
	public static boolean checkExists(String path) {
		File f = new File(path);
		return f.exists();
	}
	
	public static File[] getFiles(String directory) {
		File dir = new File(directory);
		// listFiles returns null when the path is not a directory.
		return dir.listFiles();
	}
}
