/*
 * Solves vf² = vi² + 2ad for either the acceleration or the distance.
 */
package com.df.dogsledsaga.utils;

public class AccelUtils {

	public static float getAccelForDist(float vi, float vf, float d){
		return (((vf - vi)*(vf + vi))/(2f*d));
	}
	
	public static float getDistForAccel(float vi, float vf, float a){
		return (vf*vf - vi*vi)/(2f*a);
	}
	
}
