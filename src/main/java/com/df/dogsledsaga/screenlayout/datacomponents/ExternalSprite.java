/*
 * Holds a sprite image's source file handle, its TextureRegion, and a name and a path string.
 */
package com.df.dogsledsaga.screenlayout.datacomponents;

import com.artemis.Component;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class ExternalSprite extends Component {
	
	public FileHandle fileHandle;
	public TextureRegion region;
	public String name;
	public String path;
	
}
