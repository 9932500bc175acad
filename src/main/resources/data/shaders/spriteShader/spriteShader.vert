// StandardSpriteBatch: a_position is (x, y, depth, light). Depth runs -99..-1 in the camera's
// 0..100 range; light is the LightLayer's place on the light strip, 0..1.
attribute vec4 a_position;
attribute vec4 a_color;
attribute vec2 a_texCoord0;

uniform mat4 u_projTrans;

varying vec4 v_color;
varying vec2 v_texCoords;
varying float v_light;

void main() {
	v_color = a_color;
	// Packed colours lose the lowest alpha bit (0xfe), so 254 is opaque.
	v_color.a = v_color.a * (255.0 / 254.0);
	v_texCoords = a_texCoord0;
	v_light = a_position.w;
	gl_Position = u_projTrans * vec4(a_position.xyz, 1.0);
}
