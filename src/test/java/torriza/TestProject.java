/*
 * Builds a map project in a test folder and runs Process on it, with the static Compiler settings
 * pointed at folder/bin and a Flex stub. Because those settings are static, each new TestProject
 * resets them for every later run in the same JVM. write creates project files, process captures
 * stderr, and the other methods open the client and server outputs.
 */
package torriza;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import torriza.compiler.Compiler;
import torriza.compiler.Process;
import torriza.compiler.library.Flex;

/**
 * A map project in a test's folder, compiled by Process into folder/bin
 */
public class TestProject {
	
	public File folder;
	public File bin;
	public String errors = "";
	
	public TestProject(File folder) {
		this.folder = folder;
		bin = new File(folder, "bin");
		// The relative stub path resolves against the test's working directory.
		Flex.flexDirectory = "stubs/flex";
		Compiler.COMPILERLIBRARY = true;
		Compiler.SOURCE = new File(folder, "project.xml").getPath();
		Compiler.BINARY = bin.getPath();
		Compiler.LIBRARY = Compiler.concatAsPath(Compiler.BINARY, "lib");
		Compiler.MUSICLIBRARY = Compiler.concatAsPath(Compiler.BINARY, "music");
		Compiler.TEMPORARY = Compiler.concatAsPath(Compiler.BINARY, "temp");
	}
	
	public TestProject write(String path, String text) throws IOException {
		File file = new File(folder, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return this;
	}
	
	/**
	 * Runs Process on the project, keeping what it prints on stderr in errors
	 */
	public boolean process() {
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// System.err is restored in finally even when processing throws; errors stays "" when
		// nothing was printed.
		System.setErr(new PrintStream(captured, true));
		try {
			return new Process().processSource();
		} finally {
			System.setErr(err);
			errors = captured.toString();
		}
	}
	
	public File clientFile(int x, int y) {
		// Client file names put y before x: the tile at x 16, y 0 is mapPath_0_16.aow.
		return new File(bin, "client/mapPath/mapPath_"+y+"_"+x+".aow");
	}
	
	public DataInputStream client(int x, int y) throws IOException {
		return new DataInputStream(new FileInputStream(clientFile(x, y)));
	}
	
	public DataInputStream server() throws IOException {
		return new DataInputStream(new FileInputStream(new File(bin, "server/mapPath/mapPath.asw")));
	}
	
	public String text(File file) throws IOException {
		// ISO-8859-1 maps each byte to one char, so any file reads without decoding errors.
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
	}
}
