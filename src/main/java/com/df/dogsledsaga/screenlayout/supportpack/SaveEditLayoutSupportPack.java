/*
 * Drives the save-edit screen. It binds layout elements to the current team data from
 * SaveDataManager so the player can rename the save, cycle its sync type, delete or reset it, and
 * leave. Leaving through the back or select button runs saveEditsToTeamData, which saves in place
 * or, if the sync type changed, moves the save to the new service before navigating. Two
 * confirmation flags are shared by the buttons and by per-frame update actions that swap between
 * the normal panel and the confirmation panel. Typed keys reach the name box through a processor
 * added to the name input system's multiplexer in show and removed in clear.
 */
package com.df.dogsledsaga.screenlayout.supportpack;

import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.TimeUtils;
import com.df.dfgdxshared.components.Update;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.controllers.ControlMode;
import com.df.dogsledsaga.controllers.InputType;
import com.df.dogsledsaga.data.BreedingTask;
import com.df.dogsledsaga.data.SyncType;
import com.df.dogsledsaga.data.TeamDataUtils;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.displayables.buttons.IButtonDisplay;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.MusherType;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.gameservice.ISaveService;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.datacomponents.QuadDisplayData;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screenlayout.systems.sync.ButtonDisplayLayoutSyncSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.TextDisplayLayoutSyncSystem;
import com.df.dogsledsaga.screens.DogNameEditorScreen;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.utils.Objects;
import com.df.dogsledsaga.utils.PrefsUtils;

public class SaveEditLayoutSupportPack extends LayoutSupportPack{

	/**
	 * While true, elements built with DeleteConfirmationToggleHardcodeBinding(true) are shown and
	 * the normal controls are hidden. Back then only closes the panel, and the yes button deletes
	 * the save instead of resetting it.
	 */
	boolean deleteSaveConfirmationMode;
	/**
	 * Works like the delete flag, but the yes button resets the save. While it is set, goBack and
	 * the yes-button watcher go to the main menu.
	 */
	boolean resetSaveConfirmationMode;
	/**
	 * A single instance for the life of the pack; the name_input binding points it at the current
	 * NameInputBox.
	 */
	NameTypingInputProcessor nameInputProcessor = new NameTypingInputProcessor();
	/**
	 * Stops show from inserting the processor a second time when it runs again without clear in
	 * between.
	 */
	boolean processorAdded;

	@Override
	public LayoutHardcodeBindings.IElementLabel[] getElementLabels(){
		return Element.values();
	}

	@Override
	public String getLayoutFileName(){
		return "save-edit";
	}

	public static void addSystems(WorldConfigurationBuilder worldConfiguration){
		// show and clear look this system up by class to reach its input multiplexer.
		worldConfiguration.with(new DogNameEditorScreen.NameInputBoxSystem());
	}

	@Override
	public void show(World world){
		super.show(world);
		if (!processorAdded){
			// Inserted at index 0 so it gets key events before the processors already in the
			// multiplexer.
			world.getSystem(DogNameEditorScreen.NameInputBoxSystem.class).getInputMultiplexer().addProcessor(0, nameInputProcessor);
			processorAdded = true;
		}
		// Each show opens with both confirmation panels closed.
		resetSaveConfirmationMode = false;
		deleteSaveConfirmationMode = false;
	}

	@Override
	public void clear(World world){
		super.clear(world);
		if (processorAdded){
			// Removal lets a later show add the processor again without duplicating it.
			world.getSystem(DogNameEditorScreen.NameInputBoxSystem.class).getInputMultiplexer().removeProcessor(nameInputProcessor);
		}
		processorAdded = false;
	}

	/**
	 * Persists the edited team data, then calls runnable from a temporary Update entity once the
	 * work is done, so callers put their navigation in runnable. If the sync type is unchanged,
	 * the manager saves at once and runnable runs after a short delay. If it changed, the save is
	 * written to the new service, read back until found, and then deleted from the old service.
	 */
	private void saveEditsToTeamData(final World world, final TeamData teamData, SyncType originalSyncType, final Runnable runnable){
		if (!Objects.equals(originalSyncType, teamData.syncType)){
			final ISaveService oldSaveService = SyncType.getSaveService(originalSyncType);
			final ISaveService saveService = SyncType.getSaveService(teamData.syncType);
			// With no old service, or with the same service for both types, nothing is moved and
			// runnable is not called.
			if (oldSaveService == null || Objects.equals(oldSaveService, saveService)) return;

			// Actually write the new save somewhere and verify it's there...
			saveService.writeSave(teamData, null);
			// Polling entity: the first read-back request goes out once 0.1s of frame delta has
			// built up. After each request, delay is set to 1s, so requests repeat about every
			// second until a result with a matching uniqueID sets found.
			int entityID = world.create();
			world.edit(entityID).create(Update.class).action = new Update.Action(){
				float delay = 0.1f;
				boolean found = false;

				@Override
				public void update(World world){
					if (!found){
						if (delay > 0){
							delay -= world.getDelta();
							if (delay <= 0){
								saveService.requestSaveByID(teamData.uniqueID, new ISaveService.SaveRequestCallback(){
									@Override
									public void processResults(TeamData resultTeamData){
										// A null result or a different uniqueID keeps the poll
										// going.
										if (resultTeamData != null && Objects.equals(teamData.uniqueID, resultTeamData.uniqueID)){
											found = true;
										}
									}
								});
								delay = 1f;
							}
						}
					} else{
						// The deleting flag makes sure the old copy is deleted only once. After
						// that, each frame waits for its callback before calling runnable and
						// removing this entity.
						if (!deleting){
							oldSaveService.deleteSaveByID(teamData.uniqueID, new ISaveService.SaveRequestCallback(){
								@Override
								public void processResults(TeamData teamData){
									// Any callback counts as complete; the result passed in is not
									// examined.
									deleteComplete = true;
								}
							});
							deleting = true;
						} else if (deleteComplete){
							runnable.run();
							world.delete(entityID);
						}
					}
				}

				// Fields of the anonymous action, declared after update; both start false.
				boolean deleteComplete;
				boolean deleting;
			};
		} else{
			// Same sync type: save through the manager now. Runnable runs on the first frame after
			// the accumulated delta reaches 0.1s. For example, at 0.05s frames it runs on the
			// third update.
			SaveDataManager.get().saveTeamData(true);
			int entityID = world.create();
			world.edit(entityID).create(Update.class).action = new Update.Action(){
				float delay = 0.1f;

				@Override
				public void update(World world){
					if (delay > 0){
						delay -= world.getDelta();
					} else{
						runnable.run();
						world.delete(entityID);
					}
				}
			};
		}
	}

	@Override
	public LayoutHardcodeBindings createHardcodeBindings(){
		LayoutHardcodeBindings bindings = new LayoutHardcodeBindings();

		bindings.addAction(Element.back_button, new LayoutHardcodeBindings.BackButtonHardcodeBinding(this){

			// Baseline sync type, recorded when the binding acts, that saveEditsToTeamData
			// compares against to detect a change.
			SyncType originalSyncType;

			@Override
			public boolean act(final World world, int dataID, int elementID){
				originalSyncType = SaveDataManager.get().getTeamData().syncType;
				return super.act(world, dataID, elementID);

			}

			@Override
			public void goBack(final World world){
				// With a confirmation panel open, back just closes it and nothing is saved.
				if (!deleteSaveConfirmationMode && !resetSaveConfirmationMode){
					saveEditsToTeamData(world, SaveDataManager.get().getTeamData(), originalSyncType, new Runnable(){
						@Override
						public void run(){
							// Goes through the outer goBack, which picks the main menu in reset
							// mode.
							SaveEditLayoutSupportPack.this.goBack(world);
						}
					});
				} else{
					resetSaveConfirmationMode = false;
					deleteSaveConfirmationMode = false;
				}

			}
		});

		bindings.addAction(Element.slot_license, new LayoutHardcodeBindings.ElementHardcodeBinding(){
			@Override
			public boolean act(World world, int dataID, int elementID){
				// Set the license photo to be the correct musher type.
				Display display = getComponent(world, Display.class, elementID);
				// The existing displayable becomes layer 0 of a NestedSprite. The null added next
				// reserves index 1 so setSprite(1, ...) has a slot to replace.
				NestedSprite ns = new NestedSprite();
				ns.addSprite(display.displayable);
				ns.addSprite(null);
				MusherType musherType = SaveDataManager.get().getTeamData().musherType;
				if (musherType != null){
					// The photo's atlas name is built from the musher type's data name.
					Sprite photo = DogSledSaga.instance.atlasManager.createSprite("musher-license-photo-" + musherType.getDataName());
					ns.setSprite(1, photo);
				}else{
					ns.setSprite(1, null);
				}
				display.displayable = ns;
				return true;
			}
		});

		bindings.addAction(Element.slot_name, new LayoutHardcodeBindings.ElementHardcodeBinding(){
			@Override
			public boolean act(final World world, int dataID, int elementID){
				final TeamData teamData = SaveDataManager.get().getTeamData();
				final Text text = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID).text;
				text.setString(teamData.saveName);
				// The update action keeps the label in step with saveName as the name box changes
				// it each frame.
				world.edit(elementID).create(Update.class).action = new Update.Action(){
					@Override
					public void update(World world){
						if (!Objects.equals(text.getString(), teamData.saveName)) text.setString(teamData.saveName);
					}
				};
				return true;

			}
		});

		bindings.addAction(Element.slot_time, new LayoutHardcodeBindings.ElementHardcodeBinding(){
			@Override
			public boolean act(World world, int dataID, int elementID){
				TeamData teamData = SaveDataManager.get().getTeamData();
				Text text = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID).text;

				// A non-positive timestamp means the save was never written.
				if (teamData.lastSaveMillis <= 0) text.setString("Never");
				else{
					// Elapsed milliseconds are cut to whole seconds, for example 90500 ms becomes
					// 90.
					int seconds = (int)(TimeUtils.timeSinceMillis(teamData.lastSaveMillis) / 1000);
					text.setString(SaveSelectLayoutSupportPack.getTimeAgoString(seconds));
				}
				return true;
			}
		});

		bindings.addAction(Element.slot_days, new LayoutHardcodeBindings.ElementHardcodeBinding(){
			@Override
			public boolean act(World world, int dataID, int elementID){
				TeamData teamData = SaveDataManager.get().getTeamData();
				Text text = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID).text;
				// daysActive is shown one-based: 0 becomes "Day 1".
				int days = teamData.daysActive + 1;
				text.setString("Day " + days);
				return true;
			}
		});

		bindings.addAction(Element.slot_type, new LayoutHardcodeBindings.ElementHardcodeBinding(){

			// Last sync type written to the label, shared by act and its update action. The text
			// is only rewritten when the type changes.
			SyncType prevSyncType;

			@Override
			public boolean act(World world, final int dataID, int elementID){
				final TeamData teamData = SaveDataManager.get().getTeamData();
				final Text text = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID).text;
				text.setString(teamData.syncType.getDisplayName());
				prevSyncType = teamData.syncType;
				world.edit(elementID).create(Update.class).action = new Update.Action(){
					@Override
					public void update(World world){
						if (teamData.syncType != prevSyncType){
							text.setString(teamData.syncType.getDisplayName());
							prevSyncType = teamData.syncType;
						}
					}
				};
				return true;
			}
		});

		bindings.addAction(Element.select_button, new LayoutHardcodeBindings.ElementHardcodeBinding(){
			@Override
			public boolean act(final World world, final int dataID, int elementID){
				final Button button = getComponent(world, Button.class, elementID);
				// The new action is given the old action's display and its button so the button
				// keeps its look.
				IButtonDisplay buttonDisplay = button.action.getDisplay();
				// Captured when the binding acts, before sync_type_button can change the type.
				final SyncType originalSyncType = SaveDataManager.get().getTeamData().syncType;
				button.action = new ButtonAction(){
					@Override
					public void act(){
						final TeamData teamData = SaveDataManager.get().getTeamData();
						saveEditsToTeamData(world, teamData, originalSyncType, new Runnable(){
							@Override
							public void run(){
								SaveEditLayoutSupportPack.this.goBack(world);
							}
						});
					}
				};
				button.action.setButton(button);
				button.action.setDisplay(buttonDisplay);
				return true;
			}
		});

		bindings.addAction(Element.name_input, new LayoutHardcodeBindings.ElementHardcodeBinding(){
			@Override
			public boolean act(World world, int dataID, int elementID){
				final TeamData teamData = SaveDataManager.get().getTeamData();
				TagManager tagManager = world.getSystem(TagManager.class);
				// Registers the element in the TagManager under "NameInputBox".
				tagManager.register("NameInputBox", elementID);
				Text text = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, getElementIDForElement(world, Element.name_input_text)).text;
				final String saveName = teamData.saveName;
				// Three segments: the name, a gray "|" caret, and an empty tail. With the caret at
				// the end, all the name sits before it.
				text.setSegments(new Array<>(new com.df.dfgdxshared.display.Text.TextSegment[]{
						new com.df.dfgdxshared.display.Text.TextSegment(saveName),
						new com.df.dfgdxshared.display.Text.TextSegment("|", Color.GRAY),
						new com.df.dfgdxshared.display.Text.TextSegment("")
				}));

				final DogNameEditorScreen.NameInputBox box = world.edit(elementID).create(DogNameEditorScreen.NameInputBox.class);
				box.text = text;
				box.caretPos = saveName.length();
				box.name = saveName;
				// The box width comes from the quad size in the element's layout data.
				box.boxW = getComponent(world, QuadDisplayData.class, dataID).w;
				box.autoScale = false;
				// From here on, typed keys from the processor go into this box.
				nameInputProcessor.setInputBox(box);

				final Button button = getComponent(world, Button.class, elementID);
				final Input.TextInputListener listener = new Input.TextInputListener(){
					@Override
					public void input(String text){
						// An empty dialog result is ignored, so the touch dialog cannot blank the
						// name.
						if (text.length() > 0) box.name = text;
					}

					@Override
					public void canceled(){
					}
				};

				button.action = new ButtonAction(){
					@Override
					public void act(){
						// Only pointer activation does anything here. A mouse focuses the box for
						// direct typing, while touch opens a platform text dialog filled with the
						// current name. With button input, focus follows hover instead.
						InputType inputType = DogSledSaga.inputListener.getLatestInputType();
						if (InputType.POINTER.equals(inputType)){
							// Mouse types into the box directly; touch opens a text input dialog.
							ControlMode controlMode = DogSledSaga.inputListener.getPredictedControlMode();
							if (ControlMode.MOUSE.equals(controlMode)){
								box.inputFocused = true;
							} else if (ControlMode.TOUCH.equals(controlMode)){
								DogSledSaga.instance.getTextInput(listener, "Name", box.name, "Name");
								box.inputFocused = false;
							}

						}
					}

					@Override
					public void setHovered(boolean hovered){
						if (DogSledSaga.inputListener.getLatestInputType() == InputType.BUTTON) box.inputFocused = hovered;
					}

					@Override
					public void update(float delta){
						super.update(delta);
						// Each frame copies the edited name into the team data, which slot_name
						// then shows.
						if (!Objects.equals(teamData.saveName, box.name)) teamData.saveName = box.name;
					}
				};
				button.action.setButton(button);

				return true;

			}
		});

		bindings.addAction(Element.sync_type_button, new LayoutHardcodeBindings.ElementHardcodeBinding(){
			@Override
			public boolean act(World world, int dataID, int elementID){
				Button button = getComponent(world, Button.class, elementID);
				// The value list is fetched once per act and reused for every press.
				final SyncType[] syncTypes = SyncType.values();
				IButtonDisplay buttonDisplay = button.action.getDisplay();
				button.action = new ButtonAction(){
					@Override
					public void act(){
						// Cycle through to the next sync type that is allowed.
						TeamData teamData = SaveDataManager.get().getTeamData();
						SyncType syncType = teamData.syncType;
						ISaveService saveService;
						// Steps to the next ordinal with wraparound. For example, with three
						// types, ordinal 2 becomes (2+1)%3 = 0. A type is skipped if it has no
						// service, its service is unavailable, or its service reports a different
						// sync type. After a full cycle the loop can land back on the current
						// type.
						do{
							syncType = syncTypes[(syncType.ordinal() + 1) % syncTypes.length];
							saveService = SyncType.getSaveService(syncType);
						} while (saveService == null || !saveService.isSaveServiceAvailable() || syncType != saveService.getSyncType());
						// Only the field changes here; the save moves later, when
						// saveEditsToTeamData runs on leaving.
						teamData.syncType = syncType;
					}
				};
				button.action.setButton(button);
				button.action.setDisplay(buttonDisplay);
				return true;
			}
		});

		bindings.addAction(Element.delete_button, new LayoutHardcodeBindings.ElementHardcodeBinding(){
			@Override
			public boolean act(World world, int dataID, int elementID){
				Button button = getComponent(world, Button.class, elementID);
				IButtonDisplay buttonDisplay = button.action.getDisplay();
				button.action = new ButtonAction(){
					@Override
					public void act(){
						// Only sets the flag; the toggle update actions show the panel on their
						// next update.
						deleteSaveConfirmationMode = true;
					}
				};
				button.action.setButton(button);
				button.action.setDisplay(buttonDisplay);
				return true;
			}
		});

		bindings.addAction(Element.reset_save_button, new LayoutHardcodeBindings.ElementHardcodeBinding(){
			@Override
			public boolean act(World world, int dataID, int elementID){
				Button button = getComponent(world, Button.class, elementID);
				IButtonDisplay buttonDisplay = button.action.getDisplay();
				button.action = new ButtonAction(){
					@Override
					public void act(){
						// Same as the delete button, but opens the panel in reset mode.
						resetSaveConfirmationMode = true;
					}
				};
				button.action.setButton(button);
				button.action.setDisplay(buttonDisplay);
				return true;
			}
		});

		// With false, these controls are visible and enabled only while no confirmation panel is
		// open.
		bindings.addAction(Element.select_button, new DeleteConfirmationToggleHardcodeBinding(false));
		bindings.addAction(Element.name_input_label, new DeleteConfirmationToggleHardcodeBinding(false));
		bindings.addAction(Element.name_input, new DeleteConfirmationToggleHardcodeBinding(false));
		bindings.addAction(Element.name_input_text, new DeleteConfirmationToggleHardcodeBinding(false));
		bindings.addAction(Element.sync_type_button, new DeleteConfirmationToggleHardcodeBinding(false));
		bindings.addAction(Element.delete_button, new DeleteConfirmationToggleHardcodeBinding(false));
		bindings.addAction(Element.reset_save_button, new DeleteConfirmationToggleHardcodeBinding(false));

		// With true, the confirmation elements appear only while the delete or reset flag is set.
		bindings.addAction(Element.delete_conf_no_button, new DeleteConfirmationToggleHardcodeBinding(true));
		bindings.addAction(Element.delete_conf_yes_button, new DeleteConfirmationToggleHardcodeBinding(true){
			@Override
			protected void onToggledDeleteMode(World world, int dataID, int elementID){
				// The hook also runs when the panel closes, so the label is only written while a
				// mode is set.
				if (deleteSaveConfirmationMode || resetSaveConfirmationMode){
					String label;
					if (deleteSaveConfirmationMode) label = "Yes, Delete";
					else label = "Yes, Reset";
					getComponent(world, ButtonDisplayLayoutSyncSystem.ButtonDisplayLayoutSync.class, elementID).buttonDisplay.getText().setString(label);
				}
			}
		});
		bindings.addAction(Element.delete_conf_message, new DeleteConfirmationToggleHardcodeBinding(true){
			@Override
			protected void onToggledDeleteMode(World world, int dataID, int elementID){
				// The message text is picked by mode each time the panel opens.
				if (deleteSaveConfirmationMode || resetSaveConfirmationMode){
					String message;
					if (deleteSaveConfirmationMode) message = "Are you sure you want to permanently delete this save?";
					else message = "Are you sure you want to reset this save?\n\nAll progress will be lost, but your current dogs will " +
							"be in the Rehire list for your new game.";
					getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID).text.setString(message);
				}
			}
		});

		bindings.addAction(Element.delete_conf_no_button, new LayoutHardcodeBindings.SetButtonActionHardcodeBinding(){
			@Override
			protected void doButtonAction(World world, int dataID, int elementID){
				// Clearing both flags makes the toggle update actions restore the normal panel.
				resetSaveConfirmationMode = false;
				deleteSaveConfirmationMode = false;
			}
		});

		bindings.addAction(Element.delete_conf_yes_button, new LayoutHardcodeBindings.SetButtonActionHardcodeBinding(){

			// Set by the delete callback and read by the watcher entity below.
			boolean done;

			@Override
			protected void doButtonAction(final World world, int dataID, int elementID){
				// Captured before any reload, so later lines still refer to the old save.
				TeamData teamData = SaveDataManager.get().getTeamData();
				if (resetSaveConfirmationMode){
					// Turn team data into default state, but KEEP all prev dogs from old career as PastDogDatas...
					SaveDataManager.get().loadTeamData(TeamData.Type.CAREER, true);
					TeamData newTeamData = SaveDataManager.get().getTeamData();
					newTeamData.syncType = teamData.syncType;
					newTeamData.saveName = teamData.saveName;
					// Copy all dogs involved into fresh dog datas for rehiring later.
					Array<DogData> prevDogs = new Array<>();
					prevDogs.addAll(teamData.dogDatas);
					prevDogs.addAll(teamData.pastDogs);
					for (BreedingTask breedingTask : teamData.breedingTasks){
						prevDogs.add(breedingTask.dogDataL);
						prevDogs.add(breedingTask.dogDataR);
					}
					for (DogData prevDog : prevDogs){
						newTeamData.pastDogs.add(TeamDataUtils.getResetDogData(prevDog));
					}
					// The fresh data is saved before the old save is deleted below.
					SaveDataManager.get().saveTeamData(true);
				} else{
					// Blank the current save ID preference.
					PrefsUtils.StringPref.SAVE_ID.set("");
				}

				// Uses the old team data's sync type and uniqueID in both branches.
				ISaveService saveService = SyncType.getSaveService(teamData.syncType);
				saveService.deleteSaveByID(teamData.uniqueID, new ISaveService.SaveRequestCallback(){
					@Override
					public void processResults(TeamData teamData){
						done = true;
					}
				});

				// Waits for the delete callback, then navigates: to the main menu after a reset,
				// back otherwise. It then removes itself.
				int watcherID = world.create();
				world.edit(watcherID).create(Update.class).action = new Update.Action(){
					@Override
					public void update(World world){
						if (done){
							// Resets return to the main menu.
							if (resetSaveConfirmationMode) ScreenManager.getInstance().show(ScreenList.MAIN_MENU);
							else SaveEditLayoutSupportPack.this.goBack(world);
							world.delete(watcherID);
						}
					}
				};
			}
		});

		return bindings;
	}

	@Override
	public void goBack(World world){
		// After a reset, back leads to the main menu instead of the previous screen.
		if (resetSaveConfirmationMode) ScreenManager.getInstance().show(ScreenList.MAIN_MENU);
		else super.goBack(world);
	}

	/**
	 * Returned by getElementLabels; each constant is the key passed to addAction. Some, such as
	 * slot_bg, get no binding in this pack.
	 */
	private enum Element implements LayoutHardcodeBindings.IElementLabel{
		back_button,
		slot_bg, slot_bg_inner, slot_days, slot_license_drop, slot_license, slot_name_label, slot_name, slot_time_label, slot_time,
		slot_type_label, slot_type, name_input_label, name_input, name_input_text, sync_type_button, reset_save_button, delete_button,
		select_button, delete_conf_message, delete_conf_no_button, delete_conf_yes_button

	}

	/**
	 * Turns key events into pending edits on the current NameInputBox: added characters, backspace
	 * and delete flags, and caret steps. It handles events only while that box is focused, and
	 * otherwise leaves them to later processors.
	 */
	private class NameTypingInputProcessor extends InputAdapter{

		/**
		 * Keys left unconsumed so later processors can still use them for escape and arrow
		 * navigation.
		 */
		private IntArray yieldedKeys = new IntArray(new int[]{Input.Keys.ESCAPE, Input.Keys.LEFT, Input.Keys.RIGHT, Input.Keys.UP,
				Input.Keys.DOWN});

		private DogNameEditorScreen.NameInputBox inputBox;

		public void setInputBox(DogNameEditorScreen.NameInputBox inputBox){
			this.inputBox = inputBox;
		}

		@Override
		public boolean keyTyped(char character){
			boolean handled = true;
			if (inputBox != null && inputBox.inputFocused){
				// Accepts letters, digits, spaces, and any character the WESTA font has a glyph
				// for.
				if (Character.isLetterOrDigit(character) || character == ' ' || Font.WESTA.getData().getGlyph(character) != null)
					inputBox.charsAdded.add(character);
				if (character == '\b') inputBox.backspace = true;
				if (character == '\u007F') inputBox.delete = true;
			} else handled = false;
			return handled;
		}

		@Override
		public boolean keyDown(int keycode){
			boolean handled = true;
			if (inputBox != null && inputBox.inputFocused){
				// LEFT and RIGHT are consumed on key down and move the caret, but key up still
				// passes them on.
				if (keycode == Input.Keys.LEFT) inputBox.caretDelta--;
				else if (keycode == Input.Keys.RIGHT) inputBox.caretDelta++;
				else if (yieldedKeys.contains(keycode)) handled = false;
			} else handled = false;
			return handled;
		}

		@Override
		public boolean keyUp(int keycode){
			// While the box is focused, every key up except the yielded keys is consumed.
			boolean handled = inputBox != null && inputBox.inputFocused;
			if (handled) handled = !yieldedKeys.contains(keycode);
			return handled;
		}
	}

	/**
	 * Gives each element an update action that applies visibility once at the start and again
	 * whenever either confirmation flag changes. An element is visible and enabled only when "a
	 * panel is open" matches isDeleteElement. Subclasses add behavior in onToggledDeleteMode.
	 */
	private class DeleteConfirmationToggleHardcodeBinding extends LayoutHardcodeBindings.ElementHardcodeBinding{

		/**
		 * Forces the first update to apply the state even though wasDeleteMode starts false.
		 */
		private boolean fresh = true;
		private final boolean isDeleteElement;

		public DeleteConfirmationToggleHardcodeBinding(boolean isDeleteElement){
			this.isDeleteElement = isDeleteElement;
		}

		@Override
		public boolean act(final World world, int dataID, final int elementID){
			final Display display = getComponent(world, Display.class, elementID);
			final Button button = getComponent(world, Button.class, elementID);
			world.edit(elementID).create(Update.class).action = new Update.Action(){

				boolean wasDeleteMode;

				@Override
				public void update(World world){
					boolean isDeleteMode = deleteSaveConfirmationMode || resetSaveConfirmationMode;
					if (fresh || wasDeleteMode != isDeleteMode){
						boolean visible = (isDeleteMode == isDeleteElement);
						display.visible = visible;
						// Labels and message text have no Button, hence the null check.
						if (button != null) button.action.setEnabled(visible);
						onToggledDeleteMode(world, dataID, elementID);
						wasDeleteMode = isDeleteMode;
						fresh = false;
					}
				}
			};
			return true;
		}

		/**
		 * Runs after every visibility change, on opening and closing alike.
		 */
		protected void onToggledDeleteMode(World world, int dataID, int elementID){ // Override me for custom logic
		}
	}
}
