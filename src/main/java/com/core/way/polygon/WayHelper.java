/*
 * Searches for a short route from a start point to an end point around polygon barriers. findWay
 * keeps a queue of Way branches. Each round it casts a straight segment from a branch's last point
 * toward the end. When the segment hits a barrier edge, the branch splits: one copy walks the
 * polygon's corners by left links and the other by right links, until the end is visible. Finished
 * branches are shortened by optimize, and the shortest one is returned.
 */
package com.core.way.polygon;

import com.core.general.MathHelper;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class WayHelper {

	public WayHelper() {
		super();
	}

	/**
	 * 获得最佳路径
	 * @param radius 搜索范围: 以起点为中心、半边长为radius的正方形
	 * @throws ToFarException 终点在搜索范围外
	 */
	public static LinkedList<Point> findWay(List<Barrier> allBarriers, int radius, double startX, double startY, double endX, double endY) throws ToFarException {
		// The scope is a square with side 2*radius, centred on the truncated start. For example,
		// start (50.7, 20) with radius 10 gives x from 40 to 60 and y from 10 to 30.
		Rectangle wayScope = new Rectangle((int) startX - radius, (int) startY - radius, radius * 2, radius * 2);
		if (!wayScope.contains(endX, endY)) {
			throw new ToFarException(wayScope, startX, startY, endX, endY);
		}
		// Only barriers whose bounding box touches the scope are considered for the rest of the
		// search.
		List<Barrier> currentbarriers = new LinkedList<Barrier>();
		for (Barrier barrier : allBarriers) {
			if (barrier.getBoundRect().intersects(wayScope)) {
				currentbarriers.add(barrier);
			}
		}
		LinkedList<Way> ways = new LinkedList<Way>();
		Way bestWay = null;
		ways.add(new Way(startX, startY));
		while(ways.size() > 0){
			LinkedList<Way> newWays = new LinkedList<Way>();
			for(Way way: ways){
				Point lastPoint = way.getLast();
				if(lastPoint == null){
					way.setFail(true);
					continue;
				}
				// lastPoint holds integers, so each cast restarts from the truncated end of the
				// way.
				IntersectLine nearLine = findNearLine(currentbarriers, lastPoint.x, lastPoint.y, endX, endY);
				if(nearLine == null){
					// When the line to the end is clear, the end is appended. If the end is
					// already in the way, the way is marked failed instead and dropped below.
					way.addPoint(endX, endY, true);
					continue;
				}
				// The hit point on the nearest edge is added. The way then splits: this way goes
				// round the barrier by left links and its copy by right links.
				way.addPoint(nearLine.point.x, nearLine.point.y, false);
				way.setFail(false);
				
				Way rightWay = (Way)way.clone();
				
				findLeftOut(way, nearLine.wayLine, endX, endY);
				findRightOut(rightWay, nearLine.wayLine, endX, endY);
				if(!rightWay.isFail()){
					newWays.add(rightWay);
				}
			}
			// New branches are added after the loop, because adding to ways while the for-each
			// runs over it would throw ConcurrentModificationException.
			ways.addAll(newWays);
			Iterator<Way> iterator = ways.iterator();
			while(iterator.hasNext()){
				Way way = iterator.next();
				if(way.isFail()){
					iterator.remove();
				}
			}
			iterator = ways.iterator();
			while(iterator.hasNext()){
				Way way = iterator.next();
				// A way whose last point equals the truncated end is finished. It leaves the
				// queue, is shortened by optimize, and is kept if it is shorter than the best so
				// far. The outer loop ends only once every way has failed or finished.
				if(way.isEnd(endX, endY)){
					iterator.remove();
					optimize(currentbarriers, way);
					if(bestWay == null || way.distance() < bestWay.distance()){
						bestWay = way;
					}
				}
			}
		}
		if(bestWay != null){
			return bestWay.getWayPoints();
		}
		return null;
	}

	/**
	 * Starting from the hit edge's x1 corner, adds each corner and stops once the end is visible
	 * from it past this barrier's other edges. Otherwise it moves to leftLine, which walks
	 * backward through the vertices. It also stops when a corner repeats, which fails the way.
	 */
	private static void findLeftOut(Way way, WayLine wayLine, double endX,
                                    double endY) {
		while(true){
			if(!way.addPoint(wayLine.x1, wayLine.y1, true)){
				return;
			}
			IntersectLine nearLine = findNearLine(wayLine.barrier, wayLine.x1, wayLine.y1, endX, endY);
			if(nearLine == null){
				return;
			}
			wayLine = wayLine.leftLine;
		}
	}

	/**
	 * Mirrors findLeftOut, adding each edge's x2 corner and moving by rightLine, so it walks
	 * forward through the vertices.
	 */
	private static void findRightOut(Way way, WayLine wayLine, double endX,
                                     double endY) {
		while(true){
			if(!way.addPoint(wayLine.x2, wayLine.y2, true)){
				return;
			}
			IntersectLine nearLine = findNearLine(wayLine.barrier, wayLine.x2, wayLine.y2, endX, endY);
			if(nearLine == null){
				return;
			}
			wayLine = wayLine.rightLine;
		}
	}

	/**
	 * 查找可能后悔碰的线
	 */
	private static IntersectLine findNearLine(List<Barrier> barriers, double startX, double startY, double endX,
			double endY) {
		// Collects every edge that the segment from start to end crosses and returns the crossing
		// closest to start, or null if there is none. It skips barriers whose box the segment
		// misses and edges with an endpoint at either end of the segment.
		LinkedList<IntersectLine> intersectLines = new LinkedList<IntersectLine>();
		Line2D.Double bestLine = new Line2D.Double(startX, startY, endX, endY);
		for(Barrier barrier: barriers){
			if(!barrier.getBoundRect().intersectsLine(bestLine)){
				continue;
			}
			List<WayLine> lines = barrier.getLines();
			if(lines == null){
				continue;
			}
			for(WayLine wayLine: lines){
				// 经过起点或终点的不算
				if(wayLine.isEndPoint(startX, startY) || wayLine.isEndPoint(endX, endY)){
					continue;
				}
				if(wayLine.intersectsLine(bestLine)){
					IntersectLine intersectLine = new IntersectLine();
					intersectLine.wayLine = wayLine;
					intersectLine.point = MathHelper.qintersection(wayLine, bestLine);
					intersectLine.distanceToStart = intersectLine.point.distance(startX, startY);
					intersectLines.add(intersectLine);
				}
			}
		}
		if(intersectLines.size() <= 0){
			return null;
		}
		Collections.sort(intersectLines);
		return intersectLines.getFirst();
	}
	
	/**
	 * 查找可能后悔碰的线
	 * @param barrier 某个已碰的多边形
	 */
	private static IntersectLine findNearLine(Barrier barrier, double startX, double startY, double endX,
			double endY) {
		// Runs the same search restricted to one barrier, without the bounding-box check. The
		// corner walks use it to test whether the end is visible from a vertex.
		LinkedList<IntersectLine> intersectLines = new LinkedList<IntersectLine>();
		Line2D.Double bestLine = new Line2D.Double(startX, startY, endX, endY);

		List<WayLine> lines = barrier.getLines();
		if(lines == null){
			return null;
		}
		for(WayLine wayLine: lines){
			// 经过起点或终点的不算
			if(wayLine.isEndPoint(startX, startY) || wayLine.isEndPoint(endX, endY)){
				continue;
			}
			if(wayLine.intersectsLine(bestLine)){
				IntersectLine intersectLine = new IntersectLine();
				intersectLine.wayLine = wayLine;
				intersectLine.point = MathHelper.qintersection(wayLine, bestLine);
				intersectLine.distanceToStart = intersectLine.point.distance(startX, startY);
				intersectLines.add(intersectLine);
			}
		}
		if(intersectLines.size() <= 0){
			return null;
		}
		Collections.sort(intersectLines);
		return intersectLines.getFirst();
	}
	
	/**
	 * Straightens a finished way. From each kept point, it looks for the farthest later point it
	 * can reach by a segment that crosses no barrier edge and whose midpoint is not inside any
	 * barrier. It then drops the points in between.
	 */
	private static void optimize(List<Barrier> barriers, Way way){
		if(way == null || way.isFail()){
			return;
		}
		LinkedList<Point> points = way.getWayPoints();
		Point point = null;
		Point next = null;
		// 迭代器的遍历已经走出一步就可以删除一次
		boolean canOptimize = false;
		for(Iterator<Point> iterator = points.iterator(); iterator.hasNext();){
			if(!canOptimize){
				point = iterator.next();
			}
			// 从后向前遍历可以优化多
			Iterator<Point> iteratorDe = points.descendingIterator();
			next = iteratorDe.next();
			// This compares Point references, and the backward scan stops at the anchor itself.
			// For A, B, C, D with anchor A, it tries D, then C, then B.
			while(next != point){
				canOptimize = true;
				for(Barrier barrier: barriers){
					if(barrier.isIntersectsLine(point.x, point.y, next.x, next.y) ||
							barrier.contains((point.x + next.x)/2, (point.y + next.y)/2)){
						canOptimize = false;
						break;
					}
				}
				if(canOptimize){
					// Removes every point strictly between point and next, leaving point equal to
					// next, which ends this loop and becomes the next anchor. For example, A, B,
					// C, D with a clear A to D becomes A, D.
					for(; (point = iterator.next()) != next;){
						iterator.remove();
					}
				} else {
					next = iteratorDe.next();
				}
			}
		}
		// Distance is only computed here, so a way's distance stays 0 until it has been optimized.
		way.calculateDistance();
	}
	
	public static void showPoint(List<Point> points){
		System.out.println("路线： ");
		for(Point p: points){
			System.out.println(p);
		}
	}
}
