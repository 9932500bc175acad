/*
 * Pushes TextDisplayData onto a Text held in a sync component on the matching layout element
 * entity, under the same gating as the button sync: no component yet, edit mode on, or the
 * element's first active frame. Strings that start with '#' are resolved through GameStrings, and
 * in edit mode GameStrings is reloaded on a timer. The three colors are cached as hex strings so
 * that each is parsed only when it changes. The shared tmpColor is a scratch value reused for
 * every parse.
 */
package com.df.dogsledsaga.screenlayout.systems.sync;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.artemis.systems.IteratingSystem;
import com.badlogic.gdx.graphics.Color;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.managers.GameStrings;
import com.df.dogsledsaga.screenlayout.LayoutUtils;
import com.df.dogsledsaga.screenlayout.datacomponents.TextDisplayData;
import com.df.dogsledsaga.screenlayout.systems.editing.LayoutEditModeToggleSystem;
import com.df.dogsledsaga.utils.ColorUtils;
import com.df.dogsledsaga.utils.Objects;

@Wire
public class TextDisplayLayoutSyncSystem extends IteratingSystem {
  private static final String TAG = TextDisplayLayoutSyncSystem.class.getSimpleName();
  Color tmpColor = new Color();

  LayoutEditModeToggleSystem editModeToggleSystem;
  DataToElementLayoutSystem dataToElementLayoutSystem;
  ComponentMapper<TextDisplayData> tddMapper;
  ComponentMapper<TextDisplayLayoutSync> tdlsMapper;
  ComponentMapper<DataToElementLayoutSystem.LayoutElement> leMapper;

  private float stringsReloadTimer;

  public TextDisplayLayoutSyncSystem() {
    super(Aspect.all(TextDisplayData.class));
  }

  @Override
  protected void begin() {
    super.begin();
    if (editModeToggleSystem.isEditModeActive()) {
      // The timer runs only while editing. Subtracting 3 keeps the overshoot: if the delta sum
      // reaches 3.02 it reloads and keeps 0.02, so reloads stay three seconds apart.
      stringsReloadTimer += world.getDelta();
      if (stringsReloadTimer > 3) {
        stringsReloadTimer -= 3;
        GameStrings.reload();
      }
    }
  }

  @Override
  protected void process(int dataID) {
    int elementID = dataToElementLayoutSystem.getElementIDByDataEntityID(dataID);
    boolean hadTextComponent = tdlsMapper.has(elementID);
    TextDisplayData data = tddMapper.get(dataID);
    TextDisplayLayoutSync sync = LayoutUtils.getComponent(world, elementID, tdlsMapper);
    com.df.dogsledsaga.display.displayables.Text text = sync.text;

    // All plain properties are rewritten on every gated pass; only the colors are compared against
    // the cache.
    if (!hadTextComponent || editModeToggleSystem.isEditModeActive() || leMapper.get(elementID).framesActive <= 1) {
      text.setString(getString(data.string));
      text.setScale(data.scale);
      text.setFontType(data.font);
      text.setWrapW(data.wrapW);
      text.setAlignment(data.alignment);
      text.setVAlignment(data.vAlignment);
      text.setLineHeight(data.lineHeight);
      text.setOutline(data.outline);

      if (!Objects.equals(data.fontColorHex, sync.prevColorHex)) {
        // tmpColor is overwritten on each parse, so it is only handed straight to the setter here.
        text.setColor(ColorUtils.setFromHex(tmpColor, data.fontColorHex));
        sync.prevColorHex = data.fontColorHex;
      }
      if (!Objects.equals(data.outlineColorHex, sync.prevOutlineColorHex)) {
        text.setOutlineColor(ColorUtils.setFromHex(tmpColor, data.outlineColorHex));
        sync.prevOutlineColorHex = data.outlineColorHex;
      }
      if (!Objects.equals(data.outlineFontColorHex, sync.prevOutlineFontColorHex)) {
        // A null hex clears the config's outline font color instead of parsing. updateColors must
        // follow so the Text applies the change.
        if (data.outlineFontColorHex == null) {
          text.getConfig().outlineFontColor = null;
          text.updateColors();
          sync.prevOutlineFontColorHex = null;
        } else {
          // The parse is copied into a new Color because the config keeps it and tmpColor is
          // reused on the next parse.
          text.getConfig().outlineFontColor = new Color(ColorUtils.setFromHex(tmpColor, data.outlineFontColorHex));
          text.updateColors();
          sync.prevOutlineFontColorHex = data.outlineFontColorHex;
        }
      }
    }
  }

  /**
   * A leading '#' marks a GameStrings key: "#title" looks up "title". If the lookup returns null
   * or throws, the input comes back unchanged with its '#', and the exception is only printed. An
   * empty string is returned as is.
   */
  public static String getString(String string) {
    if (string.length() > 0 && string.charAt(0) == '#') {
      try {
        String gameString = GameStrings.get(string.substring(1, string.length()));
        if (gameString != null) {
          string = gameString;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return string;
  }

  /**
   * The prev* fields start null, so a non-null hex is applied on the first pass.
   */
  public static class TextDisplayLayoutSync extends Component {
    public Text text = new Text();
    public String prevColorHex;
    public String prevOutlineColorHex;
    public String prevOutlineFontColorHex;
  }
}
