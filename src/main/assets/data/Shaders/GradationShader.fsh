precision mediump float;
uniform vec3 baseColor;
uniform float transparency;
varying float vFade;

void main()
{
    gl_FragColor = vec4(baseColor, transparency * vFade);
}
