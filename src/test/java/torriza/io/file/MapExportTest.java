/*
 * Builds small projects in a temporary folder, runs the export through TestProject and reads the
 * binary client and server files back field by field with DataInputStream, so each assertion pins
 * both a value and its place in the stream. The first test walks one tile's client file and the
 * server file to their last byte, then checks that shared music is copied once. The second points
 * the client file's path at a device that refuses writes and expects the build to throw. The third
 * triangulates concave zones in both windings and checks the triangles by count, flags and area.
 */
package torriza.io.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import torriza.TestProject;
import torriza.data.MapZone;
import torriza.geom.MapPoint;

public class MapExportTest {
	
	/**
	 * JUnit makes a fresh temporary directory for each test, and each TestProject here is rooted
	 * in it.
	 */
	@TempDir
	File folder;
	
	/**
	 * A square of four points given only by local coordinates; each comes back from readPolygon as
	 * 0 0 followed by its localX and localY.
	 */
	private static final String SQUARE =
		"<point localX='10' localY='10'/><point localX='90' localY='10'/>" +
		"<point localX='90' localY='90'/><point localX='10' localY='90'/>";
	
	@Test
	public void writesClientAndServerFilesThatReadBackAsTheProjectSays() throws Exception {
		// Five zones cover the cases: Market has sounds and a spawn, Field only a flag, the third
		// only los, Grove shares Market's music and the last has only a spawn. The tile holds one
		// of each graphic and entity kind and a waypoint root with four leaves.
		TestProject project = new TestProject(folder)
			.write("project.xml", "<project tileWidth='100' tileHeight='100' mapDirectory='tiles'>" +
				"<zone name='Market' town='true' music='m.mp3' walkover='w.mp3'>" + SQUARE +
				"<ambient url='a.mp3'/><footstep url='f.mp3'/><spawn type='true' id='4' count='2'/></zone>" +
				"<zone name='Field' skillBank='true'>" + SQUARE + "</zone>" +
				"<zone los='true'>" + SQUARE + "</zone>" +
				"<zone name='Grove' music='m.mp3'>" + SQUARE + "</zone>" +
				"<zone><spawn type='false' id='9' count='1'/>" + SQUARE + "</zone>" +
				"</project>")
			.write("tiles/t.xml", "<tile x='0' y='0' enabled='true' background='bg.png'>" +
				"<tileGraphic row='1' column='2' url='grass.png'/>" +
				"<graphic level='0' url='rock.png'><point localX='5' localY='6'/></graphic>" +
				"<graphic level='2' url='tree.png' reverse='true'><point localX='7' localY='8'/></graphic>" +
				"<entity type='1' radius='30' sound='bird.mp3'><point localX='11' localY='12'/></entity>" +
				"<entity type='2' map='cave' tileX='3' tileY='4' x='5' y='6'><point localX='13' localY='14'/></entity>" +
				"<entity type='3' unitType='true' id='21'><point localX='15' localY='16'/></entity>" +
				"<waypoint data='true'><waypoint/><waypoint data='true'/><waypoint/><waypoint/></waypoint>" +
				"</tile>");
		// Each resource holds its own name as content, so the final check can tell which source
		// the single music copy came from.
		String[] resources = {"m.mp3", "w.mp3", "a.mp3", "f.mp3", "bg.png", "grass.png", "rock.png", "tree.png", "bird.mp3"};
		for (int i=0; i<resources.length; i++)
			project.write(resources[i], resources[i]);
		
		// The error text is the failure message, and the next line also demands it be empty, so
		// any reported error fails the test.
		assertTrue(project.process(), project.errors);
		assertEquals("", project.errors);
		
		// Tile x, tile y and the enabled flag lead the client file.
		DataInputStream client = project.client(0, 0);
		assertEquals(0, client.readInt());
		assertEquals(0, client.readInt());
		assertTrue(client.readBoolean());
		
		//Client zones: Market, Field and Grove, in the order of the project
		assertEquals(3, client.readInt());
		assertEquals("0 0 10 10, 0 0 90 10, 0 0 90 90, 0 0 10 90", readPolygon(client));
		assertEquals("Market", client.readUTF());
		// The two flags follow skillBank, then town: Market gives false, true and Field below
		// gives true, false.
		assertFalse(client.readBoolean());
		assertTrue(client.readBoolean());
		// Music and walkover are library links; a zone without them writes empty strings, as Field
		// does.
		String music = client.readUTF();
		String walkover = client.readUTF();
		// Every link is the one library name read at the end plus an underscore and a suffix.
		assertTrue(music.startsWith("lib_mapPath_0_0_2_"), music);
		assertNotEquals(music, walkover);
		// Ambient and footstep sounds are each a count followed by that many links.
		assertEquals(1, client.readInt());
		String ambient = client.readUTF();
		assertEquals(1, client.readInt());
		String footstep = client.readUTF();
		
		readPolygon(client);
		assertEquals("Field", client.readUTF());
		assertTrue(client.readBoolean());
		assertFalse(client.readBoolean());
		assertEquals("", client.readUTF());
		assertEquals("", client.readUTF());
		assertEquals(0, client.readInt());
		assertEquals(0, client.readInt());
		
		readPolygon(client);
		assertEquals("Grove", client.readUTF());
		// Grove's flags are read only to keep the stream aligned; its music link equals Market's
		// because both name m.mp3.
		client.readBoolean();
		client.readBoolean();
		assertEquals(music, client.readUTF());
		assertEquals("", client.readUTF());
		assertEquals(0, client.readInt());
		assertEquals(0, client.readInt());
		
		//Physical zones: the triangles of the square
		assertEquals(2, client.readInt());
		// The square of the los zone has 4 corners and splits into 4 - 2 = 2 triangles; each is a
		// point count of 3, three points of four ints (16 bytes) skipped, and two flags.
		for (int i=0; i<2; i++) {
			assertEquals(3, client.readInt());
			client.skipBytes(3*16);
			assertFalse(client.readBoolean());
			assertTrue(client.readBoolean());
		}
		
		//Background and tile graphics
		String background = client.readUTF();
		assertTrue(background.startsWith("lib_mapPath_0_0_2_"));
		// Sixteen links follow; grass at row 1, column 2 lands at index 6, which fits four per row
		// (1 × 4 + 2), and every other slot is empty.
		ArrayList<String> links = new ArrayList<String>();
		for (int i=0; i<16; i++)
			links.add(client.readUTF());
		String grass = links.get(6);
		assertTrue(grass.startsWith("lib_mapPath_0_0_2_"));
		assertEquals(15, Collections.frequency(links, ""));
		
		//Graphic levels
		assertEquals(1, client.readInt());
		// Levels 0, 1 and 2 follow in turn, each a count and then x, y, link and reverse flag per
		// graphic; level 1 is empty here, so its count is 0.
		assertEquals(5, client.readInt());
		assertEquals(6, client.readInt());
		String rock = client.readUTF();
		assertFalse(client.readBoolean());
		assertEquals(0, client.readInt());
		assertEquals(1, client.readInt());
		assertEquals(7, client.readInt());
		assertEquals(8, client.readInt());
		String tree = client.readUTF();
		assertTrue(client.readBoolean());
		
		//Sounds and beacons
		assertEquals(1, client.readInt());
		// A sound is x, y, link and radius; the beacon after it, from the type-2 entity, carries
		// only its point, while its map and target go to the server file.
		assertEquals(11, client.readInt());
		assertEquals(12, client.readInt());
		String bird = client.readUTF();
		assertEquals(30, client.readInt());
		assertEquals(1, client.readInt());
		assertEquals(13, client.readInt());
		assertEquals(14, client.readInt());
		
		//Libraries
		assertEquals(1, client.readInt());
		assertEquals("lib_mapPath_0_0_2", client.readUTF());
		// read returning -1 proves no bytes trail the library list.
		assertEquals(-1, client.read());
		client.close();
		
		//Each of the nine resources has a link of its own
		String[] all = {music, walkover, ambient, footstep, background, grass, rock, tree, bird};
		// Nine distinct values show each resource got a link of its own, even though Grove reuses
		// Market's music.
		assertEquals(9, new HashSet<String>(Arrays.asList(all)).size());
		
		DataInputStream server = project.server();
		// The server file opens with the same x, y and enabled flag, then one entry for the type-3
		// entity: its unitType flag, id 21 and point 15, 16.
		assertEquals(0, server.readInt());
		assertEquals(0, server.readInt());
		assertTrue(server.readBoolean());
		assertEquals(1, server.readInt());
		assertTrue(server.readBoolean());
		assertEquals(21, server.readInt());
		assertEquals(15, server.readInt());
		assertEquals(16, server.readInt());
		// Then the type-2 entity: point 13, 14, its map name and the four numbers from tileX,
		// tileY, x and y.
		assertEquals(1, server.readInt());
		assertEquals(13, server.readInt());
		assertEquals(14, server.readInt());
		assertEquals("cave", server.readUTF());
		assertEquals(3, server.readInt());
		assertEquals(4, server.readInt());
		assertEquals(5, server.readInt());
		assertEquals(6, server.readInt());
		//Waypoint tree: data, children, then the four leaves
		assertTrue(server.readBoolean());
		// After the root's data flag and has-children flag come its four leaves in order, each a
		// data flag and a false has-children flag; only the second leaf has data, as in the XML.
		assertTrue(server.readBoolean());
		boolean[] leaves = {false, true, false, false};
		for (int i=0; i<4; i++) {
			assertEquals(leaves[i], server.readBoolean());
			assertFalse(server.readBoolean());
		}
		
		// The triangles are written again in the same form as in the client file.
		assertEquals(2, server.readInt());
		for (int i=0; i<2; i++) {
			assertEquals(3, server.readInt());
			server.skipBytes(3*16);
			assertFalse(server.readBoolean());
			assertTrue(server.readBoolean());
		}
		
		//Server zones: Market, Field, Grove and the spawn zone
		assertEquals(4, server.readInt());
		// The spawn-only zone has no name and reads as an empty string; the los zone is absent
		// here as it is from the client zones.
		String[] names = {"Market", "Field", "Grove", ""};
		for (int i=0; i<4; i++) {
			readPolygon(server);
			assertEquals(names[i], server.readUTF());
			server.readBoolean();
			server.readBoolean();
			int spawns = server.readInt();
			assertEquals(i == 0 || i == 3 ? 1 : 0, spawns);
			// Market's spawn reads true, 4, 2 and the last zone's reads false, 9, 1, straight from
			// the type, id and count attributes.
			if (spawns == 1) {
				assertEquals(i == 0, server.readBoolean());
				assertEquals(i == 0 ? 4 : 9, server.readInt());
				assertEquals(i == 0 ? 2 : 1, server.readInt());
			}
		}
		assertEquals(-1, server.read());
		server.close();
		
		//Market and Grove share their music: it stands once in the music folder
		File[] musicFiles = new File(project.bin, "music").listFiles();
		// One file, holding the content of m.mp3, stands for both zones.
		assertEquals(1, musicFiles.length);
		assertEquals("mapPath_0.mp3", musicFiles[0].getName());
		assertEquals("m.mp3", project.text(musicFiles[0]));
	}
	
	/**
	 * Reads a point count and then four ints per point, joining each group with spaces and the
	 * groups with commas; zero points give an empty string.
	 */
	private static String readPolygon(DataInputStream in) throws Exception {
		int size = in.readInt();
		String polygon = "";
		for (int i=0; i<size; i++)
			polygon += (i > 0 ? ", " : "") + in.readInt()+" "+in.readInt()+" "+in.readInt()+" "+in.readInt();
		return polygon;
	}
	
	@Test
	public void failedWriteOfAMapFileFailsTheBuild() throws Exception {
		TestProject project = new TestProject(folder)
			.write("project.xml", "<project tileWidth='100' tileHeight='100' mapDirectory='tiles'/>")
			.write("tiles/t.xml", "<tile x='0' y='0'/>");
		//A full disk
		File client = project.clientFile(0, 0);
		// The parent folder must exist before the link can be made in it.
		client.getParentFile().mkdirs();
		// On Linux, /dev/full rejects every write with a no-space error, so writing the client
		// file fails; the test needs that device and the right to make links.
		Files.createSymbolicLink(client.toPath(), new File("/dev/full").toPath());
		// The failure must come out of process as an UncheckedIOException.
		assertThrows(UncheckedIOException.class, () -> project.process());
	}
	
	@Test
	public void concaveZoneOfEitherWindingBecomesTrianglesThatCoverIt() {
		// The L encloses 150 × 150 minus a 100 × 100 notch, or 12,500 square units, and must give
		// 6 - 2 = 4 triangles; the arrow head gives 4 - 2 = 2.
		int[][][] shapes = {
			//An L, starting at its reflex corner
			{{50, 50}, {50, 150}, {0, 150}, {0, 0}, {150, 0}, {150, 50}},
			//An arrow head, starting at a corner whose triangle holds the reflex corner
			{{200, 100}, {0, 200}, {60, 100}, {0, 0}}
		};
		for (int s=0; s<shapes.length; s++) {
			int[][] corners = shapes[s];
			// The second pass feeds the corners in reverse, so both windings are checked.
			for (int winding=0; winding<2; winding++) {
				MapZone zone = new MapZone();
				zone.collision = true;
				for (int i=0; i<corners.length; i++) {
					int[] c = corners[winding == 0 ? i : corners.length-1-i];
					// Each corner splits into tile and local parts with tiles of 100: (150, 50)
					// becomes tile 1, 0 at local 50, 50.
					zone.getPolygon().add(new MapPoint(c[0]/100, c[1]/100, c[0]%100, c[1]%100, 100, 100));
				}
				zone.triangulate();
				
				ArrayList<MapZone> triangles = zone.getTriangulated();
				// A simple polygon of n corners splits into n - 2 triangles.
				assertEquals(corners.length-2, triangles.size());
				long covered = 0;
				for (int i=0; i<triangles.size(); i++) {
					MapZone triangle = triangles.get(i);
					assertEquals(3, triangle.getPolygon().size());
					assertTrue(triangle.collision);
					assertFalse(triangle.los);
					// Absolute values drop the sign that winding gives, so the triangles together
					// must have exactly the zone's area.
					covered += Math.abs(area(triangle.getPolygon()));
				}
				assertEquals(Math.abs(area(zone.getPolygon())), covered);
			}
		}
	}
	
	//Twice the signed area
	private static long area(ArrayList<MapPoint> polygon) {
		long area = 0;
		// Shoelace sum over each edge; the modulo wraps the last point back to the first, and the
		// sign flips with the winding.
		for (int i=0; i<polygon.size(); i++) {
			MapPoint a = polygon.get(i);
			MapPoint b = polygon.get((i+1)%polygon.size());
			area += a.getX()*b.getY() - b.getX()*a.getY();
		}
		return area;
	}
}
