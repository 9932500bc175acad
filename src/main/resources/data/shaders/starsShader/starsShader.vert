// StarsRenderSystem: one GL point per star, a_position is (x, y, alpha).
attribute vec4 a_position;

uniform mat4 u_projTrans;

varying float v_alpha;

void main() {
	v_alpha = a_position.z;
	gl_PointSize = 1.0;
	// Stars sit at the back of the camera's 0..100 range, behind every sprite.
	gl_Position = u_projTrans * vec4(a_position.xy, -99.9, 1.0);
}
