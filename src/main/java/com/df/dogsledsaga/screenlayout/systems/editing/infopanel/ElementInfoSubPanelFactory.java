/*
 * Builds the scene2d editing widgets for a layout element's data components in an Artemis world.
 * setupElementDataPanel and setupSpriteDisplayPanel add their own rows to a caller's Table and
 * then call setupDataPanelViaReflection. That method walks the component's fields and, by field
 * type, adds a name label and an editor whose listeners write edits straight back into the
 * component through reflection. Several editors also run per-frame Actions that copy the field
 * value back into the widget, so the component object is state shared between the UI and whatever
 * else changes it. The small listener and filter classes are reused across these editors.
 */
package com.df.dogsledsaga.screenlayout.systems.editing.infopanel;

import com.artemis.Component;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.scenes.scene2d.utils.UIUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Field;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.screenlayout.LayoutDataComponentType;
import com.df.dogsledsaga.screenlayout.datacomponents.ElementData;
import com.df.dogsledsaga.screenlayout.datacomponents.ExternalSprite;
import com.df.dogsledsaga.screenlayout.datacomponents.SpriteDisplayData;
import com.df.dogsledsaga.screenlayout.datacomponents.annotations.LayoutDataAnnotations;
import com.df.dogsledsaga.screenlayout.systems.editing.ColorPickerPanelSystem;
import com.df.dogsledsaga.screenlayout.systems.editing.ElementListPanelSystem;
import com.df.dogsledsaga.screenlayout.systems.editing.SaveLoadLayoutSystem;
import com.df.dogsledsaga.screenlayout.systems.editing.Scene2DUpdateSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.DataToElementLayoutSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.LayoutDataSyncSystem;
import com.df.dogsledsaga.utils.ColorUtils;
import com.df.dogsledsaga.utils.Objects;
import com.df.dogsledsaga.utils.PrefsUtils;

import java.awt.EventQueue;
import java.io.File;
import java.util.EnumMap;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ElementInfoSubPanelFactory {

	/**
	 * Widths of the field-name column and the editor column; the percent slider row spans their
	 * sum.
	 */
	private static final int LEFT_COL_W = 75;
	private static final int RIGHT_COL_W = 125;
	
	/**
	 * Characters are accepted at any position, so text such as "1-2" or "1.2.3" can be typed; the
	 * change listeners that parse the text are what reject it.
	 */
	public static class DigitsOnlyFilter extends TextField.TextFieldFilter.DigitsOnlyFilter {

		private final boolean allowNegative;
		private final boolean allowDecimal;

		public DigitsOnlyFilter() {
			this(false, false);
		}

		public DigitsOnlyFilter(boolean allowNegative) {
			this(allowNegative, false);
		}

		public DigitsOnlyFilter(boolean allowNegative, boolean allowDecimal) {
			this.allowNegative = allowNegative;
			this.allowDecimal = allowDecimal;
		}

		@Override
		public boolean acceptChar(TextField textField, char c) {
			// && binds tighter than ||, so this reads as: digit, or '-' when negatives are
			// allowed, or '.' when decimals are allowed.
			return super.acceptChar(textField, c) || allowNegative && c == '-' || allowDecimal && c == '.';
		}

	}

	/**
	 * Steps an integer text field by 1 with the up and down arrow keys, and by the wheel amount
	 * when scrolled. Because the new value goes in through setText, the field's ChangeListener
	 * only reacts when programmatic change events are on, which every caller here enables.
	 */
	public static class ScrollNumberListener extends InputListener {
		private final TextField textField;

		public ScrollNumberListener(TextField textField) {
			this.textField = textField;
		}

		@Override
		public boolean keyDown(InputEvent event, int keycode) {
			boolean changed = true;
			if (keycode == Input.Keys.UP) {
				changeValue(1);
				event.stop();
			} else if (keycode == Input.Keys.DOWN) {
				changeValue(-1);
				event.stop();
			} else
				changed = false;
			// Only the two arrow keys report the event as handled; any other key keeps its normal
			// text-editing behaviour.
			return changed;
		}

		@Override
		public boolean scrolled(InputEvent event, float x, float y, float amountX, float amountY) {
			// The wheel amount is truncated to an int and negated, so scrolling down lowers the
			// value. With shift held it is multiplied by 4: amountY 1 on "10" gives "6".
			int amount = (int) amountY;
			changeValue(-(UIUtils.shift() ? amount * 4 : amount));
			event.stop();
			return false;
		}

		/**
		 * Empty text is left alone, and text that is not a whole integer, such as "-" or "2.5",
		 * throws NumberFormatException and stays unchanged.
		 */
		private void changeValue(int delta) {
			if (textField.getText().length() > 0) {
				try {
					int i = Integer.valueOf(textField.getText());
					i += delta;
					textField.setText(Integer.toString(i));
				} catch (NumberFormatException ignored) {}
			}
		}
	}

	/**
	 * Stops a touch-down from propagating to the widget's parents. Returning false means this
	 * listener does not claim the touch that follows.
	 */
	public static class ClickStopper extends InputListener {
		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
			event.stop();
			return false;
		}
	}

	/**
	 * Giving a focused text field the stage's scroll focus as well is what routes mouse-wheel
	 * events to its ScrollNumberListener.
	 */
	public static class ScrollFocusToTextFieldListener extends FocusListener {
		@Override
		public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
			if (focused) {
				actor.getStage().setScrollFocus(actor);
			}
		}
	}

	/**
	 * Artemis component holding an info panel's window and table, the element it edits, and the
	 * sub-panel table added for each LayoutDataComponentType.
	 */
	public static class ElementInfoPanel extends Component {
		public int targetElementID;
		public Window window;
		public EnumMap<LayoutDataComponentType, Table> subPanelsAdded = new EnumMap<LayoutDataComponentType, Table>(LayoutDataComponentType.class);
		public Table table;
	}
	
	/**
	 * Adds the label editor, then a row for each reflected ElementData field, then a "Has" column
	 * of checkboxes. Those checkboxes add or remove toggleable components on the element entity
	 * identified by elementID.
	 */
	public static void setupElementDataPanel(ElementData elementData, Table window, Skin skin, int elementID, World world) {
		window.add("Label").colspan(2).row();
		
			final TextField textField = new TextField(elementData.label, skin);
			final LayoutDataSyncSystem layoutDataSyncSystem = world.getSystem(LayoutDataSyncSystem.class);
			textField.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeListener.ChangeEvent event, Actor actor) {
					// The field turns red first and only goes back to white when a new label is
					// stored. A label is stored only if it is non-empty and not already in the
					// layout's elementLabels, compared with equals rather than identity. A
					// duplicate or an empty label therefore leaves elementData.label unchanged.
					textField.setColor(Color.RED);
					String text = textField.getText();
					if (text.length() > 0) {
					    if (!layoutDataSyncSystem.getLayoutData().elementLabels.contains(text, false)) {
						    elementData.label = text;
						    textField.setColor(Color.WHITE);
					    }
					}
				}
			});
			textField.setAlignment(Align.right);
			textField.addListener(new ClickStopper());
			window.add(textField).fill(true).colspan(2).expand();
		
		window.row();
		setupDataPanelViaReflection(world, elementData, skin, window);
		
			window.add("Has");
			
			Table compositionTable = new Table();
			// Only toggleable types get a checkbox. Its initial state comes from hasComponent, and
			// each toggle adds or removes the component immediately.
			for (final LayoutDataComponentType subPanelType : LayoutDataComponentType.values()) {
				if (subPanelType.isToggleable()) {
					final CheckBox checkBox = new CheckBox(subPanelType.toString(), skin);
					checkBox.setChecked(subPanelType.hasComponent(elementID, world));
					checkBox.addListener(new ChangeListener() {
						@Override
						public void changed(ChangeListener.ChangeEvent event, Actor actor) {
							boolean checked = checkBox.isChecked();
							
							if (checked) {
								subPanelType.addComponent(elementID, world);
							} else {
								subPanelType.removeComponent(elementID, world);
							}
						}
					});
					compositionTable.add(checkBox).left();
					compositionTable.row();
				}
			}
			window.add(compositionTable).left();
	}
	
	/**
	 * Adds two sprite-source buttons and then the reflected fields of the SpriteDisplayData. The
	 * list button changes only spriteDisplayData.name. The external button also creates or updates
	 * an ExternalSprite on the element entity.
	 */
	public static void setupSpriteDisplayPanel(final int targetElementID, final SpriteDisplayData spriteDisplayData, Table table, final Skin skin, final World world) {
		
		TextButton pickSpriteButton = new TextButton("Choose from list", skin);
		pickSpriteButton.getLabel().setFontScale(0.67f);
		pickSpriteButton.addListener(new ClickStopper());
		table.add(pickSpriteButton).expand().left().colspan(2).row();
		pickSpriteButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				createSpriteSelectPopup(world, skin, spriteDisplayData);
			}
		});
		
		TextButton externalSpriteButton = new TextButton("Load external", skin);
		externalSpriteButton.getLabel().setFontScale(0.67f);
		externalSpriteButton.addListener(new ClickStopper());
		table.add(externalSpriteButton).expand().left().colspan(2).row();
		externalSpriteButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The Swing file dialog runs on the AWT event thread. The entity writes below are
				// posted to the game thread; the preference writes run on the AWT thread.
				EventQueue.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						// The path of the last chosen file is kept in preferences and handed to
						// the chooser as its starting location. An empty string means none was
						// stored, so the chooser gets null.
						final String prefLabel = "prevExternalSpriteDir";
						String prevDir = PrefsUtils.getPrefs().getString(prefLabel, "");
					    File file = prevDir.equals("") ? null : new File(prevDir);
					    
				        final SaveLoadLayoutSystem.FileChooser fileChooser = new SaveLoadLayoutSystem.FileChooser(file);
				        // Only allow PNG.
					    final FileNameExtensionFilter filter = new FileNameExtensionFilter("PNG files", "png");
					    fileChooser.setFileFilter(filter);
					    
					    // showOpenDialog blocks this AWT-thread runnable until the dialog closes;
					    // only an approved choice goes on.
					    int returnVal = fileChooser.showOpenDialog(null);
				        if (returnVal == JFileChooser.APPROVE_OPTION) {
				            final File selectedFile = fileChooser.getSelectedFile();
				            
				            if (selectedFile != null && !selectedFile.getName().equals("")) {
				            	Gdx.app.postRunnable(new Runnable() {
				            	@Override
				            	public void run() {
				            	// targetElementID is mapped through DataToElementLayoutSystem to
				            	// the element entity's id. An ExternalSprite is created on that
				            	// entity only if it has none yet.
				            	Entity entity = world.getEntity(world.getSystem(DataToElementLayoutSystem.class).getElementIDByDataEntityID(targetElementID));
				            	
				            	ExternalSprite externalSprite = entity.getComponent(ExternalSprite.class);
				            	if (externalSprite == null) {
				            		externalSprite = entity.edit().create(ExternalSprite.class);
				            	}
				            	
				            	externalSprite.path = selectedFile.getPath();
				            	externalSprite.fileHandle = new FileHandle(selectedFile);
				            	// The sprite name is the file name without its extension, so
				            	// choosing "sled.png" sets both names to "sled".
				            	spriteDisplayData.name = new FileHandle(selectedFile).nameWithoutExtension();
				            	externalSprite.name = spriteDisplayData.name;
				            	}
				            	});

								// Update prefs for next time.
								Preferences prefs = PrefsUtils.getPrefs();
								// The selected file's path is stored for the next dialog and
								// flushed so it persists.
								prefs.putString(prefLabel, selectedFile.getPath());
								prefs.flush();
				            }
				        }
					}
				});
			}
		});
		
		setupDataPanelViaReflection(world, spriteDisplayData, skin, table);
	}
	
	/**
	 * The popup is held by a new entity whose Scene2DActor points at the window. Picking a sprite
	 * and pressing Cancel both delete that entity rather than removing the window directly.
	 */
	private static Entity createSpriteSelectPopup(final World world, final Skin skin, final SpriteDisplayData spriteDisplayData) {
		final Entity entity = world.createEntity();
		EntityEdit e = entity.edit();
		Scene2DUpdateSystem.Scene2DActor scene2DActor = e.create(Scene2DUpdateSystem.Scene2DActor.class);
		
		final Window popup = new Window("Sprites", skin);
		// A modal window keeps input from reaching actors behind it while a sprite is being
		// chosen.
		popup.setModal(true);
		popup.setResizable(true);
		popup.setKeepWithinStage(true);
		
		final Table list = new Table(skin).left();
		final ScrollPane scrollPane = new ScrollPane(list, skin);
		scrollPane.setFadeScrollBars(false);
		// Horizontal scrolling is disabled and vertical scrolling kept, so the list of rows
		// scrolls only up and down.
		scrollPane.setScrollingDisabled(true, false);
		scrollPane.setSmoothScrolling(false);
		popup.add(scrollPane).width(300).fill(true);
		popup.row().bottom().right();

		// The names are placed in a new Array and sorted, so the rows appear in alphabetical
		// order.
		Array<String> allSpriteNames = new Array<String>(DogSledSaga.instance.atlasManager.getAllSpriteNames());
		allSpriteNames.sort();
		for (final String name : allSpriteNames) {
			// One listener is shared by a row's thumbnail and its label, so clicking either sets
			// the name and closes the popup.
			ClickListener listener = new ClickListener () {
				@Override
				public void clicked (InputEvent event, float x, float y) {
					spriteDisplayData.name = name;
					entity.deleteFromWorld();
				}
			};
			final Image image = new Image(DogSledSaga.instance.atlasManager.findRegion(name));
			image.setScaling(Scaling.fit);
			image.addListener(listener);
			list.add(image).width(50).height(50); 
			final Label label = new Label(name, skin);
			label.addListener(listener);
			list.add(label).left().row(); 
		}
		// Repacks the popup whenever the list's preferred size or the screen height changes, then
		// caps the height at the screen height so the scroll pane scrolls instead. For example, a
		// 900-pixel pack on a 600-pixel screen becomes 600. The previous values start at 0, so the
		// first act always packs. Returning false keeps the action running every frame.
		popup.addAction(new Action() {
			int prevScreenH;
			float prevTreeW;
			float prevTreeH;

			@Override
			public boolean act (float delta) {
				int screenH = Gdx.graphics.getHeight();
				float listW = list.getPrefWidth();
				float listH = list.getPrefHeight();
				if (listW != prevTreeW || listH != prevTreeH || screenH != prevScreenH) popup.pack();

				prevTreeW = listW;
				prevTreeH = listH;
				prevScreenH = screenH;

				// Set height after packing, in case it is larger than the available space.
				if (popup.getHeight() > screenH) popup.setHeight(screenH);
				
				return false;
			}
		});

		TextButton cancelButton = new TextButton("Cancel", skin);
		cancelButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				entity.deleteFromWorld();
			}
		});
		popup.add(cancelButton);



		// Sizes the window once before the first act runs.
		popup.pack();
		
		scene2DActor.actor = popup;
		return entity;
	}
	
	/**
	 * Adds one row for each field not marked NoAutoPanel. The editor is chosen by field type: int,
	 * float (percent or plain), boolean, enum, String (multi-line, color or plain), and "???" for
	 * anything else. Each editor's initial value is set before its change listener is attached, so
	 * building the panel writes nothing back. The ReflectionException catch sits outside the loop,
	 * so a failure while building stops all remaining rows.
	 */
	public static void setupDataPanelViaReflection(World world, final Component data, Skin skin, Table window) {
		Class<? extends Component> dataClass = data.getClass();
		Field[] fields = ClassReflection.getFields(dataClass);
		
		try {
			for (final Field field : fields) {
				Class type = field.getType();
				if (!field.isAnnotationPresent(LayoutDataAnnotations.NoAutoPanel.class)) {
					if (type == Integer.class || type == int.class) {
						window.add(field.getName()).width(LEFT_COL_W);
						final TextField textField = new TextField(Integer.toString(((Integer)field.get(data))), skin);
						// Programmatic change events let setText calls from the arrow and scroll
						// steps and from the sync action also run the validating listener below.
						textField.setProgrammaticChangeEvents(true);
						textField.addListener(new ScrollNumberListener(textField));
						textField.addListener(new ScrollFocusToTextFieldListener());
						textField.addListener(new ChangeListener() {
							@Override
							public void changed(ChangeListener.ChangeEvent event, Actor actor) {
								String s = textField.getText();
								// Only text that parses and passes the field's int range
								// annotation is stored. Anything else turns the field red and
								// leaves the data unchanged.
								if (passesIntValidation(s, field)) {
									try {
										field.set(data, Integer.valueOf(s));
										textField.setColor(Color.WHITE);
									} catch (ReflectionException e) {
										e.printStackTrace();
									}
								} else {
									textField.setColor(Color.RED);
								}
							}
						});
						if (field.isAnnotationPresent(LayoutDataAnnotations.CanChangeExternally.class)) {
							// For fields marked CanChangeExternally, the text is reset each frame
							// whenever it is empty or its number differs from the field. If the
							// field holds 12 and the text is cleared, "12" returns on the next
							// frame. Text that does not parse, such as a lone "-", throws inside
							// the try and is left as typed.
							textField.addAction(new Action() {
								@Override
								public boolean act(float delta) {
									String s = textField.getText();
									int v = 0;
									try {
										v = ((Integer) field.get(data));
									} catch (ReflectionException e) {
										e.printStackTrace();
									}
									try {
										if (s.length() == 0 || v != Integer.valueOf(s)) textField.setText(Integer.toString(v));
									} catch (Exception ignored) {}
									return false;
								}
							});
						}

						// Minus is allowed and the decimal point is not, matching the Integer
						// parse.
						textField.setTextFieldFilter(new DigitsOnlyFilter(true, false));
						textField.setAlignment(Align.right);
						textField.addListener(new ClickStopper());
						window.add(textField).width(RIGHT_COL_W);
					} else if (type == Float.class || type == float.class) {
						// A percent float is stored as a fraction and shown as a whole percentage
						// with a 0 to 100 slider, step 1. A stored 0.25 shows as "25" and puts the
						// slider at 25.
						if (field.isAnnotationPresent(LayoutDataAnnotations.PercentFloat.class)) {
							window.add(field.getName()).width(LEFT_COL_W);
							final TextField textField = new TextField("100", skin);
							final Slider slider = new Slider(0f, 100f, 1, false, skin);
							float v = ((Float) field.get(data));
							textField.setText(String.valueOf(Math.round(v * 100)));
							textField.setProgrammaticChangeEvents(true);
							textField.setAlignment(Align.right);
							textField.addListener(new ScrollNumberListener(textField));
							textField.addListener(new ScrollFocusToTextFieldListener());
							textField.setTextFieldFilter(new DigitsOnlyFilter(true));
							textField.addListener(new ChangeListener() {
								@Override
								public void changed(ChangeListener.ChangeEvent event, Actor actor) {
									String s = textField.getText();
									// The text turns red first. It goes back to white only when
									// Range.check accepts the raw typed value within 0 to 100,
									// although the clamped fraction is stored either way.
									textField.setColor(Color.RED);
									if (s.length() > 0) {
										float rawV;
										try {
											rawV = Float.valueOf(s);
										} catch (NumberFormatException e) {
											// Incomplete input such as a lone "-"; stays marked invalid.
											return;
										}
										float v = Range.clamp(rawV / 100);
										try {
											field.set(data, v);
											// Moving the slider fires its listener, which rewrites
											// the text from the stored value and so runs this
											// listener once more. The second pass sets the slider
											// to the value it already has, which fires no further
											// change.
											slider.setValue(v * 100);
											if (Range.check(rawV, 0f, 100f)) textField.setColor(Color.WHITE);
										} catch (ReflectionException e) {
											e.printStackTrace();
										}
									}
								}
							});
							textField.addListener(new ClickStopper());
							window.add(textField).width(RIGHT_COL_W);
							// Starts a new row the width of both columns for the slider.
							window.row().width(LEFT_COL_W + RIGHT_COL_W).padTop(4).right();
							slider.setValue(100 * v);
							slider.addListener(new ClickStopper());
							slider.addListener(new ChangeListener() {
								@Override
								public void changed(ChangeListener.ChangeEvent event, Actor actor) {
									try {
										// The slider value is turned back into a fraction, so 37
										// is stored as 0.37 and the text shows "37".
										float v = slider.getValue() / 100;
										field.set(data, v);
										textField.setText(String.valueOf(Math.round(v * 100)));
									} catch (ReflectionException e) {
										e.printStackTrace();
									}
								}
							});
							slider.setWidth(140);
							window.add(slider).colspan(2).padTop(8);
						} else {
							window.add(field.getName()).width(LEFT_COL_W);
							// Plain floats get no arrow or scroll stepping. Text is stored only
							// when it parses and passes the field's float range annotation.
							final TextField textField = new TextField(Float.toString(((Float)field.get(data))), skin);
							textField.setProgrammaticChangeEvents(true);
							textField.addListener(new ChangeListener() {
								@Override
								public void changed(ChangeListener.ChangeEvent event, Actor actor) {
									String s = textField.getText();
									if (passesFloatValidation(s, field)) {
										try {
											field.set(data, Float.valueOf(s));
											textField.setColor(Color.WHITE);
										} catch (ReflectionException e) {
											e.printStackTrace();
										}
									} else {
										textField.setColor(Color.RED);
									}
								}
							});
							textField.setTextFieldFilter(new DigitsOnlyFilter(true, true));
							textField.setAlignment(Align.right);
							textField.addListener(new ClickStopper());
							window.add(textField).width(RIGHT_COL_W);
						}
					} else if (type == Boolean.class || type == boolean.class) {
						// The checkbox carries the field name itself, so it spans both columns
						// instead of taking a separate label.
						final CheckBox checkbox = new CheckBox(field.getName(), skin);
						checkbox.setChecked(((Boolean)field.get(data)));
						
						checkbox.addListener(new ChangeListener() {
							@Override
							public void changed(ChangeListener.ChangeEvent event, Actor actor) {
								try {									
									field.set(data, checkbox.isChecked());
								} catch (ReflectionException e) {
									e.printStackTrace();
								}
							}
						});
						checkbox.addListener(new ClickStopper());
						checkbox.left();
						window.add(checkbox).colspan(2).expand().fillX().left();
					} else if (ClassReflection.isAssignableFrom(Enum.class, type)) {
						window.add(field.getName()).width(LEFT_COL_W);
						
						Object[] enumConstants = type.getEnumConstants();
						
						final SelectBox selectBox = new SelectBox(skin);
						selectBox.setItems(enumConstants);
						selectBox.setSelected(field.get(data));
						selectBox.addListener(new ChangeListener() {
							@Override
							public void changed(ChangeListener.ChangeEvent event, Actor actor) {
								try {
									field.set(data, selectBox.getSelected());
								} catch (ReflectionException e) {
									e.printStackTrace();
								}
							}
						});
						selectBox.addAction(new Action() {
							@Override
							public boolean act(float delta) {
								try {
									Object o = field.get(data);
									if (o != null && !o.equals(selectBox.getSelected())) selectBox.setSelected(o);
								} catch (ReflectionException e) {
									e.printStackTrace();
								}
								return false;
							}
						});
						selectBox.addListener(new ClickStopper());
						window.add(selectBox).width(RIGHT_COL_W);
					} else if (type == String.class) {
						window.add(field.getName()).width(LEFT_COL_W);
						
						Object s = field.get(data);
						// Fields marked StringWithNewLines get the multi-line TextArea below. It
						// is placed on its own row across both columns at 1.5 times its default
						// height.
						if (field.isAnnotationPresent(LayoutDataAnnotations.StringWithNewLines.class)) {
							final TextArea textArea = new TextArea(s == null ? "" : s.toString(), skin);
							textArea.addListener(new ChangeListener() {
								@Override
								public void changed(ChangeEvent event, Actor actor) {
									try {
										field.set(data, textArea.getText());
									} catch (ReflectionException e) {
										e.printStackTrace();
									}
								}
							});
							textArea.addListener(new ClickStopper());  //Stop touch propagation.
							textArea.setAlignment(Align.right);
							window.row();
							window.add(textArea).colspan(2).height(textArea.getHeight() * 1.5f).fill(true);
							if (field.isAnnotationPresent(LayoutDataAnnotations.CanChangeExternally.class)) {
								textArea.addAction(new Action() {
									@Override
									public boolean act(float delta) {
										String dataString = null;
										try {
											dataString = (String) field.get(data);
										} catch (ReflectionException e) {
											e.printStackTrace();
										}
										// Objects.equals compares the two strings even when the
										// field value is null.
										if (!Objects.equals(dataString, textArea.getText())) {
											textArea.setText(dataString);
										}
										return false;
									}
								});
							}
						} else {
							// The skin's TextFieldStyle is copied into a new style, so changing
							// this field's fontColor does not recolor other text fields that use
							// the skin.
							final TextField textField = new TextField(s == null ? "" : s.toString(), new TextField.TextFieldStyle(skin.get(TextField.TextFieldStyle.class)));
							TextField.TextFieldStyle style = textField.getStyle();
							// For ColorString fields the text is drawn in the color it names.
							// Focusing the field makes it the color picker's target, and the
							// per-frame action always copies the field into the text. No listener
							// here writes the typed text into the field.
							if (field.isAnnotationPresent(LayoutDataAnnotations.ColorString.class)) {
								if (s != null) style.fontColor.set(ColorUtils.setFromHex(tmpColor, s.toString()));
								textField.setProgrammaticChangeEvents(true);
								textField.addListener(new ChangeListener() {
									@Override
									public void changed(ChangeEvent event, Actor actor) {
										String s = textField.getText();
										// The hex string is parsed into the shared tmpColor and
										// then copied into this field's own style color.
										style.fontColor.set(ColorUtils.setFromHex(tmpColor, s));
									}
								});
								final ColorPickerPanelSystem colorPickerPanelSystem = world.getSystem(ColorPickerPanelSystem.class);
								textField.addListener(new FocusListener() {
									@Override
									public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
										if (focused) {
											colorPickerPanelSystem.setTarget(field, data);
										}
									}
								});
								textField.addAction(new Action() {
									@Override
									public boolean act(float delta) {
										String dataString = null;
										try {
											dataString = (String) field.get(data);
										} catch (ReflectionException e) {
											e.printStackTrace();
										}
										if (!Objects.equals(dataString, textField.getText())) {
											textField.setText(dataString);
										}
										return false;
									}
								});
								textField.addListener(new ClickStopper());  //Stop touch propagation.
								textField.setAlignment(Align.right);
								window.add(textField).width(RIGHT_COL_W);
							} else {
								textField.addListener(new ChangeListener() {
									@Override
									public void changed(ChangeEvent event, Actor actor) {
										try {
											field.set(data, textField.getText());
										} catch (ReflectionException e) {
											e.printStackTrace();
										}
									}
								});
								textField.addListener(new ClickStopper());  //Stop touch propagation.
								textField.setAlignment(Align.right);
								window.add(textField).width(RIGHT_COL_W);
								if (field.isAnnotationPresent(LayoutDataAnnotations.CanChangeExternally.class)) {
									textField.addAction(new Action() {
										@Override
										public boolean act(float delta) {
											String dataString = null;
											try {
												dataString = (String) field.get(data);
											} catch (ReflectionException e) {
												e.printStackTrace();
											}
											if (!Objects.equals(dataString, textField.getText())) {
												textField.setText(dataString);
											}
											return false;
										}
									});
								}
								// Focusing the field registers a click action with the element
								// list panel, so clicking an element stores that element's label
								// in this field. isValid reports false after one pick or once
								// focus is lost, so each focus allows a single pick.
								if (field.isAnnotationPresent(LayoutDataAnnotations.ParentPositionTarget.class)) {
									final ElementListPanelSystem elementListPanelSystem = world.getSystem(ElementListPanelSystem.class);
									textField.addListener(new FocusListener() {
										boolean acted;
										boolean isFocused;
										@Override
										public void keyboardFocusChanged (FocusEvent event, Actor actor, boolean focused) {
											isFocused = focused;
											if (focused) {
												acted = false;
												elementListPanelSystem.setClickAction(new ElementListPanelSystem.ClickAction() {
													@Override
													public void onClick(ElementData elementData) {
														try {
															field.set(data, elementData.label);
														} catch (ReflectionException e) {
															e.printStackTrace();
														}
														acted = true;
													}
													@Override
													public boolean isValid() {
														return !acted && isFocused;
													}
												});
											}
										}
									});
								}
							}
						}
					} else {
						// Unsupported types show their name with "???" and no editor.
						window.add(field.getName()).width(LEFT_COL_W);
						window.add("???");
					}
					window.row();
				}
			}
		} catch (ReflectionException e) {
			e.printStackTrace();
		}
	}
	
	private static boolean passesColorValidation(String s) {
		return ColorUtils.isValidHexString(s);
	}
	
	/**
	 * Null or empty text fails, as does text Integer.parseInt rejects, such as "-", "1-2" or a
	 * number past the int range. Anything else is judged by the field's int range annotation.
	 */
	private static boolean passesIntValidation(String s, Field field) {
		if (s != null && s.length() >= 1) {
			int val;
			try {
				val = Integer.parseInt(s);
			} catch (NumberFormatException e) {
				return false;
			}
			return LayoutDataAnnotations.isValidForIntRangeAnnotation(field, val);
		} else {
			return false;
		}
	}
	
	/**
	 * Same steps as the int check, using Float.parseFloat and the float range annotation.
	 */
	private static boolean passesFloatValidation(String s, Field field) {
		if (s != null && s.length() >= 1) {
			float val;
			try {
				val = Float.parseFloat(s);
			} catch (NumberFormatException e) {
				return false;
			}
			return LayoutDataAnnotations.isValidForFloatRangeAnnotation(field, val);
		} else {
			return false;
		}
	}

	/**
	 * Scratch color shared by all color-string fields for parsing hex text before copying it into
	 * a style.
	 */
	private static final Color tmpColor = new Color();

	/**
	 * Keeps the cursor position lookup within the text, and never holds empty text.
	 */
	public static class TextArea extends com.badlogic.gdx.scenes.scene2d.ui.TextArea {
		public TextArea(String text, Skin skin) {
			super(text, skin);
		}

		@Override
		protected int letterUnderCursor(float x) {
			int limit;
			try {
			    // The index from the base class is limited to the range 0 to text length. If that
			    // lookup throws, the cursor falls back to the end of the text.
			    limit = Range.limit(super.letterUnderCursor(x), 0, getText().length());
			} catch (Exception e) {
				limit = getText().length();
			}
			return limit;
		}

		@Override
		public void setText(String str) {
			// Null or empty text is replaced by a single space, so setText(null) leaves " " in the
			// area.
			super.setText(str == null || str.length() == 0 ? " " : str);
		}
	}
}
