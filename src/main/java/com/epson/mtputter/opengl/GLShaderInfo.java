/*
 * Holds one shader program handle along with lookups from the renderer's uniform and attribute
 * enums to their GL locations. Each map is either created lazily on the first single put or
 * replaced whole by the map setter, and lookups fall back to -1.
 */
package com.epson.mtputter.opengl;

import java.util.LinkedHashMap;
import java.util.Map;

public class GLShaderInfo {

    private int mProgram;

    private Map<MTGolfPutterBaseRenderer.UNIFORM_INDEX, Integer> mUniforms;
    private Map<MTGolfPutterBaseRenderer.ATTRIBUTE_INDEX, Integer> mAttributes;

    public int getProgram() {

        return mProgram;
    }

    public void setProgram(int program) {

        mProgram = program;
    }

    public Map<MTGolfPutterBaseRenderer.UNIFORM_INDEX, Integer> getUniforms() {

        return mUniforms;
    }

    /**
     * Returns -1 when there is no map or the key is absent, and OpenGL silently ignores uniform
     * uploads to location -1; a key that is present with a null value returns null.
     */
    public Integer getUniform(MTGolfPutterBaseRenderer.UNIFORM_INDEX arrayIndex) {
        Integer uniform = -1;
        if (mUniforms != null && mUniforms.containsKey(arrayIndex)) {
            uniform = mUniforms.get(arrayIndex);
        }
        return uniform;
    }

    /**
     * Stores the given map itself, so later changes through either reference are seen by both.
     */
    public void setUniforms(Map<MTGolfPutterBaseRenderer.UNIFORM_INDEX, Integer> uniforms) {

        mUniforms = uniforms;
    }

    public void setUniform(MTGolfPutterBaseRenderer.UNIFORM_INDEX arrayIndex, Integer uniform) {

        if (mUniforms == null) {
            // LinkedHashMap keeps entries in insertion order when iterated through getUniforms.
            mUniforms = new LinkedHashMap<MTGolfPutterBaseRenderer.UNIFORM_INDEX, Integer>();
        }
        mUniforms.put(arrayIndex, uniform);
    }

    public Map<MTGolfPutterBaseRenderer.ATTRIBUTE_INDEX, Integer> getAttributes() {

        return mAttributes;
    }

    public Integer getAttribute(MTGolfPutterBaseRenderer.ATTRIBUTE_INDEX arrayIndex) {
        // Same -1 fallback as getUniform, returned when no location has been stored for the
        // attribute.
        Integer attribute = -1;
        if (mAttributes != null && mAttributes.containsKey(arrayIndex)) {
            attribute = mAttributes.get(arrayIndex);
        }
        return attribute;
    }

    public void setAttributes(Map<MTGolfPutterBaseRenderer.ATTRIBUTE_INDEX, Integer> attributes) {

        mAttributes = attributes;
    }

    public void setAttribute(MTGolfPutterBaseRenderer.ATTRIBUTE_INDEX arrayIndex, Integer attribute) {

        if (mAttributes == null) {
            mAttributes = new LinkedHashMap<MTGolfPutterBaseRenderer.ATTRIBUTE_INDEX, Integer>();
        }
        mAttributes.put(arrayIndex, attribute);
    }
}
