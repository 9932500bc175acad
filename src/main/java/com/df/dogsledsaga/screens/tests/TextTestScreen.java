/*
 * Lets a user browse every game string label, rendering each one with optional team and dog data
 * from the save. The labels are sorted once, and currentIndex, teamData and dogData form the
 * shared state. An input processor changes that state: arrows or the scroll wheel step through
 * labels, T toggles the team, D cycles through dogs, R reloads the strings and Escape returns to
 * the debug menu. Every change ends in reloadText, which redraws both the string and a details
 * panel.
 */
package com.df.dogsledsaga.screens.tests;

import com.artemis.Entity;
import com.artemis.WorldConfigurationBuilder;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.display.Text.HAlignment;
import com.df.dfgdxshared.display.Text.TextConfig;
import com.df.dfgdxshared.display.Text.TextSegment;
import com.df.dfgdxshared.display.Text.VAlignment;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.managers.GameStrings;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.screens.abstracts.RenderableScreen;

public class TextTestScreen extends RenderableScreen {
	
	private Text displayedText, detailsText;
	/**
	 * Sorted label list; currentIndex points into it.
	 */
	private Array<String> keys;
	private int currentIndex = 0;
	/**
	 * Null means off; when set, these are passed with the key to getTextSegments.
	 */
	private DogData dogData;
	private TeamData teamData;
	
	@Override
	protected void initialize() {
		super.initialize();
		
		// The labels are copied and sorted so stepping follows alphabetical label order.
		keys = new Array<>(DogSledSaga.gameStringsManager.getLabels());
		keys.sort();
		
		TextConfig config = new TextConfig(Font.RONDA);
		config.fontColor = Color.WHITE;
		config.outlineColor = CommonColor.MENU_DARK_ENTITY.get();
		config.outlineFontColor = CommonColor.BLUE_FIELD.get();
		
		Entity e = world.createEntity();
		displayedText = new Text(config, "");
		// The text wraps at 200 units and grows downward from y 230; the details text is
		// right-aligned at x 416.
		displayedText.setWrapW(200f);
		displayedText.setVAlignment(VAlignment.TOP);
		Display display = e.edit().create(Display.class);
		display.displayable = displayedText;
		e.edit().create(Position.class).set(10, 230);
		
		e = world.createEntity();
		detailsText = new Text(new TextConfig(Font.TEMPESTA, HAlignment.RIGHT), "");
		detailsText.setVAlignment(VAlignment.TOP);
		Display detailsDisplay = e.edit().create(Display.class);
		detailsDisplay.displayable = detailsText;
		e.edit().create(Position.class).set(416, 230);
		
		reloadText();
		
		// Index 0 lets this processor see input before the others already in the multiplexer.
		inputMultiplexer.addProcessor(0, new InputAdapter() {
			@Override
			public boolean keyDown(int keycode) {
				boolean handled = true;
				if (keycode == Input.Keys.LEFT) changeText(-1);
				else if (keycode == Input.Keys.RIGHT) changeText(1);
				else if (keycode == Input.Keys.T) toggleTeamData();
				else if (keycode == Input.Keys.D) toggleDogData();
				else if (keycode == Input.Keys.R) reloadFile();
				else if (keycode == Input.Keys.ESCAPE) {
					ScreenManager.getInstance().show(ScreenList.DEBUG_MENU);
				}
				else handled = false;
				return handled;
			}
			
			@Override
			public boolean scrolled(float amountX, float amountY) {
				// Truncating and then limiting gives at most one step per scroll event: 3.0
				// becomes 1, -2.5 becomes -1, and 0.5 becomes 0, which only redraws.
				int amount = (int) amountY;
				changeText(Range.limit(amount, -1, 1));
				return true;
			}
			
			@Override
			public boolean keyUp(int keycode) {
				// Only the release of R is consumed, matching the reload done on key down.
				return keycode == Input.Keys.R;
			}
		});
	}
	
	@Override
	public Array<String> getRequiredAtlases() {
		return new Array<>(new String[] {"basics"});
	}
	
	@Override
	protected void addSystems(WorldConfigurationBuilder worldConfiguration) {
	
	}
	
	private void toggleDogData() {
		Array<DogData> dogDatas = SaveDataManager.get().getTeamData().dogDatas;
		// This cycles from off to the first dog, then each next dog, then back to off after the
		// last.
		if (dogData == null) {
			dogData = dogDatas.first();
		}
		else {
			// indexOf compares with equals; a dog no longer in the list gives -1, so the cycle
			// restarts at the first dog.
			int i = dogDatas.indexOf(dogData, false);
			if (i < dogDatas.size-1) {
				dogData = dogDatas.get(i+1);
			}
			else {
				dogData = null;
			}
		}
		
		reloadText();
	}
	
	/**
	 * Every state change ends here, so both texts reflect currentIndex, teamData and dogData
	 * together.
	 */
	private void reloadText() {
		setText(keys.get(currentIndex));
		detailsText.setString(currentIndex + ": " + keys.get(currentIndex)
									  + "\nteam: " + (teamData == null ? "off" : "on")
									  + "\ndog: " + (dogData == null ? "off" : dogData.name));
	}
	
	private void toggleTeamData() {
		// This takes the current save's team data; toggling again sets it back to null.
		if (teamData == null) teamData = SaveDataManager.get().getTeamData();
		else teamData = null;
		reloadText();
	}
	
	private void changeText(int dir) {
		currentIndex = Range.mod(currentIndex + dir, keys.size);
		reloadText();
	}
	
	private void setText(String key) {
		Array<TextSegment> segments = DogSledSaga.gameStringsManager.getTextSegments(key, teamData, dogData);
		displayedText.setSegments(segments);
	}
	
	private void reloadFile() {
		// Replaces the shared GameStrings instance, so everything that reads
		// DogSledSaga.gameStringsManager sees the reloaded strings.
		DogSledSaga.gameStringsManager = new GameStrings();
		keys = new Array<>(DogSledSaga.gameStringsManager.getLabels());
		keys.sort();
		// The old position number is kept and brought back within range if the label count shrank,
		// so it may now name a different label.
		currentIndex = Range.mod(currentIndex, keys.size);
		reloadText();
	}
}
