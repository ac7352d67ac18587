/*
 * Builds the walkable areas from raw vertex arrays and a triangle index list, three indices per
 * triangle in clockwise order, and keeps them by id for lookup by id or by containing point.
 * Duplicate coordinates are first merged to one vertex index, so triangles that meet produce the
 * same key for their common edge. The second triangle to add that edge marks it shared and points
 * each copy at the other area.
 */
package com.core.way.navmesh;

import com.core.general.StringHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Navmesh {

	private Logger logger = LoggerFactory.getLogger(Navmesh.class);

	/**
	 * Edge ids start at 1 and keep counting across calls to createTriangleFeasibleAreas.
	 */
	private AtomicInteger atoEdgeId = new AtomicInteger(1);

	private Map<Integer, Area> areaMap;

	public Collection<Area> getAreas() {
		return areaMap.values();
	}

	public Area getArea(int areaId) {
		return areaMap.get(areaId);
	}

	public Area findArea(int x, int y) {
		for (Area area : areaMap.values()) {
			if (area.polygon.contains(x, y)) {
				return area;
			}
		}
		return null;
	}

	// 创建地形的可行区域数据
	// 按3分割indexArray顺时针可算出三角的边（生成一块可移动区域）
	// @param indexArray(顺时针)
	// @throws ArrayIndexOutOfBoundsException
	public void createTriangleFeasibleAreas(int[] rawX, int[] rawY, int[] rawZ,
			int[] indexArray) throws ArrayIndexOutOfBoundsException {
		if (indexArray.length % 3 != 0) {
			throw new RuntimeException("indexArray.length "
					+ indexArray.length + " % 3 != 0");
		}
		int feasibleAreaNum = indexArray.length / 3;
		int id = 0;

		// 复合顶点在一块平面上,使用三顶点合计排除重复组成的key
		Map<String, Integer> vertexMap = new HashMap<String, Integer>();
		// 根据索引存多个三角区域的顶点(区域间会有重复的顶点存在)
		Vertex[] vertexs = new Vertex[rawX.length];
		// Indices are rewritten in place in the caller's indexArray. A repeated point leaves its
		// own vertexs slot null, and every index naming it is redirected to the first index with
		// the same coordinates.
		for (int i = 0; i < rawX.length; i++) {
			String key = StringHelper.buildKey(rawX[i], rawY[i], rawZ[i]);
			if (!vertexMap.containsKey(key)) {
				vertexs[i] = new Vertex(rawX[i], rawZ[i], rawY[i]);
				vertexMap.put(key, i);
			} else {
				// 顶点有重复的, 替换index里为第一个的(可加快速度)
				for (int j = 0; j < indexArray.length; j++) {
					if (indexArray[j] == i) {
						indexArray[j] = vertexMap.get(key);
						System.out.println("优化: " + key + ", index = " + i);
					}
				}
			}
		}

		areaMap = new HashMap<Integer, Area>(feasibleAreaNum);
		// 复合顶点顺序的边在一平面上,使用两顶点合计排除重复
		// 合计的顶点在范围内有一条边是公共的,如果是2条同方向,组合排序后会保留前者(顺时针的)
		Map<String, Edge> edgeMap = new HashMap<String, Edge>();
		// 按3分割indexArray(顺时针可算出三角的边)
		for (int i = 0; i < indexArray.length; i += 3) {
			// The id is the position of the triangle's first index in indexArray, so six indices
			// give areas 0 and 3.
			id = i; // 三角行区域id值用他的第一个顶点下标
			Area feasibleArea = new Area(id);
			// 顺时针生成三条边
			this.addAreaEdge(edgeMap, feasibleArea, vertexs, indexArray[i],
					indexArray[i + 1]);
			this.addAreaEdge(edgeMap, feasibleArea, vertexs, indexArray[i + 1],
					indexArray[i + 2]);
			this.addAreaEdge(edgeMap, feasibleArea, vertexs, indexArray[i + 2],
					indexArray[i]);
			areaMap.put(id, feasibleArea);
		}
		for (Area area : areaMap.values()) {
			area.initOver();
		}
		logger.debug("Vertex num = {}, triangle num = {}, edgeMap num = {}",
				vertexMap.size(), areaMap.size(), edgeMap.size());
	}

	// 生成一条边(edgeMap管理边的顶点重复时取前面map的(地形边相接和三角边顺时针能生成的边区分处理))
	private void addAreaEdge(Map<String, Edge> edgeMap, Area feasibleArea,
			Vertex[] vertexs, int indexA, int indexB) {
		Edge edge = new Edge(vertexs[indexA], vertexs[indexB]);
		edge.inArea = feasibleArea;
		// 优化polygon
		feasibleArea.addEdge(edge);
		String edgeKey;
		// Sorting the pair makes 4-7 and 7-4 map to one key, so neighbours that walk a shared edge
		// in opposite directions find each other.
		if (indexA > indexB) {
			edgeKey = StringHelper.buildKey(indexB, indexA);
		} else {
			edgeKey = StringHelper.buildKey(indexA, indexB);
		}
		Edge sameEdge = edgeMap.get(edgeKey);
		if (sameEdge != null) {
			sameEdge.outArea = feasibleArea;
			edge.outArea = sameEdge.inArea;
			edge.id = sameEdge.getId();
			edge.share = true;
		} else {
			edge.id = atoEdgeId.getAndIncrement();
			edgeMap.put(edgeKey, edge);
		}
	}

}
