#ifdef GL_ES
precision mediump float;
#endif

// Whole-number scale: the framebuffer texture is Nearest-filtered, so a plain copy stays sharp.
varying vec2 v_texCoords;

uniform sampler2D u_texture;

void main() {
	gl_FragColor = texture2D(u_texture, v_texCoords);
}
