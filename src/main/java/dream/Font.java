/*
 * Wraps either a bitmap font decoded from a packed resource or a platform lcdui font, and answers
 * line height and text width the same way for both. The resource constructor reads a big-endian
 * header, a glyph table keyed by character and a trailing block of bytes that becomes the atlas
 * image, then sets fromData. The platform constructor keeps the lcdui font and derives sizeClass
 * from its size. Every query branches on fromData, so data fonts rely only on the header values
 * and glyph table filled at load time.
 */
package dream;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class Font
{
	public Image atlas;
  	public javax.microedition.lcdui.Font font;
  	public boolean fromData = false;
  	private int resourceIndex = 0;
  	private int resourceFile = 0;
  	private byte[] pixelData;
  	/**
  	 * Height of one text line for data fonts, read from a version 2 header or derived from the
  	 * tallest glyph in version 1.
  	 */
  	private int lineHeight;
  	private int maxAdvance = 0;
  	public byte letterSpacing;
  	public byte extraSpacing;
  	public Hashtable glyphs;
  	public int color = -1;
  	public int sizeClass = 0;

	private Font(int entryIndex, int fileIndex)
	{
		this.resourceIndex = entryIndex;
		this.resourceFile = fileIndex;
		byte[] fontData = ResourceLoader.loadBytes(entryIndex,fileIndex);
		int pos = 0;
		// The first two bytes hold the format version. Version 2 adds lineHeight and maxAdvance
		// before the two spacing bytes, plus a sixth per-glyph field, offsetY. Any other version
		// leaves pos at 2 with five fields per glyph.
		int version = (fontData[0] & 255) << 8 | fontData[1] & 255;
		pos += 2;
	  	int entryFields = 5;
	  	switch (version)
		{
		  	case 2:
				pos++;
				this.lineHeight = fontData[2];
				pos++;
				this.maxAdvance = fontData[3];
			  	pos++;
				this.letterSpacing = fontData[4];
		  		pos++;
				this.extraSpacing = fontData[5];
				entryFields = 6;
				break;
		  	case 1:
			  	this.lineHeight = 0;
				this.maxAdvance = 0;
				pos++;
				this.letterSpacing = fontData[2];
			  	pos++;
				this.extraSpacing = fontData[3];
				entryFields = 5;
	  	}
		// Each glyph entry is entryFields big-endian 16-bit values: code, atlasX, atlasY, advance,
		// glyphHeight and, in version 2, offsetY. A version 2 entry is therefore 12 bytes, and
		// glyph 3 starts at pos + 36.
		int glyphCount = ((fontData[pos] & 255) << 8 | fontData[(pos + 1)] & 255);
		pos += 2;
		this.glyphs = new Hashtable(glyphCount);
	  	for (int index = 0; index < glyphCount; index++)
		{
	 		int code = 0;
			code |= fontData[(pos + index * entryFields * 2 + 0)] << 8 & 65280;
		  	code |= fontData[(pos + index * entryFields * 2 + 1)] & 255;
		  	Character key = new Character((char)code);
			Glyph glyph = new Glyph();
			glyph.atlasX = (short)((fontData[(pos + index * entryFields * 2 + 2)] & 255) << 8 | fontData[(pos + index * entryFields * 2 + 3)] & 255);
			glyph.atlasY = (short)((fontData[(pos + index * entryFields * 2 + 4)] & 255) << 8 | fontData[(pos + index * entryFields * 2 + 5)] & 255);
		  	glyph.advance = (short)((fontData[(pos + index * entryFields * 2 + 6)] & 255) << 8 | fontData[(pos + index * entryFields * 2 + 7)] & 255);
		  	glyph.glyphHeight = (short)((fontData[(pos + index * entryFields * 2 + 8)] & 255) << 8 | fontData[(pos + index * entryFields * 2 + 9)] & 255);
		  	// Version 1 files carry no line metrics, so lineHeight becomes the tallest glyph and
		  	// maxAdvance the widest advance seen.
		  	if (version == 1)
			{
				glyph.offsetY = 0;
		  	    this.lineHeight = Math.max(glyph.glyphHeight, this.lineHeight);
		  	    this.maxAdvance = Math.max(glyph.advance + glyph.offsetY, this.maxAdvance);
	  	  	}
		  	else
			{
  	  		glyph.offsetY = (short)((fontData[(pos + index * entryFields * 2 + 10)] & 255) << 8 | fontData[(pos + index * entryFields * 2 + 11)] & 255);
			}
		  	this.glyphs.put(key, glyph);
		}
	  	// Everything after the glyph table is copied out and given to Painter.createImage to build
	  	// the atlas.
	  	pos += glyphCount * entryFields * 2;
	  	this.pixelData = new byte[fontData.length - pos];
	  	for (int k = 0; k < this.pixelData.length; k++)
		{
	   		this.pixelData[k] = fontData[(pos + k)];
		}
	  	this.atlas= Painter.createImage(pixelData, 0, pixelData.length);
	  	this.fromData = true;
		this.sizeClass = 0;
	  	System.gc();
	}

	private Font(javax.microedition.lcdui.Font systemFont)
	{
		this.font = systemFont;
		this.fromData = false;
		// Any other size leaves sizeClass 0.
		if (systemFont.getSize() == javax.microedition.lcdui.Font.SIZE_SMALL)
		{
			this.sizeClass = BaseScreen.scale(1);
			return;
		}
		if (this.font.getSize() == javax.microedition.lcdui.Font.SIZE_MEDIUM)
		{
			this.sizeClass = BaseScreen.scale(2);
			return;
		}
	  	if (this.font.getSize() == javax.microedition.lcdui.Font.SIZE_LARGE)
		{
			this.sizeClass = BaseScreen.scale(3);
		}
	}

	public final Object copy()
	{
		// A data font is rebuilt by reloading its resource, then the fields below overwrite the
		// fresh values. The copy therefore shares the original's atlas, pixel bytes and glyph
		// table but keeps its own color and spacing fields.
		Font makeCopy = this.fromData ? new Font(this.resourceIndex, this.resourceFile) : new Font(this.font);
		makeCopy.fromData = this.fromData;
		makeCopy.atlas = this.atlas;
		makeCopy.pixelData = this.pixelData;
		makeCopy.lineHeight = this.lineHeight;
		makeCopy.maxAdvance = this.maxAdvance;
		makeCopy.letterSpacing = this.letterSpacing;
		makeCopy.extraSpacing = this.extraSpacing;
		makeCopy.glyphs = this.glyphs;
		makeCopy.color = this.color;
		makeCopy.sizeClass = this.sizeClass;
		return makeCopy;
	}

	public static Font fromResource(int entryIndex, int fileIndex)
	{
		return new Font(entryIndex,fileIndex);
	}

	public static Font createDefault()
	{
		return new Font(javax.microedition.lcdui.Font.getDefaultFont());
	}

	public static Font create(int face, int style, int size)
	{
		return new Font(javax.microedition.lcdui.Font.getFont(face, style, size));
	}

	public final int getLineHeight()
	{
		// Data fonts use the stored lineHeight; platform fonts ask lcdui.
		return this.fromData ? this.lineHeight : this.font.getHeight();
	}

	public final int getStringWidth(String text)
	{
		return this.fromData ? getSubstringWidth(text, 0, text.length()) : this.font.stringWidth(text);
	}

	public final int getSubstringWidth(String text, int offset, int length)
	{
		if (!this.fromData)
		{
			return this.font.substringWidth(text, offset, length);
		}
		if (text == null)
		{
			throw (new NullPointerException());
		}
	  	// Bounds follow String rules: offset 2 with length 3 on a four-character text throws,
	  	// because 2 + 3 exceeds 4.
	  	if ((offset < 0) || (length < 0) || ((offset + length) > text.length()))
		{
			throw (new StringIndexOutOfBoundsException());
		}
	  	// Each character adds its glyph advance plus letterSpacing, and characters with no glyph
	  	// add nothing. With advances 5 and 6 and letterSpacing 1, "ab" measures 13.
	  	int width = 0;
	  	for (int k = offset; (k < text.length()) && (k < offset + length); k++)
		{
			Character key = new Character(text.charAt(k));
			Glyph glyph = null;
			if ((glyph = (Glyph)this.glyphs.get(key)) != null)
			{
		 	 	width += glyph.advance + this.letterSpacing;
			}
		}
		return width;
	}
}
