/*
 * Builds a rectangle centred on the target point, with its length along the start-to-target
 * direction, as an integer Polygon. Corners are laid out axis-aligned around the target and then
 * rotated about it by the angle of that direction; the direction-vector variant first turns the
 * vector into a target half a length away.
 */
package com.core.scope;

import com.core.general.MathHelper;

import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.util.Arrays;

/** 矩形几何体 */
public class RectScope implements SkillScope {
    private static final long serialVersionUID = 6671990520272997514L;
    
    /** 一半的宽度 */
    private int halfWidth;
    /** 一半的长度 */
    private int halfHeight;
    
    /**
     * @param width 宽度
     * @param height 高度 
     */
    public RectScope(int width, int height) {
        // Integer halving drops odd remainders: width 5 gives halfWidth 2, so the shape is 4 wide.
        this.halfWidth = width / 2;
        this.halfHeight = height / 2;
    }

    @Override
    public Shape createShape(int startX, int startY, int targetX, int targetY) {
        // 以目标点为中心的四个顶点
        double[] srcPoints = new double[8];
        // x offsets use halfHeight and y offsets use halfWidth, so the unrotated length lies on
        // the x axis; RectScope(4, 2) around target (7, 3) gives corners (6, 1), (8, 1), (8, 5),
        // (6, 5).
        srcPoints[0] = targetX - halfHeight; //1左上
        srcPoints[1] = targetY - halfWidth ;
        srcPoints[2] = targetX + halfHeight; //2右上
        srcPoints[3] = targetY - halfWidth ;
        srcPoints[4] = targetX + halfHeight; //3右下
        srcPoints[5] = targetY + halfWidth ;
        srcPoints[6] = targetX - halfHeight; //4左下
        srcPoints[7] = targetY + halfWidth ;

        double angel = 0;
        double[] dstPts = null;
        if (targetY == startY) {
            // 水平方向，无需旋转
            dstPts = Arrays.copyOf(srcPoints, srcPoints.length);
        } else{
            // 按方向绕目标点旋转
            angel = MathHelper.angle(targetX - startX, targetY - startY, 1, 0);
            // The angle MathHelper.angle returns between the direction and (1, 0) is used as
            // radians, with the target as pivot.
            AffineTransform at= AffineTransform.getRotateInstance(angel, targetX, targetY);
            // 上半区，需要反转过来，因为Java坐标系，左上角是原点。
            if (targetY < startY) {
                try {
                    // Inverting a rotation about a point gives the rotation by the negated angle
                    // about that point, so targets above the start turn the other way.
                    at.invert();
                } catch (NoninvertibleTransformException e) {
                    throw new RuntimeException(e);
                }
            }
            dstPts = new double[8];
            at.transform(srcPoints, 0, dstPts, 0, 4);
        }

        Polygon polygon = new Polygon();
        for (int i = 0; i < dstPts.length; i += 2) {
            // The cast truncates each rotated coordinate toward zero.
            polygon.addPoint((int)dstPts[i], (int)dstPts[i + 1]); // 坐标点
        }
        return polygon;
    }

    @Override
    public Shape createShape(int startX, int startY, float directionX, float directionY) {
        // The target is offset from the start along the direction by the half length, and the
        // rectangle is then centred on it.
        int targetX = (int)(startX + halfHeight * directionX);
        int targetY = (int)(startY + halfHeight * directionY);
        return this.createShape(startX, startY, targetX, targetY);
    }
    
    /**
     * Prints whether two points fall in the 4-by-2 rectangle built for start (5, 5) and target (7,
     * 3).
     */
    public static void main(String[] args) {
        RectScope scope = new RectScope(4, 2);
        Shape shape = scope.createShape(5, 5, 7, 3);
        System.out.println(shape.contains(4, 3));
        System.out.println(shape.contains(6, 3));
    }
}
