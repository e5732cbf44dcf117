/*
 * Animator evaluator that moves a PointF along a quadratic or cubic Bezier curve from the
 * animation's start value to its end value, using control points fixed at construction. The
 * constructor chosen sets bezierType, which evaluate reads to pick the formula.
 */
package com.alibaba.cloudmeeting.live.common;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator<PointF> {

    private final int TYPE_SQUARE = 1;
    private final int TYPE_CUBE = 2;

    private PointF point;
    private PointF point1;
    private PointF point2;
    private int bezierType;

    /**
     * 二阶贝塞尔曲线
     */
    public BezierEvaluator(PointF point) {
        this.point = point;
        this.bezierType = TYPE_SQUARE;
    }

    /**
     * 三阶贝塞尔曲线
     */
    public BezierEvaluator(PointF point1, PointF point2) {
        this.point1 = point1;
        this.point2 = point2;
        this.bezierType = TYPE_CUBE;
    }

    @Override
    public PointF evaluate(float t, PointF startValue, PointF endValue) {
        float oneMinusT = 1.0f - t;
        PointF pointF = new PointF();
        if (bezierType == TYPE_SQUARE) {
            // Quadratic form (1-t)²·P0 + 2t(1-t)·C + t²·P1. For example, start x 0, control x 100
            // and end x 0 at t 0.5 give 0.25·0 + 0.5·100 + 0.25·0 = 50.
            pointF.x = oneMinusT * oneMinusT * startValue.x + 2 * t * oneMinusT * point.x + t * t
                    * endValue.x;
            pointF.y = oneMinusT * oneMinusT * startValue.y + 2 * t * oneMinusT * point.y + t * t
                    * endValue.y;
        } else if (bezierType == TYPE_CUBE) {
            // Cubic form (1-t)³·P0 + 3(1-t)²t·C1 + 3(1-t)t²·C2 + t³·P1. At t 0 this is exactly the
            // start value, and at t 1 exactly the end value.
            pointF.x = oneMinusT * oneMinusT * oneMinusT * startValue.x + 3 * oneMinusT * oneMinusT * t
                    * point1.x + 3 * oneMinusT * t * t * point2.x + t * t * t * endValue.x;
            pointF.y = oneMinusT * oneMinusT * oneMinusT * startValue.y + 3 * oneMinusT * oneMinusT * t
                    * point1.y + 3 * oneMinusT * t * t * point2.y + t * t * t * endValue.y;
        }
        return pointF;
    }
}
