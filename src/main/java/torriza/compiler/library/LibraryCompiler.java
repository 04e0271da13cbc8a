/*
 * Gathers library resources in a LibraryWriter and turns them into one SWF. add pushes each
 * resource, then compile writes the generated ActionScript class under the temporary folder, runs
 * Flex on it and moves the resulting SWF into the library folder, with both file names taken from
 * the constructor's name.
 */
package torriza.compiler.library;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import torriza.compiler.Compiler;

public class LibraryCompiler {
	
	private String name;
	private LibraryWriter writer = new LibraryWriter();
	
	public LibraryCompiler(String name) {
		this.name = name;
	}
	
	public void add(LibraryResource resource) {
		writer.push(resource);
	}
	
	/**
	 * Writes the library class, compiles it with Flex and moves the SWF into the library folder
	 * @return false if any step fails
	 */
	public boolean compile() {
		// The class goes into a package folder under Compiler.TEMPORARY, and the move below
		// expects Flex to leave name.swf beside it there.
		File packageFolder = new File(Compiler.TEMPORARY, LibraryWriter.PACKAGENAME);
		File classFile = new File(packageFolder, name+".as");
		File swfFile = new File(packageFolder, name+".swf");
		try {
			packageFolder.mkdirs();
			FileWriter out = new FileWriter(classFile);
			out.write(writer.writeClass(name));
			out.close();
			
			if (!Flex.compile(Compiler.TEMPORARY, classFile.getPath()))
				return false;
			
			File libraryFolder = new File(Compiler.LIBRARY);
			libraryFolder.mkdirs();
			// REPLACE_EXISTING lets a later run overwrite a library SWF of the same name instead
			// of failing with an IOException.
			Files.move(swfFile.toPath(), new File(libraryFolder, name+".swf").toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
}
