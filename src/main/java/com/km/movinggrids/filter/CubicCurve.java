/*
 * Samples a cubic Bézier curve given by four points into a 1024-entry integer lookup table, where
 * each sample writes its rounded y at the index of its rounded x. toLookupTable drives the loop,
 * curvePointAt evaluates one parameter value, and the four weight methods give the Bernstein
 * blend.
 */
package com.km.movinggrids.filter;

import android.graphics.PointF;

public class CubicCurve {
    private PointF
            startPoint,
            controlPoint1,
            controlPoint2,
            endPoint;

    private int lutSize;

    public CubicCurve(PointF startPoint, PointF controlPoint1, PointF controlPoint2, PointF endPoint) {
        this.startPoint = startPoint;
        this.controlPoint1 = controlPoint1;
        this.controlPoint2 = controlPoint2;
        this.endPoint = endPoint;
        this.lutSize = 1024;
    }

    public int[] toLookupTable() {
        int[] lut = new int[this.lutSize];
        for (int i = 0; i < this.lutSize; i++) {
            this.writeCurvePoint(i, lut);
        }
        return lut;
    }

    private void writeCurvePoint(float position, int[] lut) {
        // t runs from 0 to 1023/1024 and never reaches 1; each rounded x must lie in 0..1023 or
        // the store throws, and slots that no sample hits stay 0.
        PointF point = this.curvePointAt(position / this.lutSize);
        lut[Math.round(point.x)] = Math.round(point.y);
    }

    private PointF curvePointAt(float parameterT) {
        float x = this.curveX(parameterT);
        float y = this.curveY(parameterT);
        PointF point = new PointF();
        point.x = x;
        point.y = y;
        return point;
    }

    private float curveX(float t) {
        // startPoint carries t³, so the curve sits at endPoint when t=0 and heads toward
        // startPoint as t nears 1; at t=0.5 the four weights are 0.125, 0.375, 0.375, 0.125.
        return this.startPoint.x * this.weightT3(t) +
                this.controlPoint1.x * this.weightT2(t) +
                this.controlPoint2.x * this.weightT1(t) +
                this.endPoint.x * this.weightT0(t);
    }

    private float curveY(float t) {
        return this.startPoint.y * this.weightT3(t) +
                this.controlPoint1.y * this.weightT2(t) +
                this.controlPoint2.y * this.weightT1(t) +
                this.endPoint.y * this.weightT0(t);
    }

    private float weightT3(float t) {
        return t * t * t;
    }

    private float weightT2(float t) {
        return 3 * t * t * (1 - t);
    }

    private float weightT1(float t) {
        return 3 * t * (1 - t) * (1 - t);
    }

    private float weightT0(float t) {
        return (1 - t) * (1 - t) * (1 - t);
    }
}
