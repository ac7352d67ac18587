/*
 * One square cell of a grid: the top-left corner, the side length and a pass flag that marks the
 * cell usable. The constructor is private, so cells come only from valueOf, and every field stays
 * mutable through its setter.
 */
package com.core.grid;

import java.awt.Point;
import java.util.concurrent.ThreadLocalRandom;

public class GridInfo {
    /**
     * 是否可用
     */
    private boolean pass;

    /**
     * 左上角点的X
     */
    private int posX;

    /**
     * 左上角点的Y
     */
    private int posY;

    /**
     * 边长
     */
    private int side;

    private GridInfo() {

    }

    public static GridInfo valueOf(int posX, int posY, int side, boolean pass) {
        GridInfo gridInfo = new GridInfo();
        gridInfo.posX = posX;
        gridInfo.posY = posY;
        gridInfo.side = side;
        gridInfo.pass = pass;
        return gridInfo;
    }

    /**
     * 随机一个点
     *
     * @return
     */
    public Point randPoint() {
        // nextInt needs a bound above 0, so a side of 0 or less returns the corner itself.
        if (side <= 0) {
            return new Point(posX, posY);
        }

        // Each coordinate adds 0 to side - 1. For example, corner (100, 50) with side 50 gives x
        // in 100..149 and y in 50..99, so the point stays inside the cell.
        return new Point(posX + ThreadLocalRandom.current().nextInt(side), posY + ThreadLocalRandom.current().nextInt(side));
    }

    public boolean isPass() {
        return pass;
    }

    public void setPass(boolean pass) {
        this.pass = pass;
    }

    public int getPosX() {
        return posX;
    }

    public void setPosX(int posX) {
        this.posX = posX;
    }

    public int getPosY() {
        return posY;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }

    public int getSide() {
        return side;
    }

    public void setSide(int side) {
        this.side = side;
    }
}
