precision mediump float;
uniform vec4 baseColor4;
varying float vBrightness;

void main()
{
    gl_FragColor = vec4(baseColor4.rgb * (0.3 + 0.7 * vBrightness), baseColor4.a);
}
