/*
 * Holds a width and height in PUPointF's x and y; the copy constructor treats a null size as 0 by
 * 0.
 */
package com.evernote.eninkcontrol.model;

public class PUSizeF extends PUPointF {
	public PUSizeF() {
		super();
	}

	public PUSizeF(PUSizeF aSize) {
		super((aSize == null) ? 0 : aSize.getWidth(), (aSize == null) ? 0 : aSize.getHeight());
	}
	
	public PUSizeF(float aWidth, float aHeight) {
		super(aWidth, aHeight);
	}

	public float getHeight() {
		return y;
	}

	public float getWidth() {
		return x;
	}

}
