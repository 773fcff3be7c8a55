/*
 * Loads localized text from resources on a background thread and keeps every result in static
 * fields shared with the rest of the program. loadLanguages reads the language list into parallel
 * code and name arrays, and loadCommonTexts allocates topicTexts and fills it from the common
 * file. Once selectedLanguage is set, run fills the same array from the base text file, and later
 * runs fetch one topic's text into topicText. Resources are opened through instance, so a GameData
 * must be constructed before any loader runs, and callers poll busy and loadedTopic to learn when
 * a load has finished.
 */
package dream;

import java.io.InputStream;

public final class GameData extends Thread
{
	public static int selectedLanguage = -1;
	public static int loadedLanguage = -1;
	public static int loadedTopic = -1;
	public static int requestedTopic = -1;
	public static String topicText = "";
	private static String[] languageCodes = null;
	public static String[] languageNames = null;
	public static boolean initialized = false;
	public static boolean secondaryLoaded = false;
	public static String[] topicTexts = null;
	public static int topicCount = 0;
	private static int readOffset = 0;
	public static boolean busy = false;
	public static int currentIndex = 0;
	public static int languageCount = 0;
	public static GameData instance; 
	
	public GameData()
	{
		// Every loader opens resources through this static reference, so constructing a second
		// GameData replaces it.
		this.instance = this;
	}

	/**
	 * Does nothing while selectedLanguage is -1. The first run loads the base text. Later runs reload
	 * only when requestedTopic differs from loadedTopic. busy is true for the duration.
	 */
	public final void run()
	{
		if (selectedLanguage == -1)
		{
			return;
		}
		busy = true;
		if (!initialized)
		{
			loadBaseText(selectedLanguage);
			if (!secondaryLoaded)
			{
				loadLightText(selectedLanguage);
			}
			busy = false;
		}
		else if ((requestedTopic == -1) || (loadedTopic == requestedTopic))
		{
			busy = false;
		}
		else
		{
			// Clearing these first leaves loadedTopic at -1 and topicText empty if the topic is
			// not found or the file fails to open.
			loadedTopic = -1;
			topicText = "";
			loadHundredBlock(selectedLanguage, requestedTopic);
			busy = false;
		}
	}

	// Entries have the form "code:name;"
	public static void loadLanguages()
	{
		// At most five languages are kept, and later entries are parsed and dropped. Newlines are
		// skipped only while a code is being read, so they stay inside names. Each byte becomes
		// one char, so "en:English;" gives the code en and the name English.
		languageCodes = new String[5];
		languageNames = new String[5];
		int count = 0;
		String code = "0";
		String token = "";
		try
		{
			int state = 0;
			InputStream in = instance.getClass().getResourceAsStream("/res/texts/languages.txt");
			int ch = 0;
		  	while ((ch = in.read()) != -1)
			{
				if ((state != 0) || ((ch != 13) && (ch != 10)))
				{
			   		if ((state == 0) && (ch == 58))
					{
			 	 		code = token;
						token = "";
						state = 1;
					}
			   		else
					{
			 	 		if ((state != 0) && (ch == 59))
						{
				  			state = 0;
							if (count < 5)
							{
								languageCodes[count] = code;
								languageNames[count] = token;
								count++;
							}
							token = "";
						}
			 	 		else
						{
							token = new StringBuffer().append(token).append((char)ch).toString();
						}
					}
				}
			}
			in.close();
			// This is reached only after the whole file is read; an exception skips it and leaves
			// the earlier count.
			languageCount = count;
		}
		catch (Exception ex)
		{
		}
	}

	public static void loadCommonTexts(int languageIndex)
	{
		// The common file is read only when the language actually changes, and topicTexts is
		// replaced with a fresh 649-slot array. readOffset is zeroed beforehand so the whole file
		// is read, and again afterwards so the next reader starts at the top.
		if ((languageIndex != -1) && (loadedLanguage != languageIndex))
		{
			topicTexts = new String[649];
			topicCount = 649;
			readOffset = 0;
			readTextFile(new StringBuffer().append("/res/texts/com_").append(languageCodes[languageIndex]).append(".txt").toString());
			readOffset = 0;
			loadedLanguage = languageIndex;
		}
	}

	private static void loadBaseText(int languageIndex)
	{
		readOffset = 0;
		topicCount = 649;
		readTextFile(new StringBuffer().append("/res/texts/dream_light_").append(languageCodes[languageIndex]).append(".txt").toString());
		initialized = true;
	}

	private static void loadLightText(int languageIndex)
	{
		topicCount = 649;
		// Unlike loadBaseText, this does not reset readOffset, so reading resumes past the bytes
		// that the previous read skipped and counted.
		readTextFile(new StringBuffer().append("/res/texts/dream_light_").append(languageCodes[languageIndex]).append(".txt").toString());
	}

	// Entries have the form "index:text;"
	private static void readTextFile(String path)
	{
		String key = "0";
		String token = "";
		int bytesRead = 0;
		try
		{
			// topicTexts must already be allocated, as loadCommonTexts does; otherwise the first
			// store throws and the catch ends the read with nothing stored.
			InputStream in = instance.getClass().getResourceAsStream(path);
			// readOffset bytes are skipped first, and bytesRead counts from that point, so
			// readOffset ends as the number of bytes consumed in this call up to the last stored
			// entry.
			in.skip(readOffset);
			int state = 0;
			int ch = 0;
		  	while ((ch = in.read()) != -1)
			{
		 	 	bytesRead++;
		 	 	if ((state != 0) || ((ch != 13) && (ch != 10)))
				{
			   		if ((state == 0) && (ch == 58))
					{
			 	 		key = token;
						token = "";
						state = 1;
					}
			   		else
					{
			 	 		if ((state != 0) && (ch == 59))
						{
				  			state = 0;
					  		currentIndex = Integer.parseInt(key);
					  		// Reading stops at the first index that is 649 or more or that reaches
					  		// topicCount. A non-numeric key throws and ends the read, but entries
					  		// already stored are kept.
					  		if ((currentIndex >= 649) || (currentIndex >= topicCount))
								{
									break;
								}
							topicTexts[currentIndex] = token;
							token = "";
							readOffset = bytesRead;
						}
			 	 		else 
						{
							token = new StringBuffer().append(token).append((char)ch).toString();
						}
					}
				}
			}
			in.close();
		}
		catch (Exception ex)
		{
		}
	}

	private static void loadHundredBlock(int languageIndex, int topicId)
	{
		String key = "0";
		int id = 0;
		String token = "";
		loadedTopic = -1;
		topicText = "";
		topicCount = topicId;
		try
		{
			InputStream in = null;
			int hundred;
			// Topics are grouped into files of one hundred: topic 347 opens the file named 300_
			// followed by the language code.
			System.out.println(new StringBuffer().append("topicId=").append(topicId).append(" hundred=").append(hundred = (topicId / 100) * 100).toString());
			in = instance.getClass().getResourceAsStream(new StringBuffer().append("/res/texts/").append(hundred).append("_").append(languageCodes[languageIndex]).append(".txt").toString());
			int state = 0;
			int ch = 0;
		  	while ((ch = in.read()) != -1)
			{
				if ((state != 0) || ((ch != 13) && (ch != 10)))
				{
		 	 		if ((state == 0) && (ch == 58))
					{
			 	 		key = token;
						token = "";
						state = 1;
					}
		 	 		else
					{
						if ((state == 0) || (ch != 59))
						{
							token = new StringBuffer().append(token).append((char)ch).toString();
						}
						else
						{
							state = 0;
							id = Integer.parseInt(key);
							// The scan stops at the first entry whose key matches; earlier entries
							// are discarded as it goes.
							if (id == requestedTopic)
							{
								topicText = token;
								break;
							}
							token = "";
						}
					}
				}
			}
			in.close();
			// loadedTopic is set only when the scan found the requested key, so callers can treat
			// a -1 after busy clears as not found.
			if (id == requestedTopic)
			{
				loadedTopic = requestedTopic;
			}
		}
		catch (Exception ex)
		{
		}
	}
}
