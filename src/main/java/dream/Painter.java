/*
 * Static drawing helpers used by the sprite and text code: a drawRegion wrapper that clips the
 * source rectangle, text output that reverses Arabic runs and then draws with either a bitmap
 * glyph atlas or a native font, and rounded rectangles whose size is widened by BaseScreen.scale
 * amounts. The current font is a single static Font, and setFontInfo replaces it for every later
 * drawText call.
 */
package dream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Painter {

   private static Font fontInfo = Font.createDefault();

   /**
    * Clips the source rectangle to the image bounds before drawing. When x or y is negative, the
    * size shrinks by the same amount while the origin moves to 0, so the right or bottom edge of
    * the region stays.
    */
   public static void drawImageRegion(Graphics g, Image image, int x, int y, int width, int height, int anchor, int targetX, int targetY, int targetAnchor) {
      if(x < 0) {
         width += x;
         x = 0;
      }

      if(y < 0) {
         height += y;
         y = 0;
      }

      // Clamps the far edges: with an image 64 wide, x 60 and width 12 becomes width 4.
      if(x + width > image.getWidth()) {
         width = image.getWidth() - x;
      }

      if(y + height > image.getHeight()) {
         height = image.getHeight() - y;
      }

      g.drawRegion(image, x, y, width, height, anchor, targetX, targetY, targetAnchor);
   }

   public static void translate(Graphics g, int x, int y) {
      g.translate(x, y);
   }

   public static void setFontInfo(Font info) {
      fontInfo = info;
   }

   public static Font getFontInfo() {
      return fontInfo;
   }

 
   /**
    * Rebuilds the string one run at a time. A left-to-right run is copied to the same positions,
    * and an Arabic run is written back to front when it ends, either at a character of the other
    * kind or at the end of the string. For "ab", two Arabic letters, then "c", the two Arabic
    * letters swap places at positions 2 and 3 and the rest stays. The length never changes, since
    * output always equals the start index of the current run.
    */
   public static void drawText(Graphics g, String str, int x, int y, int anchor) {
      // runs of Arabic characters (U+06xx) are reversed for display
      char[] chars = new char[str.length()];
      boolean isLTR = true;
      int output = 0;
      int runLength = 0;
      int j;
      int i;
      for(i = 0; i < str.length(); ++i) {
         if((str.charAt(i) >> 8 & 255) == 6) {
            if(isLTR) {
               for(j = output; j < output + runLength; ++j) {
                  chars[j] = str.charAt(j);
               }

               output += runLength;
               isLTR = false;
               runLength = 0;
            }

            ++runLength;
         } else {
            if(!isLTR) {
               for(j = output; j < output + runLength; ++j) {
                  // i is the index just after the run, so j = output maps to the run's last
                  // character and the run is read backwards.
                  chars[j] = str.charAt(i - 1 - (j - output));
               }

               output += runLength;
               isLTR = true;
               runLength = 0;
            }

            ++runLength;
         }
      }

      // The last run is written here, since no following character triggers the copy inside the
      // loop.
      if(isLTR) {
         for(j = output; j < output + runLength; ++j) {
            chars[j] = str.charAt(j);
         }
      } else {
         for(j = output; j < output + runLength; ++j) {
            chars[j] = str.charAt(i - 1 - (j - output));
         }
      }

      str = new String(chars);
 
      if(fontInfo.fromData) {
         // Bitmap fonts position the text themselves. HCENTER and VCENTER center it; BOTTOM and
         // RIGHT shift it by the whole height and width.
         if((anchor & Graphics.VCENTER) != 0) {
            y -= fontInfo.getLineHeight() / 2;
         }

         if((anchor & Graphics.HCENTER) != 0) {
            x -= fontInfo.getStringWidth(str) / 2;
         }

         if((anchor & Graphics.BOTTOM) != 0) {
            y -= fontInfo.getLineHeight();
         }

         if((anchor & Graphics.RIGHT) != 0) {
            x -= fontInfo.getStringWidth(str);
         }

         int xPos = x;

         for(i = 0; i < str.length(); ++i) {
            // Spaces need no glyph and advance by extraSpacing plus letterSpacing; characters
            // without a glyph in the table are skipped and take no room.
            if(str.charAt(i) == 32) {
               xPos += fontInfo.extraSpacing + fontInfo.letterSpacing;
            } else {
               Character ch = new Character(str.charAt(i));
               Glyph gi;
               if((gi = (Glyph)fontInfo.glyphs.get(ch)) != null) {
                  // Each glyph is cut from the atlas at its own position, with its advance as the
                  // source width, and is placed offsetY below the line top.
                  drawImageRegion(g, fontInfo.atlas, gi.atlasX, gi.atlasY, gi.advance, gi.glyphHeight, 0, xPos, y + gi.offsetY, Graphics.TOP | Graphics.LEFT);
                  xPos += gi.advance + fontInfo.letterSpacing;
               }
            }
         }
      } else {
         int color = g.getColor();
         g.setFont(fontInfo.font);
         // -1 keeps the colour already set on g; the previous colour is restored after drawing in
         // both cases.
         if(fontInfo.color != -1) {
            g.setColor(fontInfo.color);
         }

         g.drawString(str, x, y + fontInfo.sizeClass, anchor);
         g.setColor(color);
      }

   }

   public static Image createImage(byte[] data, int offset, int size) {
      return Image.createImage(data, offset, size);
   }

   public static void drawRoundRect(Graphics g, int x, int y, int width, int height, int arcw, int arch) {
      // Nothing is drawn for a zero or negative size.
      if(width > 0 && height > 0) {
         g.drawRoundRect(x, y, width + BaseScreen.scale(4), height + BaseScreen.scale(5), arcw, arch);
      }

   }

   public static void fillRoundRect(Graphics g, int x, int y, int width, int height, int arcw, int arch) {
      if(width > 0 && height > 0) {
         g.fillRoundRect(x, y, width + BaseScreen.scale(6), height + BaseScreen.scale(7), arcw, arch);
      }

   }
}
