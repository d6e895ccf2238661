// Flat colour: lines and points of the putt's path.
attribute vec4 position;
uniform mat4 modelViewProjectionMatrix;
uniform float pointSize;

void main()
{
    gl_Position = modelViewProjectionMatrix * position;
    gl_PointSize = pointSize;
}
