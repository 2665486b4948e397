/*
 * Evaluates a cubic Bezier curve between an animation's start and end PointF values, with two
 * control points fixed at construction; evaluate casts both values to PointF and hands them to
 * interpolate, which builds a new point on each call.
 */
package com.tordelia.pupolar.app.view;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

/**
 * 通过贝塞尔曲线计算数值
 */
public class BezierEvaluator implements TypeEvaluator {
    private PointF controlPoint1;
    private PointF controlPoint2;

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return interpolate(fraction, (PointF) startValue, (PointF) endValue);
    }

    public BezierEvaluator(PointF controlPoint1, PointF controlPoint2) {
        this.controlPoint1 = controlPoint1;
        this.controlPoint2 = controlPoint2;
    }

    // 根据贝塞尔公式 B(t) = （1 - t)^3 * P0 + 3t(1-t)^2*P1 + 3t^2(1-t)*P2 + t^3*P3 计算
    public PointF interpolate(float t, PointF startPoint, PointF endPoint) {
        // 根据公式得三次方
        float t2 = t * t;
        float t3 = t2 * t;
        float u = 1f - t;
        float u2 = u * u;
        float u3 = u2 * u;
        PointF point = new PointF();
        // For t = 0.5 the four weights are 0.125, 0.375, 0.375 and 0.125; t = 0 yields startPoint
        // and t = 1 yields endPoint.
        point.x = u3 * startPoint.x + 3 * u2 * t * controlPoint1.x + 3 * u * t2 * controlPoint2.x + t3 * endPoint.x;
        point.y = u3 * startPoint.y + 3 * u2 * t * controlPoint1.y + 3 * u * t2 * controlPoint2.y + t3 * endPoint.y;
        return point;
    }

}
