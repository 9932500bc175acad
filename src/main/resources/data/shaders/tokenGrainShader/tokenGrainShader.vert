// TokenGrainRenderSystem grain pass: a_position is (x, y, layer), 1 face grain, 2 inset grain.
// The depth is computed exactly as in tokenMaskShader, so the EQUAL test keeps each grain to the
// visible part of its layer.
attribute vec4 a_position;
attribute vec2 a_texCoord0;

uniform mat4 u_projTrans;
uniform float u_depth[3];
uniform vec4 u_colors[2];

varying vec4 v_color;
varying vec2 v_texCoords;

void main() {
	float depth;
	if (a_position.z < 1.5) {
		depth = u_depth[1];
		v_color = u_colors[0];
	} else {
		depth = u_depth[2];
		v_color = u_colors[1];
	}
	v_texCoords = a_texCoord0;
	gl_Position = u_projTrans * vec4(a_position.xy, 0.0, 1.0);
	gl_Position.z = (-depth - 50.0) / 51.0 * gl_Position.w;
}
