/*
 * A checked exception whose message holds the start and end coordinates of a route.
 */
package com.core.way.polygon;

public class NoWayException extends Exception {
	private static final long serialVersionUID = 5372504584535727782L;

	public NoWayException(double startX, double startY,
		double endX, double endY) {
		super("[" + startX + ", " + startY + "] to [" + endX + ", " + endY + "]");
	}
}
