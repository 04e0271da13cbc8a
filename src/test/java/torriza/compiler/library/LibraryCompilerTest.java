/*
 * Builds a small project with TestProject and checks how resources are grouped into library SWFs:
 * each library embeds a resource once along with its origin and depth data, and each tile links a
 * resource through the library of its own block. Further tests cover naming libraries without
 * writing SWFs, a missing resource failing only its own library, and a graphic kept in a
 * LibraryQuadTree node when no child fits it.
 */
package torriza.compiler.library;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import torriza.TestProject;
import torriza.compiler.Compiler;
import torriza.map.MapResource;
import torriza.structure.LibraryQuadTree;

public class LibraryCompilerTest {
	
	@TempDir
	File folder;
	
	/**
	 * shared.png lies on two tiles of one block, across.png on tiles of two blocks
	 */
	private TestProject project() throws Exception {
		// Tiles of 100 by 100 sit at x 0, 2 and 16 of row 0; resource paths are relative to the
		// project folder.
		return new TestProject(folder)
			.write("project.xml", "<project tileWidth='100' tileHeight='100' mapDirectory='tiles'/>")
			.write("tiles/t0.xml", "<tile x='0' y='0' background='across.png'><tileGraphic row='0' column='0' url='shared.png'/>" +
				"<graphic level='0' url='own0.png'><point/></graphic></tile>")
			.write("tiles/t2.xml", "<tile x='2' y='0' background='shared.png'><graphic level='1' url='own2.png'><point/></graphic></tile>")
			.write("tiles/t16.xml", "<tile x='16' y='0' background='across.png'/>")
			.write("across.png", "a").write("shared.png", "s").write("own0.png", "0").write("own2.png", "2")
			.write("own0.png.xml", "<library originX='3' originY='4' depth='true' depthPoint1X='1' depthPoint1Y='2' depthPoint2X='5' depthPoint2Y='6'/>")
			.write("own2.png.xml", "<library originX='7' originY='8'/>");
	}
	
	@Test
	public void compilesOneSwfPerLibraryThatEmbedsEachResourceOnceWithItsData() throws Exception {
		TestProject project = project();
		assertTrue(project.process());
		// An empty errors string means nothing was printed on stderr.
		assertEquals("", project.errors);
		
		String[] swf = new File(project.bin, "lib").list();
		Arrays.sort(swf);
		// Arrays.sort orders the names as strings, so 16 comes before 2.
		assertEquals("[lib_mapPath_0_0_2.swf, lib_mapPath_0_0_4.swf, lib_mapPath_16_0_2.swf, lib_mapPath_2_0_2.swf]", Arrays.toString(swf));
		
		// shared.png, used by tiles 0 and 2, is embedded once in one library, while across.png,
		// used by tiles 0 and 16, appears in two.
		assertEquals("[shared.png]", embeds(project, "lib_mapPath_0_0_4"));
		assertEquals("[across.png, own0.png]", embeds(project, "lib_mapPath_0_0_2"));
		assertEquals("[own2.png]", embeds(project, "lib_mapPath_2_0_2"));
		assertEquals("[across.png]", embeds(project, "lib_mapPath_16_0_2"));
		
		String own0 = project.text(classFile(project, "lib_mapPath_0_0_2"));
		// The regex captures own0.png's variable name, whose numeric suffix is not fixed, and
		// requires its data array next: originX 3, originY 4, depthPoint1X 1, depthPoint1Y 2,
		// depthPoint2X 5, depthPoint2Y 6.
		assertTrue(own0.matches("(?s).*own0.png\"\\)]\\s+public var (lib_mapPath_0_0_2_\\d):Class;\\s+public var \\1_data:Array = new Array\\(3, 4, 1, 2, 5, 6\\);.*"), own0);
		// Without depth only the origin, 7 and 8, is written.
		assertTrue(project.text(classFile(project, "lib_mapPath_2_0_2")).contains("lib_mapPath_2_0_2_0_data:Array = new Array(7, 8);"));
		// A resource with no .xml file gets an empty array.
		assertTrue(project.text(classFile(project, "lib_mapPath_0_0_4")).contains("lib_mapPath_0_0_4_0_data:Array = new Array();"));
		
		//Each tile names across.png by the library of its own block
		assertEquals("lib_mapPath_16_0_2_0", background(project, 16));
		assertEquals("lib_mapPath_0_0_4_0", background(project, 2));
		// Tile 0's library holds across.png and own0.png in either order, so its link ends in 0 or
		// 1.
		assertTrue(background(project, 0).matches("lib_mapPath_0_0_2_[01]"));
	}
	
	@Test
	public void nolibWritesNoSwfButStillNamesTheLibraries() throws Exception {
		TestProject project = project();
		// Set after the constructor, which sets it to true, so libraries are named but not
		// compiled.
		Compiler.COMPILERLIBRARY = false;
		assertTrue(project.process());
		assertFalse(new File(project.bin, "lib").exists());
		assertEquals("lib_mapPath_16_0_2_0", background(project, 16));
	}
	
	@Test
	public void missingResourceFailsItsLibraryAndTheMapIsStillWritten() throws Exception {
		TestProject project = project();
		// Deleting own2.png fails only the library that embeds it; process still returns true and
		// reports the failure on stderr.
		new File(folder, "own2.png").delete();
		assertTrue(project.process());
		assertTrue(project.errors.contains("All of the libraries did not compile"), project.errors);
		assertFalse(new File(project.bin, "lib/lib_mapPath_2_0_2.swf").exists());
		assertTrue(new File(project.bin, "lib/lib_mapPath_0_0_4.swf").exists());
		// Tile 2's background still links the library that did compile.
		assertEquals("lib_mapPath_0_0_4_0", background(project, 2));
	}
	
	@Test
	public void graphicThatFitsNoChildStaysInTheNodeLibrary() {
		//A 12 wide tree splits into nodes 6, 3 and 1 wide: column 2 of a 3 wide node fits none of its children
		LibraryQuadTree tree = new LibraryQuadTree(0, 0, 12);
		MapResource graphic = new MapResource(2, 0, new LibraryManager().getResource("rock.png"));
		tree.addGraphicNode(graphic);
		tree.factor();
		Compiler.COMPILERLIBRARY = false;
		// With COMPILERLIBRARY false no Flex run happens, yet the graphic must still receive a
		// library location.
		assertTrue(tree.exportLibrary());
		assertNotNull(graphic.getLibraryLocation());
	}
	
	private static File classFile(TestProject project, String name) {
		return new File(project.bin, "temp/apocLib/"+name+".as");
	}
	
	/**
	 * @return the files that the library's class embeds, resolved from the class's folder
	 */
	private static String embeds(TestProject project, String name) throws Exception {
		File classFile = classFile(project, name);
		Matcher embed = Pattern.compile("Embed\\(source=\"([^\"]*)\"\\)").matcher(project.text(classFile));
		String files = "";
		while (embed.find()) {
			// Each Embed source is resolved from the class folder and canonicalized, and must land
			// in the project folder, which checks the relative paths from getFileName.
			File file = new File(classFile.getParentFile(), embed.group(1)).getCanonicalFile();
			assertEquals(project.folder.getCanonicalFile(), file.getParentFile());
			files += files.isEmpty() ? file.getName() : ", "+file.getName();
		}
		// Sorting makes the result independent of embed order; a class with no embeds gives "[]",
		// because splitting "" yields one empty string.
		String[] sorted = files.split(", ");
		Arrays.sort(sorted);
		return Arrays.toString(sorted);
	}
	
	private static String background(TestProject project, int x) throws Exception {
		DataInputStream client = project.client(x, 0);
		// Skips the first 9 bytes of the client file, then reads two ints that must be 0, then the
		// background link string.
		client.skipBytes(9);
		assertEquals(0, client.readInt());
		assertEquals(0, client.readInt());
		String link = client.readUTF();
		client.close();
		return link;
	}
}
