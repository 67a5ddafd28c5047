/*
 * Computes the point on a circle at a given angle in degrees from the circle's centre and radius,
 * optionally offset by a start angle. Angles grow from the positive x-axis toward positive y,
 * which on a y-down canvas turns clockwise. Both overloads return a new PointF.
 */
package com.ixvovo.application.i4seasonUtil;

import android.graphics.PointF;

public class ChartUtils {
	
	/**
	 * Adds the start offset and reduces the sum modulo 360 before delegating. Java's % keeps the
	 * sign, so a negative sum stays negative and falls into the first branch below, where cos and
	 * sin still place it correctly.
	 */
	public static PointF calcArcEndPointXY(float cirX, float cirY, float radius, float cirAngle, float orginAngle)
    {
	    float arcAngle = (orginAngle + cirAngle) % 360; // 角度
	    return calcArcEndPointXY(cirX, cirY, radius, arcAngle);
    }

	// 计算（cirX, cirY）为圆心，radius为半径的圆中，cirAngle对应的弧度的圆上的坐标
   public static PointF calcArcEndPointXY(float cirX, float cirY, float radius, float cirAngle)
   {
       float posX = 0.0f;
       float posY = 0.0f;
       float arcAngle = (float) (Math.PI * cirAngle / 180.0);

       // Exact 90, 180 and 270 return axis points directly, which avoids small floating-point
       // errors from cos and sin.
       if (cirAngle < 90) {
           posX = cirX + (float) (Math.cos(arcAngle)) * radius;
           posY = cirY + (float) (Math.sin(arcAngle)) * radius;
       } else if (cirAngle == 90) {
           posX = cirX;
           posY = cirY + radius;
       } else if (cirAngle > 90 && cirAngle < 180) {
           // Every branch reduces to centre + (cos a, sin a)·radius. For example, centre
           // (100,100), radius 50 and angle 120 use 60°: x = 100 − 25 = 75 and y ≈ 100 + 43.3 =
           // 143.3.
           arcAngle = (float) (Math.PI * (180 - cirAngle) / 180.0);
           posX = cirX - (float) (Math.cos(arcAngle)) * radius;
           posY = cirY + (float) (Math.sin(arcAngle)) * radius;
       } else if (cirAngle == 180) {
           posX = cirX - radius;
           posY = cirY;
       } else if (cirAngle > 180 && cirAngle < 270) {
           arcAngle = (float) (Math.PI * (cirAngle - 180) / 180.0);
           posX = cirX - (float) (Math.cos(arcAngle)) * radius;
           posY = cirY - (float) (Math.sin(arcAngle)) * radius;
       } else if (cirAngle == 270) {
           posX = cirX;
           posY = cirY - radius;
       } else {
           // Catches every angle above 270, including 360 or more passed straight to this
           // overload. For 400 the code uses 360 − 400 = −40, and the point still lands at 40°.
           arcAngle = (float) (Math.PI * (360 - cirAngle) / 180.0);
           posX = cirX + (float) (Math.cos(arcAngle)) * radius;
           posY = cirY - (float) (Math.sin(arcAngle)) * radius;
       }
       return new PointF(posX, posY);
   }
}
