/*
 * Base OpenGL ES 2.0 renderer for a putter-swing view: it compiles the shader programs from
 * assets, builds the putter mesh from the swing data, and offers drawing helpers for the putter,
 * the head stroke and axis lines. On surface creation the shaders load first, and the mesh is
 * built next, since the mesh receives the loaded shader map. The surface size then feeds the
 * projection's aspect ratio. Subclasses must set the view and projection matrices before calling
 * any draw helper, because every helper multiplies with them. The nested GLGolfUtil converts swing
 * data into GL axes and finds frame ranges around impact.
 */
package com.epson.mtputter.opengl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;

import com.epson.mtputter.dto.ProfileInfo;
import com.epson.mtputter.dto.PutterInfo;
import com.epson.mtputter.dto.PuttingAnalysisResultInfo;
import com.epson.mtputter.exception.OpenGLFatalException;
import com.epson.mtputter.util.GLKUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class MTGolfPutterBaseRenderer implements GLTextureView.Renderer {
    private Context mContext;

    /**
     * Multiplier from swing-data units to GL units; a data position of 0.1 becomes 3.0 in the
     * scene.
     */
    protected static final float DATA_SCALE = 30f;

    private static final String EXTENSION_VERTEX_SHADER = ".vsh";
    private static final String EXTENSION_FRAGMENT_SHADER = ".fsh";
    private static final String FILE_COLOR_SHADER = "ColorShader";
    private static final String FILE_LIGHT_SHADER = "LightShader";
    private static final String FILE_POINT_SHADER = "PointShader";
    private static final String FILE_GRADATION_SHADER = "GradationShader";
    private static final String FILE_LIGHTX_COLOR_SHADER = "LightXColorShader";
    /**
     * Asset folder for shader sources; the ColorShader vertex source, for example, is read from
     * data/Shaders/ColorShader.vsh.
     */
    private static final String ROOT_PATH_SHADER_FILE = "data/Shaders";

    protected static final float PROJECTION_FOV = 65f;
    protected static final float PROJECTION_NEAR_PLANE = 0.1f;
    protected static final float PROJECTION_FAR_PLANE = 400.f;

    /**
     * Keys for uniform locations kept in GLShaderInfo; MAX_UNIFORMS is never given a location in
     * this code.
     */
    protected enum UNIFORM_INDEX {
        MODELVIEWPROJECTION_MATRIX,
        NORMAL_MATRIX,
        COLOR,
        POINNT_SIZE,
        MODELVIEW_MATRIX,
        BASE_COLOR,
        TRANSPARENCY,
        CONVERT_COEFFICIENT,
        BASE_COLOR4,
        MAX_UNIFORMS
    }

    /**
     * Keys for vertex attribute locations; VERTEX is looked up for every program, NORMAL only for
     * the two lighting programs.
     */
    protected enum ATTRIBUTE_INDEX {
        VERTEX,
        NORMAL,
        MAX_ATTRIBUTES
    }
    
    /**
     * One constant per shader program; loadShader maps each to its asset base name, and
     * loadShaders fills the map in this order.
     */
    protected enum SHADER_CLASS {
        COLOR_SHADER,
        LIGHT_SHADER,
        POINT_SHADER,
        GRADATION_SHADER,
        LIGHTX_COLOR_SHADER
    }

    protected static final float STROKE_THICKNESS = 3.0f;
    /**
     * RGBA colors for the head stroke segments, passed to drawStroke.
     */
    protected static final float[] STROKE_COLOR_TAKE_BACK = {1f, 1f, 1f, 1f};
    protected static final float[] STROKE_COLOR_DOWN_THROUGH = {0f, 1f, 1f, 1f};
    protected static final float[] STROKE_COLOR_FOLLOW_THROUGH = {0f, 1f, 1f, 1f};

    /**
     * Kept as float so that getWidth() / getHeight() divides without integer truncation.
     */
    private float mWidth;
    private float mHeight;
    private int mIndex;
    private float mPutterAlpha;
    private int mType;
    private INotificationListener mListener;

    private float[] mViewMatrix;
    private float[] mProjectionMatrix;
    /**
     * Loaded program info per shader class; it is null until onSurfaceCreated runs, so getShader
     * fails before then.
     */
    private Map<SHADER_CLASS, GLShaderInfo> mShaderList;
    
    private boolean mEnabledAfterImage;

    private ProfileInfo mProfileInfo;
    private PutterInfo mPutterInfo;
    private PuttingAnalysisResultInfo mSwingResult;
    private List<PuttingAnalysisResultInfo> mRefSwingResults;

    private PutterMesh mPutter;
    private StaticMesh mHeadStroke;

    protected static final float FRONTVIEW_XROTATOIN = 6f;

    protected static final float[] CLEAR_COLOR = {
            0.f, 0.f, 0.f, 0.f
    };
    
    /**
     * Animation flag per view type, keyed by mType; see setAnimatedPutting.
     */
    private SparseBooleanArray mAnimatedPutting;
    // コンストラクタ.
    public MTGolfPutterBaseRenderer(Context context) {
        mContext = context;
        mPutterAlpha = 1.0f;
        mAnimatedPutting = new SparseBooleanArray();
    }

    public interface INotificationListener {
        public void onError(OpenGLFatalException exception);
        public void onBuilt();
    }

    /**
     * Shaders must load before buildAllModel, because PutterMesh receives mShaderList. A failure
     * is reported to the listener rather than thrown, and the GL state setup below is then
     * skipped.
     */
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        try {
            loadShaders();
            buildAllModel();
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            GLES20.glEnable(GLES20.GL_CULL_FACE);
            GLES20.glEnable(GLES20.GL_BLEND);
            // Standard alpha blending, so a putter drawn with alpha below 1 mixes with what is
            // already drawn.
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            // Clears to black with zero alpha.
            GLES20.glClearColor(CLEAR_COLOR[0], CLEAR_COLOR[1], CLEAR_COLOR[2], CLEAR_COLOR[3]);
        } catch (OpenGLFatalException e) {
            if (mListener != null) {
                mListener.onError(e);
            }
        }
    }

    /**
     * Only the size is stored here; the projection uses it later through setupProjectionMatrix.
     */
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void onDrawFrame(GL10 gl) {
        // Clears color and depth so that each frame starts from an empty, depth-reset buffer.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    public void handlePinch(float scaleFactor) {

    }

    public void handleFling(MotionEvent e, float vX, float vY) {

    }

    /**
     * The putter mesh is built only when a swing result is set, yet onBuilt fires either way.
     * Without a swing result mPutter stays null, and the drawPutter helpers then cannot be used.
     * Profile and putter info should be set before this runs, since they are passed into the mesh
     * here.
     */
    public void buildAllModel() {
        try {
            if (mSwingResult != null) {

                mPutter = new PutterMesh(mContext, mShaderList);
                mPutter.setProfileInfo(mProfileInfo);
                mPutter.setPutterInfo(mPutterInfo);
                mPutter.setSwingAnalysisResultInfo(mSwingResult);
                mPutter.buildModel();
            }
            if (mListener != null) {
                mListener.onBuilt();
            }
        } catch (OpenGLFatalException e) {
            if (mListener != null) {
                mListener.onError(e);
            }
        }
    }

    /**
     * Each program gets the shared position attribute and MVP uniform in loadShader, then the
     * extra locations its own source declares. An exception from any loadShader call leaves the
     * map partly filled.
     */
    private void loadShaders() throws OpenGLFatalException {
        mShaderList = new LinkedHashMap<SHADER_CLASS, GLShaderInfo>();

        GLShaderInfo shaderInfo;
        shaderInfo = loadShader(SHADER_CLASS.COLOR_SHADER);
        shaderInfo.setUniform(UNIFORM_INDEX.COLOR, GLES20.glGetUniformLocation(shaderInfo.getProgram(), "color"));
        shaderInfo.setUniform(UNIFORM_INDEX.POINNT_SIZE, GLES20.glGetUniformLocation(shaderInfo.getProgram(), "pointSize"));
        mShaderList.put(SHADER_CLASS.COLOR_SHADER, shaderInfo);

        shaderInfo = loadShader(SHADER_CLASS.LIGHT_SHADER);
        shaderInfo.setAttribute(ATTRIBUTE_INDEX.NORMAL, GLES20.glGetAttribLocation(shaderInfo.getProgram(), "normal"));
        shaderInfo.setUniform(UNIFORM_INDEX.NORMAL_MATRIX, GLES20.glGetUniformLocation(shaderInfo.getProgram(), "normalMatrix"));
        mShaderList.put(SHADER_CLASS.LIGHT_SHADER, shaderInfo);

        shaderInfo = loadShader(SHADER_CLASS.POINT_SHADER);
        shaderInfo.setUniform(UNIFORM_INDEX.COLOR, GLES20.glGetUniformLocation(shaderInfo.getProgram(), "color"));
        shaderInfo.setUniform(UNIFORM_INDEX.POINNT_SIZE, GLES20.glGetUniformLocation(shaderInfo.getProgram(), "pointSize"));
        mShaderList.put(SHADER_CLASS.POINT_SHADER, shaderInfo);

        shaderInfo = loadShader(SHADER_CLASS.GRADATION_SHADER);
        shaderInfo.setUniform(UNIFORM_INDEX.MODELVIEW_MATRIX, GLES20.glGetUniformLocation(shaderInfo.getProgram(), "modelViewMatrix"));
        shaderInfo.setUniform(UNIFORM_INDEX.BASE_COLOR, GLES20.glGetUniformLocation(shaderInfo.getProgram(), "baseColor"));
        shaderInfo.setUniform(UNIFORM_INDEX.TRANSPARENCY, GLES20.glGetUniformLocation(shaderInfo.getProgram(), "transparency"));
        shaderInfo.setUniform(UNIFORM_INDEX.CONVERT_COEFFICIENT, GLES20.glGetUniformLocation(shaderInfo.getProgram(), "convertCoefficient"));
        mShaderList.put(SHADER_CLASS.GRADATION_SHADER, shaderInfo);

        shaderInfo = loadShader(SHADER_CLASS.LIGHTX_COLOR_SHADER);
        shaderInfo.setAttribute(ATTRIBUTE_INDEX.NORMAL, GLES20.glGetAttribLocation(shaderInfo.getProgram(), "normal"));
        shaderInfo.setUniform(UNIFORM_INDEX.NORMAL_MATRIX, GLES20.glGetUniformLocation(shaderInfo.getProgram(), "normalMatrix"));
        shaderInfo.setUniform(UNIFORM_INDEX.BASE_COLOR4, GLES20.glGetUniformLocation(shaderInfo.getProgram(), "baseColor4"));
        mShaderList.put(SHADER_CLASS.LIGHTX_COLOR_SHADER, shaderInfo);
    }

    /**
     * Creates a program, compiles both stages from assets, links it and looks up the position
     * attribute and MVP uniform. On failure, whatever GL objects were created are deleted before
     * the exception is rethrown.
     */
    private GLShaderInfo loadShader(SHADER_CLASS shaderClass) throws OpenGLFatalException {
        int vertexShader = 0, fragmentShader = 0;

        StringBuilder shaderId;
        shaderId = new StringBuilder();
        shaderId.append(ROOT_PATH_SHADER_FILE);
        shaderId.append("/");

        if (SHADER_CLASS.COLOR_SHADER == shaderClass) {
            shaderId.append(FILE_COLOR_SHADER);
        } else if (SHADER_CLASS.LIGHT_SHADER == shaderClass) {
            shaderId.append(FILE_LIGHT_SHADER);
        } else if (SHADER_CLASS.POINT_SHADER == shaderClass) {
            shaderId.append(FILE_POINT_SHADER);
        } else if (SHADER_CLASS.GRADATION_SHADER == shaderClass) {
            shaderId.append(FILE_GRADATION_SHADER);
        } else if (SHADER_CLASS.LIGHTX_COLOR_SHADER == shaderClass) {
            shaderId.append(FILE_LIGHTX_COLOR_SHADER);
        }

        GLShaderInfo shaderInfo = new GLShaderInfo();
        try {
            shaderInfo.setProgram(GLES20.glCreateProgram());
            vertexShader = compaileShader(GLES20.GL_VERTEX_SHADER, shaderId.toString()
                    + EXTENSION_VERTEX_SHADER);
            fragmentShader = compaileShader(GLES20.GL_FRAGMENT_SHADER, shaderId.toString()
                    + EXTENSION_FRAGMENT_SHADER);
    
            GLES20.glAttachShader(shaderInfo.getProgram(), vertexShader);
            GLES20.glAttachShader(shaderInfo.getProgram(), fragmentShader);
    
            linkProgram(shaderInfo.getProgram());
    
            shaderInfo.setAttribute(ATTRIBUTE_INDEX.VERTEX, GLES20.glGetAttribLocation(shaderInfo.getProgram(), "position"));

            // Runs after linking, so it only records a binding for a later relink; the location
            // used for drawing is the one read just above.
            GLES20.glBindAttribLocation(shaderInfo.getProgram(),
                            shaderInfo.getAttribute(ATTRIBUTE_INDEX.VERTEX), "position");
        } catch (OpenGLFatalException e) {
            if (vertexShader != 0) {
                GLES20.glDeleteShader(vertexShader);
            }
            if (fragmentShader != 0) {
                GLES20.glDeleteShader(fragmentShader);
            } 
            if (shaderInfo.getProgram() != 0) {
                GLES20.glDeleteProgram(shaderInfo.getProgram());
            }
            throw e;
        }

        shaderInfo.setUniform(UNIFORM_INDEX.MODELVIEWPROJECTION_MATRIX,
                        GLES20.glGetUniformLocation(shaderInfo.getProgram(),
                                        "modelViewProjectionMatrix"));

        // Deleting shaders that are still attached only marks them; GL frees them along with the
        // program, so the linked program keeps working.
        if (vertexShader != 0) {
            GLES20.glDeleteShader(vertexShader);
        }
        
        if (fragmentShader != 0) {
            GLES20.glDeleteShader(fragmentShader);
        }

        return shaderInfo;
    }

    /**
     * Reads the whole asset as text, keeping line breaks so that GLSL directives and the
     * compiler's line numbers stay intact, then compiles it as the given stage. Read, create and
     * compile failures all become OpenGLFatalException.
     */
    private int compaileShader(int type, String extensionName)
            throws OpenGLFatalException {
        int shader;
        String srcShader;

        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(
                    new InputStreamReader(mContext.getAssets().open(extensionName)));
            StringBuilder stringBuilder = new StringBuilder();
            String line = null;

            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append("\n");
            }

            srcShader = stringBuilder.toString();
        } catch (IOException e) {
            throw new OpenGLFatalException(e.getMessage());
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                throw new OpenGLFatalException(e.getMessage());
            }
        }

        shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            throw new OpenGLFatalException(GLES20.glGetShaderInfoLog(shader));
        }

        GLES20.glShaderSource(shader, srcShader);

        GLES20.glCompileShader(shader);

        int[] parameterVal = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, parameterVal, 0);
        // A compile status of 0 means compilation failed; the info log carries the compiler
        // messages.
        if (parameterVal[0] == 0) {
            throw new OpenGLFatalException(GLES20.glGetShaderInfoLog(shader));
        }

        return shader;
    }

    /**
     * Links the program and throws with the program info log unless the link status is 1
     * (GL_TRUE).
     */
    private void linkProgram(int program) throws OpenGLFatalException {
        GLES20.glLinkProgram(program);

        int[] parameterVal = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, parameterVal, 0);
        if (parameterVal[0] != 1) {
            throw new OpenGLFatalException(GLES20.glGetProgramInfoLog(program));
        }
    }

    /**
     * Iterates in load order, since the backing map is a LinkedHashMap.
     */
    protected Map<SHADER_CLASS, GLShaderInfo> getShaderList() {
        return mShaderList;
    }
    
    protected GLShaderInfo getShader(SHADER_CLASS shader) {
        return mShaderList.get(shader);
    }

    /**
     * Builds a line mesh of the club head path for frames start to end - 1, scaled by DATA_SCALE.
     * The end value must not exceed the number of head positions, because getGLHeadPosition
     * returns null past the array and the copy would then fail. The mesh replaces any earlier
     * stroke.
     */
    protected void buildHeadStrokeMesh(int start, int end) {
        // Vertex i takes head position i, so drawStroke's frame ranges index the mesh directly;
        // the vertices before start stay at the origin and are never drawn.
        int vertexNum = end;

        float[] vertices = new float[3 * vertexNum];

        for (int i = start; i < vertexNum; i++) {
            boolean isRightHand = isRightHand();
            float[] glPosition = GLGolfUtil.getGLHeadPosition(mSwingResult, i, isRightHand);

            vertices[i * 3] = glPosition[0] * DATA_SCALE;
            vertices[i * 3 + 1] = glPosition[1] * DATA_SCALE;
            vertices[i * 3 + 2] = glPosition[2] * DATA_SCALE;
        }

        mHeadStroke = new StaticMesh(vertices, null, vertices.length / 3, 3);
        mHeadStroke.setLineWidth(STROKE_THICKNESS);
    }

    /**
     * Draws stroke vertices start to end with the color shader. The MVP is projection * view *
     * model, so buildHeadStrokeMesh and both setup methods must run first. The color is set on the
     * shared mesh, so it persists until the next call.
     */
    protected void drawStroke(float[] modelMatrix, int start, int end, float[] strokeColor) {
        float[] modelViewMatrix = GLKUtil.matrix4Identity();
        float[] modelViewProjectionMatrix = GLKUtil.matrix4Identity();

        Matrix.multiplyMM(modelViewMatrix, 0, mViewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(modelViewProjectionMatrix, 0, mProjectionMatrix, 0, modelViewMatrix, 0);

        GLShaderInfo shader = getShader(SHADER_CLASS.COLOR_SHADER);
        GLES20.glUseProgram(shader.getProgram());

        GLES20.glUniformMatrix4fv(shader.getUniform(UNIFORM_INDEX.MODELVIEWPROJECTION_MATRIX), 1,
                false, modelViewProjectionMatrix, 0);

        mHeadStroke.setColor(strokeColor);
        mHeadStroke.drawRange(shader, start, end);
    }

    /**
     * Draws the whole putter at an explicit model matrix; the alpha is stored in the mesh before
     * drawing.
     */
    protected void drawPutter(float[] modelMatrix, float putterAlpha) {
        mPutter.setAlpha(putterAlpha);
        mPutter.drawPutter(mProjectionMatrix, mViewMatrix, modelMatrix);
    }

    /**
     * Draws the whole putter posed at the given swing frame, with the mesh placing it and applying
     * modelScale.
     */
    protected void drawPutter(float modelScale, int frameIndex, float putterAlpha) {
        mPutter.setAlpha(putterAlpha);
        mPutter.setModelScale(modelScale);
        mPutter.drawPutter(false, mProjectionMatrix, mViewMatrix, frameIndex);
    }
    protected void drawPutterHeadOnly(float[] modelMatrix, float putterAlpha) {
        mPutter.setAlpha(putterAlpha);
        mPutter.drawPutterHeadOnly(mProjectionMatrix, mViewMatrix, modelMatrix);
    }

    /**
     * Same frame-based path as drawPutter, but the true flag selects head-only drawing.
     */
    protected void drawPutterHeadOnly(float modelScale, int frameIndex, float putterAlpha) {
        mPutter.setAlpha(putterAlpha);
        mPutter.setModelScale(modelScale);
        mPutter.drawPutter(true, mProjectionMatrix, mViewMatrix, frameIndex);
    }
    protected float[] getPutterCenterButtomOffset() {
        return mPutter.getPutterCenterButtomOffset();
    }
    /**
     * Draws three red line segments through the origin, one along each axis, each 2 * width long.
     * The model matrix is identity, so only view and projection place them. Vertices come from a
     * client-side array, which is why the array buffer is unbound first.
     */
    protected void drawCenterLine (float width) {
        GLShaderInfo shaderInfo = getShader(SHADER_CLASS.COLOR_SHADER);
        
        GLES20.glUseProgram(shaderInfo.getProgram());
        
        float[] modelViewMatrix = GLKUtil.matrix4Identity();
        float[] modelViewProjectionMatrix = GLKUtil.matrix4Identity();
        
        float[] tmpMatrix = GLKUtil.matrix4Identity();
        
        Matrix.multiplyMM(modelViewMatrix, 0, mViewMatrix, 0, tmpMatrix, 0);
        
        Matrix.multiplyMM(modelViewProjectionMatrix, 0, mProjectionMatrix, 0,
                modelViewMatrix, 0);
        
        GLES20.glUniformMatrix4fv(shaderInfo.getUniform(UNIFORM_INDEX.MODELVIEWPROJECTION_MATRIX),
                1, false, modelViewProjectionMatrix, 0);
        
        float[] vertexData = {-1.f * width, 0.f, 0.f 
                , 1.f * width, 0.f, 0.f
                , 0.f, -1.f * width, 0.f
                , 0.f, 1.f * width, 0.f
                , 0.f, 0.f, 1.f * width
                , 0.f, 0.f, -1.f * width};
        
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glVertexAttribPointer(shaderInfo.getAttribute(ATTRIBUTE_INDEX.VERTEX),
                3, GLES20.GL_FLOAT, false, 0, GLGolfUtil.nativeOrderFloatBuffer(vertexData));
        
        float[] color = {1.f, 0.f, 0.f, 1.f};
        GLES20.glUniform4fv(shaderInfo.getUniform(UNIFORM_INDEX.COLOR), 1, color, 0);
        
        // GL_LINES pairs the six vertices into three segments.
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, vertexData.length / 3);
        
    }

    /**
     * Builds a perspective projection with the surface aspect ratio. It needs onSurfaceChanged
     * first, because a zero height makes the ratio infinite or NaN. With a 1080x1920 surface the
     * ratio is 0.5625.
     */
    protected float[] setupProjectionMatrix(float fov, float nearPlane,
            float farPlane) {
        mProjectionMatrix = GLKUtil.matrix4Identity();

        float aspectRatio = getWidth() / getHeight();
        
        Matrix.perspectiveM(mProjectionMatrix, 0, fov, aspectRatio, nearPlane,
                farPlane);

        return mProjectionMatrix;
    }

    protected void setupProjectionMatrix(float[] projectionMatrix) {
        mProjectionMatrix = projectionMatrix;
    }

    /**
     * The view matrix is translate * rotate, so points are rotated first and then moved. A null
     * argument counts as identity, so (null, null) gives an identity view.
     */
    protected float[] setupViewMatrix(float[] translateMatrix, float[] rotateMatrix) {
        mViewMatrix = GLKUtil.matrix4Identity();

        if (null == translateMatrix) {
            translateMatrix = GLKUtil.matrix4Identity();
        }

        if (null == rotateMatrix) {
            rotateMatrix = GLKUtil.matrix4Identity();
        }

        Matrix.multiplyMM(mViewMatrix, 0, translateMatrix, 0, rotateMatrix, 0);

        return mViewMatrix;
    }

    protected void setupViewMatrix(float[] viewMatrix) {
        mViewMatrix = viewMatrix;
    }

    protected float[] getViewMatrix() {
        return mViewMatrix;
    }

    protected float[] getProjectionMatrix() {
        return mProjectionMatrix;
    }

    protected float getWidth() {
        return mWidth;
    }

    protected float getHeight() {
        return mHeight;
    }

    /**
     * Visible width at distance |z| for a 65-degree vertical view, since 32.5 degrees is half of
     * 65: 2 * |z| * tan(32.5 deg) * aspect. At z = -10 with aspect 0.5 this is about 6.37.
     */
    protected float getPerspectiveWidthNear(float fov, float z) {
        float aspectRatio = getWidth() / getHeight();
        return (float) (Math.abs(z) * Math.tan(Math.toRadians(32.5)) * 2.0f * aspectRatio);
    }

    /**
     * Inverse of getPerspectiveWidthNear: the distance at which the given width fills the view. A
     * width of 6.37 at aspect 0.5 gives about 10.
     */
    protected float getPerspectiveZ(float width) {
        float aspectRatio = getWidth() / getHeight();
        return (float) (width / (Math.tan(Math.toRadians(32.5)) * 2.f * aspectRatio));
    }

    /**
     * With no profile set, the view defaults to right-handed.
     */
    protected boolean isRightHand() {
        // Swing type 1 is right-handed
        return mProfileInfo == null || mProfileInfo.getGolfSwingType() == 1;
    }

    /**
     * Returns 1 for right-handed and -1 otherwise, for mirroring x-coordinates.
     */
    protected int getHandSign() {
        return isRightHand() ? 1 : -1;
    }
    
    public void setIndex(int index) {
        mIndex = index;
    }

    protected int getIndex() {
        return mIndex;
    }
    
    /**
     * The base class returns -1 from both index getters.
     */
    public int getStartIndex() {
        return -1;
    }
    
    public int getEndIndex() {
        return -1;
    }

    public void setPutterAlpha(float alpha) {
        mPutterAlpha = alpha;
    }

    protected float getPutterAlpha() {
        return mPutterAlpha;
    }
    
    public void setInitAlpha() {
        
    }
    
    public void setProfileInfo(ProfileInfo profileInfo) {
        mProfileInfo = profileInfo;
    }

    public void setPutterInfo(PutterInfo putterInfo) {
        mPutterInfo = putterInfo;
    }
    
    protected PutterInfo getPutterInfo() {
        return mPutterInfo;
    }

    public void setPuttingAnalysisResultInfo(PuttingAnalysisResultInfo swingResult) {
        mSwingResult = swingResult;
    }

    protected PuttingAnalysisResultInfo getPuttingAnalysisResultInfo() {
        return mSwingResult;
    }

    public void setRefPuttingAnalysisResultInfo(List<PuttingAnalysisResultInfo> 
            refSwingResults) {
        mRefSwingResults = refSwingResults;
    }

    /**
     * Returns a new empty list when none is set, so additions to it are not stored in the
     * renderer.
     */
    public List<PuttingAnalysisResultInfo> getRefPuttingAnalysisResultInfo() {
        if (mRefSwingResults == null) {
            return new ArrayList<PuttingAnalysisResultInfo>();
        }
        return mRefSwingResults;
    }
    
    public void setEnabledAfterImage(boolean enabledAfterImage) {
        mEnabledAfterImage = enabledAfterImage;
    }
    
    protected boolean isEnabledAfterImage() {
        return mEnabledAfterImage;
    }
    
    public void setINotificationListener(INotificationListener listener) {
        mListener = listener;
    }
    
    protected INotificationListener getListener()  {
        return mListener;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }
    
    /**
     * The flag is stored under the current mType, so setType must come first. Each type keeps its
     * own flag.
     */
    public void setAnimatedPutting(boolean animate) {
        mAnimatedPutting.put(mType, animate);        
    }
    
    public boolean isAnimatedPutting() {
        // A type with no stored flag reads as false.
        return mAnimatedPutting.get(mType);
    }
    
    /**
     * Static helpers that convert swing data from the data axes into GL axes and draw simple
     * shapes.
     */
    public static final class GLGolfUtil {

        private static final float BUISINESS_DISTANCE_MIN = 0.1F;

        private GLGolfUtil() {
        }

        /**
         * Maps a data point (x, y, z) to GL (x, z, -y): data z becomes GL up, and data y becomes
         * depth. For left-handed swings x is negated to mirror the view, so data (0.2, 0.5, 0.1)
         * gives (-0.2, 0.1, -0.5). An index outside the array, or missing data, returns null.
         */
        public static float[] getGLHeadPosition(PuttingAnalysisResultInfo swingResult, int index,
                boolean isRightHand) {
            float[][] headPosition = swingResult.getHeadPosition();
            if (headPosition == null || index < 0 || index >= headPosition.length) {
                return null;
            }
            float x = (isRightHand) ? headPosition[index][0] : -1 * headPosition[index][0];
            float y = headPosition[index][2];
            float z = -1 * headPosition[index][1];

            float[] glPosition = new float[] {
                    x, y, z
            };
            return glPosition;
        }

        /**
         * Reads a data quaternion stored as [w, x, y, z] and returns it in GL [i, j, k, w] order
         * with the same axis swap as the head position: i = x, j = z and k = -y. For left-handed
         * swings only i is negated.
         */
        public static float[] getGLQuaternion(PuttingAnalysisResultInfo swingResult, int index,
                boolean isRightHand) {
            float[][] quaternion = swingResult.getQuaternion();
            if (quaternion == null || index < 0 || index >= quaternion.length) {
                return null;
            }
            float i = (isRightHand) ? quaternion[index][1] : -1 * quaternion[index][1];
            float j = quaternion[index][3];
            float k = -1 * quaternion[index][2];
            float w = quaternion[index][0];

            float[] glQuaternion = new float[] {
                    i, j, k, w
            };
            return glQuaternion;
        }

        /**
         * Applies the same reordering and axis swap as getGLQuaternion to the single address-pose
         * quaternion. Returns null when none is recorded.
         */
        public static float[] getGLQuaternionAddress(PuttingAnalysisResultInfo swingResult,
                boolean isRightHand) {
            float[] quaternion = swingResult.getQuaternionAddress();
            if (quaternion == null) {
                return null;
            }
            float i = (isRightHand) ? quaternion[1] : -1 * quaternion[1];
            float j = quaternion[3];
            float k = -1 * quaternion[2];
            float w = quaternion[0];

            float[] glQuaternion = new float[] {
                    i, j, k, w
            };
            return glQuaternion;
        }

        /**
         * Scans backward from the frame before impact down to the top frame. It keeps the frame
         * whose x is most negative while lying between -businessDistance and
         * -BUISINESS_DISTANCE_MIN. With businessDistance 0.3 and x values -0.05, -0.2 and -0.4,
         * the -0.2 frame wins. If no frame qualifies, the impact index is returned.
         */
        public static int getBusinessStartIndex(PuttingAnalysisResultInfo swingResult,
                boolean isRightHand, float businessDistance) {
            int topIndex = swingResult.getTopIndex();
            int impactIndex = swingResult.getImpactIndex();
            int startIndex = impactIndex;

            float startXPosition = 0.f;

            for (int i = impactIndex - 1; i >= topIndex; i--) {
                float x = (isRightHand) ? getGLHeadPosition(swingResult, i, isRightHand)[0] : -1
                        * getGLHeadPosition(swingResult, i, isRightHand)[0];
                if (-1 * BUISINESS_DISTANCE_MIN >= x && x >= -1 * businessDistance) {
                    if (startXPosition > x) {
                        startXPosition = x;
                        startIndex = i;
                    }
                }
            }
            return startIndex;
        }

        /**
         * Mirror of getBusinessStartIndex after impact: scans frames impact + 1 up to finish - 1
         * and keeps the largest x between BUISINESS_DISTANCE_MIN and businessDistance. If no frame
         * qualifies, the impact index is returned.
         */
        public static int getBusinessEndIndex(PuttingAnalysisResultInfo swingResult,
                boolean isRightHand, float businessDistance) {
            int impactIndex = swingResult.getImpactIndex();
            int finishIndex = swingResult.getFinishIndex();
            int endIndex = impactIndex;

            float endXPosition = 0.f;

            for (int i = impactIndex + 1; i < finishIndex; i++) {
                float x = (isRightHand) ? getGLHeadPosition(swingResult, i, isRightHand)[0] : -1
                        * getGLHeadPosition(swingResult, i, isRightHand)[0];

                if (BUISINESS_DISTANCE_MIN <= x && x <= businessDistance) {
                    if (endXPosition < x) {
                        endXPosition = x;
                        endIndex = i;
                    }
                }
            }
            return endIndex;
        }

        /**
         * Fills a flat pie wedge at z = 0 from offsetAngle through offsetAngle + theta degrees,
         * with one triangle per started degree. The caller must already have made the shader's
         * program current, since only the attribute pointer is set here. A theta of 0 draws
         * nothing.
         */
        public static void drawPie(GLShaderInfo shaderInfo, float cx, float cy, float r, float offsetAngle,
                float theta) {
            // Rounds up so that a fractional sweep still gets a final partial triangle: theta 2.5
            // gives three triangles.
            int thetaNum = (int) Math.ceil(theta);
            double rad;

            final int TRIANGLE_NUM = 3;

            float[] vertices = new float[thetaNum * TRIANGLE_NUM * 3];

            for (int i = 0; i < thetaNum; i++) {
                int vi = i * TRIANGLE_NUM * 3;
                vertices[vi + 0] = cx;
                vertices[vi + 1] = cy;
                vertices[vi + 2] = 0.f;

                // The last triangle ends exactly at offsetAngle + theta instead of a whole degree,
                // so theta 2.5 covers 0-1, 1-2 and 2-2.5 degrees past the offset.
                if (i == thetaNum - 1) {
                    rad = Math.toRadians(offsetAngle + theta);
                } else {
                    rad = Math.toRadians(offsetAngle + i + 1.f);
                }
                vertices[vi + 3] = cx + (float) Math.cos(rad) * r;
                vertices[vi + 4] = cy + (float) Math.sin(rad) * r;
                vertices[vi + 5] = 0.f;

                rad = Math.toRadians(offsetAngle + i);
                vertices[vi + 6] = cx + (float) Math.cos(rad) * r;
                vertices[vi + 7] = cy + (float) Math.sin(rad) * r;
                vertices[vi + 8] = 0.f;
            }

            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

            GLES20.glVertexAttribPointer(shaderInfo.getAttribute(ATTRIBUTE_INDEX.VERTEX), 3,
                    GLES20.GL_FLOAT, false, 0, nativeOrderFloatBuffer(vertices));
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertices.length / 3);
        }

        /**
         * Copies floats into a direct buffer in native byte order, at 4 bytes per float, as GL
         * needs for client-side vertex arrays. The position is reset to 0 so that GL reads from
         * the first float.
         */
        public static FloatBuffer nativeOrderFloatBuffer(float[] d) {
            final int rate = 4;
            FloatBuffer buffer;

            ByteBuffer bb = ByteBuffer.allocateDirect(d.length * rate);
            bb.order(ByteOrder.nativeOrder());
            buffer = bb.asFloatBuffer();
            buffer.put(d);
            ((Buffer) buffer).position(0);

            return buffer;
        }
    }
}
