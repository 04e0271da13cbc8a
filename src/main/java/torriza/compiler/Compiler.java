/*
 * Entry point of the map compiler: it reads command-line options into the shared static path
 * fields and prints the chosen paths. It then loads settings with Config.load and runs
 * Process.processSource, exiting with status 1 on failure. Other classes read these static paths,
 * so they must be set before Config.load and Process run.
 */
package torriza.compiler;

public class Compiler {
	
	public static int version = 3;
	
	public static String PROJECT_DIRECTORY = "mapPath";
	public static String EDITOR = "";
	public static boolean COMPILERLIBRARY = true;
	
	/**
	 * These paths are built once, at class initialisation, from PROJECT_DIRECTORY, giving
	 * "mapPath/lib" and so on. Later changes to PROJECT_DIRECTORY do not update them; only the
	 * -bin option resets LIBRARY and MUSICLIBRARY.
	 */
	public static String LIBRARY = concatAsPath(PROJECT_DIRECTORY, "lib");
	public static String MUSICLIBRARY = concatAsPath(PROJECT_DIRECTORY, "music");
	public static String SOURCE = concatAsPath(PROJECT_DIRECTORY, "src");
	public static String BINARY = concatAsPath(PROJECT_DIRECTORY, "bin");
	public static String TEMPORARY = concatAsPath(PROJECT_DIRECTORY, "temp");
	
	/**
	 * Parses the command line options and compiles the map
	 * @param args String array
	 */
	public static void main(String[] args) {
		
		// With no arguments the help is printed and displayHelp ends the process, so compiling
		// never starts.
		if (args.length == 0)
			displayHelp();
		
		for (int i=0; i<args.length; i++) {
			// Option names are lowercased, so "-SRC" matches too, but values are read from the
			// original argument and keep their case.
			String arg = args[i].toLowerCase();
			if (arg.charAt(0) == '-') {
				if (arg.equals("-editor") && (i+1)<args.length) {
					String value = args[i+1];
					// A following argument that starts with '-' is not taken as a value; it is
					// left for the next loop pass as an option.
					if (value.charAt(0) != '-') {
						EDITOR = value;
						i++;
					}
				}
				if (arg.equals("-src") && (i+1)<args.length) {
					String value = args[i+1];
					if (value.charAt(0) != '-') {
						SOURCE = value;
						i++;
					}
				}
				if (arg.equals("-bin") && (i+1)<args.length) {
					String value = args[i+1];
					if (value.charAt(0) != '-') {
						BINARY = value;
						// -bin resets LIBRARY and MUSICLIBRARY under the binary path, so for "-lib
						// x -bin y" the library becomes "y/lib", while a -lib or -music given
						// after -bin wins.
						LIBRARY = concatAsPath(BINARY, "lib");
						MUSICLIBRARY = concatAsPath(BINARY, "music");
						i++;
					}
				}
				if (arg.equals("-lib") && (i+1)<args.length) {
					String value = args[i+1];
					if (value.charAt(0) != '-') {
						LIBRARY = value;
						i++;
					}
				}
				if (arg.equals("-music") && (i+1)<args.length) {
					String value = args[i+1];
					if (value.charAt(0) != '-') {
						MUSICLIBRARY = value;
						i++;
					}
				}
				
				if (arg.equals("-nolib"))
					COMPILERLIBRARY = false;
				
				// -help exits at once, after any options before it have already been parsed.
				if (arg.equals("-help"))
					displayHelp();
			}
		}
		
		System.out.println("Compiling");
		System.out.println("Source File: "+SOURCE);
		System.out.println("Binary File: "+BINARY);
		System.out.println("Library File: "+LIBRARY);
		
		//Load Flex and temp settings
		Config.load();
		
		Process process = new Process();
		if (process.processSource())
			System.out.println("Build Successful");
		else {
			System.err.println("Failed to compile");
			System.exit(1);
		}
			
	}
	
	private static void displayHelp()
	 {
		System.out.println("Help Message\n-editor   Define the path to the editor\n-src      Map Source File\n" +
				"-bin      Map Binary File\n-lib      Library Export Directory\n-music    Music Export Directory\n" +
				"-nolib    Disables library compiling");
		System.exit(0);
	}
	
	/**
	 * Joins with a forward slash, e.g. ("mapPath", "src") gives "mapPath/src".
	 */
	public static String concatAsPath(String a, String b) {
		return a+"/"+b;
	}

}
