/*
 * A candidate route held as integer points, with a fail flag and a length that only
 * calculateDistance updates. Coordinates are truncated toward zero when added. addPoint can mark
 * the route as failed when it would revisit a point.
 */
package com.core.way.polygon;

import java.awt.Point;
import java.util.Iterator;
import java.util.LinkedList;

public class Way implements Cloneable, Comparable<Way>{
	private LinkedList<Point> wayPoints;
	private double distance = 0;
	private boolean fail;
	
	public Way(){
		wayPoints = new LinkedList<Point>();
	}
	
	public Way(double startX, double startY){
		this();
		// fail is still false here, so the start point is always added without the repeat check.
		this.addPoint(startX, startY, fail);
	}
	
	public boolean isEnd(double endX, double endY){
		if(wayPoints.size() == 0){
			return false;
		}
		Point point = wayPoints.getLast();
		// Points are stored truncated, so the end is truncated the same way before comparing.
		if(point.x == (int)endX && point.y == (int)endY){
			return true;
		}
		return false;
	}
	
	public Point getLast(){
		if(wayPoints.isEmpty()){
			return null;
		}
		return wayPoints.getLast();
	}
	
	public boolean addPoint(double startX, double startY, boolean failExit){
		Point point = new Point((int)startX, (int)startY);
		// With failExit set, a repeated point marks the route as failed and leaves the list
		// unchanged. The corner walks in WayHelper rely on this to stop after circling a polygon.
		if(failExit && wayPoints.contains(point)){
			this.fail = true;
			return false;
		}
		return wayPoints.add(point);
	}
	
	@Override
	protected Object clone() {
        try {
            Way clone = (Way) super.clone();
            // The point list is copied so the two branches can grow apart, but the Point objects
            // themselves are shared.
            clone.wayPoints = (LinkedList<Point>)wayPoints.clone();
            clone.distance = this.distance;
            clone.fail = this.fail;
            return clone;
        } catch (CloneNotSupportedException e){
            throw new RuntimeException(e);  
        }
    }
	
	public boolean isFail() {
		return fail;
	}
	
	public double distance(){
		return distance;
	}
	
	public int wayPointNum(){
		return wayPoints.size();
	}
	
	public void calculateDistance(){
		distance = 0; 
		if(wayPoints.size() > 1){
			Iterator<Point> iterator = wayPoints.iterator();
			Point first = iterator.next();
			while(iterator.hasNext()){
				Point second = iterator.next();
				distance += first.distance(second);
				first = second;
			}
		}
	}
	
	public void showWay(){
		System.out.println("路线长度： " + distance());
		for(Point wayPoint: wayPoints){
			System.out.println(wayPoint);
		}
		System.out.println();
	}

	public LinkedList<Point> getWayPoints() {
		return wayPoints;
	}

	public void setFail(boolean fail) {
		this.fail = fail;
	}

	@Override
	public int compareTo(Way o) {
		// The difference is truncated to int, so routes less than one unit apart compare as equal;
		// for example, 10.9 minus 10.2 gives 0.
		return (int)(this.distance - o.distance);
	}
	
}
