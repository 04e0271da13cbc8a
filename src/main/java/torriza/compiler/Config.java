/*
 * Reads config.ini from the working directory and lets its non-empty flex and temp values override
 * Flex.flexDirectory and Compiler.TEMPORARY. If the Flex directory does not exist, it ends the
 * process with status 1.
 */
package torriza.compiler;

import java.io.File;

import torriza.compiler.library.Flex;
import torriza.io.ini.IniFile;

public class Config {
	
	public static void load() {
		System.out.println("Loading Settings");
		File f = new File("config.ini");
		if (f.exists()) {
			IniFile iniReader = new IniFile();
			iniReader.readFile(f);
			
			String flex = iniReader.getValue("flex");
			if (!flex.isEmpty())
				Flex.flexDirectory = flex;
			
			String temp = iniReader.getValue("temp");
			if (!temp.isEmpty())
				Compiler.TEMPORARY = temp;
		}
		
		// This check runs even without config.ini, so the default "flex" directory must then
		// exist.
		File flexCheck = new File(Flex.flexDirectory);
		if (!flexCheck.exists()) {
			System.err.println("Flex Directory Not Found: "+Flex.flexDirectory);
			System.err.println("Failed to compile");
			System.exit(1);
		}
	}

}
