/*
 * Paints a Panel's contents through an optional clip rectangle, then draws up to two ProgressBar
 * objects over it. Custom clipping applies only when all four clip fields differ from -1. The
 * caller's clip is restored before the bars paint, so the bars draw unclipped. Each bar's range
 * comes from the panel geometry and the clip, shortened by the other bar's thickness.
 */
package dream;

import javax.microedition.lcdui.Graphics;

public final class ClipPanel extends Panel {
    public ProgressBar topBar;
    public ProgressBar bottomBar;
    /**
     * Clip rectangle in screen coordinates; -1 in any of the four fields turns custom clipping
     * off.
     */
    public int clipLeft;
    public int clipTop;
    public int clipWidth;
    public int clipHeight;

    public ClipPanel(final int id, final int color, final int x, final int y, final int width, final int height, final int borderWidth, final int borderColor, final GameListener listener) {
        super(id, color, x, y, width, height, borderWidth, borderColor, listener);
        topBar = null;
        bottomBar = null;
        clipLeft = -1;
        clipTop = -1;
        clipWidth = -1;
        clipHeight = -1;
    }

    @Override
    public final void paint(final Graphics graphics) {
        if (super.visible) {
            int width = 0;
            int height = 0;
            // The incoming clip is saved here because setClip replaces it rather than intersecting
            // it.
            final int clipX = graphics.getClipX();
            final int clipY = graphics.getClipY();
            final int clipWidth = graphics.getClipWidth();
            final int clipHeight = graphics.getClipHeight();
            if (topBar != null) {
                width = topBar.width;
            }
            if (bottomBar != null) {
                height = bottomBar.height;
            }
            if (clipLeft != -1 && clipTop != -1 && this.clipWidth != -1 && this.clipHeight != -1) {
                graphics.setClip(clipLeft, clipTop, this.clipWidth, this.clipHeight);
            }
            super.paint(graphics);
            // Restoring here keeps the bars and anything painted after this panel from inheriting
            // the custom clip.
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            if (topBar != null) {
                // The vertical bar's visible length is the clip height minus the bottom bar's
                // height, so the two bars do not overlap.
                topBar.setRange(super.y, super.height, clipTop, this.clipHeight - height);
                topBar.paint(graphics);
            }
            if (bottomBar != null) {
                bottomBar.setRange(super.x, this.width, clipLeft, this.clipWidth - width);
                bottomBar.paint(graphics);
            }
        }
    }
}
