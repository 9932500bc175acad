// DitherStripeTransitionRenderSystem: a_position is (x, y, value), value 0 = covered and
// 1 = see-through, interpolated across each stripe's gradient.
attribute vec4 a_position;

uniform mat4 u_projTrans;

varying float v_value;

void main() {
	v_value = a_position.z;
	// The cover sits at the front of the sprite depth range (-1).
	gl_Position = u_projTrans * vec4(a_position.xy, -1.0, 1.0);
}
