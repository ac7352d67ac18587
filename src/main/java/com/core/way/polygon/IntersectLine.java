/*
 * A candidate hit on a barrier edge: the edge, the crossing point and that point's distance from
 * the search start. Hits are ordered by that distance, so sorting puts the nearest first.
 */
package com.core.way.polygon;

import java.awt.geom.Point2D;

public class IntersectLine implements Comparable<IntersectLine> {
	WayLine wayLine;
	double distanceToStart;
	Point2D.Double point;

	@Override
	public int compareTo(IntersectLine o) {
		if(this.distanceToStart == o.distanceToStart){
			return 0;
		} else if(this.distanceToStart > o.distanceToStart) {
			return 1;
		} else {
			return -1;
		}
	}
	public boolean intersectsLine(double startX, double startY, double endX, double endY){
		return this.wayLine.intersectsLine(startX, startY, endX, endY);
	}
	@Override
	public String toString(){
		return this.wayLine.toString();
	}
}
