/*
 * Groups child sprites under one sprite, so update, paint and movement pass to every child after
 * the panel itself. move() takes a delta, and setPosition() turns an absolute position into the
 * same delta for the children, so children keep their offsets. startMove() begins a slide that
 * update() advances by a share of the remaining distance every frameDelay updates, until the
 * target is reached.
 */
package dream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Panel implementation for generic container sprites.
 */
public class Panel extends Sprite
{
	public Image	background;
	public Sprite	children[];	
	public int 		state;
	public int 		moveSteps;
	public int 		targetX;
	public int 		targetY;
	public int 		frameDelay;
	public int 		frameCounter;
	public int 		backgroundOffset;
	
	public Panel( int id, 
				  int color, 
				  int x, 
				  int y, 
				  int width, 
				  int height, 
				  int borderWidth, 
				  int borderColor,
				  GameListener listener )
	{
		super(  id, 
				x, 
				y, 
				width, 
				height, 
				borderWidth, 
				borderColor, 
				listener);
		state = 0;
		frameDelay = 1;
		moveSteps = 0;
		targetX = 0;
		targetY = 0;
		frameCounter = 0;
		background = null;
		children = null;
		backgroundOffset = 0;
		fillColor = color;
	}
	
	/**
	 * Moves the child by the panel's position plus its border, then adds it.
	 */
	public final void addAt(Sprite child)
	{
		// The child's own coordinates are treated as relative to the panel's inner corner.
		child.move(x + borderWidth, y + borderWidth);
		addChild(child);
	}
	
	/**
	 * Adds a child, does not change position of child.
	 */
	public final void addChild(Sprite child)
	{
		Sprite newChildren[];
		if (children == null)
		{
			children = new Sprite[1];
			children[0] = child;
			return;
		}
		// The array grows by exactly one per child, so each add copies every existing child.
		newChildren = new Sprite[children.length + 1];
		System.arraycopy(children, 0, newChildren, 0, children.length);
		newChildren[newChildren.length - 1] = child;
		children = newChildren;
	}
	
	/**
	 * Removes all children.
	 */
	public final void removeAll()
	{
		if (children != null)
		{
			int i;
			for (i = 0; i < children.length; i++)
				children[i] = null;
			children = null;
		}
	}
	
	public void update()
	{
		// Update child sprites
		int i;
		for (i = 0; children != null && i < children.length; i++)
			children[i].update();
		// Update position
		if (state != 0)
		{
			frameCounter++;
			// The counter must hit frameDelay exactly, so a delay below 1 never moves the panel.
			if (frameCounter == frameDelay)
			{
				frameCounter = 0;
				// State 1: sliding towards the target
				if (state == 1)
				{
					// Covers 1/moveSteps of the remaining distance, so the last step lands
					// exactly. For example, x from 0 to 90 in 3 steps moves 30, then (90-30)/2 =
					// 30, then 30, ending at 90.
					move((targetX - x) / moveSteps, (targetY - y) / moveSteps);
					moveSteps--;
					if (moveSteps == 0) state = 0;
				}
			}
		}
	}
	
	public void paint(Graphics g)
	{
		if (!visible) return;
		int i;
		if (background != null)
			MenuList.drawTiled(g, background, x, y, width, height, 3, backgroundOffset);
		// The background goes under the panel's own drawing, and the children are painted last, on
		// top.
		super.paint(g);
		for (i = 0; children != null && i < children.length; i++)
			children[i].paint(g);
	}

	public final void move(int x1, int y1)
	{
		super.move(x1, y1);
		if (children != null)
		{
			int i;
			for (i = 0; i < children.length; i++)
				children[i].move(x1, y1);
		}
	}
	
	public final void setPosition(int x1, int y1)
	{
		int deltaX = x1 - x;
		int deltaY = y1 - y;
		// The delta is taken before the panel moves, since it needs the old x and y.
		super.setPosition(x1, y1);
		if (children != null)
		{
			int i;
			for (i = 0; i < children.length; i++)
				children[i].move(deltaX, deltaY);
		}
	}
	
	/**
	 * setSteps must be at least 1, because update() divides by the steps left.
	 */
	public final void startMove( int setX, int setY, int setSteps, int setDelay )
	{
		state = 1;
		frameDelay = setDelay;
		moveSteps = setSteps;
		targetX = setX;
		targetY = setY;
	}
}
