/*
 * Draws two kinds of circular markers on an Android Canvas and clamps measurement values to a
 * drawable range. The selected marker is a white filled disc ringed by three concentric bands of a
 * color resource whose opacity falls outward; the past marker is one half-transparent filled
 * circle. The drawing methods share static Paint and Path objects, so each call sets every
 * property it relies on before drawing and the last settings persist between calls. The clamp
 * helpers replace values beyond a per-unit threshold with plus or minus maxLength and pass the
 * rest through.
 */
package com.epson.mtputter.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;

import com.epson.mtputter.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Graphic Marker Utility.<br>
 */
public final class GraphicMarkerUtil {
	private static final int MARKER_OF_PAST_COLOR = R.color.white_02;
	/**
	 * 128 of 255, about half opacity; applied after setColor so it replaces the alpha of the color
	 * resource.
	 */
	private static final int MARKER_OF_PAST_COLOR_ALPHA = 128;
	
	private static final int MARKER_OF_SELECTED_OUTER_CIRCLE_N = 3;
	/**
	 * One alpha per ring, innermost first; the array needs at least
	 * MARKER_OF_SELECTED_OUTER_CIRCLE_N entries because the ring loop indexes it by ring number.
	 */
	private static final int[] MARKER_OF_SELECTED_OUTER_CIRCLE_COLOR_ALPHA = new int[] { 255, 192, 128 };

	private static final int MARKER_OF_SELECTED_OUTER_CIRCLE_COLOR = R.color.PrimA;

	/**
	 * Shared across calls rather than allocated per draw; each use resets the properties it needs.
	 */
	private static final Paint CENTER_CICLE_PAINT = new Paint(); 
	private static final Paint OUTER_CICLE_PAINT = new Paint(); 
	private static final Path OUTER_CICLE_PATH = new Path(); 
	private static final Paint RECENT_MARKER_PAINT = new Paint(); 
	
	
	private GraphicMarkerUtil(){		
	}
	
	public static void drawMarkerOfSelected(Context context, Canvas canvas, float x, float y, float radiusSelected){
		// Full-opacity form of the method below.
		drawMarkerOfSelected(context, canvas, x, y, radiusSelected, 255);
	};
	/*
	 * draw outer circle and center circle.
	 */
	public static void drawMarkerOfSelected(Context context, Canvas canvas, float x, float y, float radiusSelected, int alpha){

		// The center disc takes 1.25/3 (about 0.417) of radiusSelected and the rings share the
		// rest; for radiusSelected 30 the disc has radius 12.5 and each ring is about 5.83 wide.
		float ratioCenterCircleRadius2Length = 1.25f / 3f;
		
		// center circle.
		CENTER_CICLE_PAINT.setColor(Color.WHITE);
		CENTER_CICLE_PAINT.setStyle(Paint.Style.FILL);
		CENTER_CICLE_PAINT.setAntiAlias(true);
		// setAlpha after setColor overrides the alpha of white with the caller's value.
		CENTER_CICLE_PAINT.setAlpha(alpha);
		float radiusCenter = radiusSelected * ratioCenterCircleRadius2Length;
		canvas.drawCircle(x, y, radiusCenter, CENTER_CICLE_PAINT);

		// outer circle: rings of equal width between the center circle and radiusSelected.
		float ringWidth = (radiusSelected - radiusCenter) / MARKER_OF_SELECTED_OUTER_CIRCLE_N;
		OUTER_CICLE_PAINT.setColor(ContextCompat.getColor(context, MARKER_OF_SELECTED_OUTER_CIRCLE_COLOR));
		OUTER_CICLE_PAINT.setStyle(Paint.Style.FILL);
		OUTER_CICLE_PAINT.setAntiAlias(true);
		for(int n = 0; n < MARKER_OF_SELECTED_OUTER_CIRCLE_N; n++){
			// Ring n spans radiusCenter + n*ringWidth to radiusCenter + (n+1)*ringWidth, so with
			// the numbers above the rings are 12.5-18.33, 18.33-24.17 and 24.17-30, and the
			// outermost edge lands exactly on radiusSelected.
			float Rout = (n + 1) * ringWidth + radiusCenter;
			float Rin = Rout - ringWidth;
			OUTER_CICLE_PATH.reset();
			// The outer circle runs counter-clockwise and the inner one clockwise; under the
			// path's default winding fill rule the opposite directions cancel inside the inner
			// circle, leaving only the ring filled.
			OUTER_CICLE_PATH.addCircle(x, y, Rout, Path.Direction.CCW);
			OUTER_CICLE_PATH.addCircle(x, y, Rin, Path.Direction.CW);
			// Each ring alpha is scaled by the caller's alpha and truncated to int; alpha 51, a
			// fifth of full, gives about 51, 38 and 25.
			OUTER_CICLE_PAINT.setAlpha((int)(MARKER_OF_SELECTED_OUTER_CIRCLE_COLOR_ALPHA[n] * (alpha/255f)));
			canvas.drawPath(OUTER_CICLE_PATH, OUTER_CICLE_PAINT);
		}
	};
	
	/*
	 * draw past circle.
	 */
	public static void drawMarkerOfPast(Context context, Canvas canvas, float x, float y, float radiusSelected){
		// past circle.
		RECENT_MARKER_PAINT.setColor(ContextCompat.getColor(context, MARKER_OF_PAST_COLOR));
		RECENT_MARKER_PAINT.setStyle(Paint.Style.FILL);
		RECENT_MARKER_PAINT.setAlpha(MARKER_OF_PAST_COLOR_ALPHA);
		RECENT_MARKER_PAINT.setAntiAlias(true);
		// Filled with the same radius parameter that bounds the selected marker's outer ring.
		canvas.drawCircle(x, y, radiusSelected, RECENT_MARKER_PAINT);
	};
	
	/**
	 * Clamps out-of-range values of the list to -maxLength / maxLength; other units give an empty list.
	 */
	public static List<Float> convertOutOfRangeDataList(int unit, List<Float> array, float maxLength){
		List<Float> convertedArray = new ArrayList<Float>();		
		// Units 0, 1, 5 and 6 clamp beyond plus or minus 5 and unit 2 beyond plus or minus 25; any
		// other unit leaves the list empty, unlike convertOutOfRangeData, which returns the value
		// unchanged.
		switch (unit) {
		case 0: {
			for(int i = 0; i < array.size(); i++){
				// Bounds are exclusive, so exactly -5 or 5 is kept, and in-range values are copied
				// as they are, not scaled to maxLength; unit 0 with maxLength 10 turns [-7, 3, 5,
				// 6] into [-10, 3, 5, 10].
				if(array.get(i) < -5f){
					convertedArray.add(-maxLength);
				}  else if(5f < array.get(i)){
					convertedArray.add(maxLength);
				} else {
					convertedArray.add(array.get(i));
				}
			}
		}
		break;
		case 1: {
			for(int i = 0; i < array.size(); i++){
				if(array.get(i) < -5f){
					convertedArray.add(-maxLength);
				}  else if(5f < array.get(i)){
					convertedArray.add(maxLength);
				} else {
					convertedArray.add(array.get(i));
				}
			}
		}
		break;
		case 2: {
			for(int i = 0; i < array.size(); i++){
				// Unit 2 uses the wider range; with maxLength 10, 30 becomes 10 while 20 is kept.
				if(array.get(i) < -25f){
					convertedArray.add(-maxLength);
				}  else  if(25f < array.get(i)){
					convertedArray.add(maxLength);
				} else {
					convertedArray.add(array.get(i));
				}
			}
		}
		break;
		case 5: {
			for(int i = 0; i < array.size(); i++){
				if(array.get(i) < -5f){
					convertedArray.add(-maxLength);
				}  else if(5f < array.get(i)){
					convertedArray.add(maxLength);
				} else {
					convertedArray.add(array.get(i));
				}
			}
		}
		break;
		case 6: {
			for(int i = 0; i < array.size(); i++){
				if(array.get(i) < -5f){
					convertedArray.add(-maxLength);
				}  else if(5f < array.get(i)){
					convertedArray.add(maxLength);
				} else {
					convertedArray.add(array.get(i));
				}
			}
		}
		break;
		default:
		break;
		};
		return convertedArray;
	};
	/**
	 * Clamps an out-of-range value to -maxLength / maxLength.
	 */
	public static float convertOutOfRangeData(int unit, float data, float maxLength){
		float convertedData = data;
		// Same unit thresholds as the list version; convertedData starts as data, so an unknown
		// unit returns the input unchanged.
		switch (unit) {
		case 0: {
			if(data < -5f){
				convertedData = -maxLength;
			}  else if(5f < data){
				convertedData = maxLength;
			} else {
				convertedData = data;
			}
		}
		break;
		case 1: {
			if(data < -5f){
				convertedData = -maxLength;
			}  else if(5f < data){
				convertedData = maxLength;
			} else {
				convertedData = data;
			}
		}
		break;
		case 2: {
			if(data < -25f){
				convertedData = -maxLength;
			}  else  if(25f < data){
				convertedData = maxLength;
			} else {
				convertedData = data;
			}
		}
		break;
		case 5: {
			if(data < -5f){
				convertedData = -maxLength;
			}  else if(5f < data){
				convertedData = maxLength;
			} else {
				convertedData = data;
			}
		}
		break;
		case 6: {
			if(data < -5f){
				convertedData = -maxLength;
			}  else if(5f < data){
				convertedData = maxLength;
			} else {
				convertedData = data;
			}
		}
		break;
		default:
		break;
		};
		return convertedData;
	};
}
