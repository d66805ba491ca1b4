precision mediump float;
uniform vec4 u_Color;
uniform float u_UseTexture;
uniform sampler2D u_Texture;
varying vec2 v_TexCoord;

void main() {
    if (u_UseTexture > 0.5) gl_FragColor = u_Color * texture2D(u_Texture, v_TexCoord);
    else gl_FragColor = u_Color;
}
