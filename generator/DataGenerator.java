/*
 * Build-time generator of the program's binary resources, run by Maven before packaging:
 * res/data.res, res/data1.res and res/data2.res in ResourceLoader's layout. The fonts are rendered
 * from a system font, the music is a short MIDI tune, and every image is a blank placeholder (a
 * white PNG with a thin grey outline), sized for the layout code that cuts and places it.
 *
 * Usage: java DataGenerator.java OUTPUT_FOLDER
 */
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * Colours of the plain and highlighted fonts, as 0xRRGGBB for java.awt.Color.
 */
public class DataGenerator {
    static final int TEXT = 0x3A1F5C;
    static final int HIGHLIGHT = 0xC2185B;

    public static void main(String[] args) throws Exception {
        File dir = new File(args[0]);
        // The folder may already exist, so the result of mkdirs is not checked.
        dir.mkdirs();
        // data.res: fonts 0, 1 and 3, the music 5 and the screen images 6-13; 2 and 4 are unused.
        write(new File(dir, "data.res"), 0, new byte[][] {
            font(java.awt.Font.BOLD, 16, 26, TEXT), font(java.awt.Font.BOLD, 16, 26, HIGHLIGHT), new byte[0],
            font(java.awt.Font.PLAIN, 13, 18, TEXT), new byte[0], midi(),
            image(20, 20), image(41, 66), image(240, 28), image(240, 35),
            image(200, 190), image(44, 12), image(60, 30), image(170, 28)});
        // data1.res: splash, loading, the two title banners and the title background.
        write(new File(dir, "data1.res"), 14, new byte[][] {
            image(120, 120), image(120, 60), image(211, 198), image(240, 320)});
        // data2.res: the meaning screen's intro sheets, portraits and character.
        write(new File(dir, "data2.res"), 18, new byte[][] {
            image(70, 23), image(481, 120), image(86, 107), image(100, 100),
            image(80, 80), image(80, 80), image(80, 80), image(80, 80),
            image(240, 90), image(217, 81)});
    }

    /** An int body size (file length - 30), 26 bytes, the first index, one offset per entry. */
    static void write(File file, int firstIndex, byte[][] entries) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        out.writeInt(firstIndex);
        // Offsets count from the start of the file: the 30-byte header, the first-index int, then
        // one int per entry. With four entries, the first entry starts at 30 + 4 + 16 = 50.
        int offset = 30 + 4 + 4 * entries.length;
        for (byte[] entry : entries) {
            out.writeInt(offset);
            // Each entry is stored as a 4-byte length followed by its bytes.
            offset += 4 + entry.length;
        }
        for (byte[] entry : entries) {
            out.writeInt(entry.length);
            out.write(entry);
        }
        // The body is built first because the header's leading int is its size, which is the file
        // length minus 30.
        try (DataOutputStream file30 = new DataOutputStream(new FileOutputStream(file))) {
            file30.writeInt(body.size());
            // The 26 zero bytes pad the header to 30 bytes.
            file30.write(new byte[26]);
            body.writeTo(file30);
        }
    }

    /** Font version 2: line height, max advance, spacings, glyph records, then the atlas PNG. */
    static byte[] font(int style, int size, int lineHeight, int rgb) throws IOException {
        StringBuilder chars = new StringBuilder();
        // This keeps 32 to 126 and 161 to 255 and skips 127 to 160, giving 95 + 95 = 190
        // characters.
        for (char c = 32; c < 256; c++) {
            if (c < 127 || c > 160) {
                chars.append(c);
            }
        }
        // A 1x1 image only supplies a Graphics for the metrics, because the atlas size is not
        // known yet.
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        java.awt.Font awtFont = new java.awt.Font(java.awt.Font.SANS_SERIF, style, size);
        FontMetrics metrics = probe.createGraphics().getFontMetrics(awtFont);
        int glyphHeight = metrics.getAscent() + metrics.getDescent();
        int atlasWidth = 256;
        int[][] cells = new int[chars.length()][];
        int x = 0, y = 0, maxAdvance = 0;
        for (int i = 0; i < chars.length(); i++) {
            int advance = metrics.charWidth(chars.charAt(i));
            // A glyph that would cross the 256-pixel width starts a new row, one glyph height
            // lower.
            if (x + advance > atlasWidth) {
                x = 0;
                y += glyphHeight;
            }
            cells[i] = new int[] {x, y, advance};
            x += advance;
            maxAdvance = Math.max(maxAdvance, advance);
        }
        // The height y + glyphHeight takes in the last row.
        BufferedImage atlas = new BufferedImage(atlasWidth, y + glyphHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = atlas.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(awtFont);
        g.setColor(new Color(rgb));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(2);
        // writeByte keeps only the low 8 bits, so the line height and the widest advance must stay
        // under 256.
        out.writeByte(lineHeight);
        out.writeByte(maxAdvance);
        out.writeByte(0);
        out.writeByte(metrics.charWidth(' '));
        out.writeShort(chars.length());
        for (int i = 0; i < chars.length(); i++) {
            // The clip keeps antialiased edges inside the glyph's own cell and out of its
            // neighbours.
            g.setClip(cells[i][0], cells[i][1], cells[i][2], glyphHeight);
            g.drawString(String.valueOf(chars.charAt(i)), cells[i][0], cells[i][1] + metrics.getAscent());
            out.writeShort(chars.charAt(i));
            out.writeShort(cells[i][0]);
            out.writeShort(cells[i][1]);
            out.writeShort(cells[i][2]);
            out.writeShort(glyphHeight);
            // The glyph is centred in the line: a line height of 26 and a glyph height of 19 give
            // (26 - 19) / 2 = 3.
            out.writeShort((lineHeight - glyphHeight) / 2);
        }
        g.dispose();
        // The PNG follows the glyph records directly, with no length of its own.
        ImageIO.write(atlas, "png", out);
        return bytes.toByteArray();
    }

    /** A blank placeholder of the given size: white, with a grey outline. */
    static byte[] image(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.LIGHT_GRAY);
        // The rectangle is drawn at width - 1 and height - 1 so the outline stays inside the
        // image.
        g.drawRect(0, 0, width - 1, height - 1);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    /** A short looping tune: eight notes on a piano. */
    static byte[] midi() throws Exception {
        // Four ticks per quarter note. Each note starts on a beat (i * 4) and ends one tick early
        // (i * 4 + 3).
        Sequence sequence = new Sequence(Sequence.PPQ, 4);
        Track track = sequence.createTrack();
        int[] notes = {60, 64, 67, 72, 67, 64, 62, 60};
        for (int i = 0; i < notes.length; i++) {
            track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, notes[i], 90), i * 4));
            track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, notes[i], 0), i * 4 + 3));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Type 0 MIDI file, which starts with "MThd".
        MidiSystem.write(sequence, 0, bytes);
        return bytes.toByteArray();
    }
}
