package com.core.grid;

import com.core.general.MathHelper;
import com.core.way.polygon.Barrier;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * 跟格子相关的
 */
public class GridHelper {
    /**
     * 向量枚举类
     */
    enum vectorData {
        //向右移动的矢量点
        RIGHT(1, 0),
        //向下移动的矢量点
        DOWN(0, 1),
        //向左移动的矢量点
        LEFT(-1, 0),
        //向上移动的矢量点
        UP(0, -1),
        ;

        private Point point = new Point();

        private vectorData(int x, int y) {
            point.x = x;
            point.y = y;
        }

        /**
         * Returns the same Point on every call, so changing its fields would change the direction
         * of every later ring walk that uses this constant.
         */
        public Point getPoint() {
            return point;
        }
    }

    /**
     * 将指定区域转换为格子数组
     *
     * @param feasibles 限制区域里的数据，可以为null，为null不会进行此条件判断
     * @param barriers  障碍物里的数据，可以为null，为null不会进行此条件判断
     * @param mapWidth  地图的寛度
     * @param mapHeight 地图的高度
     * @param side      格子的边长
     * @return
     */
    public static GridInfo[][] toGrid(List<Polygon> feasibles, List<Barrier> barriers, int mapWidth, int mapHeight, int side) {
        // The grid is indexed [x][y]; cell (i, j) has its top-left corner at (i * side, j * side).
        int xLen = MathHelper.num(mapWidth, side);
        int yLen = MathHelper.num(mapHeight, side);

        GridInfo[][] grids = new GridInfo[xLen][yLen];

        for (int i = 0; i < xLen; i++) {
            cells:
            for (int j = 0; j < yLen; j++) {
                grids[i][j] = GridInfo.valueOf(i * side, j * side, side, true);

                if (feasibles != null) {
                    // A cell passes only if it lies wholly inside every feasible polygon; an empty
                    // list blocks nothing.
                    for (Polygon feasibleArea : feasibles) {
                        if (!feasibleArea.contains(grids[i][j].getPosX(), grids[i][j].getPosY(), side, side)) {
                            grids[i][j].setPass(false);
                            break;
                        }
                    }

                    // Blocked cells skip the barrier test, since it could only block them again.
                    if (!grids[i][j].isPass()) {
                        //不完全在限制区域内
                        continue;
                    }
                }

                if (barriers != null) {
                    for (Barrier barrier : barriers) {
                        // Any overlap with a barrier blocks the cell, and continue cells skips the
                        // remaining barriers for it.
                        if (barrier.intersects(i * side, j * side, side, side)) {
                            grids[i][j].setPass(false);
                            continue cells;
                        }
                    }
                }
            }
        }

        return grids;
    }

    /**
     * 转换为格子
     *
     * @param polygon Polygon对象
     * @param side    边长
     * @return
     */
    public static List<GridInfo> toGrid(Polygon polygon, int side) {
        // Cells are laid out from the polygon's bounding-box corner, not from the origin, so they
        // need not line up with the map grid built by the other toGrid. Only cells wholly inside
        // the polygon are kept.
        Rectangle rectangle = polygon.getBounds();

        int xLen = MathHelper.num((int) rectangle.getWidth(), side);
        int yLen = MathHelper.num((int) rectangle.getHeight(), side);

        List<GridInfo> grids = new ArrayList<GridInfo>();

        for (int i = 0; i < xLen; i++) {
            for (int j = 0; j < yLen; j++) {
                int x = rectangle.x + i * side;
                int y = rectangle.y + j * side;
                if (polygon.contains(x, y, side, side)) {
                    grids.add(GridInfo.valueOf(x, y, side, true));
                }
            }
        }

        return grids;
    }

    /**
     * 以centX、centY为中心，在radius范围内随机找到一个可用的点。
     *
     * @param grids    格子数组
     * @param gridSide 格子边长
     * @param centX    中心点X，只能大于等于0
     * @param centY    中心点Y，只能大于等于0
     * @param radius   查找的半径
     * @return
     */
    public static Point randSpace(GridInfo[][] grids, int gridSide, int centX, int centY, int radius) {
        if (grids == null || grids.length == 0) {
            return null;
        }

        // Example: centX 130 with gridSide 50 gives xIndex 2 and an offset vector.x of 30 inside
        // that cell.
        int xIndex = centX / gridSide;
        int yIndex = centY / gridSide;

        Point vector = new Point();
        vector.x = centX - xIndex * gridSide;
        vector.y = centY - yIndex * gridSide;

        // The radius becomes whole rings by integer division, e.g. radius 120 with gridSide 50
        // searches 2 rings. There is no cap and no skipped ring, so the center cell is in the list
        // when it passes.
        List<GridInfo> blankGrids = findBlankGrids(grids, xIndex, yIndex, radius / gridSide, 0, 0);
        if (blankGrids.size() == 0) {
            return null;
        }

        GridInfo randGrid = null;
        if (blankGrids.size() == 1) {
            randGrid = blankGrids.get(0);
        } else {
            randGrid = blankGrids.get(ThreadLocalRandom.current().nextInt(blankGrids.size()));
        }
        // The result is the chosen cell's corner plus a random 0 to side - 1, so it stays in that
        // cell. nextInt needs a side above 0.
        vector.x = ThreadLocalRandom.current().nextInt(randGrid.getSide()) + randGrid.getPosX();
        vector.y = ThreadLocalRandom.current().nextInt(randGrid.getSide()) + randGrid.getPosY();

        return vector;
    }

    /**
     * 随机一个点出来
     *
     * @param gridInfos 格子数组
     * @return
     */
    public static Point randPoint(List<GridInfo> gridInfos) {
        // nextInt throws on an empty list, so gridInfos must hold at least one cell.
        return gridInfos.get(ThreadLocalRandom.current().nextInt(gridInfos.size())).randPoint();
    }

    /**
     * 根据边长，和跳跃的圈数，找到一组可用的点。
     *
     * @param grids             格子数组
     * @param gridSide          格子边长
     * @param centX             中心点X，只能大于等于0
     * @param centY             中心点Y，只能大于等于0
     * @param maxDimensionality 查找的最大圈数
     * @param maxGridNum        返回的点数量，如果找到的格子不满maxGridNum个，则重复点，小于等于0表示返回所有找到的格子
     * @param skipRound         跳过的圈数
     * @return
     */
    public static List<Point> findRoundPoints(GridInfo[][] grids, int gridSide, int centX, int centY, int maxDimensionality, int maxGridNum, int skipRound) {
        //获取格子的xy数值
        int xIndex = centX / gridSide;
        int yIndex = centY / gridSide;

        Point vector = new Point();

        vector.x = centX - xIndex * gridSide;
        vector.y = centY - yIndex * gridSide;

        //查找一共有多少格子
        List<GridInfo> blankGrids = findBlankGrids(grids, xIndex, yIndex, maxDimensionality, maxGridNum, skipRound);

        // With nothing found, the center cell is used even if it is blocked; it must lie inside
        // the grid.
        if (blankGrids.isEmpty()) {
            blankGrids.add(grids[xIndex][yIndex]);
        }

        // maxGridNum was already passed to the search, where 0 or less means no cap, before it is
        // replaced here.
        if (maxGridNum <= 0) {
            maxGridNum = blankGrids.size();
        }

        List<Point> points = new ArrayList<Point>(maxGridNum);

        for (int i = 0; i < maxGridNum; i++) {
            // Found cells are reused in turn when there are fewer than maxGridNum, e.g. 3 cells
            // and 5 points give cells 0, 1, 2, 0, 1.
            GridInfo gridInfo = blankGrids.get(i % blankGrids.size());

            // Each point keeps the center's offset within its cell.
            points.add(new Point(gridInfo.getPosX() + vector.x, gridInfo.getPosY() + vector.y));
        }

        return points;
    }

    /**
     * 以指定格子为中心，按圈查找可通过的格子
     *
     * @param grids          格子数组
     * @param centGridX      中心格子的X下标
     * @param centGridY      中心格子的Y下标
     * @param dimensionality 查找的圈数
     * @param maxGridNum     最多返回的格子数量，小于等于0不限制
     * @param skipGridIndex  跳过多少圈，0不跳过
     * @return
     */
    private static List<GridInfo> findBlankGrids(GridInfo[][] grids, int centGridX, int centGridY, int dimensionality, int maxGridNum, int skipGridIndex) {
        List<GridInfo> gridList = null;
        if (maxGridNum <= 0) {
            gridList = new ArrayList<GridInfo>();
            maxGridNum = Integer.MAX_VALUE;
        } else {
            gridList = new ArrayList<GridInfo>(maxGridNum);
        }

        // The center counts as ring 0 and, like every ring, is added only if it passes.
        if (skipGridIndex == 0 && grids[centGridX][centGridY].isPass()) {
            gridList.add(grids[centGridX][centGridY]);
        }

        // Ring i is the square border i cells from the center and holds 8 * i cells, e.g. 8 for
        // ring 1. Rings up to skipGridIndex are left out.
        for (int i = 1; i <= dimensionality; i++) {
            if (i > skipGridIndex) {
                //格子的位置=怪物的真实位置/格子的边长，那么GridX+n，GridY+n，或者GridX-n，GridY+n这四种组合就是能找到的数据

                //左上角
                Point leftPoint = new Point();
                // The four walks run clockwise from the top-left corner. Each stops before its end
                // corner, which starts the next walk, so every corner is taken once.
                leftPoint.x = centGridX - i;
                leftPoint.y = centGridY - i;

                //右上角
                Point rightPoint = new Point();
                rightPoint.x = centGridX + i;
                rightPoint.y = centGridY - i;

                //左下角
                Point leftPointD = new Point();
                leftPointD.x = centGridX - i;
                leftPointD.y = centGridY + i;

                //右下角
                Point rightPointD = new Point();
                rightPointD.x = centGridX + i;
                rightPointD.y = centGridY + i;

                //上面前进点
                count(gridList, grids, leftPoint.x, leftPoint.y, rightPoint.x, rightPoint.y, vectorData.RIGHT.getPoint(), maxGridNum);
                // count also stops at the cap, so the list never grows past maxGridNum.
                if (gridList.size() >= maxGridNum) {
                    return gridList;
                }
                //右边前进点
                count(gridList, grids, rightPoint.x, rightPoint.y, rightPointD.x, rightPointD.y, vectorData.DOWN.getPoint(), maxGridNum);
                if (gridList.size() >= maxGridNum) {
                    return gridList;
                }

                //下面前进点
                count(gridList, grids, rightPointD.x, rightPointD.y, leftPointD.x, leftPointD.y, vectorData.LEFT.getPoint(), maxGridNum);
                if (gridList.size() >= maxGridNum) {
                    return gridList;
                }

                //左边前进点
                count(gridList, grids, leftPointD.x, leftPointD.y, leftPoint.x, leftPoint.y, vectorData.UP.getPoint(), maxGridNum);
                if (gridList.size() >= maxGridNum) {
                    return gridList;
                }
            }
        }

        return gridList;
    }

    /**
     * 计算指定区域内的数据
     *
     * @param dataLists      数据队列
     * @param grids          格子
     * @param frontX         起点X
     * @param frontY         起点Y
     * @param rearX          终点X
     * @param rearY          终点Y
     * @param vector         偏移量正负为前头
     * @param maxGridNum     队列的最大值
     */
    private static void count(List<GridInfo> dataLists, GridInfo[][] grids, int frontX, int frontY, int rearX, int rearY, Point vector, int maxGridNum) {
        // The end cell is never visited. Start and end must share a row or column along vector, or
        // the loop never ends.
        while (frontX != rearX || frontY != rearY) {
            if (dataLists.size() >= maxGridNum) return;

            // 检查点是否在范围内
            if (boundary(frontX, frontY, grids)) {
                // Cells off the grid are skipped but the walk goes on, so rings near an edge give
                // fewer cells.
                if (grids[frontX][frontY].isPass()) {
                    dataLists.add(grids[frontX][frontY]);
                }
            }
            frontX += vector.x;
            frontY += vector.y;
        }
    }

    /**
     * 判断是否超出边界,不超出返回true,超出返回false
     *
     * @param x   起点X
     * @param y   起点Y
     * @param grids 边界数组
     * @return
     */
    private static boolean boundary(int x, int y, GridInfo[][] grids) {
        // Checks y against the first column's length, so all columns must be the same length, as
        // toGrid builds them. grids must not be empty.
        if (y >= grids[0].length) return false;

        if (grids.length > x && x >= 0 && y >= 0)
            return true;
        return false;
    }
}
