/*
 * Builds and draws the floor of the 3D scene: a translucent square tile, grid lines parallel to
 * the z and x axes, and three target arrows that point along +x or -x depending on the putting
 * direction. build must run before draw, because it creates the meshes and fixes the direction
 * sign that both the arrow vertices and the face winding at draw time depend on. Every part is
 * drawn with the color shader from the shared shader map, and the model-view-projection matrix is
 * uploaded before each mesh group.
 */
package com.epson.mtputter.opengl;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.epson.mtputter.util.GLKUtil;

import java.util.Map;

public class FloorMesh {

    private static final float TILE_SIZE = 6.0f; // 床面タイルのサイズ
    /**
     * halfSize comes from these values: 6 * 15 / 2 = 45, so the tile spans -45 to 45 on both x and
     * z.
     */
    private static final int TILE_NUMBER = 15; // 床面タイルのx軸、z軸における面数(15*15面)

    private static final float FLOOR_LINE_WIDTH = 1.0f;

    private static final float TARGET_MARK_WIDTH = 6.0f;
    private static final float TARGET_MARK_HEIGHT = 3.0f;
    private static final int TARGET_MARK_NUMBER = 3;

    /**
     * Number of segments each grid line is split into: round(6 * 15 / 24) = round(3.75) = 4.
     */
    private static final int FLOOR_LINE_DIV_N = Math.round(TILE_SIZE * TILE_NUMBER / 24.0f);
    private static final float[] FLOOR_TILE_COLOR = new float[] { 1.0f, 1.0f, 1.0f, 0.1f };
    private static final float[] FLOOR_LINE_COLOR = new float[] { 0.5176471f, 0.5176471f, 0.5176471f, 0.7f };
    private static final float[] TARGET_ARROW_COLOR = new float[] { 0.5176471f, 0.5176471f, 0.5176471f, 0.5f };

    public static final int DIRECTION_LEFT_TO_RIGHT = 1; // 左→右
    public static final int DIRECTION_RIGHT_TO_LEFT = 2; // 右→左

    private Map<MTGolfPutterBaseRenderer.SHADER_CLASS, GLShaderInfo> mShaderList; // 使用するシェーダープログラム情報のリスト

    private StaticMesh mFloorTile; // 床面のタイル
    private StaticMesh mFloorVerticalLine; // 床面のz軸に平行な線
    private StaticMesh mFloorHorizontalLine; // 床面のx軸に平行な線
    private StaticMesh mTargetArrow; // ターゲット矢印

    private int mSign; // 打ち方向による符号(1:左→右, -1:右→左)

    public FloorMesh(Map<MTGolfPutterBaseRenderer.SHADER_CLASS, GLShaderInfo> shaderList) {

        mShaderList = shaderList;
    }

    /**
     * 床面を作成します。
     * @param direction 打ち方向(DIRECTION_LEFT_TO_RIGHT / DIRECTION_RIGHT_TO_LEFT)
     */
    public void build(int direction) {

        // 打ち方向による符号
        if(direction != DIRECTION_RIGHT_TO_LEFT) {
            mSign = 1;
        } else {
            mSign = -1;
        }

        // 床面（タイル）
        float halfSize = (TILE_SIZE * TILE_NUMBER) / 2.0f;
        // Four corners in triangle-strip order form one 90 by 90 quad at y = 0.
        float[] tileVertices = { // 原点中心に配置
                halfSize, 0.0f, -halfSize,
                -halfSize, 0.0f, -halfSize,
                halfSize, 0.0f, halfSize,
                -halfSize, 0.0f, halfSize,
        };
        mFloorTile = new StaticMesh(tileVertices, null, tileVertices.length / 3, GLES20.GL_TRIANGLE_STRIP);
        mFloorTile.setColor(FLOOR_TILE_COLOR);

        // 床面上ライン（Z軸に平行）
        float[] floorVerticalLineVertices = new float[FLOOR_LINE_DIV_N * ((TILE_NUMBER * 4) + 2) * 3];
        int verticalPos = 0;
        for (int i = 0; i <= TILE_NUMBER * 2; i++) {
            // x = -45 + 6i for i from 0 to 30, which gives -45 up to 135 in steps of 6.
            float x = -halfSize + (TILE_SIZE * i);
            float depth = 1.0f / FLOOR_LINE_DIV_N;
            for(int j = 0; j < FLOOR_LINE_DIV_N; j++) {
                floorVerticalLineVertices[verticalPos++] = (x);
                floorVerticalLineVertices[verticalPos++] = 0.0f;
                // Each line runs from z = 45 to z = -45 in four pieces: 45 to 22.5, 22.5 to 0, 0
                // to -22.5, and -22.5 to -45.
                floorVerticalLineVertices[verticalPos++] = halfSize - halfSize * 2 * depth * j;
                floorVerticalLineVertices[verticalPos++] = (x);
                floorVerticalLineVertices[verticalPos++] = 0.0f;
                floorVerticalLineVertices[verticalPos++] = halfSize - halfSize * 2 * depth * (j+1);
            }
        }

        mFloorVerticalLine = new StaticMesh(floorVerticalLineVertices, null, floorVerticalLineVertices.length / 3, GLES20.GL_LINES);
        mFloorVerticalLine.setColor(FLOOR_LINE_COLOR);
        mFloorVerticalLine.setLineWidth(FLOOR_LINE_WIDTH);

        // 床面上ライン（X軸に平行）
        float[] floorHorizontalLineVertices = new float[FLOOR_LINE_DIV_N * ((TILE_NUMBER * 4) + 2) * 3];
        int horizontalPos = 0;
        for (int i = 0; i <= TILE_NUMBER * 2; i++) {
            // Same count and layout as the z-parallel lines, with z = -45 + 6i.
            float z = -halfSize + (TILE_SIZE * i);
            float width = 1.0f / FLOOR_LINE_DIV_N;
            for(int j = 0; j < FLOOR_LINE_DIV_N; j++) {
                // Simplifies to -45 + 22.5j, so the four pieces run from x = -45 to 45.
                floorHorizontalLineVertices[horizontalPos++] = -halfSize - width * 2 * (-halfSize) * j;
                floorHorizontalLineVertices[horizontalPos++] = 0.0f;
                floorHorizontalLineVertices[horizontalPos++] = (z);
                floorHorizontalLineVertices[horizontalPos++] = -halfSize - width * 2 * (-halfSize) * (j+1);
                floorHorizontalLineVertices[horizontalPos++] = 0.0f;
                floorHorizontalLineVertices[horizontalPos++] = (z);
            }
        }

        mFloorHorizontalLine = new StaticMesh(floorHorizontalLineVertices, null, floorHorizontalLineVertices.length / 3, GLES20.GL_LINES);
        mFloorHorizontalLine.setColor(FLOOR_LINE_COLOR);
        mFloorHorizontalLine.setLineWidth(FLOOR_LINE_WIDTH);

        // ターゲット矢印
        float offset = (TARGET_MARK_HEIGHT / 2.0f);
        // Three triangles: a tip from x = 3 * mSign back to a base at z = ±1.5, plus two tail
        // wedges that reach x = -3 * mSign at z = -1.5 and z = 1.5.
        float[] targetArrowVertices = {
                // ↗
                TARGET_MARK_WIDTH * mSign / 2.0f * 1.0f, 0.0f, 0.0f,
                0.0f, 0.0f, -offset,
                0.0f, 0.0f, offset,
                // ↖
                0.0f, 0.0f, 0.0f,
                0.0f, 0.0f, -offset,
                TARGET_MARK_WIDTH * mSign / 2.0f * -1.0f, 0.0f, -offset,
                // ↘
                0.0f, 0.0f, 0.0f,
                0.0f, 0.0f, offset,
                TARGET_MARK_WIDTH * mSign / 2.0f * -1.0f, 0.0f, offset,
        };

        mTargetArrow = new StaticMesh(targetArrowVertices, null, targetArrowVertices.length / 3, GLES20.GL_TRIANGLES);
        mTargetArrow.setColor(TARGET_ARROW_COLOR);
    }

    /**
     * 床面の描画を行います。
     * @param projectionMatrix 射影変換行列
     * @param viewMatrix 視界変換行列
     */
    public void draw(float[] projectionMatrix, float[] viewMatrix) {
        drawFloor(projectionMatrix, viewMatrix);
        // The arrows lie in the same y = 0 plane as the tile, so the depth test is turned off
        // while they draw and turned back on afterwards.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        drawTargetArrow(projectionMatrix, viewMatrix);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
    }

    /**
     * 床面のタイル/ライン情報を描画します。
     * @param projectionMatrix 射影変換行列
     * @param viewMatrix 視界変換行列
     */
    private void drawFloor(float[] projectionMatrix, float[] viewMatrix) {
        float[] modelMatrix = GLKUtil.matrix4Identity();
        float[] modelViewMatrix = GLKUtil.matrix4Identity();
        float[] modelViewProjectionMatrix = GLKUtil.matrix4Identity();
        // The model matrix is identity, so the product is simply projection times view.
        Matrix.multiplyMM(modelViewMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(modelViewProjectionMatrix, 0, projectionMatrix, 0, modelViewMatrix, 0);

        // The map must hold a COLOR_SHADER entry; one matrix upload serves all three floor meshes.
        GLShaderInfo shaderInfo = mShaderList.get(MTGolfPutterBaseRenderer.SHADER_CLASS.COLOR_SHADER);
        GLES20.glUseProgram(shaderInfo.getProgram());
        GLES20.glUniformMatrix4fv(shaderInfo.getUniform(MTGolfPutterBaseRenderer.UNIFORM_INDEX.MODELVIEWPROJECTION_MATRIX), 1, false, modelViewProjectionMatrix, 0);

        // 床面線（Z軸に平行）描画
        mFloorVerticalLine.draw(shaderInfo);
        // 床面線（X軸に平行）描画
        mFloorHorizontalLine.draw(shaderInfo);
        // 床面描画
        mFloorTile.draw(shaderInfo);
    }

    /**
     * ターゲット矢印を描画します。
     * @param projectionMatrix 射影変換行列
     * @param viewMatrix 視界変換行列
     */
    private void drawTargetArrow(float[] projectionMatrix, float[] viewMatrix) {

        // A negative mSign mirrors x, which reverses each triangle's winding, so the front face is
        // switched to clockwise for these draws and set back to counter-clockwise afterwards for
        // the meshes drawn later.
        if(mSign == -1) {
            // 打ち方向が右→左のときは時計回り
            GLES20.glFrontFace(GLES20.GL_CW);
        }

        GLShaderInfo shaderInfo = mShaderList.get(MTGolfPutterBaseRenderer.SHADER_CLASS.COLOR_SHADER);
        GLES20.glUseProgram(shaderInfo.getProgram());

        // margin is 1, so the offsets 6 * mSign * (1 - i) place arrows at x = 6, 0 and -6 when
        // mSign is 1, and mirrored when it is -1.
        int margin = Math.abs(1);
        for(int i = 0; i < TARGET_MARK_NUMBER; i++) {
            float[] modelMatrix = GLKUtil.matrix4Identity();
            Matrix.translateM(modelMatrix, 0, TARGET_MARK_WIDTH * mSign * (margin - i), 0.0f, 0.0f);
            float[] modelViewMatrix = GLKUtil.matrix4Identity();
            float[] modelViewProjectionMatrix = GLKUtil.matrix4Identity();
            Matrix.multiplyMM(modelViewMatrix, 0, viewMatrix, 0, modelMatrix, 0);
            Matrix.multiplyMM(modelViewProjectionMatrix, 0, projectionMatrix, 0, modelViewMatrix, 0);
            // The matrix is recomputed and uploaded per arrow before its draw, because each arrow
            // has its own translation.
            GLES20.glUniformMatrix4fv(shaderInfo.getUniform(MTGolfPutterBaseRenderer.UNIFORM_INDEX.MODELVIEWPROJECTION_MATRIX), 1, false, modelViewProjectionMatrix, 0);
            // ターゲット矢印描画
            mTargetArrow.draw(shaderInfo);
        }

        if(mSign == -1) {
            // 反時計回りに戻す
            GLES20.glFrontFace(GLES20.GL_CCW);
        }
    }

}
