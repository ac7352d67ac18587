package com.core.general;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

public class MathHelper {

	/**
	 * How many cells of side cover length, rounded up: 130 / 50 gives 3.
	 */
	public static int num(int length, int side) {
		return (length + side - 1) / side;
	}

	/**
	 * The angle between vectors (x1,y1) and (x2,y2) in radians, 0 to PI.
	 */
	public static double angle(int x1, int y1, int x2, int y2) {
		double cos = ((double) x1 * x2 + (double) y1 * y2) / (Math.hypot(x1, y1) * Math.hypot(x2, y2));
		return Math.acos(Math.max(-1, Math.min(1, cos)));
	}

	/**
	 * The same angle in whole degrees, 0 to 180.
	 */
	public static int angleDegrees(int x1, int y1, int x2, int y2) {
		return (int) Math.round(Math.toDegrees(angle(x1, y1, x2, y2)));
	}

	/**
	 * The crossing point of two segments that intersect. For parallel overlapping segments it is
	 * the overlap point nearest the start of other.
	 */
	public static Point2D.Double qintersection(Line2D line, Line2D other) {
		double dx1 = line.getX2() - line.getX1(), dy1 = line.getY2() - line.getY1();
		double dx2 = other.getX2() - other.getX1(), dy2 = other.getY2() - other.getY1();
		double denominator = dx1 * dy2 - dy1 * dx2;
		if (denominator == 0) {
			if (line.ptSegDist(other.getP1()) == 0) {
				return new Point2D.Double(other.getX1(), other.getY1());
			}
			Point2D near = line.getP1().distance(other.getP1()) <= line.getP2().distance(other.getP1())
					? line.getP1() : line.getP2();
			return new Point2D.Double(near.getX(), near.getY());
		}
		double t = ((other.getX1() - line.getX1()) * dy2 - (other.getY1() - line.getY1()) * dx2) / denominator;
		return new Point2D.Double(line.getX1() + t * dx1, line.getY1() + t * dy1);
	}
}
