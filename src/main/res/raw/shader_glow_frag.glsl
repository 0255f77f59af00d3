precision mediump float;
uniform sampler2D u_TextureUnit;
uniform sampler2D u_TextureUnit2;
varying vec2 v_TextureCoordinates;
varying float v_Glow;

void main() {
    vec4 base = texture2D(u_TextureUnit, v_TextureCoordinates);
    vec4 glow = texture2D(u_TextureUnit2, v_TextureCoordinates);
    gl_FragColor = base + glow * glow.a * v_Glow;
}
