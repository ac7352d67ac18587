/*
 * Holds one walkable polygon of the mesh, built from edges added in clockwise order, with each new
 * edge linked to its ring neighbours. initOver must run after the last edge: it sets the center to
 * the vertex average and collects the edges that lead to another area, which the path search and
 * the edge-crossing lookups then use.
 */
package com.core.way.navmesh;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;

public class Area {

	// id 固定值
	int id;

	ArrayList<Edge> edges = new ArrayList<Edge>();
	// 可出边
	ArrayList<Edge> openEdges = new ArrayList<Edge>();
	// 按"顺时针"存顶点
	Polygon polygon;

	Point2D.Double center;

	public Area(int id) {
		this.id = id;
		polygon = new Polygon();
	}

	// 已顺时针加入边!
	public void addEdge(Edge edge) {
		// For a triangle a-b, b-c, c-a, the first edge adds a and b, the second adds only c and
		// the third adds nothing, giving three points.
		addPolygonPoint(edge.a.x, edge.a.y);
		addPolygonPoint(edge.b.x, edge.b.y);
		// The new edge becomes the last in the ring, so it links back to the previous last edge
		// and forward to the first.
		if (!edges.isEmpty()) {
			edges.get(0).aedge = edge;
			edge.bedge = edges.get(0);
			edges.get(edges.size() - 1).bedge = edge;
			edge.aedge = edges.get(edges.size() - 1);
		}
		edges.add(edge);
	}

	public void initOver() {
		center = new Point2D.Double();
		double x = 0, y = 0;
		for (int i = 0; i < polygon.npoints; i++) {
			x += polygon.xpoints[i];
			y += polygon.ypoints[i];
		}
		center.x = x / polygon.npoints;
		center.y = y / polygon.npoints;
		// A center outside the polygon aborts setup with an exception.
		if (!polygon.contains(center)) {
			throw new NullPointerException("polygon.contains(center)");
		}
		for (Edge edge : this.edges) {
			if (edge.outArea != null) {
				openEdges.add(edge);
			}
		}
		edges.trimToSize();
		openEdges.trimToSize();
	}

	public ArrayList<Edge> getOpenEdges() {
		return this.openEdges;
	}

	/**
	 * 搜索开口
	 * 
	 * @param exclude
	 *            排除的区域
	 * @param endX
	 * @param endY
	 * @return
	 */
	public Edge findOutEdge(Area exclude, double endX, double endY) {
		// Returns the first edge in stored order that the segment from the center to the end point
		// crosses, skipping edges that lead into exclude; null if none.
		for (Edge edge : edges) {
			if (exclude != null && edge.outArea == exclude) {
				continue;
			}
			if (edge.intersect(center.x, center.y, endX, endY)) {
				return edge;
			}
		}
		return null;
	}

	public Edge findOpenEdge(Area exclude, double endX, double endY) {
		for (Edge edge : openEdges) {
			if (exclude != null && edge.outArea == exclude) {
				continue;
			}
			if (edge.intersect(center.x, center.y, endX, endY)) {
				return edge;
			}
		}
		return null;
	}

	/**
	 * In a triangle this is the corner opposite outEdge, taken from the first other edge.
	 */
	public Vertex findOutVertex(Edge outEdge) {
		for (Edge edge : edges) {
			if (outEdge == edge)
				continue;
			return edge.a != outEdge.a && edge.a != outEdge.b ? edge.a
					: edge.b;
		}
		return null;
	}

	public boolean contains(double x, double y) {
		return polygon.contains(x, y);
	}

	public boolean contains(Point p) {
		return polygon.contains(p);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Polygon getPolygon() {
		return polygon;
	}

	// 依次添加多边形的点
	private void addPolygonPoint(int x, int y) {
		for (Edge edge : edges) {
			if (edge.isShareVertex(x, y)) {
				return;
			}
		}
		polygon.addPoint(x, y);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Area) {
			if (((Area) obj).id == this.id) {
				return true;
			}
			return false;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return "id: " + id;
	}

	public ArrayList<Edge> getEdges() {
		return edges;
	}

	public Point2D.Double getCenter() {
		return center;
	}

}
