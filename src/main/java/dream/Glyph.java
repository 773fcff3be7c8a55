package dream;

/**
 * One character of a bitmap font: its cell in the font atlas, its advance and its vertical
 * offset in the line.
 */
public final class Glyph
{
	public short atlasX;
	public short atlasY;
	public short advance;
	public short glyphHeight;
	/**
	 * This is set to (lineHeight - glyphHeight) / 2 by the data generator.
	 */
	public short offsetY;
}
