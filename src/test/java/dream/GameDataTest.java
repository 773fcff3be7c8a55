/*
 * Tests language and text parsing by loading GameData in a class loader of its own for each case.
 * That loader's path puts a temporary res/texts folder ahead of the built classes. The class's
 * public static fields and methods are then reached by reflection through the get, set and
 * loadCommonTexts helpers.
 */
package dream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

/**
 * GameData reads its texts from fixed resource paths, so each case loads a copy of the class
 * whose /res/texts/ comes from files written here.
 */
public class GameDataTest
{
	/**
	 * The GameData class from the latest texts call. Each call replaces it, so its statics start
	 * fresh.
	 */
	private Class gameData;

	private void texts(String... namesAndContents) throws Exception
	{
		File folder = java.nio.file.Files.createTempDirectory("texts").toFile();
		new File(folder, "res/texts").mkdirs();
		for (int i = 0; i < namesAndContents.length; i += 2)
		{
			OutputStream out = new FileOutputStream(new File(folder, "res/texts/" + namesAndContents[i]));
			// Written as ISO-8859-1, so characters such as ç and ñ each take one byte.
			out.write(namesAndContents[i + 1].getBytes("ISO-8859-1"));
			out.close();
		}
		URL[] path = {folder.toURI().toURL(), new File("target/classes").toURI().toURL()};
		// A null parent means only the bootstrap loader is asked before this path. GameData is
		// therefore loaded again from target/classes instead of being shared with the test's copy,
		// and its resource lookups see the temporary folder first.
		gameData = new URLClassLoader(path, null).loadClass("dream.GameData");
		gameData.newInstance();
		gameData.getMethod("loadLanguages").invoke(null);
	}

	private Object get(String name) throws Exception
	{
		Field field = gameData.getField(name);
		return field.get(null);
	}

	private void set(String name, Object value) throws Exception
	{
		gameData.getField(name).set(null, value);
	}

	private void loadCommonTexts(int language) throws Exception
	{
		gameData.getMethod("loadCommonTexts", int.class).invoke(null, language);
	}

	@Test
	public void languagesAreCodeAndNameEntriesOfWhichFiveAreKept() throws Exception
	{
		// Six entries, separated by semicolons, with CR LF or LF between some of them. Only the
		// first five names are kept. A name runs from the first colon to the next semicolon, so it
		// keeps the line break and the second colon.
		texts("languages.txt", "en:English;\r\nfr:Fran\nçais:x;\nde:Deutsch;it:Italiano;es:Español;pt:Português;",
				"com_fr.txt", "1:un;");
		assertEquals(5, get("languageCount"));
		assertArrayEquals(new String[] {"English", "Fran\nçais:x", "Deutsch", "Italiano", "Español"},
				(String[]) get("languageNames"));
		// The line breaks between entries do not reach the code: com_fr.txt is found
		loadCommonTexts(1);
		// Language 1 is the second entry (fr), so its common texts come from com_fr.txt.
		assertEquals("un", ((String[]) get("topicTexts"))[1]);
	}

	@Test
	public void textEntriesKeepTheirLineBreaksAndStopAtAnIndexPastTheCount() throws Exception
	{
		// Text 2 spans two lines. Index 649 comes before 3, so reading stops there and text 3 is
		// never stored.
		texts("languages.txt", "en:English;", "com_en.txt", "1:one;\r\n2:two\nlines;\n649:past;\n3:three;");
		loadCommonTexts(0);
		String[] texts = (String[]) get("topicTexts");
		assertEquals("one", texts[1]);
		assertEquals("two\nlines", texts[2]);
		assertNull(texts[3]);
	}

	@Test
	public void meaningComesFromTheFileOfItsHundredOrIsLeftUnloaded() throws Exception
	{
		// Topics are read from the file named after their hundred. 1234 and 1235 both belong to
		// 1200_en.txt.
		texts("languages.txt", "en:English;", "1200_en.txt", "1233:other;\n1234:dream;",
				"1300_en.txt", "1334:wrong file;");
		set("selectedLanguage", new Integer(0));
		set("initialized", Boolean.TRUE);
		set("requestedTopic", new Integer(1234));
		((Runnable) gameData.newInstance()).run();
		// Running an instance as a Runnable loads requestedTopic, here 1234, into loadedTopic and
		// topicText.
		assertEquals(1234, get("loadedTopic"));
		assertEquals("dream", get("topicText"));
		set("requestedTopic", new Integer(1235));
		((Runnable) gameData.newInstance()).run();
		// 1235 is not in 1200_en.txt, so the load leaves loadedTopic at -1 and topicText empty.
		assertEquals(-1, get("loadedTopic"));
		assertEquals("", get("topicText"));
	}
}
