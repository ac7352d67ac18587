/*
 * Checks the shapes ArcScope and RectScope build from a caster at the origin towards a target
 * point or direction. The four axis directions are tried in turn, plus a diagonal and a slanted
 * unit vector for the rectangle.
 */
package com.core.scope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Shape;
import java.awt.geom.Arc2D;

import org.junit.Test;

public class ScopeTest {

    /** from (0,0) towards (dx,dy) * 10: in front, slightly to each side; not behind nor square to it */
    private static void facing(SkillScope scope, int dx, int dy, int along, int across, int behind) {
        // The target sits 10 units out, so for direction (1,0) with along 5 and across 1 the
        // points (5,1) and (5,-1) must be inside and (-5,0) outside.
        Shape shape = scope.createShape(0, 0, dx * 10, dy * 10);
        assertTrue(shape.contains(dx * along - dy * across, dy * along + dx * across));
        assertTrue(shape.contains(dx * along + dy * across, dy * along - dx * across));
        assertFalse(shape.contains(-dx * behind, -dy * behind));
        // This point is 8 units square to the direction, outside a 90-degree arc whose edges lie
        // 45 degrees off it.
        assertFalse(shape.contains(-dy * 8, dx * 8));
    }

    @Test
    public void arcIsCentredOnTheTargetDirection() {
        ArcScope arc = new ArcScope(10, 90);
        int[][] directions = {{1, 0}, {0, -1}, {-1, 0}, {0, 1}};
        for (int[] direction : directions) {
            facing(arc, direction[0], direction[1], 5, 1, 5);
            Arc2D byPoint = (Arc2D) arc.createShape(0, 0, direction[0] * 10, direction[1] * 10);
            // The float overload, given the unit direction itself, must give the same start angle
            // and extent as the point overload.
            Arc2D byDirection = (Arc2D) arc.createShape(0, 0, (float) direction[0], (float) direction[1]);
            assertEquals(byPoint.getAngleStart(), byDirection.getAngleStart(), 0.001);
            assertEquals(byPoint.getAngleExtent(), byDirection.getAngleExtent(), 0.001);
        }
    }

    @Test
    public void rectIsRotatedTowardsAndCentredOnTheTarget() {
        RectScope rect = new RectScope(4, 20);
        int[][] directions = {{1, 0}, {0, -1}, {-1, 0}, {0, 1}};
        for (int[] direction : directions) {
            // The target is 30 out; the checks below fit a rectangle 20 long centred on it (20 to
            // 40 along) and 4 wide (2 either side).
            Shape shape = rect.createShape(0, 0, direction[0] * 30, direction[1] * 30);
            assertTrue(shape.contains(direction[0] * 38 + direction[1], direction[1] * 38 + direction[0]));
            assertTrue(shape.contains(direction[0] * 22, direction[1] * 22));
            // At 30 along, an offset of 5 across is past the half-width of 2.
            assertFalse(shape.contains(direction[0] * 30 + direction[1] * 5, direction[1] * 30 + direction[0] * 5));
            // At 10 along, the point falls before the rectangle starts at 20.
            assertFalse(shape.contains(direction[0] * 10, direction[1] * 10));
        }
        Shape diagonal = rect.createShape(0, 0, 30, -30);
        assertTrue(diagonal.contains(36, -36));
        // (36,-24) is about 8.5 units off the diagonal axis, past the half-width of 2.
        assertFalse(diagonal.contains(36, -24));
        Shape slanted = new RectScope(100, 400).createShape(0, 0, 0.6f, 0.8f);
        // (228,304) is 380 along the (0.6,0.8) axis; (56,208) is 200 along but 80 across, past the
        // half-width of 50.
        assertTrue(slanted.contains(228, 304));
        assertFalse(slanted.contains(56, 208));
        RectScope.main(new String[0]);
    }
}
