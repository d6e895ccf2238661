/*
 * Holds GL buffer objects for a mesh's vertex positions and optional normals, plus the primitive
 * mode, colour and line width used to draw them. The constructor uploads the arrays once, so it
 * needs a current GL context. drawRange binds the buffers to the shader's attribute locations,
 * sets the colour uniform and line width, and calls glDrawArrays over a vertex range; draw covers
 * every vertex. loadModelData separately reads a serialized GLBufferData from the app's assets.
 */
package com.epson.mtputter.opengl;

import android.content.Context;
import android.opengl.GLES20;

import com.epson.mtputter.dto.GLBufferData;
import com.epson.mtputter.exception.OpenGLFatalException;
import com.epson.mtputter.opengl.MTGolfPutterBaseRenderer.ATTRIBUTE_INDEX;
import com.epson.mtputter.opengl.MTGolfPutterBaseRenderer.UNIFORM_INDEX;
import com.epson.mtputter.util.LogUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.FloatBuffer;

public class StaticMesh {

	private int[] mBufVertex = new int[1];
	/**
	 * mBufNormal[0] stays 0 when no normals are supplied.
	 */
	private int[] mBufNormal;

	private int mNumVertices;
	private FloatBuffer mColor;

	private int mMode;
	private float mLinewidth;

	public StaticMesh( float[] vertex, float[] normal, int size, int mode ) {

		{ // bufferdata(vertex)
			GLES20.glGenBuffers( 1, mBufVertex, 0 );
			GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, mBufVertex[0] );
			FloatBuffer buffer = FloatBuffer.wrap( vertex );
			// Byte size is float count * 4, e.g. 5580 floats become 22320 bytes.
			GLES20.glBufferData( GLES20.GL_ARRAY_BUFFER, buffer.capacity() * 4,
				buffer, GLES20.GL_STATIC_DRAW );
		}

		mBufNormal = new int[1];
		if ( normal != null ) {
			// bufferdata(normal)
			GLES20.glGenBuffers( 1, mBufNormal, 0 );
			GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, mBufNormal[0] );
			FloatBuffer buffer = FloatBuffer.wrap( normal );
			GLES20.glBufferData( GLES20.GL_ARRAY_BUFFER, buffer.capacity() * 4,
				buffer, GLES20.GL_STATIC_DRAW );

		}

		mNumVertices = size;
		// Colour is four zero floats until setColor is called.
		mColor = FloatBuffer.allocate(4);
		mMode = mode;
		// -1 means no width set; drawRange then passes 0 to glLineWidth.
		mLinewidth = -1;

	}

	public void setColor( float[] color ) {
		// wrap shares the array, so later edits to it change the colour drawn.
		setColor( FloatBuffer.wrap( color ) );
	}

	public void setColor( FloatBuffer color ) {
		mColor = color;
	}

	/**
	 * After this, mColor is null and the COLOR uniform is left untouched when drawing.
	 */
	public void clearColor() {
		mColor = null;
	}

	public void setLineWidth( float width ) {
		mLinewidth = width;
	}

	public float getLineWidth() {
		return mLinewidth;
	}

	public void drawRange( GLShaderInfo shader, int start, int end ) {

		// attribute(vertex) && array
		GLES20.glEnableVertexAttribArray( shader.getAttribute( ATTRIBUTE_INDEX.VERTEX ) );
		GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, mBufVertex[0] );
		// Tightly packed xyz floats (stride 0) from buffer offset 0.
		GLES20.glVertexAttribPointer( shader.getAttribute( ATTRIBUTE_INDEX.VERTEX), 3, GLES20.GL_FLOAT, false, 0, 0 );

		// attribute(normal) && array
		if ( shader.getAttribute( ATTRIBUTE_INDEX.NORMAL ) >= 0 ) {
			// Normals are bound only when the shader has that attribute (location >= 0).
			GLES20.glEnableVertexAttribArray( shader.getAttribute( ATTRIBUTE_INDEX.NORMAL ) );
			GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, mBufNormal[0] );
			GLES20.glVertexAttribPointer( shader.getAttribute( ATTRIBUTE_INDEX.NORMAL ), 3, GLES20.GL_FLOAT, false, 0, 0 );
		}

		{   // color
			// Skipped if the shader lacks the colour uniform or clearColor was called, leaving the
			// uniform's previous value.
			if ( shader.getUniform( UNIFORM_INDEX.COLOR ) >= 0 && mColor != null ) {
			  GLES20.glUniform4fv(
				  shader.getUniform( UNIFORM_INDEX.COLOR ), 1, mColor );
			}
		}

		if ( mLinewidth > 0 ) {
			GLES20.glLineWidth( mLinewidth );
		} else {
			GLES20.glLineWidth( (float)0 );
		}

		{
			// Count is end - start; a one-vertex range widens to two, e.g. start 4, end 5 draws
			// vertices 4 and 5.
			int size = end - start;
			if (size == 1) {
				size = 2;
			}
			GLES20.glDrawArrays( mMode, start, size );
		}

	}

	/**
	 * Draws the range in the mesh's mode, then, only if subMode is GL_POINTS and differs from it,
	 * redraws those vertices as points of half the line width (4 gives 2).
	 */
	public void drawRange( GLShaderInfo shader, int start, int end, int subMode ) {

		drawRange(shader, start, end);
		// additionally draw the range as points
		if (mMode != subMode && subMode == GLES20.GL_POINTS) {
			if ( mLinewidth > 0 ) {
				GLES20.glUniform1f( shader.getUniform( UNIFORM_INDEX.POINNT_SIZE ), mLinewidth / 2.0f );
			}
			{
				int size = end - start;
				if (size == 1) {
					size = 2;
				}
				GLES20.glDrawArrays(subMode, start, size);
			}
		}
	}

	public void draw( GLShaderInfo shader ) {
		drawRange( shader, 0, mNumVertices );
	}

	/**
	 * Read or class failures are rethrown as OpenGLFatalException with only the message; close
	 * failures are just logged.
	 */
	public static GLBufferData loadModelData(Context context, String fileNm )
	        throws OpenGLFatalException
	{
	    GLBufferData vbo = null;
	    ObjectInputStream objIS = null;
	    try {
	        objIS = new ObjectInputStream(context.getAssets().open(fileNm));
	        vbo = (GLBufferData) objIS.readObject();
	    } catch (IOException ioe ) {
	        throw new OpenGLFatalException(ioe.getMessage());
	    } catch (ClassNotFoundException cnfe ) {
	        throw new OpenGLFatalException(cnfe.getMessage());
	    } finally {
	        if (objIS != null) {
	            try {
	                objIS.close();
	            } catch (IOException ioe) {
	                LogUtil.e("M-Tracer", ioe.getLocalizedMessage());
	            }
	        }
	    }

	    return vbo;
	}

}
