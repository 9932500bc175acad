/*
 * Draws text made of one or more styled segments through libGDX glyph caches, with an optional
 * outline layer drawn beneath the main text by a second font. The segments are joined into one
 * string, and the renderable glyphs of each segment are counted so that each segment's colors can
 * be applied to its own glyph range in the cache. Most setters only raise the dirty flag. Getters
 * and draw then rebuild lazily through updateCaches, which lays out the text, fills the caches and
 * applies colors. Color-only changes raise colorDirty instead, so they are reapplied without a new
 * layout.
 */
package com.df.dfgdxshared.display;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.BitmapFontData;
import com.badlogic.gdx.graphics.g2d.BitmapFont.Glyph;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Field;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.df.dfgdxshared.utils.Range;

import java.util.Locale;

public class Text {
	private static final boolean DEBUG_SIZE = false;
	/**
	 * Pool of scratch builders used by updateStructures; obtain clears the length so a reused
	 * builder always starts empty.
	 */
	protected static Pool<StringBuilder> stringBuilderPool = new Pool<StringBuilder> () {
		@Override protected StringBuilder newObject () {
			return new StringBuilder();
		}

		@Override public StringBuilder obtain () {
			StringBuilder sb = super.obtain();
			sb.setLength(0);
			return sb;
		}
	};

	/**
	 * Held by reference, not copied, so the setters below also change any other Text built with
	 * the same TextConfig.
	 */
	protected TextConfig config;
	protected Array<TextSegment> segments;
	protected BitmapFont font;
	protected BitmapFont outlineFont;
	protected BitmapFontCache fontCache;
	protected BitmapFontCache outlineFontCache;
	protected GlyphLayout glyphLayout = new GlyphLayout();
	protected GlyphLayout outlineGlyphLayout = new GlyphLayout();
	protected String string;
	protected String outlineFormattingString, formattingString;
	protected BitmapFontData outlineFontData;
	protected BitmapFontData fontData;
	protected float x, y, xOffset, yOffset, outlineXOffset, outlineYOffset;
	/**
	 * Renderable glyph count for each segment, in segment order; applyColors turns these counts
	 * into glyph index ranges.
	 */
	protected IntArray glyphsPerSegment;
	protected int glyphCount;
	/**
	 * -1 means draw every glyph; otherwise it is the number of leading glyphs to draw.
	 */
	protected int truncateIndex = -1;
	protected boolean outline;
	protected boolean dirty = true;
	protected boolean colorDirty = true;
	/**
	 * Multiplied into every alpha in applyColors; draw replaces it with its alpha argument and
	 * reapplies colors when it changes.
	 */
	protected float alphaModulation;
	protected float scaleX = 1f;
	protected float scaleY = 1f;
	protected static IFont defaultFont;

	/**
	 * Scratch color shared by all instances; each value is handed to setColors before the next
	 * set, so one object serves every segment.
	 */
	protected static Color tmpColor = new Color();

	/**
	 * Each constructor lays out at once, so config.font must be usable at construction time.
	 */
	public Text (TextConfig config, String string) {
		this.config = config;
		TextSegment newSeg = new TextSegment(string);
		segments = new Array (1);
		segments.add(newSeg);
		updateCaches();
	}

	public Text (TextConfig config, TextSegment... segs) {
		this.config = config;
		segments = new Array (segs);
		updateCaches();
	}

	public Text(String string, IFont fontType, HAlignment alignment) {
		config = new TextConfig(fontType, alignment);
		TextSegment newSeg = new TextSegment(string);
		segments = new Array (1);
		segments.add(newSeg);
		updateCaches();
	}

	/**
	 * The outline flag goes on the single segment, and it only takes effect if the font reports
	 * hasOutline.
	 */
	public Text (String string, IFont fontType, boolean outline) {
		config = new TextConfig(fontType);
		TextSegment newSeg = new TextSegment(string);
		newSeg.outline = outline;
		segments = new Array (1);
		segments.add(newSeg);
		updateCaches();
	}

	public Text (TextSegment... segs) {
		config = new TextConfig();
		segments = new Array (segs);
		updateCaches();
	}

	public Text (String string, IFont fontType) {
		this(string, fontType, HAlignment.LEFT);
	}
	/**
	 * Relies on the static defaultFont, which must be assigned before this is called.
	 */
	public Text (String string) {
		this(string, defaultFont);
	}

	public Text(TextConfig config, Array<TextSegment> segs) {
		this(config, segs.toArray(TextSegment.class));
	}
	public Text(TextPayload payload) {
		this(payload.config, payload.segments);
	}

	public void update() {
		updateCaches();
	}
	/**
	 * A dirty layout needs a full rebuild, and that rebuild applies colors itself.
	 */
	public void updateColors() {
		if (dirty)
			updateCaches();
		else
			applyColors();
	}

	/**
	 * Requires fontData to be set, which updateCaches does first. The outline flag becomes true
	 * only if the font has an outline and at least one segment asks for one. string keeps the text
	 * as entered, while the formatting strings are upper-cased for all-caps fonts, because that is
	 * what gets laid out.
	 */
	protected void updateStructures () {
		StringBuilder strBldr = stringBuilderPool.obtain();
		StringBuilder formattingStrBldr = stringBuilderPool.obtain();
		StringBuilder outlineFormattingStrBldr = stringBuilderPool.obtain();
		outline = false;
		if (glyphsPerSegment == null) glyphsPerSegment = new IntArray(segments.size);
		glyphsPerSegment.ensureCapacity(segments.size);
		// Setting size directly lets set(i) below write any index up to the segment count.
		glyphsPerSegment.size = segments.size;
		glyphCount = 0;
		for (int i = 0; i < segments.size; i++) {
			TextSegment seg = segments.get(i);
			outline = (config.font.hasOutline() && (outline || seg.outline));
			strBldr.append(seg.string);
			String curString = config.font.isAllCaps() ? seg.string.toUpperCase(Locale.US) : seg.string;
			int glyphs = 0;
			if (curString != null) {
				for (int j = 0; j < curString.length(); j++) {
					char ch = curString.charAt(j);
					Glyph g = fontData.getGlyph(ch);
					// Skipping glyphless characters keeps each segment's count in step with the
					// glyphs the cache actually holds, so color ranges don't drift.
					if (g == null) continue;// Don't include glyphs that can't render in our glyph count.
					glyphs++;
				}
			}
			glyphCount += glyphs;
			glyphsPerSegment.set(i, glyphs);
			formattingStrBldr.append(curString);
			outlineFormattingStrBldr.append(curString);
		}
		string = strBldr.toString();
		formattingString = formattingStrBldr.toString();
		outlineFormattingString = outlineFormattingStrBldr.toString();
		stringBuilderPool.free(strBldr);
		stringBuilderPool.free(formattingStrBldr);
		stringBuilderPool.free(outlineFormattingStrBldr);
	}

	/**
	 * Builds the font the first time, or again after setFontType clears it. It then temporarily
	 * applies this text's line height and scale to the font data, lays out, and restores the font
	 * data at the end.
	 */
	protected void updateCaches () {
		if(font == null) {
			fontData = config.font.getData();
			font = new BitmapFont(fontData, config.font.getTextureRegion(), true);
			fontCache = font.getCache();
			font.setUseIntegerPositions(true);
		}
		
		// Get the current line height
		float preservedLineHeight = fontData.lineHeight;
		// The outline data may not exist yet; in that case it is captured below when the outline
		// font is created.
		float preservedOutlineLineHeight = outlineFontData != null ? outlineFontData.lineHeight : 0f;

		// reset and set custom line height 
		fontData.setScale(1f);
		// -1 means use the line height from the font's own data; any other value overrides it for
		// this layout only.
		if (config.lineHeight != -1){
			fontData.lineHeight = config.lineHeight;
		} else {
			// Or...reset the line height to the value set by the BitmapFontData.  (The data may have a different line height!)
			fontData.lineHeight = config.font.getData().lineHeight;
		}
		// down is the negative line height, so each new line is placed one line height lower.
		fontData.down = fontData.lineHeight * -1f;
		
		updateStructures();

		// The outline font is created only once some segment actually needs an outline, and again
		// after setOutline or setFontType clear it.
		if (outline && outlineFont == null) {
			outlineFontData = config.font.getOutlineData();
			preservedOutlineLineHeight = outlineFontData.lineHeight;
			outlineFont = new BitmapFont(outlineFontData, config.font.getOutlineTextureRegion(), true);
			outlineFontCache = outlineFont.getCache();
			outlineFont.setUseIntegerPositions(true);
		}
		
		if (outlineFont != null) {
			outlineFontData.setScale(1f);
			if (config.lineHeight != -1){
				outlineFontData.lineHeight = config.lineHeight;
			} else {
				outlineFontData.lineHeight = config.font.getOutlineData().lineHeight;
			}
			outlineFontData.down = outlineFontData.lineHeight * -1f;
		}
		
		fontCache.clear();
		if (outlineFontCache != null ) outlineFontCache.clear();
		// The effective scale is the per-text scale times the config scale; with scaleX 2 and
		// config scale 1.5, glyphs are scaled by 3.
		setScale(fontData, scaleX * config.scale, scaleY * config.scale);
		if (outline) setScale(outlineFontData, scaleX * config.scale, scaleY * config.scale);
		// Order matters: offsets need the measured bounds, the caches need the offsets, and colors
		// can only be set on glyphs already in the cache.
		updateBounds();
		updateOffsets();
		updateFontCaches();
		applyColors();
		dirty = false;
		
		// Set the line height back to where it was before (the data may have a different line height)
		fontData.setScale(1f);
		fontData.lineHeight = preservedLineHeight;
		
		if (outlineFontData != null) {
			outlineFontData.setScale(1f);
			outlineFontData.lineHeight = preservedOutlineLineHeight;
		}
	}
	/** Scales the font data by the specified amounts on both axes, scaling the horizontal padding along with it. */
	void setScale (BitmapFontData d, float scaleX, float scaleY){
		// After the reset d.scaleX is 1, so padScale equals the target scaleX; a target of 2
		// doubles padLeft and padRight.
		d.setScale(1f);

		float prevPadLeft = d.padLeft;
		float prevPadRight = d.padRight;
		float padScale = scaleX / d.scaleX;
		d.setScale(scaleX, scaleY);
		d.padLeft = prevPadLeft * padScale;
		d.padRight = prevPadRight * padScale;
	}


	protected void updateFontCaches () {
		// The text is placed at -xOffset, yOffset relative to the cache origin, and the measured
		// width is used as the alignment width. setPosition then moves the whole cache to the
		// stored x and y.
		fontCache.setText(formattingString, -xOffset, yOffset, glyphLayout.width, getAlignInt(config.alignment), config.wrapW != 0);
		if (outline)
			outlineFontCache.setText(outlineFormattingString, -outlineXOffset, outlineYOffset, outlineGlyphLayout.width, getAlignInt(config.alignment), config.wrapW != 0);
		setPosition(x, y);
	}

	/**
	 * The default center value is never returned for the three enum constants; a null alignment
	 * throws in the switch.
	 */
	private static int getAlignInt (HAlignment alignment) {
		int alignInt = Align.center;
		switch(alignment) {
		case LEFT:
			alignInt = Align.left;
			break;
			
		case CENTER:
			alignInt = Align.center;
			break;
			
		case RIGHT:
			alignInt = Align.right;
			break;
		}
		return alignInt;
	}

	protected void updateBounds () {
		// A wrapW of 0 means no wrapping; any other value wraps lines at that width with the
		// configured alignment.
		if (config.wrapW == 0) {
			glyphLayout.setText(font, formattingString);
			if (outline)
				outlineGlyphLayout.setText(outlineFont, outlineFormattingString);
		} else {
			glyphLayout.setText(font, formattingString, config.fontColor, config.wrapW, getAlignInt(config.alignment), true);
			if (outline)
				outlineGlyphLayout.setText(outlineFont, outlineFormattingString, config.outlineColor, config.wrapW, getAlignInt(config.alignment), true);
		}
	}
	/**
	 * Turns the measured size into shifts so that x and y mark the aligned point. With CENTER, a
	 * width of 100 and a scale of 1, xOffset is 49.5, so the text runs from x-49.5. With BOTTOM
	 * and a height of 30, the text is raised by 30 so that its bottom sits at y.
	 */
	protected void updateOffsets() {
		//main text offset
		switch(config.alignment) {
		case LEFT:
			xOffset = 0;
			break;
			
		case CENTER:
			xOffset = (glyphLayout.width - getScaleX()) / 2;
			break;
			
		case RIGHT:
			xOffset = glyphLayout.width - getScaleX() * 2f;
			break;
		}
		
		switch (config.vAlignment) {
		case BOTTOM:
			yOffset = glyphLayout.height;
			break;
			
		case CENTER:
			yOffset = glyphLayout.height / 2;
			break;
			
		case TOP:
			yOffset = 0;
			break;
		}
		
		//outline text offset
		outlineXOffset = 0;
		outlineYOffset = 0;		
		if (outline) {
			switch (config.alignment) {
			case LEFT:
				outlineXOffset = 0;
				break;
				
			case CENTER:
				outlineXOffset = (outlineGlyphLayout.width - getScaleX()) / 2;
				break;
				
			case RIGHT:
				outlineXOffset = outlineGlyphLayout.width - getScaleX() * 2f;
				break;
			}
			
			switch (config.vAlignment) {
			case BOTTOM:
				outlineYOffset = outlineGlyphLayout.height;
				break;
				
			case CENTER:
				outlineYOffset = outlineGlyphLayout.height / 2;
				break;
				
			case TOP:
				outlineYOffset = 0;
				break;
			}
		}
	}

	/**
	 * Walks the segments and gives each one the glyph range [offset, offset+count). For example,
	 * "Hi" and "you" get ranges 0-2 and 2-5. The main color comes from the segment's color, then
	 * from outlineFontColor for outlined segments, then from the config fontColor. On the outline
	 * layer, segments without an outline get a clear color, so only outlined segments show one.
	 */
	protected void applyColors () {
		int offset = 0;
		for (int i = 0; i < segments.size; i++) {
			TextSegment curSeg = segments.get(i);
			int curGlyphCount = glyphsPerSegment.get(i);
			int endGlyph = offset + curGlyphCount;

			Color fontColor = tmpColor.set(curSeg.color != null ? curSeg.color : (curSeg.outline && config.outlineFontColor != null ? config.outlineFontColor : config.fontColor));
			fontColor.a *= alphaModulation;
			fontCache.setColors(fontColor, offset, endGlyph);

			if (outline) {
				Color outlineColor = tmpColor.set(curSeg.outline ? (curSeg.outlineColor != null ? curSeg.outlineColor : config.outlineColor) : Color.CLEAR);
				outlineColor.a *= alphaModulation;
				outlineFontCache.setColors(outlineColor, offset, endGlyph);
			}
			offset = endGlyph;
		}
		colorDirty  = false;
	}

	/**
	 * Returns the joined text as entered, without the all-caps conversion.
	 */
	public String getString () {
		if (dirty)
			updateCaches();
		return string;
	}

	/**
	 * Collapses the text to its first segment, which keeps that segment's colors and outline flag.
	 * The layout is marked dirty only when the text actually changes.
	 */
	public void setString (String string) {
		if (string == null) string = "";
		if(segments.size == 0) segments.add(new TextSegment());
		if (segments.size > 1) {
			segments.size = 1;
			segments.first().string = string;
			dirty = true;
		} else if (!segments.first().string.equals(string)) {
			segments.first().string = string;
			dirty = true;
		}
	}

	public BitmapFont getFont () {
		return font;
	}

	public boolean hasOutline() {
		return outline;
	}

	/**
	 * The parameter hides the field. Clearing the outline font and its cache forces updateCaches
	 * to rebuild them.
	 */
	public void setOutline(boolean outline) {
		outline = outline && config.font.hasOutline();
		if (outline != this.outline) {
			for (Text.TextSegment seg : segments) seg.outline = outline && config.font.hasOutline();
			this.outline = outline && config.font.hasOutline();
			outlineFont = null;
			outlineFontCache =  null;
			dirty = true;
		}
	}
	public void setFontType(IFont fontType) {
		// Compares references; clearing font makes the next updateCaches build a new font and
		// cache from the new type.
		if (fontType != config.font) {
			config.font = fontType;
			font = null;
			outlineFont = null;
			dirty = true;
		}
	}
	public float getScale() {
		return config.scale;
	}
	public void setScale(float scale) {
		if (scale != config.scale) {
			config.scale = scale;
			dirty = true;
		}
	}
	public void setColor(float r, float g, float b, float a) {
		// Writes the new color into each segment's existing Color object. Segments without their
		// own color pick it up through config.fontColor.
		for(Text.TextSegment seg: segments) if(seg.color != null) seg.color.set(r, g, b, a);
		config.fontColor.set(r, g, b, a);
		colorDirty = true;
	}
	public void setColor(Color color) {
		for(Text.TextSegment seg: segments) if(seg.color != null) seg.color.set(color);
		config.fontColor.set(color);
		colorDirty = true;
	}
	public void setOutlineColor(Color color) {
		for(Text.TextSegment seg: segments) if(seg.outlineColor != null) seg.outlineColor.set(color);
		config.outlineColor.set(color);
		colorDirty = true;
	}
	public void setLineHeight(int lineHeight){
		if (config.lineHeight != lineHeight){
			config.lineHeight = lineHeight;
			dirty = true;
		}
	}
	public int getLineHeight() {
		// Outside updateCaches, fontData holds the restored native line height.
		return (config.lineHeight != -1) ? config.lineHeight : (int)(fontData.lineHeight);
	}
	public float getWidth() {
		if (dirty) updateCaches();
		// Subtracts one scale unit, the same amount updateOffsets subtracts when aligning.
		return glyphLayout.width-getScaleX();
	}
	public float getHeight () {
		if (dirty)
			updateCaches();
		return glyphLayout.height;
	}
	public void setPosition(float x, float y) {
		// Guarded because the cache may not exist yet; the stored x and y are reused by
		// updateFontCaches after each rebuild.
		if (fontCache != null)
			fontCache.setPosition(x, y);
		if (outline && outlineFontCache != null )
			outlineFontCache.setPosition(x, y);
		this.x = x;
		this.y = y;
	}
	public void draw (Batch spriteBatch, float alpha) {
		if (alpha != alphaModulation) {
			alphaModulation = alpha;
			colorDirty = true;
		}
		if (dirty)
			updateCaches();
		if (colorDirty)
			applyColors();
		// The outline is drawn first so the main text lies on top of it.
		if (outline) {
			if (truncateIndex == -1 || truncateIndex == this.getGlyphCount()) {
				outlineFontCache.draw(spriteBatch);
			} else {
				// A wrapped layout drops whitespace at line breaks, so the cache may hold fewer glyphs than glyphCount.
				outlineFontCache.draw(spriteBatch, 0, Math.min(truncateIndex, outlineFontCache.getVertexCount(0) / 20));
			}
		}
		// Each glyph takes 20 floats in the cache (4 vertices of 5 floats each), so vertex count /
		// 20 is the number of glyphs on page 0. A truncate index of 5 with 3 cached glyphs draws
		// 3.
		if (truncateIndex == -1 || truncateIndex == this.getGlyphCount()) {
			fontCache.draw(spriteBatch);
		} else {
			fontCache.draw(spriteBatch, 0, Math.min(truncateIndex, fontCache.getVertexCount(0) / 20));
		}
	}	

	public float getWrapW () {
		return config.wrapW;
	}
	public void setWrapW (float wrapW) {
		if (wrapW != config.wrapW) {
			config.wrapW = wrapW;
			dirty = true;
		}
	}
	public float getScaleX () {
		return config.scale * scaleX;
	}
	public float getScaleY () {
		return config.scale * scaleY;
	}
	public void setScale (float scaleX, float scaleY) {
		// libGDX font data does not accept a zero scale, so zero is replaced by the smallest
		// positive float.
		if (scaleX == 0) scaleX = Float.MIN_VALUE;
		if (scaleY == 0) scaleY = Float.MIN_VALUE;
		if (scaleX != this.scaleX || scaleY != this.scaleY) {
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			dirty = true;
		}
	}
	public int getTruncateIndex () {
		return truncateIndex;
	}
	public void setTruncateIndex (int truncateIndex) {
		// Bounds are -1 and the glyph count; reading the glyph count may trigger a rebuild.
		this.truncateIndex = Range.limit(truncateIndex, -1, this.getGlyphCount());
	}
	public void clearTruncateIndex() {
		this.setTruncateIndex(-1);
	}
	public HAlignment getAlignment () {
		return config.alignment;
	}
	public void setAlignment (HAlignment alignment) {
		if (config.alignment != alignment) {
			config.alignment = alignment;
			dirty = true;
		}
	}
	public VAlignment getVAlignment () {
		return config.vAlignment;
	}
	public void setVAlignment (VAlignment vAlignment) {
		if (config.vAlignment != vAlignment) {
			config.vAlignment = vAlignment;
			dirty = true;
		}
	}
	public int getLineCount () {
		if (dirty) updateCaches();
		// The layout height divided by the scaled line height, rounded up: a height of 45 with a
		// line height of 20 at scale 1 gives 2.25, so 3 lines.
		float lineHeight = (config.lineHeight != -1 ? config.lineHeight : fontData.lineHeight) * getScaleY();
		return (int) Math.ceil(this.glyphLayout.height / lineHeight);
	}

	public int getGlyphCount() {
		if(dirty) update();
		return glyphCount;
	}

	public Array<TextSegment> getSegments() {
		return segments;
	}

	/**
	 * Copies the elements into the existing array, so the caller's array is not kept.
	 */
	public void setSegments (Array<TextSegment> segments) {
		this.segments.clear();
		this.segments.addAll(segments);
		dirty = true;
	}

	public void setSegments (TextSegment... segments) {
		this.segments.clear();
		this.segments.addAll(segments);
		dirty = true;
	}

	public TextConfig getConfig () {
		return config;
	}
	

	
	
	
	
	
	// Ancillary Classes

	public static class TextPayload {
		/**
		 * Bundles a config with segments for the Text(TextPayload) constructor.
		 */
		public TextConfig config;
		public TextSegment[] segments;
		
		public TextPayload(TextConfig config, TextSegment... segments) {
			this.config = config;
			this.segments = segments;
		}
	}
	/**
	 * Mutable layout and style settings. A lineHeight of -1 keeps the font's native height, and a
	 * wrapW of 0 disables wrapping. Each new config owns its own copies of the default colors.
	 */
	public static class TextConfig{
		public IFont font = defaultFont;
		public float scale = 1f;
		public float wrapW = 0;
		public HAlignment alignment = HAlignment.LEFT;
		public VAlignment vAlignment = VAlignment.BOTTOM;
		public int lineHeight = -1;// Default to the native size.
		public Color fontColor = Color.WHITE.cpy();
		public Color outlineColor = Color.BLACK.cpy();
		/**
		 * Main-text color for outlined segments that have no color of their own; null means use
		 * fontColor.
		 */
		public Color outlineFontColor;


		public TextConfig() {

		}

		public TextConfig(IFont font, float scale, float wrapW, HAlignment alignment, VAlignment vAlignment) {
			this.font = font;
			this.scale = scale;
			this.wrapW = wrapW;
			this.alignment = alignment;
			this.vAlignment = vAlignment;
		}

		public TextConfig(HAlignment alignment, VAlignment vAlignment, IFont font) {
			this.alignment = alignment;
			this.vAlignment = vAlignment;
			this.font = font;
		}

		public TextConfig(IFont font) {
			this.font = font;
		}

		public TextConfig(IFont font, HAlignment alignment) {
			this.font = font;
			this.alignment = alignment;
		}
		public TextConfig(TextConfig toClone) {
			setFrom(toClone);
		}

		/**
		 * Copies every public field through reflection. The three colors are copied deeply when
		 * the source color is non-null; a null color falls through to the plain copy. Other
		 * fields, font included, are shared by reference, and a reflection error is printed and
		 * that field skipped.
		 */
		public void setFrom(TextConfig toClone) {
			Field[] fields = ClassReflection.getFields(TextConfig.class);
			for(Field f: fields) {
				String fsName = f.getName();
				if(fsName.equals("fontColor") && toClone.fontColor != null) fontColor = toClone.fontColor.cpy();
				else if(fsName.equals("outlineColor") && toClone.outlineColor != null) outlineColor = toClone.outlineColor.cpy();
				else if(fsName.equals("outlineFontColor") && toClone.outlineFontColor != null) outlineFontColor = toClone.outlineFontColor.cpy();
				else try {
					f.set(this, f.get(toClone));
				} catch (ReflectionException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The constructors replace a null string with an empty one. A null color or outlineColor means
	 * use the config's color.
	 */
	public static class TextSegment {
		public String string = "";
		public boolean outline;
		public Color color;
		public Color outlineColor;

		public TextSegment() {

		}

		/**
		 * Leaves the string as it is.
		 */
		public void setToDefaults() {
			color = null;
			outlineColor = null;
			outline = false;
		}

		/**
		 * The colors are shared by reference, so setColor on either segment also changes the
		 * other.
		 */
		public TextSegment(TextSegment toClone) {
			if(toClone != null) {
				string = toClone.string;
				outline = toClone.outline;
				color = toClone.color;
				outlineColor = toClone.outlineColor;
				if(string == null) string = "";
			}
		}

		public TextSegment(String string, Color color) {
			this.string = string;
			this.color = color;
			if(string == null) this.string = "";
		}

		public TextSegment(String string, Color color, boolean outline) {
			this.string = string;
			this.color = color;
			this.outline = outline;
			if(string == null) this.string = "";
		}

		public TextSegment(String string, Color color, boolean outline, Color outlineColor) {
			this.string = string;
			this.color = color;
			this.outline = outline;
			this.outlineColor = outlineColor;
			if(string == null) this.string = "";
		}

		public TextSegment(String string, boolean outline) {
			this.string = string;
			this.outline = outline;
			if(string == null) this.string = "";
		}

		public TextSegment(String string) {
			this.string = string;
			if(string == null) this.string = "";
		}
	}

	public enum HAlignment {
		LEFT, CENTER, RIGHT
	}

	public enum VAlignment {
		BOTTOM, CENTER, TOP
	}

	/**
	 * Supplies the main and outline glyph data and textures. updateCaches calls getData again to
	 * read the native line height.
	 */
	public interface IFont {
		public BitmapFontData getData();
		public BitmapFontData getOutlineData();
		public TextureRegion getTextureRegion();
		public TextureRegion getOutlineTextureRegion();
		public String getName();
		public boolean isAllCaps();
		public boolean hasOutline();
	}
}
