/*
 * A polygon obstacle that, once initLine has run, keeps its edges as WayLine segments linked into
 * a ring and caches its bounding box. WayHelper tests routes against these edges and uses the box
 * to skip far polygons.
 */
package com.core.way.polygon;

import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.LinkedList;

public class Barrier extends Polygon {
	private static final long serialVersionUID = -873226655996253533L;
	private long id;
	private LinkedList<WayLine> lines;
	private Rectangle boundRect;
	
	/**
	 * Call this after the vertices are set and before any other method, since lines and boundRect
	 * stay null until then. Edge i runs from vertex i to vertex i+1, and the last edge closes back
	 * to vertex 0.
	 */
	public void initLine(){
		lines = new LinkedList<WayLine>();
		for(int i=0; i<npoints; i++){
			WayLine line = null;
			if(i == npoints - 1){
				line = new WayLine(xpoints[npoints-1], ypoints[npoints-1], xpoints[0], ypoints[0]);
			} else {
				line = new WayLine(xpoints[i], ypoints[i], xpoints[i+1], ypoints[i+1]);
			}
			line.barrier = this;
			// Linking each new edge to the first and last edges keeps the list a closed ring at
			// every step. For a triangle, adding edge 2 sets edge 0's leftLine to edge 2 and edge
			// 2's rightLine to edge 0.
			if(!lines.isEmpty()){
				lines.getFirst().leftLine = line;
				lines.getLast().rightLine = line;
				line.leftLine = lines.getLast();
				line.rightLine = lines.getFirst();
			}
			lines.add(line);
		}
		boundRect = this.getBounds();
	}
	
	/**
	 * 是否与之相交或相切
	 * 相切也属于相交
	 */
	public boolean isIntersectsLine(double startX, double startY, double endX, double endY){
		for(WayLine wayLine: lines){
			// Edges that share an endpoint with the tested segment are skipped, so a segment that
			// starts or ends on a corner does not count as crossing the edges meeting there.
			if(wayLine.sharPoint(startX, startY, endX, endY)){
				continue;
			}
			if(wayLine.intersectsLine(startX, startY, endX, endY)){
				return true;
			}
		}
		return false;
	}
	
	public LinkedList<WayLine> getLines(){
		return lines;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	@Override
	public String toString(){
		StringBuffer stringBuffer = new StringBuffer();
		for(WayLine wayLine: lines){
			stringBuffer.append(wayLine.toString());
		}
		return stringBuffer.toString();
	}
	
	public Rectangle getBoundRect(){
		return boundRect;
	}
}
