#ifdef GL_ES
precision mediump float;
#endif

// Stretched (fractional) scale: each source pixel stays a flat block, and only the one screen
// pixel at a block edge blends between neighbours, so pixels keep equal widths without blurring.
varying vec2 v_texCoords;

uniform sampler2D u_texture;
// framebuffer size in pixels
uniform vec2 sourceRes;
// screen pixels per framebuffer pixel
uniform float scale;

void main() {
	vec2 texel = v_texCoords * sourceRes;
	// centre of the source pixel below and left of this point
	vec2 base = floor(texel - 0.5) + 0.5;
	// blend weight: 0 or 1 inside a pixel, ramping over 1/scale of a pixel at its edge
	vec2 f = clamp((texel - base - 0.5) * scale + 0.5, 0.0, 1.0);
	vec2 lo = clamp(base, vec2(0.5), sourceRes - 0.5) / sourceRes;
	vec2 hi = clamp(base + 1.0, vec2(0.5), sourceRes - 0.5) / sourceRes;
	vec4 bottom = mix(texture2D(u_texture, lo), texture2D(u_texture, vec2(hi.x, lo.y)), f.x);
	vec4 top = mix(texture2D(u_texture, vec2(lo.x, hi.y)), texture2D(u_texture, hi), f.x);
	gl_FragColor = mix(bottom, top, f.y);
}
