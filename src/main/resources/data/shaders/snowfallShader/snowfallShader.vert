// SnowfallRenderSystem: one GL point per flake, a_position is (x, y, layer 0..3). Each layer has
// its own brightness, point size and depth, so flakes hide the sprites behind their layer.
attribute vec4 a_position;

uniform mat4 u_projTrans;
uniform vec4 u_values;
uniform vec4 u_size;
uniform vec4 u_depth;

varying float v_value;

void main() {
	vec4 layer = vec4(equal(vec4(floor(a_position.z + 0.5)), vec4(0.0, 1.0, 2.0, 3.0)));
	v_value = dot(u_values, layer);
	gl_PointSize = dot(u_size, layer);
	gl_Position = u_projTrans * vec4(a_position.xy, dot(u_depth, layer), 1.0);
}
