// TokenGrainRenderSystem mask pass: a_position is (x, y, mask layer), 0 edge, 1 face, 2 inset.
// Each layer is drawn in its colour at its own depth, for the grain pass to match.
attribute vec4 a_position;
attribute vec2 a_texCoord0;

uniform mat4 u_projTrans;
uniform float u_depth[3];
uniform vec4 u_colors[3];

varying vec4 v_color;
varying vec2 v_texCoords;

void main() {
	float depth;
	if (a_position.z < 0.5) {
		depth = u_depth[0];
		v_color = u_colors[0];
	} else if (a_position.z < 1.5) {
		depth = u_depth[1];
		v_color = u_colors[1];
	} else {
		depth = u_depth[2];
		v_color = u_colors[2];
	}
	v_texCoords = a_texCoord0;
	gl_Position = u_projTrans * vec4(a_position.xy, 0.0, 1.0);
	// Depths -100..-98 mapped like the camera's 0..100 range (farther is deeper), but kept inside
	// the far plane that -100 would sit on. Must match tokenGrainShader exactly.
	gl_Position.z = (-depth - 50.0) / 51.0 * gl_Position.w;
}
