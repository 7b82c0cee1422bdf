package com.obrilio.baby.draw;

import com.obrilio.baby.draw.brush.BaseBrush;

/**
 * Operations a paint view exposes: brush and colour choice, bucket mode, and undo/redo with checks
 * for whether each is available.
 */
public interface IPaintView {

	public abstract boolean canRedo();

	public abstract boolean canUndo();

	public abstract void destroy();

	public abstract void redo();

	/**
	 * Sets the brush used for drawing
	 */
	public abstract void setBrush(BaseBrush stroke);

	/**
	 * if bucket == true, bucket activated otherwise bucket == false, bucket
	 * deactivated
	 * 
	 * @param bucket
	 */
	public abstract void setBucket(boolean bucket);

	public abstract void setPaintColor(int colour);

	public abstract void undo();

}
