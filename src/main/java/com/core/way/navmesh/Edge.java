/*
 * Directed segment between two vertices of a walkable area, recording the area it belongs to, the
 * neighbouring area reached through it when shared, and its clockwise neighbours in that area's
 * ring.
 */
package com.core.way.navmesh;

import java.awt.Point;
import java.awt.geom.Line2D;

/**
 * 导航线即边.
 */
public class Edge {
	
	// id 顺序固定数据
	int id;
	
	public Vertex a;
	
	public Vertex b;
	
	// 顺时针相连
	Edge aedge;
	
	Edge bedge;
	
	// 内, 外区域
	Area inArea;
	
	// 如果有出边,连接区域
	Area outArea;
	
	// 是否公用边
	public boolean share;
	
	public Edge() {
	}
	
	public Edge(Vertex a, Vertex b) {
		this.a = a;
		this.b = b;
	}
	
	public boolean isShareVertex(double x, double y) {
		if (a.x == x && a.y == y || b.x == x && b.y == y) {
			return true;
		}
		return false;
	}
	
	// firstVertex经过Edge到 secondVertex
	public Vertex secondVertex(Vertex firstVertex) {
		// Returns b for any argument other than a itself, compared by reference.
		return a == firstVertex ? b : a;
	}
	
	// 线段是否相交
	public boolean intersect(double startX, double startY, double endX, double endY) {
		return Line2D.linesIntersect(a.x, a.y, b.x, b.y, startX, startY, endX, endY);
	}
	
	public Point getCenter() {
		// Integer division truncates, so ends (0,0) and (3,1) give (1,0).
		return new Point((a.x + b.x) / 2, (a.y + b.y) / 2);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Edge) {
			// Direction counts: an edge from a to b does not equal one from b to a.
			if (this.a.equals(((Edge) obj).a) && this.b.equals(((Edge) obj).b)) {
				return true;
			}
			return false;
		} else {
			return super.equals(obj);
		}
	}
	
	@Override
	public String toString() {
		return "id: " + id;
	}
	
	public int getId() {
		return id;
	}
	
	public Area getInArea() {
		return inArea;
	}
	
	public Area getOutArea() {
		return outArea;
	}
}
