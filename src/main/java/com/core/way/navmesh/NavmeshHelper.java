/*
 * Finds a route between two points over the areas of a Navmesh and turns it into waypoints. The
 * search grows many partial ways in rounds, each way stepping through one open edge per round. All
 * ways share one set of closed areas, so each area is entered by at most one way, and the search
 * stops once a way stands in the end area. The edges that way crossed are then turned into corner
 * points by testing the target against the lines to each edge's two ends.
 */
package com.core.way.navmesh;

import java.awt.Point;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

public class NavmeshHelper {

	enum PointCCW {
		RIGHT, LEFT, IN
	}

	/**
	 * 区域内找寻区域
	 */
	public static Area localArea(Navmesh nav, int posX, int posY) {
		for (Area area : nav.getAreas()) {
			if (area.polygon.contains(posX, posY)) {
				return area;
			}
		}
		return null;
	}

	/**
	 * 寻找路径 (垂直点CCW)
	 */
	public static LinkedList<Point> findWay(Navmesh nav, int startAreaId, int startX,
			int startY, int endX, int endY) {
		// An end point outside every area gives no end area, and findWay returns null.
		return findWay(nav.getArea(startAreaId), localArea(nav, endX, endY),
				startX, startY, endX, endY);
	}

	/**
	 * 寻找路径 (垂直点CCW)
	 * 
	 * @param startArea
	 * @param endArea
	 * @param startX
	 * @param startY
	 * @param endX
	 * @param endY
	 * @return 找不到路径返回null,可连通(包括缓存)的路经只有一条，该路径点是完整的
	 */
	public static LinkedList<Point> findWay(Area startArea, Area endArea,
			int startX, int startY, int endX, int endY) {
		if (endArea == null) {
			return null;
		}
		// 关闭区域(不再作为起始区域)
		HashSet<Integer> closeAreas = new HashSet<>();
		LinkedList<NavmeshWay> newWays = new LinkedList<>();
		LinkedList<NavmeshWay> ways = new LinkedList<>();
		NavmeshWay findWay = null;
		ways.add(new NavmeshWay(startArea));
		// Closing the start area keeps any way from leading back into it.
		closeAreas.add(startArea.id);
		while (ways.size() > 0 && findWay == null) {// 中间区域有可能有多个区域出边,所以有多条路线同时进行
			Iterator<NavmeshWay> iterator = ways.iterator();
			while (iterator.hasNext()) {
				NavmeshWay way = iterator.next();
				if (way.isFail()) {
					iterator.remove();
				}
				// 起止都是同一区域判断
				if (way.currentArea.id == endArea.id) {
					iterator.remove();
					findWay = way;
					break;
				}
				// 继续添加新路径
				forkWay(newWays, way, closeAreas);
			}
			// Forks made during the pass join only after it, so the iterator is not disturbed and
			// new ways move on in the next round.
			ways.addAll(newWays);
			newWays.clear();
		}
		if (findWay != null) {
			// 找到路径后,重新增加优化路线
			return toWayPoints(findWay, startX, startY, endX, endY);
		} else {
			return null;
		}
	}

	/**
	 * 
	 * @param newWays
	 * @param inWay
	 * @param closeAreas
	 *            给的to的area的多个to就分裂多个路经
	 */
	private static void forkWay(LinkedList<NavmeshWay> newWays, NavmeshWay inWay,
			HashSet<Integer> closeAreas) {
		Area currentArea = inWay.currentArea;
		ArrayList<Edge> openEdges = currentArea.getOpenEdges();
		if (openEdges.isEmpty()) {
			// 死线
			inWay.setFail(true);
			return;
		}
		// The first usable open edge moves inWay itself forward; each further edge gets a copy of
		// the way so far, and the edge it came in by is skipped.
		Edge gowayEdge = null;// 也有可能下面的路线的添加区域, 还是可以利用的
		Edge inEdge = inWay.getLastEdge();
		for (Edge edge : openEdges) {
			if (inEdge != null && edge.id == inEdge.id) {
				// 排除来时的路线
				continue;
			}
			if (inWay != null && gowayEdge == null) {
				gowayEdge = edge;
				continue;
			}
			NavmeshWay newWay = (inWay != null ? inWay.copy() : new NavmeshWay());
			if (goArea(newWay, edge, closeAreas)) {
				newWays.add(newWay);
			}
		}
		if (gowayEdge != null) {
			goArea(inWay, gowayEdge, closeAreas);
		} else {
			// 死线: only the edge it came in by is open
			inWay.setFail(true);
		}
	}

	/**
	 * 将区域线转换为路点
	 * 
	 * @param way
	 * @param startX
	 * @param startY
	 * @param endX
	 * @param endY
	 * @return
	 */
	private static LinkedList<Point> toWayPoints(NavmeshWay way, int startX,
			int startY, int endX, int endY) {
		if (way == null) {
			return null;
		}
		LinkedList<Point> wayPoints = new LinkedList<>();
		wayPoints.add(new Point(endX, endY));
		LinkedList<Point> cachePoints = toWayPoints(way.outEdges, startX,
				startY, endX, endY);
		// Starting from the end point, each pass computes corners from the start toward the
		// current target, takes the last one as the new target and prepends it, until only the
		// start is left. For corners p and q this yields start, p, q, end.
		Point point;
		// 处理路线
		while (cachePoints.size() > 1) {
			// 选择路线
			wayPoints.addFirst(point = cachePoints.getLast());
			cachePoints = toWayPoints(way.outEdges, startX, startY, point.x,
					point.y);
		}
		wayPoints.addFirst(new Point(startX, startY));
		return wayPoints;
	}

	/**
	 * 垂直线组成的路点
	 * 
	 * @param outEdges
	 * @param startX
	 * @param startY
	 * @param endX
	 * @param endY
	 * @return
	 */
	private static LinkedList<Point> toWayPoints(LinkedList<Edge> outEdges,
			int startX, int startY, int endX, int endY) {
		LinkedList<Point> wayPoints = new LinkedList<>();
		wayPoints.addFirst(new Point(startX, startY));
		// 缓存的路点
		if (outEdges.size() > 1) {// 一条线不处理
			// With at most one crossed edge no corner is added, so only the start is returned.
			Line2D leftLine = new Line2D.Double(), rightLine = new Line2D.Double();
			for (Iterator<Edge> iterator = outEdges.iterator(); iterator
					.hasNext();) {
				Edge edge = iterator.next();
				// This edge and every edge after it add no corners.
				if (edge.isShareVertex(endX, endY)) {
					// 如果定点相同,结束线切点
					break;
				}
				// 存在多个重复点的线可以判断线解决,也可以点决定
				Point lastPoint = wayPoints.getLast();
				leftLine.setLine(lastPoint.x, lastPoint.y, edge.a.x, edge.a.y);
				rightLine.setLine(lastPoint.x, lastPoint.y, edge.b.x, edge.b.y);
				// 需要计算垂线方向
				PointCCW endCcw = pointCCW(rightLine, leftLine, endX, endY);
				if (endCcw == PointCCW.RIGHT) {
					wayPoints.add(new Point(edge.a.x, edge.a.y));
				} else if (endCcw == PointCCW.LEFT) {
					wayPoints.add(new Point(edge.b.x, edge.b.y));
				}
			}
		}
		return wayPoints;
	}

	/**
	 * @param leftLine
	 *            左线段
	 * @param rightLine
	 *            右线段
	 * @param posX
	 * @param posY
	 * @return
	 */
	private static PointCCW pointCCW(Line2D leftLine, Line2D rightLine,
			double posX, double posY) {
		// +1 点向左轻微移动点到达leftLine右下线
		// -1 点向右轻微移动点到达rightLine左下线
		// 0 三点共线
		int reCCW = leftLine.relativeCCW(posX, posY);
		if (reCCW == 1) {
			return PointCCW.LEFT;
		} else {
			reCCW = rightLine.relativeCCW(posX, posY);
			if (reCCW == -1) {
				return PointCCW.RIGHT;
			}
			return PointCCW.IN;
		}
	}

	public static void main(String args[]) {
		Line2D.Float leftLine = new Line2D.Float(0, 0, 2, 1);// 右上线段
		Line2D.Float rightLine = new Line2D.Float(0, 0, 2, 3);// 右下线段
		// Prints RIGHT: (1,3) gives -1 against both lines, so the first test fails and the second
		// passes.
		System.out.println(NavmeshHelper.pointCCW(leftLine, rightLine, 1, 3));
	}

	private static boolean goArea(NavmeshWay way, Edge outEdge,
			HashSet<Integer> closeAreas) {
		// A closed target fails the way and reports false; otherwise the way takes the edge, moves
		// into the area and closes it.
		if (closeAreas.contains(outEdge.outArea.id)) {
			// 如果被关闭区域(雷区),忽略路径
			way.setFail(true);
			return false;
		}
		way.addOutEdge(outEdge);
		way.currentArea = outEdge.outArea;
		closeAreas.add(outEdge.outArea.id);
		return true;
	}

}
