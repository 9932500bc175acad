#ifdef GL_ES
precision mediump float;
#endif

// Opaque black cover, thinned by a 4x4 ordered dither: a pixel is dropped once the value
// passes its threshold.
varying float v_value;

// 2x2 Bayer level of a pixel position, 0, 0.25, 0.5 or 0.75
float bayer2(vec2 p) {
	p = mod(p, 2.0);
	return fract(p.x * 0.5 + p.y * 0.75);
}

void main() {
	vec2 p = mod(floor(gl_FragCoord.xy), 4.0);
	// 4x4 Bayer: the low bits pick the coarse level, the high bits the fine one; 1/32 centres it
	float threshold = bayer2(p) + bayer2(floor(p * 0.5)) * 0.25 + 1.0 / 32.0;
	if (threshold < v_value) {
		discard;
	}
	gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0);
}
