/*
 * Draws one frame at a time from a grid of equal frames cut out of a region of an image, and
 * animates it either by stepping through the grid or by cycling the drawRegion rotation. update is
 * meant to be called once per tick: it counts ticks up to frameDelay, then advances the frame or
 * the rotation of this sprite and of its child sprites together. paint draws the current frame
 * through Painter.drawImageRegion, then the children, then the inherited fill and border from
 * Sprite.
 */
package dream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite extends Sprite {
   /**
    * Column and row of the current frame within the region; the frame's source corner is the
    * offset plus the index times the frame width or height.
    */
   public int frameX, frameY;
   /**
    * Transform passed to Graphics.drawRegion; the rotation cycles in update use 0, 5, 3 and 6, the
    * MIDP values for no rotation and for 90, 180 and 270 degrees.
    */
   public int mode;
   public Image image;
   /**
    * Top-left corner of the region of the image that holds the frame grid.
    */
   public int offsetX, offsetY;
   /**
    * Size of that region; advanceFrame wraps when the next frame would start at or past srcWidth
    * or srcHeight.
    */
   public int srcWidth, srcHeight;
   /**
    * 0 keeps the sprite still, 1 steps through frames, and 2 and 3 rotate a quarter turn per step
    * in opposite directions.
    */
   public int animType;
  /**
   * Number of update calls per step; with 3, the step happens on every third call.
   */
  public  int frameDelay;
  public  int tick;
 private int childCount;
  private AnimatedSprite[] children;

   /**
    * Uses the whole image as the frame region.
    */
   public AnimatedSprite(int id, Image image, int x, int y, int frameWidth, int frameHeight, int mode, int animType, int fDelay, int borderWidth, int borderColor, GameListener owner) {
      this(id, image, 0, 0, image.getWidth(), image.getHeight(), x, y, frameWidth, frameHeight, mode, animType, fDelay, borderWidth, borderColor, owner);
   }

   public AnimatedSprite(int id, Image image, int offX, int offY, int srcW, int srcH, int x, int y, int frameWidth, int frameHeight, int mode, int animType, int fDelay, int borderWidth, int borderColor, GameListener owner) {
      super(id, x, y, frameWidth, frameHeight, borderWidth, borderColor, owner);
      this.frameX = 0;
      this.frameY = 0;
      this.mode = 0;
      this.offsetX = 0;
      this.offsetY = 0;
      this.srcWidth = 0;
      this.srcHeight = 0;
      this.animType = 0;
      this.frameDelay = 1;
      this.tick = 0;
      this.childCount = 0;
      this.offsetX = offX;
      this.offsetY = offY;
      this.srcWidth = srcW;
      this.srcHeight = srcH;
      // A frame size of -1 means one frame spanning the whole region, so advanceFrame always wraps
      // back to frame 0, 0.
      if(frameWidth == -1) {
         this.width = srcW;
      }

      if(frameHeight == -1) {
         this.height = srcH;
      }

      this.image = image;
      this.mode = mode;
      this.animType = animType;
      this.frameDelay = fDelay;
   }

   public final void paint(Graphics g) {
      if(this.visible) {
         if(this.mode == 0 || this.mode == 2) {
            // The source rectangle is clamped to the region size, so a frame larger than the sheet
            // draws only what exists; the anchor places the top-left corner at x, y.
            Painter.drawImageRegion(g, this.image, this.offsetX + this.frameX * this.width, this.offsetY + this.frameY * this.height, Math.min(this.srcWidth, this.width), Math.min(this.srcHeight, this.height), this.mode, this.x, this.y, Graphics.TOP | Graphics.LEFT);
         } else {
            // rotated frames are drawn around the sprite's centre
            Painter.drawImageRegion(g, this.image, this.offsetX + this.frameX * this.width, this.offsetY + this.frameY * this.height, Math.min(this.srcWidth, this.width), Math.min(this.srcHeight, this.height), this.mode, this.x + this.width / 2, this.y + this.height / 2, Graphics.HCENTER | Graphics.VCENTER);
         }

         if(this.children != null) {
            for(int i = 0; i < this.childCount; ++i) {
               this.children[i].paint(g);
            }
         }

         // The fill and border are painted after the frame and the children, so an opaque
         // fillColor covers the image.
         super.paint(g);
      }

   }

   public final void update() {
      if(this.animType != 0) {
         ++this.tick;
         // tick resets to 0 here, so it counts 1 to frameDelay and the step happens only on an
         // exact match.
         if(this.tick == this.frameDelay) {
            this.tick = 0;
            // Children advance before the parent, each by its own frame size and region.
            if(this.animType == 1) {
               if(this.children != null) {
                  for(int i = 0; i < this.childCount; ++i) {
                     this.children[i].advanceFrame();
                  }
               }

               this.advanceFrame();
            } else {
               int i;
               if(this.animType == 2) {
                  // Clockwise order 0, 5, 3, 6; a mode outside this cycle, such as the mirror
                  // value 2, is left unchanged.
                  if(this.mode == 0) {
                     this.mode = 5;
                  } else if(this.mode == 5) {
                     this.mode = 3;
                  } else if(this.mode == 3) {
                     this.mode = 6;
                  } else if(this.mode == 6) {
                     this.mode = 0;
                  }

                  if(this.children != null) {
                     for(i = 0; i < this.childCount; ++i) {
                        // Children are set to the parent's rotation rather than cycling on their
                        // own.
                        this.children[i].mode = this.mode;
                     }
                  }
               } else if(this.animType == 3) {
                  // The same cycle as animType 2 in reverse, turning counter-clockwise.
                  if(this.mode == 0) {
                     this.mode = 6;
                  } else if(this.mode == 6) {
                     this.mode = 3;
                  } else if(this.mode == 3) {
                     this.mode = 5;
                  } else if(this.mode == 5) {
                     this.mode = 0;
                  }

                  for(i = 0; i < this.childCount; ++i) {
                     this.children[i].mode = this.mode;
                  }
               }

            }
         }
      }
   }

   /**
    * Steps through the grid row by row: with srcWidth 64 and width 16, frameX goes 0 to 3, then
    * returns to 0 while frameY moves down a row, and after the last row both return to 0.
    */
   private void advanceFrame() {
      if((this.frameX + 1) * this.width < this.srcWidth) {
         ++this.frameX;
      } else {
         this.frameX = 0;
         if((this.frameY + 1) * this.height < this.srcHeight) {
            ++this.frameY;
         } else {
            this.frameY = 0;
         }
      }

   }

   /**
    * Shows the whole new image as the region and drops the child list; frameX, frameY and the
    * frame size are kept, so they must still fit the new image.
    */
   public final void setImage(Image image) {
      this.image = image;
      this.offsetX = 0;
      this.offsetY = 0;
      this.srcWidth = image.getWidth();
      this.srcHeight = image.getHeight();
      this.children = null;
   }
}
