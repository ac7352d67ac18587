/*
 * Checks how GridHelper turns feasible polygons and barriers into a cell grid, and how it picks
 * random points and ring points from that grid. Grids are indexed [x][y], and each cell reports
 * its top-left corner through getPosX and getPosY. rows() prints a grid row by row, '.' for
 * passable and '#' for blocked, so each expected layout reads like a picture of the map.
 */
package com.core.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.core.way.polygon.Barrier;

import java.awt.Point;
import java.awt.Polygon;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class GridHelperTest {

    /**
     * grids[0].length is the number of rows. The outer loop walks y so each printed line is one
     * row.
     */
    private static String rows(GridInfo[][] grids) {
        StringBuilder rows = new StringBuilder();
        for (int y = 0; y < grids[0].length; y++) {
            for (int x = 0; x < grids.length; x++) {
                rows.append(grids[x][y].isPass() ? '.' : '#');
            }
            rows.append('\n');
        }
        return rows.toString();
    }

    @Test
    public void mapGridKeepsFeasibleCellsAndBlocksBarriers() {
        Barrier barrier = new Barrier();
        barrier.addPoint(120, 120);
        barrier.addPoint(170, 120);
        barrier.addPoint(170, 170);
        barrier.addPoint(120, 170);
        barrier.initLine();
        // A 500 × 300 map with 50-pixel cells makes 10 columns by 6 rows. The feasible area ends
        // at x = 310, so columns 6 to 9 (x of 300 or more) are blocked: a cell has to lie wholly
        // inside the feasible polygon, and the 300..350 cell crosses its edge. The barrier square
        // 120..170 overlaps columns 2 and 3 and rows 2 and 3.
        Polygon feasible = new Polygon(new int[] {0, 310, 310, 0}, new int[] {0, 0, 300, 300}, 4);
        GridInfo[][] grids = GridHelper.toGrid(Arrays.asList(feasible), Arrays.asList(barrier), 500, 300, 50);
        assertEquals("......####\n......####\n..##..####\n..##..####\n......####\n......####\n", rows(grids));
        // Cell [3][2] has its corner at (3 × 50, 2 × 50) = (150, 100).
        assertEquals(150, grids[3][2].getPosX());
        assertEquals(100, grids[3][2].getPosY());
        // With null polygon and barrier lists, every cell stays passable.
        assertEquals("..........\n..........\n..........\n..........\n..........\n..........\n",
                rows(GridHelper.toGrid(null, null, 500, 300, 50)));
    }

    @Test
    public void polygonGridTakesOnlyCellsWhollyInside() {
        // The polygon spans x 100..200 and y 50..130. Only the row from y 50 to 100 fits wholly
        // inside, because the next row would reach 150, so exactly two cells remain, at x 100 and
        // 150.
        List<GridInfo> grids = GridHelper.toGrid(new Polygon(new int[] {100, 200, 200, 100}, new int[] {50, 50, 130, 130}, 4), 50);
        assertEquals(2, grids.size());
        assertEquals(new Point(100, 50), new Point(grids.get(0).getPosX(), grids.get(0).getPosY()));
        assertEquals(new Point(150, 50), new Point(grids.get(1).getPosX(), grids.get(1).getPosY()));
        for (int i = 0; i < 50; i++) {
            Point point = GridHelper.randPoint(grids);
            assertTrue(point.toString(), point.x >= 100 && point.x < 200 && point.y >= 50 && point.y < 100);
        }
    }

    @Test
    public void randSpaceLandsInAPassingCellWithinTheRadius() {
        // 130 / 50 rounds up to 3 columns, so the last cell (100..150) reaches past the map edge.
        GridInfo[][] grids = GridHelper.toGrid(null, null, 130, 130, 50);
        assertEquals(3, grids.length);
        for (int i = 0; i < 200; i++) {
            // Around (129, 129) with radius 60, the test expects cells 1 and 2 on each axis only,
            // so every point falls in 50..150.
            Point point = GridHelper.randSpace(grids, 50, 129, 129, 60);
            assertTrue(point.toString(), point.x >= 50 && point.x < 150 && point.y >= 50 && point.y < 150);
        }
        // This leaves only [1][1] passable among the cells in reach, so points must fall in
        // 50..100.
        grids[2][2].setPass(false);
        grids[1][2].setPass(false);
        grids[2][1].setPass(false);
        for (int i = 0; i < 100; i++) {
            Point point = GridHelper.randSpace(grids, 50, 129, 129, 60);
            assertTrue(point.toString(), point.x >= 50 && point.x < 100 && point.y >= 50 && point.y < 100);
        }
        grids[1][1].setPass(false);
        // With no passable cell in reach, the result is null; an empty grid also gives null.
        assertNull(GridHelper.randSpace(grids, 50, 129, 129, 60));
        assertNull(GridHelper.randSpace(new GridInfo[0][0], 50, 10, 10, 60));
    }

    @Test
    public void roundPointsGoRingByRingKeepingTheOffset() {
        // A 5 × 5 grid of 10-pixel cells. The point (25, 27) sits in cell [2][2] at offset (5, 7)
        // from its corner. The first call returns that point and then its eight neighbours
        // clockwise from the top-left, each at the same offset from its own corner.
        GridInfo[][] grids = GridHelper.toGrid(null, null, 50, 50, 10);
        assertEquals(Arrays.asList(new Point(25, 27), new Point(15, 17), new Point(25, 17), new Point(35, 17), new Point(35, 27),
                new Point(35, 37), new Point(25, 37), new Point(15, 37), new Point(15, 27)),
                GridHelper.findRoundPoints(grids, 10, 25, 27, 1, 0, 0));
        // Returns the first three cells of the outer ring, starting at its top-left corner cell
        // [0][0] and running along the top edge.
        assertEquals(Arrays.asList(new Point(5, 7), new Point(15, 7), new Point(25, 7)),
                GridHelper.findRoundPoints(grids, 10, 25, 27, 2, 3, 1));
        for (GridInfo[] column : grids) {
            for (GridInfo grid : column) {
                grid.setPass(false);
            }
        }
        grids[3][2].setPass(true);
        grids[1][1].setPass(true);
        // Only [1][1] and [3][2] pass, so the ring is walked again from its start until three
        // points are collected, and [1][1] appears twice. The blocked centre is not returned.
        assertEquals(Arrays.asList(new Point(15, 17), new Point(35, 27), new Point(15, 17)),
                GridHelper.findRoundPoints(grids, 10, 25, 27, 1, 3, 0));
        // The lookup leaves the pass flags unchanged.
        assertFalse(grids[2][2].isPass());
    }

    @Test
    public void cellRandPointStaysInTheCell() {
        // A cell with corner (20, 30) and size 10. randPoint must stay within the half-open square
        // from 20 to 30 by 30 to 40.
        GridInfo grid = GridInfo.valueOf(20, 30, 10, true);
        for (int i = 0; i < 50; i++) {
            Point point = grid.randPoint();
            assertTrue(point.x >= 20 && point.x < 30 && point.y >= 30 && point.y < 40);
        }
    }
}
