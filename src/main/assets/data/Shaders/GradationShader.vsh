// A colour that fades with the distance from the viewer.
attribute vec4 position;
uniform mat4 modelViewProjectionMatrix;
uniform mat4 modelViewMatrix;
uniform float convertCoefficient;
varying float vFade;

void main()
{
    vec4 eye = modelViewMatrix * position;
    vFade = clamp(1.0 - length(eye.xyz) * convertCoefficient, 0.0, 1.0);
    gl_Position = modelViewProjectionMatrix * position;
}
