package torriza.compiler.library;

import java.io.File;
import java.util.HashMap;

public class LibraryManager {
	
	//Stores all of the resources
	private HashMap<String, LibraryResource> resources = new HashMap<String, LibraryResource>();
	
	/**
	 * Check if a file is already in the library, otherwise create it.
	 * @param url
	 * @return LibraryResource
	 */
	public LibraryResource getResource(String url) {
		//Fix the url for the resource
		String urlKey = fixUrl(url);
		
		// Resources are keyed by the relative path, so urls that resolve to the same path share
		// one LibraryResource.
		LibraryResource resource = resources.get(urlKey);
		if (resource != null)
			return resource;
		
		LibraryResource libResource = new LibraryResource(new File(urlKey));
		resources.put(urlKey, libResource);
		
		return libResource;
	}
	
	/**
	 * This cache is shared by every instance, keyed by the url exactly as given, and never
	 * cleared.
	 */
	private static HashMap<String, String> urlCache = new HashMap<String, String>();
	/**
	 * Turn url into a path relative to the working directory;
	 * @param url	Path to file
	 * @return relative path to the working directory
	 */
	private static String toRelative(String url) {
		// A path that is not under the working directory cannot be relativized and comes back
		// absolute.
		return new File(".").toURI().relativize(new File(url).toURI()).getPath();
	}
	
	/**
	 * Use Computer Caching to make sure the URL gets fixed quickly;
	 * @param url
	 * @return fixed url
	 */
	public static String fixUrl(String url) {
		// A null url returns null and is never cached.
		if (url != null) {
			String checkExist = urlCache.get(url);
			if (checkExist != null)
				return checkExist;
			else {
				String setURL = toRelative(url);
				urlCache.put(url, setURL);
				return setURL;
			}
		} else
			return null;
	}
}
