attribute vec4 a_Position;
attribute vec2 a_TextureCoordinates;
uniform mat4 u_mTransformation;
uniform vec2 u_TexCoordAdd;
varying vec2 v_TextureCoordinates;
varying float v_Glow;

void main() {
    v_TextureCoordinates = a_TextureCoordinates;
    v_Glow = u_TexCoordAdd.x;
    gl_Position = u_mTransformation * a_Position;
}
