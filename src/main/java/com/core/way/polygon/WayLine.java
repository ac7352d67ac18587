/*
 * A barrier edge from (x1,y1) to (x2,y2) that knows its owning Barrier and its neighbours in the
 * ring. As Barrier.initLine links them, leftLine ends where this edge starts and rightLine starts
 * where this edge ends.
 */
package com.core.way.polygon;

import java.awt.Point;
import java.awt.geom.Line2D;

public class WayLine extends Line2D.Double {
	private static final long serialVersionUID = -8623090804706633824L;
	Barrier barrier;
	WayLine leftLine;
	WayLine rightLine;
	double distance;
	
	public WayLine(double x1, double y1, double x2, double y2) {
		super(x1, y1, x2, y2);
		distance = Point.distance(x1, y1, x2, y2);
	}

	public boolean isLeft(double x, double y){
		if(this.x1 == x && this.y1 == y){
			return true;
		}
		return false;
	}
	
	/**
	 * This compares start with start and end with end only, so an edge and its reverse do not
	 * match.
	 */
	public boolean sharPoint(WayLine line){
		if((this.x1 == line.x1 && this.y1 == line.y1) || 
				this.x2 == line.x2 && this.y2 == line.y2){
			return true;
		}
		return false;
	}
	
	/**
	 * Matches when any endpoint of this edge equals any endpoint of the given segment, using exact
	 * double equality.
	 */
	public boolean sharPoint(double x1, double y1, double x2, double y2){
		if((this.x1 == x1 && this.y1 == y1) || 
				this.x2 == x2 && this.y2 == y2 ||
				this.x1 == x2 && this.y1 == y2 ||
				this.x2 == x1 && this.y2 == y1){
			return true;
		}
		return false;
	}

	/**
	 * Exact comparison, so a point that lies on the edge only by rounding does not count as an
	 * endpoint.
	 */
	public boolean isEndPoint(double x, double y){
		if((this.x1 == x && this.y1 == y) || 
				this.x2 == x && this.y2 == y){
			return true;
		}
		return false;
	}
	
	@Override
	public String toString(){
		return "[" + this.x1 + "," + this.y1 + "] -> [" + this.x2 + "," + this.y2 + "]";
	}
}
