/*
 * Bitmap fonts for the Text display layer, each tied to a .fnt file under data/fonts. Each
 * constant also says whether it has an outline variant and whether text is shown in capitals.
 * Glyph metrics are loaded lazily on first request and cached per constant. The glyph textures
 * come from the shared texture atlas, looked up by the same filename. A per-constant override
 * adjusts the cap height.
 */
package com.df.dogsledsaga.enums;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.df.dfgdxshared.display.Text;
import com.df.dogsledsaga.DogSledSaga;

public enum Font implements Text.IFont {
	RONDA("pf_ronda_seven", true, false, false){
		@Override
		protected int getHeightOverride() {
			return 7;
		}
	},
	RONDA_BOLD("pf_ronda_seven_bold", true, false, true){
		@Override
		protected int getHeightOverride() {
			return 7;
		}
	},
	SUPERSCRIPT("superscript", true, false, false){
		@Override
		protected int getHeightOverride() {
			return 7;
		}
	},
	TEMPESTA("pf_tempesta_five_compressed", true, false, true){
		@Override
		protected int getHeightOverride() {
			return 5;
		}
	},
	WESTA("pf_westa_seven_condensed", true, false, false){
		@Override
		protected int getHeightOverride() {
			return 7;
		}
	},
	;
	
    /**
     * Filled on first getData or getOutlineData call and reused afterwards.
     */
    private BitmapFont.BitmapFontData data, outlineData;
    
    private final String filename;
    private final boolean outline, decorated, allCaps;
    
    private Font(final String filename, final boolean outline,
            final boolean decorated, final boolean allCaps)
    {
        this.filename = filename;
        this.outline = outline;
        this.decorated = decorated;
        this.allCaps = allCaps;
    }
    
    @Override
    public BitmapFont.BitmapFontData getData() {
        if (data == null) {
            data = this.createData();
        }
        return data;
    }
    
    @Override
    public BitmapFont.BitmapFontData getOutlineData() {
        // Gives null without loading anything when the font has no outline; otherwise the file is
        // loaded once and cached.
        return !outline ? null : 
            outlineData == null ? (outlineData = this.createOutlineData()) :
                outlineData;
    }
    
    protected BitmapFont.BitmapFontData createData() {
        final BitmapFont.BitmapFontData data = new BitmapFont.BitmapFontData(
                Gdx.files.internal("data/fonts/" + filename + ".fnt"),
                false);
        // Clears the page image paths, because glyph textures come from the atlas through
        // getTextureRegion.
        data.imagePaths = null;

        int heightOverride = getHeightOverride();
        // Keeps capHeight + ascent unchanged while forcing capHeight. For example, capHeight 5 and
        // ascent 3 with an override of 7 become capHeight 7 and ascent 1.
        if (heightOverride != -1) {
        	float size = data.capHeight + data.ascent;
        	data.capHeight = heightOverride;
        	data.ascent = size - heightOverride;
        }
        return data;
    }
    
    protected BitmapFont.BitmapFontData createOutlineData() {
        // Null for fonts without an outline, which the null check below relies on.
        final BitmapFont.BitmapFontData data = !outline ? null :
            new BitmapFont.BitmapFontData(
                Gdx.files.internal(
                        "data/fonts/" + filename + "_outline.fnt"),
                false);

        int heightOverride = getHeightOverride();
        if (data != null && heightOverride != -1) {
        	float size = data.capHeight + data.ascent;
        	data.capHeight = heightOverride;
        	data.ascent = size - heightOverride;
        }
        
        return data;
    }
    
    public String getFilename() {
        return filename;
    }
    
    public boolean isDecorated() {
        return decorated;
    }
    
    @Override
    public boolean hasOutline() {
        return outline;
    }
    
    @Override
    public boolean isAllCaps() {
        return allCaps;
    }
    
    /**
     * -1 means keep the metrics from the .fnt file; every current constant overrides this.
     */
    protected int getHeightOverride() {
    	return -1;
    }

	@Override
	public TextureRegion getTextureRegion() {
		return DogSledSaga.instance.atlasManager.findRegion(getFilename());
	}

	@Override
	public TextureRegion getOutlineTextureRegion() {
		// The outline region shares the base name plus "_outline", the same suffix used for the
		// outline .fnt file.
		return DogSledSaga.instance.atlasManager.findRegion(getFilename()+"_outline");
	}

	@Override
	public String getName() {
		// Returns the constant name, for example "RONDA", not the file name.
		return name();
	}
}
