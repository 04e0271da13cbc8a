/*
 * Checks ProjectParser through TestProject and directly: a zone reaches each tile its points name,
 * a tile file that does not parse is reported and skipped without failing the build, a file that
 * is not a usable project fails to load, and a tile's nested waypoint elements become a tree of
 * WaypointQuadTreeNode.
 */
package torriza.io.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import torriza.TestProject;
import torriza.structure.WaypointQuadTreeNode;

public class ProjectParserTest {
	
	@TempDir
	File folder;
	
	@Test
	public void loadsTilesAndGivesZonesToEachTileTheyCrossSkippingCorruptTiles() throws Exception {
		TestProject project = new TestProject(folder)
			.write("project.xml", "<project tileWidth='100' tileHeight='100' mapDirectory='tiles'>" +
				"<zone name='Bridge'><point tileX='0' tileY='0' localX='50' localY='10'/>" +
				"<point tileX='1' tileY='0' localX='50' localY='10'/><point tileX='1' tileY='0' localX='50' localY='90'/></zone>" +
				"</project>")
			.write("tiles/a.xml", "<tile x='0' y='0' enabled='true'/>")
			.write("tiles/b.xml", "<tile x='1' y='0'/>")
			.write("tiles/c.xml", "<tile x='2' y='0'/>")
			.write("tiles/bad.xml", "<tile x='3' y='0'>");
		
		// The unclosed tag in bad.xml is only reported, so process still returns true, and no
		// client file is made for tile 3.
		assertTrue(project.process());
		assertTrue(project.errors.contains("Corrupt XML File: "+new File(folder, "tiles/bad.xml").getAbsolutePath()), project.errors);
		assertFalse(project.clientFile(3, 0).exists());
		
		int[] zones = {1, 1, 0};
		// Only a.xml sets enabled; the other tiles read false.
		boolean[] enabled = {true, false, false};
		for (int x=0; x<3; x++) {
			DataInputStream client = project.client(x, 0);
			assertEquals(x, client.readInt());
			assertEquals(0, client.readInt());
			assertEquals(enabled[x], client.readBoolean());
			assertEquals(zones[x], client.readInt());
			client.close();
		}
	}
	
	@Test
	public void projectThatCannotBeLoadedFails() throws Exception {
		TestProject project = new TestProject(folder).write("project.xml", "not xml");
		assertFalse(project.process());
		assertTrue(project.errors.contains("Project file could not be loaded"));
		
		// A root element other than project fails to load, as does a project without tileWidth and
		// tileHeight.
		project.write("project.xml", "<tile mapDirectory='.'/>");
		assertFalse(new ProjectParser(new File(folder, "project.xml").getPath()).loadProject());
		
		project.write("project.xml", "<project mapDirectory='tiles'/>");
		assertFalse(new ProjectParser(new File(folder, "project.xml").getPath()).loadProject());
	}
	
	@Test
	public void waypointTreeIsReadFromTheTileFile() throws Exception {
		TestProject project = new TestProject(folder)
			.write("nested.xml", "<tile><waypoint><waypoint data='true'/><waypoint/><waypoint/>" +
				"<waypoint><waypoint/><waypoint/><waypoint data='true'/><waypoint/></waypoint></waypoint></tile>")
			.write("none.xml", "<tile/>");
		// project.xml is never written here; loadTile works on an XML root handed to it, without
		// loadProject.
		ProjectParser parser = new ProjectParser(new File(folder, "project.xml").getPath());
		XMLParser xml = new XMLParser();
		
		assertTrue(xml.readFile(new File(project.folder, "nested.xml")));
		// The outer waypoint has no data; its four children come in order, and the fourth has four
		// of its own, with data only on the third.
		WaypointQuadTreeNode root = parser.loadTile(xml.getRoot()).getWaypointData();
		assertFalse(root.hasData());
		WaypointQuadTreeNode[] children = root.getChildren();
		assertEquals(4, children.length);
		assertTrue(children[0].hasData());
		assertFalse(children[0].hasChildren());
		assertTrue(children[3].getChildren()[2].hasData());
		assertFalse(children[3].getChildren()[1].hasData());
		
		assertTrue(xml.readFile(new File(project.folder, "none.xml")));
		root = parser.loadTile(xml.getRoot()).getWaypointData();
		assertFalse(root.hasData());
		assertFalse(root.hasChildren());
		// With no waypoint element the root still exists, but getChildren gives null rather than
		// an empty array.
		assertNull(root.getChildren());
	}
}
