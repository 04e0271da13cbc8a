package torriza.io.file;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the map files in the byte order of the Flash client's ByteArray and the
 * server's DataInputStream: big-endian ints, one byte booleans, UTF strings.
 */
public class BufferWriter {
	
	private DataOutputStream out;
	
	public BufferWriter(OutputStream stream) {
		out = new DataOutputStream(new BufferedOutputStream(stream));
	}
	
	public void writeInt(int value) {
		try {
			out.writeInt(value);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void writeBoolean(boolean value) {
		try {
			out.writeBoolean(value);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes a 2 byte length and the UTF-8 bytes of the string
	 */
	public void writeString(String value) {
		try {
			out.writeUTF(value);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Flushes and closes the stream it was given
	 */
	public void close() {
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
