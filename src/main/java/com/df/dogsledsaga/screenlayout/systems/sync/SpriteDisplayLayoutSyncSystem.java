/*
 * Builds and refreshes each sprite element's CropSprite from its SpriteDisplayData. When the name
 * or index changes, the region is loaded from the ExternalSprite file if the element has one with
 * the same name, and otherwise from the texture atlas. The valid flag records whether either
 * source found a region. Scale, crop, flip and color are then applied, with scale and color reset
 * only when they change. inserted calls process at once, so a sprite is set up on the same frame
 * its data entity joins.
 */
package com.df.dogsledsaga.screenlayout.systems.sync;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.artemis.systems.IteratingSystem;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.display.atlas.TextureAtlasManager;
import com.df.dogsledsaga.display.displayables.CropSprite;
import com.df.dogsledsaga.screenlayout.LayoutUtils;
import com.df.dogsledsaga.screenlayout.datacomponents.ExternalSprite;
import com.df.dogsledsaga.screenlayout.datacomponents.SpriteDisplayData;
import com.df.dogsledsaga.screenlayout.systems.editing.LayoutEditModeToggleSystem;
import com.df.dogsledsaga.utils.Objects;

@Wire
public class SpriteDisplayLayoutSyncSystem extends IteratingSystem {
	ComponentMapper<DataToElementLayoutSystem.LayoutElement> leMapper;
	ComponentMapper<SpriteDisplayData> sddMapper;
	ComponentMapper<SpriteDisplayLayoutSync> sdlsMapper;
	ComponentMapper<ExternalSprite> esdMapper;

	LayoutEditModeToggleSystem editModeToggleSystem;
	DataToElementLayoutSystem dataToElementLayoutSystem;

	public SpriteDisplayLayoutSyncSystem() {
		super(Aspect.all(SpriteDisplayData.class));
	}

	@Override public void process(int dataID) {
		int elementID = dataToElementLayoutSystem.getElementIDByDataEntityID(dataID);
		SpriteDisplayData sdd = sddMapper.get(dataID);

		if (elementID != -1) {
			SpriteDisplayLayoutSync sync = LayoutUtils.getComponent(world, elementID, sdlsMapper);
			CropSprite sprite = sync.sprite;
			boolean spriteChanged = false;

			// The region is looked up again only when the name or index differs from the last one
			// loaded.
			if (Objects.equals(sync.prevSpriteName, sdd.name) == false || sdd.index != sync.prevIndex) {
				spriteChanged = true;
			}

			if (spriteChanged) {
				TextureAtlasManager atlasManager = DogSledSaga.instance.atlasManager;
				TextureAtlas.AtlasRegion region = null;

				sync.valid = false;

				boolean handledExternally = false;
				// An existing external texture is disposed before it is replaced or dropped. If
				// the ExternalSprite's name no longer matches the data, the component is removed
				// and the atlas is used; otherwise the texture is reloaded from its file with
				// nearest filtering.
				if (esdMapper.has(elementID)) {
					ExternalSprite esd = esdMapper.get(elementID);
					if (esd.region != null) esd.region.getTexture().dispose();
					if (Objects.equals(esd.name, sdd.name) == false) {
						world.edit(elementID).remove(ExternalSprite.class);
					} else {
						Texture texture = new Texture(esd.fileHandle);
						texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
						esd.region = new TextureRegion(texture);
						sprite.setRegion(esd.region);
						handledExternally = true;
						sync.valid = true;
					}
				}

				if (handledExternally == false) {
					// A null or empty name leaves region null, so valid stays false.
					if (sdd.name == null || sdd.name.length() <= 0) {
					} else {
						// An index of -1 means the region is looked up by name alone.
						if (sdd.index != -1) {
							region = atlasManager.findRegion(sdd.name, sdd.index);
						} else {
							region = atlasManager.findRegion(sdd.name);
						}
					}

					if (region != null) {
						sprite.setRegion(region);
						sync.valid = true;
					}
				}


				// Stored even when no region was found, so the lookup is not repeated until the
				// data changes.
				sync.prevSpriteName = sdd.name;
				sync.prevIndex = sdd.index;
			}

			int scale = sdd.scale;
			boolean scaleChanged = sync.prevScale != scale;
			if (scaleChanged) sprite.setScale(scale);
			sync.prevScale = scale;

			// Crop and flip are applied again on every pass.
			sprite.setCrop(sdd.cropLeft, sdd.cropRight, sdd.cropBottom, sdd.cropTop);
			sprite.setFlip(sdd.mirrorX, sdd.mirrorY);

			// sync.color starts as white's string form; Color.valueOf parses the data's hex
			// string.
			if (sync.color.equals(sdd.color) == false) {
				sprite.setColor(Color.valueOf(sdd.color));
				sync.color = sdd.color;
			}
		}
	}

	@Override protected void inserted(int entityId) {
		super.inserted(entityId);
		process(entityId);
	}

	public static class SpriteDisplayLayoutSync extends Component {
		public boolean valid = false;
		public String prevSpriteName;
		public int prevIndex;
		public int prevScale;
		public CropSprite sprite = new CropSprite();
		public String color = Color.WHITE.toString();
	}
}
