package com.core.scope;

import java.awt.Shape;
import java.io.Serializable;

/** 技能生效范围 */
public interface SkillScope extends Serializable {
    /** 
     * 创建范围图形
     * @param startX 发起点坐标x轴
     * @param startY 发起点坐标y轴
     * @param targetX 目标点坐标x轴
     * @param targetY 目标点坐标y轴
     */
    public Shape createShape(int startX, int startY, int targetX, int targetY);

    /** 
     * 创建范围图形
     * @param startX 发起点坐标x轴
     * @param startY 发起点坐标y轴
     * @param directionX 方向向量x轴
     * @param directionY 方向向量y轴
     */
    public Shape createShape(int startX, int startY, float directionX, float directionY);
}
