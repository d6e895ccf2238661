/*
 * Builds and draws a guide centred on the origin: axis lines, concentric rings on the XZ plane,
 * concentric half-arcs on the XY plane and a translucent upper hemisphere. build must run first,
 * with a current GL context because it creates buffers, to compute the radius and upload the four
 * StaticMesh objects. draw then reuses them each frame, scaling the ring meshes per ring and
 * passing every mesh to drawMesh. drawMesh folds projection, view and model into one matrix, loads
 * it into the colour shader and has the mesh draw all its vertices or a range of them.
 */
package com.epson.mtputter.opengl;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.epson.mtputter.opengl.MTGolfPutterBaseRenderer.SHADER_CLASS;
import com.epson.mtputter.opengl.MTGolfPutterBaseRenderer.UNIFORM_INDEX;
import com.epson.mtputter.util.GLKUtil;

import java.util.Map;

public class SphereMesh {

	private static final float CIRCLE_LINE_WIDTH = 1.0f;
	private static final float CENTER_LINE_WIDTH = 1.0f;
	private static final float[] CENTER_LINE_COLOR = {0.51764705882f, 0.51764705882f, 0.51764705882f, 1.0f};
	private static final float[] CIRCLE_COLOR = {0.51764705882f, 0.51764705882f, 0.51764705882f, 1.0f};
	/**
	 * White at alpha 0.1 for the hemisphere surface.
	 */
	private static final float[] SPHERE_COLOR = { 1.0f, 1.0f, 1.0f, 0.1f};
	/**
	 * Hemisphere tessellation: 30 slices around the Y axis and 30 stacks from the pole to the
	 * equator.
	 */
	private static final int SPHERE_SLICES = 30;
	private static final int SPHERE_STACKS = 30;

	private StaticMesh mCenterLine;
	private StaticMesh mXYCircle;
	private StaticMesh mXZCircle;
	private StaticMesh mSphere;
	/**
	 * Number of rings and half-arcs draw produces; set by build.
	 */
	private int mCircleN;
	private float mRadius;

	/**
	 * Shared shader map; only COLOR_SHADER is looked up.
	 */
	private Map<SHADER_CLASS, GLShaderInfo> mShaderList;

	public SphereMesh( Map<SHADER_CLASS, GLShaderInfo> shaders ) {
		this.mShaderList = shaders;
	}


	public void build( int floorTileCount, int scalePercent ) {
		// 同心円の線の本数
		mCircleN = floorTileCount;
		float floorTileSize = 30;
		float scaleRate = ( (float)scalePercent / 100.0f);
		// Each tile counts as 30 units: floorTileCount 5 at scalePercent 80 gives 5 * 0.8 * 30 =
		// 120.
		mRadius = (float)floorTileCount * scaleRate * floorTileSize; // radius

		// Six vertices read as three GL_LINES pairs: the full X axis, the +Y half from the origin
		// up, and the full Z axis.
		float[] centerLineVertex = {
			-mRadius, 0, 0,
			mRadius, 0, 0,
			0, 0, 0,
			0, mRadius, 0,
			0, 0, mRadius,
			0, 0, -mRadius
		};

		mCenterLine = new StaticMesh(centerLineVertex, null, centerLineVertex.length / 3, GLES20.GL_LINES);
		mCenterLine.setColor(CENTER_LINE_COLOR);
		mCenterLine.setLineWidth(CENTER_LINE_WIDTH);

		// 181 points at 1-degree steps from 0 to 180 inclusive, so the strip is the upper half
		// circle (y >= 0) ending exactly on -X.
		float[] xyCircleVertex = new float[ ( 180 + 1 ) * 3 ];
		for ( int i = 0; i <= 180; i ++ ) {
			xyCircleVertex[ ( i * 3 ) + 0 ] = mRadius * (float)Math.cos( Math.toRadians( (double)i ) );
			xyCircleVertex[ ( i * 3 ) + 1 ] = mRadius * (float)Math.sin( Math.toRadians( (double)i ) );
			xyCircleVertex[ ( i * 3 ) + 2 ] = 0.0f;
		} // for (int)

		mXYCircle = new StaticMesh( xyCircleVertex, null, xyCircleVertex.length / 3, GLES20.GL_LINE_STRIP );
		mXYCircle.setColor(CIRCLE_COLOR);
		mXYCircle.setLineWidth(CIRCLE_LINE_WIDTH);

		// 360 points from 0 to 359 degrees; GL_LINE_LOOP joins the last back to the first, so no
		// duplicate end point is stored.
		float[] xzCircleVertex = new float[ 360 * 3 ];
		for ( int i = 0; i < 360; i ++ ) {
			xzCircleVertex[ ( i * 3 ) + 0 ] = mRadius * (float)Math.cos( Math.toRadians( (double)i ) );
			xzCircleVertex[ ( i * 3 ) + 1 ] = 0.0f;
			xzCircleVertex[ ( i * 3 ) + 2 ] = mRadius * (float)Math.sin( Math.toRadians( (double)i ) );
		} // for (int)

		mXZCircle = new StaticMesh( xzCircleVertex, null, xzCircleVertex.length / 3, GLES20.GL_LINE_LOOP );
		mXZCircle.setColor(CIRCLE_COLOR);
		mXZCircle.setLineWidth(CIRCLE_LINE_WIDTH);

		// one triangle strip per stack: (slices + 1) vertex pairs
		int sphereBallVertexN = ( SPHERE_SLICES + 1 ) * 2 * 3;
		// 30 stacks * 186 floats = 5580 floats, or 1860 vertices, in one buffer.
		int sphereBallVertexLength = SPHERE_STACKS * sphereBallVertexN;
		float[] sphereBallVertex = new float[ sphereBallVertexLength ];
		int stacksI;
		for( stacksI=0 ; stacksI<SPHERE_STACKS ; stacksI++ ){
			// phi covers only 0..90 degrees in 3-degree steps, so stacks run from the +Y pole to
			// the equator; sin gives the ring radius factor and cos the height.
			double phi1 = Math.toRadians( (double)( stacksI + 0 ) * (double)90 / (double)SPHERE_STACKS );
			double phi2 = Math.toRadians( (double)( stacksI + 1 ) * (double)90 / (double)SPHERE_STACKS );
			double x1 = Math.sin( phi1 );
			double y1 = Math.cos( phi1 );
			double x2 = Math.sin( phi2 );
			double y2 = Math.cos( phi2 );
			int vertexOffset  = stacksI * ( SPHERE_SLICES + 1 ) * 3 * 2;
			for( int slicesI=0; slicesI<=SPHERE_SLICES ; slicesI++){
				double seta1 = Math.toRadians( (double)slicesI * (double)360 / (double)SPHERE_SLICES );
				// Each slice writes an upper-ring vertex then a lower-ring vertex, the zig-zag a
				// triangle strip needs; slicesI reaches 30 so angle 360 repeats angle 0 and closes
				// the band.
				sphereBallVertex[ (slicesI * 6 ) + 0 + vertexOffset] = (float)(mRadius * x1 * Math.cos( seta1 ));
				sphereBallVertex[ (slicesI * 6 ) + 1 + vertexOffset] = (float)(y1 * mRadius);
				sphereBallVertex[ (slicesI * 6 ) + 2 + vertexOffset] = (float)(mRadius * x1 * Math.sin( seta1 ));
				sphereBallVertex[ (slicesI * 6 ) + 3 + vertexOffset] = (float)(mRadius * x2 * Math.cos( seta1 ));
				sphereBallVertex[ (slicesI * 6 ) + 4 + vertexOffset] = (float)(y2 * mRadius);
				sphereBallVertex[ (slicesI * 6 ) + 5 + vertexOffset] = (float)(mRadius * x2 * Math.sin( seta1 ));
			}
		}
		// For a sphere centred at the origin each position also points along its outward normal,
		// so the vertex array doubles as an unnormalised normal array.
		mSphere = new StaticMesh( sphereBallVertex, sphereBallVertex, sphereBallVertex.length / 3, GLES20.GL_TRIANGLE_STRIP );
		mSphere.setLineWidth( 0 );
		mSphere.setColor( SPHERE_COLOR );
	}

	public void draw( float[] projection, float[] view ) {

		float[] model;
		GLShaderInfo shader = mShaderList.get( SHADER_CLASS.COLOR_SHADER );

		for ( int i = 1; i <= mCircleN; i ++ ) {
			// Ring i is scaled i/mCircleN: with 5 tiles and radius 150 the rings land at 30, 60,
			// 90, 120 and 150.
			float scale = (float)i / (float)mCircleN;
			model = GLKUtil.matrix4Identity();
			Matrix.scaleM( model, 0, scale, scale, scale );
			drawMesh( shader, mXZCircle, projection, view, model );

		} // for (int)

		for ( int i = 1; i <= mCircleN; i ++ ){
			float scale = (float)i / (float)mCircleN;
			model = GLKUtil.matrix4Identity();
			Matrix.scaleM( model, 0, scale, scale, scale );
			drawMesh( shader, mXYCircle, projection, view, model );

		} // for (int)

		model = GLKUtil.matrix4Identity();
		drawMesh( shader, mCenterLine, projection, view, model );


		// Clockwise winding counts as front while the strips draw; counter-clockwise, the GL
		// default, is restored after so later draws are unaffected.
		GLES20.glFrontFace(GLES20.GL_CW);
		for( int i=0; i<SPHERE_STACKS ; i++ ){
			// Stack i is its own 62-vertex strip, e.g. stack 1 spans 62..124; drawing stacks
			// separately stops one strip bridging the end of one stack to the start of the next.
			int start = i * ( SPHERE_SLICES + 1 ) * 2;
			int end = ( i + 1 ) * ( SPHERE_SLICES + 1 ) * 2;
			drawMesh( shader, mSphere, projection, view, GLKUtil.matrix4Identity(), start, end );
		}
		GLES20.glFrontFace(GLES20.GL_CCW);
	}

	private void drawMesh( GLShaderInfo shader, StaticMesh mesh, float[] projection, float[] view, float[] model ) {
		// -1 means no range, so the full mesh is drawn.
		drawMesh(shader, mesh, projection, view, model, -1, -1);
	}

	private void drawMesh( GLShaderInfo shader, StaticMesh mesh, float[] projection, float[] view, float[] model, int start, int end  ) {

		float[] modelview = GLKUtil.matrix4Identity();
		float[] mvp = GLKUtil.matrix4Identity();

		// mvp = projection * view * model, so model applies to vertices first.
		Matrix.multiplyMM( modelview, 0, view, 0, model, 0 );
		Matrix.multiplyMM( mvp, 0, projection, 0, modelview, 0 );

		{   // modelview & projection
			GLES20.glUseProgram( shader.getProgram() );

			GLES20.glUniformMatrix4fv(
				shader.getUniform( UNIFORM_INDEX.MODELVIEWPROJECTION_MATRIX ),
				1, false, mvp, 0 );
		}

		// A negative start or non-positive end falls back to drawing every vertex.
		if (start >= 0 && end > 0) {
			mesh.drawRange(shader, start, end);
		} else {
			mesh.draw( shader );
		}
	}

}
