/*
 * Reads the same entries in both loader modes and checks that they match. The modes are 1 and 0,
 * called streamed and cached by the test. The bytes are also checked against the type of each
 * entry: a MIDI header for entry 5 and a PNG signature for entry 17, read with second argument 1.
 * Entry 30 read with second argument 3 gives null in both modes.
 */
package dream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ResourceLoaderTest
{
	@Test
	public void cachedAndStreamedModesReadTheSameEntry() throws Exception
	{
		ResourceLoader.setMode(1);
		byte[] streamed = ResourceLoader.loadBytes(5);
		byte[] streamedFromSecondFile = ResourceLoader.loadBytes(17, 1);
		ResourceLoader.setMode(0);
		assertArrayEquals(streamed, ResourceLoader.loadBytes(5));
		assertArrayEquals(streamedFromSecondFile, ResourceLoader.loadBytes(17, 1));
		assertEquals("MThd", new String(streamed, 0, 4, "ISO-8859-1"));
		// A PNG signature has the letters PNG at bytes 1 to 3, after its first byte.
		assertEquals("PNG", new String(streamedFromSecondFile, 1, 3, "ISO-8859-1"));
	}

	@Test
	public void entryOfAMissingFileIsNull()
	{
		ResourceLoader.setMode(1);
		assertNull(ResourceLoader.loadBytes(30, 3));
		ResourceLoader.setMode(0);
		assertNull(ResourceLoader.loadBytes(30, 3));
	}
}
