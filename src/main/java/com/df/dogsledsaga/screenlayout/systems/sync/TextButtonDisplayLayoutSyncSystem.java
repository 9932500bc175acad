/*
 * Copies text-button layout data onto a LooseTextButtonDisplay kept in a sync component on the
 * layout element entity that matches each TextButtonDisplayData entity. DataToElementLayoutSystem
 * supplies the element ID. A pass runs only when the element has no sync component yet, when edit
 * mode is on, or when the element has been active for at most one frame. Colors are cached as hex
 * strings in the sync component, so each color is parsed only when it changes.
 */
package com.df.dogsledsaga.screenlayout.systems.sync;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.artemis.systems.IteratingSystem;
import com.badlogic.gdx.graphics.Color;
import com.df.dogsledsaga.display.displayables.buttons.LooseTextButtonDisplay;
import com.df.dogsledsaga.screenlayout.LayoutUtils;
import com.df.dogsledsaga.screenlayout.datacomponents.TextButtonDisplayData;
import com.df.dogsledsaga.screenlayout.systems.editing.LayoutEditModeToggleSystem;
import com.df.dogsledsaga.utils.ColorUtils;
import com.df.dogsledsaga.utils.Objects;

@Wire
public class TextButtonDisplayLayoutSyncSystem extends IteratingSystem {
  LayoutEditModeToggleSystem editModeToggleSystem;
  DataToElementLayoutSystem dataToElementLayoutSystem;
  ComponentMapper<TextButtonDisplayData> tbddMapper;
  ComponentMapper<TextButtonDisplayLayoutSync> tbdlsMapper;
  ComponentMapper<DataToElementLayoutSystem.LayoutElement> leMapper;

  public TextButtonDisplayLayoutSyncSystem() {
    super(Aspect.all(TextButtonDisplayData.class));
  }

  @Override
  protected void process(int dataID) {
    int elementID = dataToElementLayoutSystem.getElementIDByDataEntityID(dataID);
    // An ID of -1 means no element is linked to this data entity yet, so the data is skipped until
    // one exists.
    if (elementID != -1) {
      TextButtonDisplayData data = tbddMapper.get(dataID);
      boolean hadSyncComponent = tbdlsMapper.has(elementID);
      // Outside edit mode, an element that already has its sync component is written only during
      // its first active frame, so live data edits show up only while editing.
      if (!hadSyncComponent || editModeToggleSystem.isEditModeActive() || leMapper.get(elementID).framesActive <= 1) {
        TextButtonDisplayLayoutSync sync = LayoutUtils.getComponent(world, elementID, tbdlsMapper);
        final LooseTextButtonDisplay display = sync.buttonDisplay;

        final String dataString = TextDisplayLayoutSyncSystem.getString(data.string);
        // String, font and scale are each compared first and set only on a mismatch; the
        // alignment, outline and line-height setters below run on every pass.
        final boolean stringMatch = display.getString().equals(dataString);
        final boolean fontMatch = display.getFontType().equals(data.font);
        final boolean scaleMatch = display.getScale() == data.fontSize;

        if (!stringMatch) {
          display.setString(dataString);
        }
        if (!fontMatch) {
          display.setFontType(data.font);
        }
        if (!scaleMatch) {
          display.setScale(data.fontSize);
        }
        display.setAlignment(data.alignment);
        display.setOutline(data.outline);
        display.setLineHeight(data.lineHeight);
        // Comparing the hex strings avoids calling Color.valueOf every frame; the cache is updated
        // only after the display takes the new color.
        if (!Objects.equals(data.innerColor, sync.innerColor)) {
          display.setColor(Color.valueOf(data.innerColor));
          sync.innerColor = data.innerColor;
        }
        if (!Objects.equals(data.outlineColor, sync.outlineColor)) {
          display.setOutlineColor(Color.valueOf(data.outlineColor));
          sync.outlineColor = data.outlineColor;
        }

        // In edit mode the display is advanced by the world delta here as well.
        if (editModeToggleSystem.isEditModeActive()) {
          display.update(world.getDelta());
        }
      }
    }
  }

  /**
   * The cached hex strings start as the display's default colors, so data that holds those
   * defaults never triggers a color set.
   */
  public static class TextButtonDisplayLayoutSync extends Component {
    public LooseTextButtonDisplay buttonDisplay = new LooseTextButtonDisplay();
    public String innerColor = ColorUtils.toHexString(LooseTextButtonDisplay.FONT_DEFAULT_COLOR);
    public String outlineColor = ColorUtils.toHexString(LooseTextButtonDisplay.OUTLINE_DEFAULT_COLOR);
  }
}
