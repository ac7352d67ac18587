/*
 * Builds a pie-shaped area centred on the start point, with the given radius and opening angle in
 * degrees, aimed either at a target point or along a direction vector.
 */
package com.core.scope;

import com.core.general.MathHelper;

import java.awt.Shape;
import java.awt.geom.Arc2D;

/** 扇形几何体 */
public class ArcScope implements SkillScope {
    private static final long serialVersionUID = -672995281846673698L;

    private int radius;
    private int angle;

    public ArcScope(int radius, int angle) {
        this.radius = radius;
        this.angle = angle;
    }

    @Override
    public Shape createShape(int startX, int startY, int targetX, int targetY) {
        int degrees = MathHelper.angleDegrees(targetX - startX, targetY - startY, 1, 0);
        if (targetY > startY) {
            // y轴向下的一侧，换算为逆时针角度
            degrees = 360 - degrees;
        }
        // Arc2D starts at degrees and sweeps angle counterclockwise, so the start is moved back by
        // half; if degrees is 0 and angle is 90, the pie covers -45 to 45.
        degrees -= angle / 2;
        return new Arc2D.Float(startX - radius, startY - radius, radius * 2, radius * 2, degrees, angle, Arc2D.PIE);
    }

    @Override
    public Shape createShape(int startX, int startY, float directionX, float directionY) {
        int targetX = (int)(startX + radius * directionX);
        int targetY = (int)(startY + radius * directionY);
        return this.createShape(startX, startY, targetX, targetY);
    }
}
