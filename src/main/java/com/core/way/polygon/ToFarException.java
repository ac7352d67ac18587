/*
 * Thrown by WayHelper.findWay when the end lies outside the square search area. The message
 * records that area and both points.
 */
package com.core.way.polygon;

import java.awt.Rectangle;

public class ToFarException extends Exception {
	private static final long serialVersionUID = 6395741028826447748L;

	public ToFarException(Rectangle wayScope, double startX, double startY,
			double endX, double endY) {
		super("radius: " + wayScope + ", [" + startX + ", " + startY + "] to [" + endX + ", " + endY + "]");
	}

}
