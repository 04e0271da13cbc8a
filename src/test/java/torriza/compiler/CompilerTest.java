/*
 * Runs the compiler's main class in a separate JVM and checks its exit code and combined output: a
 * full build of the example project, the help message, and the messages for a missing Flex folder
 * and a missing project file. A separate process keeps the exit code and static settings apart
 * from the test JVM.
 */
package torriza.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CompilerTest {
	
	@TempDir
	File folder;
	
	private String output;
	
	/**
	 * Runs the compiler in its own JVM, in the directory, and returns its exit code
	 */
	private int run(File directory, String... args) throws Exception {
		ArrayList<String> command = new ArrayList<String>();
		// Uses the running test's Java installation and the classes in target/classes, which must
		// already be compiled.
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-cp");
		command.add(new File("target/classes").getAbsolutePath());
		command.add("torriza.compiler.Compiler");
		command.addAll(Arrays.asList(args));
		// stderr is merged into stdout, and the whole stream is read before waitFor so the child
		// cannot block on a full pipe.
		java.lang.Process process = new ProcessBuilder(command).directory(directory).redirectErrorStream(true).start();
		output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return process.waitFor();
	}
	
	@Test
	public void compilesTheExampleProject() throws Exception {
		File bin = new File(folder, "bin");
		// Running in the example folder makes project.xml resolve there; output serves as the
		// failure message.
		assertEquals(0, run(new File("example"), "-src", "project.xml", "-bin", bin.getPath()), output);
		assertTrue(output.endsWith("Build Successful\n"), output);
		// The example project yields 3 library SWFs, 1 music file and 2 client tiles.
		assertEquals(3, new File(bin, "lib").list().length);
		assertEquals(1, new File(bin, "music").list().length);
		assertEquals(2, new File(bin, "client/mapPath").list().length);
		assertTrue(new File(bin, "server/mapPath/mapPath.asw").isFile());
	}
	
	@Test
	public void helpAndStopsOnMissingSettingsOrProject() throws Exception {
		assertEquals(0, run(folder, "-help"), output);
		assertTrue(output.startsWith("Help Message\n-editor"), output);
		// No arguments at all also print help and exit with 0.
		assertEquals(0, run(folder), output);
		assertTrue(output.startsWith("Help Message"), output);
		
		// config.ini in the working directory names the Flex folder; since nowhere does not exist,
		// the run exits with 1.
		Files.write(new File(folder, "config.ini").toPath(), "flex = nowhere\n".getBytes(StandardCharsets.UTF_8));
		assertEquals(1, run(folder, "-src", "project.xml"), output);
		assertTrue(output.contains("Flex Directory Not Found: nowhere"), output);
		
		// With a real Flex folder the run gets further and fails because the temp folder holds no
		// project.xml.
		String flex = "flex = "+new File("stubs/flex").getAbsolutePath()+"\n";
		Files.write(new File(folder, "config.ini").toPath(), flex.getBytes(StandardCharsets.UTF_8));
		assertEquals(1, run(folder, "-src", "project.xml"), output);
		assertTrue(output.contains("Project file does not exist: project.xml"), output);
	}
}
