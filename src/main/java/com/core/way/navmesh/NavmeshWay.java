/*
 * Records one partial route: its current area, the edges it has crossed so far in order, and
 * whether it has stopped.
 */
package com.core.way.navmesh;

import java.awt.Point;
import java.util.LinkedList;
import java.util.List;

public class NavmeshWay implements Cloneable {

	// 所有路线
	public LinkedList<Edge> outEdges = new LinkedList<>();

	public List<Point> wayPoints;

	// 当前区域
	Area currentArea;

	private boolean fail;

	public NavmeshWay() {
	}

	public NavmeshWay(Area currentArea) {
		this.currentArea = currentArea;
	}

	public void addOutEdge(Edge edge) {
		this.outEdges.add(edge);
	}

	public Edge getLastEdge() {
		return outEdges.isEmpty() ? null : outEdges.getLast();
	}

	public boolean isFail() {
		return fail;
	}

	public void setFail(boolean fail) {
		this.fail = fail;
	}

	public NavmeshWay copy() {
		return (NavmeshWay) this.clone();
	}

	@Override
	protected Object clone() {
		try {
			NavmeshWay target = (NavmeshWay) super.clone();
			// Only the edge list is copied, so a fork can add edges without changing the way it
			// came from; the edges and the area themselves are shared.
			target.outEdges = (LinkedList<Edge>) this.outEdges.clone();
			target.currentArea = this.currentArea;
			target.fail = this.fail;
			return target;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
}
