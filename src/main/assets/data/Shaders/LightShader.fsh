precision mediump float;
varying float vBrightness;

void main()
{
    gl_FragColor = vec4(vec3(0.3 + 0.6 * vBrightness), 1.0);
}
