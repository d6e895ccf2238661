// Round points: fragments outside the point's circle are dropped.
precision mediump float;
uniform vec4 color;

void main()
{
    vec2 offset = gl_PointCoord - vec2(0.5, 0.5);
    if (dot(offset, offset) > 0.25) {
        discard;
    }
    gl_FragColor = color;
}
