package com.core.way.navmesh;

/**
 * A navmesh vertex: x and y are the ground plane, z the height.
 */
public class Vertex {
	public int x;
	public int y;
	public int z;

	public Vertex(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
