package torriza.io.file;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * Writes the map files in the byte order of the Flash client's ByteArray and the
 * server's DataInputStream: big-endian ints, one byte booleans, UTF strings.
 * A failed write throws an UncheckedIOException, so a short map file is not taken as written.
 */
public class BufferWriter {
	
	private DataOutputStream out;
	
	public BufferWriter(OutputStream stream) {
		// Buffered, so bytes may reach the stream only on close. A writer dropped without close
		// can lose its tail.
		out = new DataOutputStream(new BufferedOutputStream(stream));
	}
	
	public void writeInt(int value) {
		try {
			out.writeInt(value);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
	
	public void writeBoolean(boolean value) {
		try {
			out.writeBoolean(value);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
	
	/**
	 * Writes a 2 byte length and the UTF-8 bytes of the string
	 */
	public void writeString(String value) {
		try {
			// writeUTF writes modified UTF-8 and fails on more than 65535 encoded bytes. That
			// failure surfaces here as UncheckedIOException.
			out.writeUTF(value);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
	
	/**
	 * Flushes and closes the stream it was given
	 */
	public void close() {
		try {
			out.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
