#ifdef GL_ES
precision mediump float;
#endif

// The vertex colour and the light texel both hold 0.5 as "unchanged": below it a channel
// multiplies down to black at 0, above it the channel lightens up to white at 1.
varying vec4 v_color;
varying vec2 v_texCoords;
varying float v_light;

uniform sampler2D u_texture;
uniform sampler2D u_lightTexture;

vec3 tint(vec3 rgb, vec3 c) {
	// Colours are packed by truncation, so 0.5 arrives as 127/255; scale it to exactly 1.
	vec3 k = c * (255.0 / 127.0);
	return clamp(rgb * min(k, 1.0) + (1.0 - rgb) * max(k - 1.0, 0.0), 0.0, 1.0);
}

void main() {
	vec4 tex = texture2D(u_texture, v_texCoords);
	vec3 light = texture2D(u_lightTexture, vec2(v_light, 0.5)).rgb;
	gl_FragColor = vec4(tint(tint(tex.rgb, v_color.rgb), light), tex.a * v_color.a);
}
