/*
 * Base for drawable rectangles: holds position, size, visibility and the look of an optional fill
 * and border, and leaves update to subclasses. paint fills the bounds, then draws either the
 * normal border or, while highlighted, the highlight line instead. It uses rounded rectangles
 * through Painter when all four edges are on and a corner radius is set, and plain strips per edge
 * otherwise.
 */
package dream;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite {
    public int x;
    public int y;
       public int width;
  public     int height;
    public boolean visible;
  /**
   * Bit 8 enables the top edge of the border, 4 the bottom, 2 the right and 1 the left; only 15,
   * all four edges, allows rounded corners.
   */
  public byte cornerMask;
    public int cornerRadiusX;
   public  int cornerRadiusY;
    /**
     * -1 means no fill; any other value is an RGB colour for Graphics.setColor.
     */
    public int fillColor;
    /**
     * A positive width draws that many pixels inside the bounds, a negative one that many outside,
     * and 0 draws none.
     */
    public int borderWidth;
   public int borderColor;
  public   int highlightWidth;
   public  int highlightColor;
    public boolean highlighted;
    public GameListener owner;

   public Sprite(int id, int x, int y
           , int w, int h
           , int borderWidth, int borderColor
           , GameListener owner) {
         this.visible = true;
      this.cornerMask = 15;
      this.cornerRadiusX = 0;
      this.cornerRadiusY = 0;
      this.fillColor = -1;
      this.highlightWidth = 1;
      // The highlight defaults to white, 0xFFFFFF, one pixel wide.
      this.highlightColor = 16777215;
      this.highlighted = false;
      this.owner = null;
      this.x = x;
      this.y = y;
      this.width = w;
      this.height = h;
      this.borderColor = borderColor;
      this.borderWidth = borderWidth;
      this.owner = owner;
   }

   /**
    * Moves by the given offsets, while setPosition sets absolute coordinates.
    */
   public void move(int x, int y) {
      this.x += x;
      this.y += y;
   }

   public void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public void paint(Graphics g) {
      if(this.visible) {
         boolean highlight = this.highlighted && this.highlightWidth > 0;
         int color = g.getColor();
         int arcWidth = 0;
         int arcHeight = 0;
         if(this.cornerMask == 15) {
            // The arc is twice the radius, capped at the size: a radius of 10 on a sprite 15 wide
            // gives an arc of 15.
            arcWidth = this.cornerRadiusX * 2 > this.width?this.width:this.cornerRadiusX * 2;
            arcHeight = this.cornerRadiusY * 2 > this.height?this.height:this.cornerRadiusY * 2;
         }

         if(this.fillColor != -1) {
            g.setColor(this.fillColor);
            if(this.cornerMask == 15 && arcWidth > 0 && arcHeight > 0) {
               Painter.fillRoundRect(g, this.x, this.y, this.width, this.height, arcWidth, arcHeight);
            } else {
               g.fillRect(this.x, this.y, this.width, this.height);
            }

            g.setColor(color);
         }

         // A highlighted sprite with highlightWidth 0 draws no line at all, not even its normal
         // border.
         if(highlight || !this.highlighted && this.borderWidth != 0) {
            int lineColor = this.borderColor;
            int lineWidth = this.borderWidth;
            if(highlight) {
               lineColor = this.highlightColor;
               lineWidth = this.highlightWidth;
            }

            g.setColor(lineColor);
            // positive widths draw inside the bounds, negative ones outside
            if(this.cornerMask == 15 && arcWidth > 0 && arcHeight > 0) {
               if(lineWidth > 0) {
                  // The outer ring is drawn once and each inner ring twice, the second time with
                  // arcs 2 larger, so the rings overlap without gaps at the corners; with
                  // lineWidth 3 the inner rings are inset by 2 and then by 1.
                  Painter.drawRoundRect(g, this.x, this.y, this.width - 1, this.height - 1, arcWidth, arcHeight);

                  while(--lineWidth > 0) {
                     Painter.drawRoundRect(g, this.x + lineWidth, this.y + lineWidth, this.width - 1 - 2 * lineWidth, this.height - 1 - 2 * lineWidth, arcWidth - 2 * lineWidth, arcHeight - 2 * lineWidth);
                     Painter.drawRoundRect(g, this.x + lineWidth, this.y + lineWidth, this.width - 1 - 2 * lineWidth, this.height - 1 - 2 * lineWidth, arcWidth - 2 * lineWidth + 2, arcHeight - 2 * lineWidth + 2);
                  }
               } else if(lineWidth < 0) {
                  // With lineWidth -3 the first ring sits 1 pixel outside, and the loop adds rings
                  // 3 and then 2 pixels out.
                  Painter.drawRoundRect(g, this.x - 1, this.y - 1, this.width + 1, this.height + 1, arcWidth, arcHeight);

                  // Negative widths grow outward: lineWidth counts up toward -1, and -lineWidth is
                  // the outset.
                  for(; lineWidth < -1; ++lineWidth) {
                     Painter.drawRoundRect(g, this.x + lineWidth, this.y + lineWidth, this.width - 1 - 2 * lineWidth, this.height - 1 - 2 * lineWidth, arcWidth - 2 * lineWidth, arcHeight - 2 * lineWidth);
                     Painter.drawRoundRect(g, this.x + lineWidth, this.y + lineWidth, this.width - 1 - 2 * lineWidth, this.height - 1 - 2 * lineWidth, arcWidth - 2 * lineWidth + 2, arcHeight - 2 * lineWidth + 2);
                  }
               }
            } else if(lineWidth > 0) {
               // Straight edges are filled strips inside the bounds; the top and bottom strips
               // span the full width, so each corner is covered twice.
               if((this.cornerMask & 8) == 8) {
                  g.fillRect(this.x, this.y, this.width, lineWidth);
               }

               if((this.cornerMask & 4) == 4) {
                  g.fillRect(this.x, this.y + this.height - lineWidth, this.width, lineWidth);
               }

               if((this.cornerMask & 2) == 2) {
                  g.fillRect(this.x + this.width - lineWidth, this.y, lineWidth, this.height);
               }

               if((this.cornerMask & 1) == 1) {
                  g.fillRect(this.x, this.y, lineWidth, this.height);
               }
            } else if(lineWidth < 0) {
               if((this.cornerMask & 8) == 8) {
                  // Outside strips: the top and bottom strips are widened by -lineWidth on each
                  // side so they also cover the outer corners.
                  g.fillRect(this.x + lineWidth, this.y + lineWidth, this.width - 2 * lineWidth, -lineWidth);
               }

               if((this.cornerMask & 4) == 4) {
                  g.fillRect(this.x + lineWidth, this.y + this.height, this.width - 2 * lineWidth, -lineWidth);
               }

               if((this.cornerMask & 2) == 2) {
                  g.fillRect(this.x + this.width, this.y, -lineWidth, this.height);
               }

               if((this.cornerMask & 1) == 1) {
                  g.fillRect(this.x + lineWidth, this.y, -lineWidth, this.height);
               }
            }

            g.setColor(color);
         }
      }

   }

   public abstract void update();
}
