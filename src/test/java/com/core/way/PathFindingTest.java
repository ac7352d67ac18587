/*
 * Tests two route finders. WayHelper.findWay is run against box barriers: each route must start
 * and end at the given points, no leg may cross a barrier or pass through its inside, and a detour
 * takes the shorter side. An end beyond the radius raises ToFarException. The navmesh finder is
 * run on a ring of triangles round a square hole. No leg may enter the hole, points off the mesh
 * get no area, and ends that no route reaches give null.
 */
package com.core.way;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.core.way.navmesh.Area;
import com.core.way.navmesh.Navmesh;
import com.core.way.navmesh.NavmeshHelper;
import com.core.way.polygon.Barrier;
import com.core.way.polygon.ToFarException;
import com.core.way.polygon.WayHelper;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class PathFindingTest {

    private static Barrier box(int x1, int y1, int x2, int y2) {
        Barrier barrier = new Barrier();
        barrier.addPoint(x1, y1);
        barrier.addPoint(x2, y1);
        barrier.addPoint(x2, y2);
        barrier.addPoint(x1, y2);
        // initLine runs only after all four corners are added, before the barrier is used in any
        // intersection test.
        barrier.initLine();
        return barrier;
    }

    private static List<Point> clearRoute(List<Barrier> barriers, int endX, int endY) throws Exception {
        // 500 is the radius handed to findWay, and every route here starts at (0, 50).
        List<Point> route = WayHelper.findWay(barriers, 500, 0, 50, endX, endY);
        assertEquals(new Point(0, 50), route.get(0));
        assertEquals(new Point(endX, endY), route.get(route.size() - 1));
        for (int i = 1; i < route.size(); i++) {
            Point from = route.get(i - 1), to = route.get(i);
            for (Barrier barrier : barriers) {
                assertFalse(from + " -> " + to, barrier.isIntersectsLine(from.x, from.y, to.x, to.y));
                Rectangle inside = barrier.getBounds();
                // Shrinking by one lets legs run along an edge. The leg (40,45)->(60,45) has its
                // midpoint (50,45) on the bounds, which lie outside the shrunk 41..59 × 46..79. A
                // midpoint deep inside the box still fails.
                inside.grow(-1, -1);
                assertFalse(from + " -> " + to, inside.contains((from.x + to.x) / 2.0, (from.y + to.y) / 2.0));
            }
        }
        return route;
    }

    @Test
    public void polygonRouteGoesRoundBarriersOnTheShorterSide() throws Exception {
        // This box reaches 5 below y=50 and 30 above it, so the route passes along its y=45 edge.
        assertEquals(Arrays.asList(new Point(0, 50), new Point(40, 45), new Point(60, 45), new Point(100, 50)),
                clearRoute(Arrays.asList(box(40, 45, 60, 80)), 100, 50));
        // Mirrored: this box ends at y=55, so the short way round is its lower edge.
        assertEquals(Arrays.asList(new Point(0, 50), new Point(40, 55), new Point(60, 55), new Point(100, 50)),
                clearRoute(Arrays.asList(box(40, 20, 60, 55)), 100, 50));
        assertTrue(clearRoute(Arrays.asList(box(30, 40, 50, 70), box(70, 30, 90, 60)), 120, 50).size() > 3);
        // The box spans y 0..20 and never meets the line y=50, so the route is only start and end.
        assertEquals(2, clearRoute(Arrays.asList(box(30, 0, 50, 20)), 120, 50).size());
        assertEquals(Arrays.asList(new Point(0, 50), new Point(100, 50)),
                WayHelper.findWay(Collections.emptyList(), 500, 0, 50, 100.5, 50.5));
        try {
            WayHelper.findWay(Arrays.asList(box(40, 45, 60, 80)), 50, 0, 50, 100, 50);
            fail("the end lies beyond the radius");
        } catch (ToFarException e) {
            // A radius of 50 round (0, 50) gives x -50..50 and y 0..100. The end x=100 lies
            // outside it.
            assertTrue(e.getMessage().startsWith("radius: " + new Rectangle(-50, 0, 100, 100)));
        }
    }

    /** A 300 x 300 ring of 8 squares, two triangles each, clockwise with z up, round a hole at 100..200. */
    private static Navmesh ring() {
        // Vertices 0..15 form a 4 × 4 grid spaced 100 apart in x and z, with y left at 0. For
        // example, i=6 gives x=200, z=100.
        int[] x = new int[17], y = new int[17], z = new int[17];
        for (int i = 0; i < 16; i++) {
            x[i] = i % 4 * 100;
            z[i] = i / 4 * 100;
        }
        // vertex 16 repeats vertex 5, the hole's top-left corner
        x[16] = 100;
        z[16] = 100;
        List<Integer> indexes = new ArrayList<>();
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // Skipping the middle cell leaves the hole. The 8 remaining cells with two
                // triangles each give the 16 areas checked below.
                if (row != 1 || column != 1) {
                    int topLeft = row * 4 + column, bottomLeft = topLeft + 4;
                    indexes.addAll(Arrays.asList(topLeft, bottomLeft + 1, topLeft + 1, topLeft, bottomLeft, bottomLeft + 1));
                }
            }
        }
        // Only the first cell's six indexes are changed. That cell meets its neighbours at vertex
        // 5's position through a different index.
        Collections.replaceAll(indexes.subList(0, 6), 5, 16);
        Navmesh navmesh = new Navmesh();
        navmesh.createTriangleFeasibleAreas(x, y, z, indexes.stream().mapToInt(Integer::intValue).toArray());
        return navmesh;
    }

    private static List<Point> meshRoute(Navmesh navmesh, int startX, int startY, int endX, int endY) {
        Area start = NavmeshHelper.localArea(navmesh, startX, startY);
        List<Point> route = NavmeshHelper.findWay(navmesh, start.getId(), startX, startY, endX, endY);
        // The hole shrunk to 101..199 lets legs run along its edges, such as (100,100)->(200,100).
        Rectangle hole = new Rectangle(101, 101, 98, 98);
        for (int i = 1; i < route.size(); i++) {
            Point from = route.get(i - 1), to = route.get(i);
            assertFalse(from + " -> " + to, hole.intersectsLine(from.x, from.y, to.x, to.y));
        }
        return route;
    }

    @Test
    public void navmeshRouteTurnsRoundTheHole() {
        Navmesh navmesh = ring();
        assertEquals(16, navmesh.getAreas().size());
        assertNotNull(NavmeshHelper.localArea(navmesh, 50, 150));
        // (150,150) lies in the hole and (350,150) lies past the 300 edge, so neither has an area.
        assertNull(NavmeshHelper.localArea(navmesh, 150, 150));
        assertNull(NavmeshHelper.localArea(navmesh, 350, 150));
        // An end inside the hole gives a null route.
        assertNull(NavmeshHelper.findWay(navmesh, NavmeshHelper.localArea(navmesh, 50, 150).getId(), 50, 150, 150, 150));

        // The ends sit level on either side of the hole, so the route turns at both of its top
        // corners.
        assertEquals(Arrays.asList(new Point(50, 150), new Point(100, 100), new Point(200, 100), new Point(250, 150)),
                meshRoute(navmesh, 50, 150, 250, 150));
        assertEquals(Arrays.asList(new Point(50, 150), new Point(100, 200), new Point(250, 260)),
                meshRoute(navmesh, 50, 150, 250, 260));
        assertEquals(Arrays.asList(new Point(30, 30), new Point(200, 100), new Point(270, 280)),
                meshRoute(navmesh, 30, 30, 270, 280));
        // Both points lie in the left-middle cell with nothing between them, so the route is the
        // two points alone.
        assertEquals(Arrays.asList(new Point(40, 160), new Point(60, 170)), meshRoute(navmesh, 40, 160, 60, 170));

        try {
            // Two indexes make no triangle, so the call must throw.
            new Navmesh().createTriangleFeasibleAreas(new int[3], new int[3], new int[3], new int[] {0, 1});
            fail("two indexes make no triangle");
        } catch (RuntimeException e) {
            // refused
        }
        // main is run with no arguments, and the test fails only if it throws.
        NavmeshHelper.main(new String[0]);
    }

    @Test(timeout = 5000)
    public void navmeshGivesNullForAnEndNoRouteReaches() {
        // two squares of two triangles each, apart: every triangle is a dead end
        int[] x = {0, 100, 0, 100, 200, 300, 200, 300};
        int[] z = {0, 0, 100, 100, 0, 0, 100, 100};
        Navmesh navmesh = new Navmesh();
        // Vertices 0..3 form the left square and 4..7 the right one, with the same winding as the
        // ring. No edge is shared between the squares.
        navmesh.createTriangleFeasibleAreas(x, new int[8], z, new int[] {0, 3, 1, 0, 2, 3, 4, 7, 5, 4, 6, 7});
        assertNotNull(NavmeshHelper.localArea(navmesh, 280, 20));
        // The start (20,80) is in the left square and the end is in the right one, which no route
        // joins, so the result is null. The 5000 ms timeout fails the test if the search never
        // ends.
        assertNull(NavmeshHelper.findWay(navmesh, NavmeshHelper.localArea(navmesh, 20, 80).getId(), 20, 80, 280, 20));
    }
}
