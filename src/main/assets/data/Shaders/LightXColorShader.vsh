// A surface of the given colour lit by one light from the viewer's direction.
attribute vec4 position;
attribute vec3 normal;
uniform mat4 modelViewProjectionMatrix;
uniform mat3 normalMatrix;
varying float vBrightness;

void main()
{
    vec3 eyeNormal = normalize(normalMatrix * normal);
    vBrightness = max(0.0, dot(eyeNormal, vec3(0.0, 0.0, 1.0)));
    gl_Position = modelViewProjectionMatrix * position;
}
