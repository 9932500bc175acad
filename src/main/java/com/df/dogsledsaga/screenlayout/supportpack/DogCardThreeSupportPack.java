/*
 * Sets up a three-page dog card screen by registering its systems and binding behaviour to named
 * layout elements. When new dog data arrives, DogDataListener components on the name, portrait
 * frame and body elements refresh the text, the portrait and a standing dog sprite. Page turns go
 * through PageTurnListenerSystem, which passes progress, index and counts to the PageTurnAction on
 * each arrow, page, shadow and edge-hang card. Page elements wrap their displayables in
 * NestedSprites and hand them to DogCardPageSystem under fixed position indices from -1 to 3. The
 * standing dog entity is also kept on the pack so that clear can delete it.
 */
package com.df.dogsledsaga.screenlayout.supportpack;

import com.artemis.BaseSystem;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.Harness;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.enums.states.DogBodyState;
import com.df.dogsledsaga.factories.DogFactory;
import com.df.dogsledsaga.factories.menu.DogPortraitFactory;
import com.df.dogsledsaga.factories.ui.TextSegmentFactory;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.datacomponents.DisplayData;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screenlayout.systems.sync.TextDisplayLayoutSyncSystem;
import com.df.dogsledsaga.systems.DogDisplaySystem;
import com.df.dogsledsaga.systems.menu.dogcard.DogCardPageSystem;
import com.df.dogsledsaga.systems.menu.dogcard.DogDataListenerSystem;
import com.df.dogsledsaga.systems.menu.dogcard.PageTurnListenerSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;

public class DogCardThreeSupportPack extends LayoutSupportPack {
	/**
	 * Most recent standing dog entity created by the dog_body_idle listener; clear deletes it so
	 * it does not outlive the screen.
	 */
	private Entity lastStandingDogEntity;

	/**
	 * Registers the systems that the bindings later fetch with world.getSystem, plus the harness
	 * colour edit systems, so it must run on the builder before the world is built.
	 */
	public static void addSystems(WorldConfigurationBuilder configBuilder){
		configBuilder.with(new BaseSystem[]{new DogDataListenerSystem()});
		configBuilder.with(new BaseSystem[]{new PageTurnListenerSystem()});
		configBuilder.with(new BaseSystem[]{new DogCardPageSystem()});
		configBuilder.with(new BaseSystem[]{new DogDisplaySystem()});

		HarnessColorEditSupportPack.addSystems(configBuilder);
	}

	@Override
	public LayoutHardcodeBindings.IElementLabel[] getElementLabels(){
		return Element.values();
	}

	@Override
	public String getLayoutFileName(){
		return "dog-details-3page";
	}

	@Override
	public void clear(World world){
		// The base clear runs first; nulling the field afterwards means a second clear does not
		// delete the entity again.
		super.clear(world);
		if(lastStandingDogEntity != null){
			lastStandingDogEntity.deleteFromWorld();
			lastStandingDogEntity = null;
		}
	}

	@Override
	public LayoutHardcodeBindings createHardcodeBindings(){
		LayoutHardcodeBindings bindings = new LayoutHardcodeBindings();

		// One stateless instance is shared by the four elements hidden below.
		final LayoutHardcodeBindings.ElementHardcodeBinding hideElementAction = new LayoutHardcodeBindings.HideElementHardcodeBinding();

		// Makes the name visible and rewrites its text segments with the dark name style each time
		// new dog data arrives; the sync component is looked up once here and captured by the
		// listener.
		bindings.addAction(Element.dog_name, new LayoutHardcodeBindings.ElementHardcodeBinding(){
			@Override public boolean act(World world, int dataID, int elementID){
				Display display = world.getEntity(elementID).getComponent(Display.class);
				display.visible = true;
				final TextDisplayLayoutSyncSystem.TextDisplayLayoutSync textDisplayLayoutSync = world.getMapper(TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class).get(elementID);

				DogDataListenerSystem.DogDataListener dogDataListener = world.edit(elementID).create(DogDataListenerSystem.DogDataListener.class);
				dogDataListener.setNewDogDataAction = new DogDataListenerSystem.DogDataListener.SetNewDogDataAction(){
					@Override public void set(DogData dogData){
						textDisplayLayoutSync.text.setSegments(TextSegmentFactory.getDogNameDarkSegment(dogData));
					}
				};
				return true;
			}
		});
		// The separate portrait layers are hidden because the frame element below shows a
		// generated portrait instead.
		bindings.addAction(Element.dog_portrait_bg, hideElementAction);
		bindings.addAction(Element.dog_portrait, hideElementAction);
		bindings.addAction(Element.dog_head_idle, hideElementAction);
		bindings.addAction(Element.dog_tail_idle, hideElementAction);

		bindings.addAction(Element.dog_portrait_frame, new LayoutHardcodeBindings.ElementHardcodeBinding(){
			@Override public boolean act(World world, int dataID, int elementID){
				final Display display = world.getMapper(Display.class).get(elementID);

				DogDataListenerSystem.DogDataListener dogDataListener = world.edit(elementID).create(DogDataListenerSystem.DogDataListener.class);
				dogDataListener.setNewDogDataAction = new DogDataListenerSystem.DogDataListener.SetNewDogDataAction(){
					@Override public void set(DogData dogData){
						// Each new dog replaces the frame's displayable with a newly built
						// portrait rather than editing the old one.
						display.displayable =  DogPortraitFactory.createDogPortrait(dogData);
					}
				};
				return true;
			}
		});

		// Shows a full dog sprite in the standing pose, rebuilt from a new dog entity whenever the
		// dog data changes.
		bindings.addAction(Element.dog_body_idle, new LayoutHardcodeBindings.ElementHardcodeBinding(){
			@Override public boolean act(final World world, int dataID, int elementID){
				final Display display = world.getMapper(Display.class).get(elementID);
				display.visible = true;

				DogDataListenerSystem.DogDataListener dogDataListener = world.edit(elementID).create(DogDataListenerSystem.DogDataListener.class);
				dogDataListener.setNewDogDataAction = new DogDataListenerSystem.DogDataListener.SetNewDogDataAction(){

					// Per-listener record of the entity made on the previous call, so each
					// listener keeps at most one standing dog alive.
					Entity prevDogEntity;

					@Override public void set(DogData dogData){
						// The previous dog entity is deleted before a new one is created; without
						// this, each data change would leave an entity in the world.
						if(prevDogEntity != null) prevDogEntity.deleteFromWorld();
						Entity standingDogEntity = DogFactory.createDog(world, dogData);
						// Without its own Display and Position, the new dog entity carries only
						// its data, and its sprite is shown through this element's Display
						// instead.
						standingDogEntity.edit().remove(Display.class).remove(Position.class);
						NestedSprite dogNS = standingDogEntity.getComponent(RaceDog.class).nestedSprite;

						// The body and harness are put into the standing state before the sprite
						// is handed to the element.
						DogDisplaySystem.setBodyState(DogBodyState.STANDING, standingDogEntity.getComponent(DogBody.class), standingDogEntity.getComponent(Harness.class));

						display.displayable = dogNS;
						prevDogEntity = standingDogEntity;
						// Also stored on the pack, so clear can delete the last dog even though
						// the listener's own field is out of its reach.
						lastStandingDogEntity = standingDogEntity;
					}
				};
				return true;
			}
		});

		bindings.addAction(Element.left_arrow, new LayoutHardcodeBindings.ElementHardcodeBinding(){
			@Override public boolean act(final World world, int dataID, int elementID){
				final Display display = world.getMapper(Display.class).get(elementID);

				final Button button = world.getMapper(Button.class).get(elementID);
				// The hit area is the arrow sprite plus 10 on each side; for example, a 16 by 12
				// sprite gives a 36 by 32 rectangle.
				button.yPad = 10;
				button.xPad = 10;
				button.rectangle.width = display.displayable.getWidth() + button.xPad * 2;
				button.rectangle.height = display.displayable.getHeight() + button.yPad * 2;
				// The old action's display is reused, so the element must already have a button
				// action when this runs; setButton then links the new action back to its button.
				button.action = new ButtonAction(button.action.getDisplay()){
					@Override public void act(){
						world.getSystem(PageTurnListenerSystem.class).turnPage(-1);
					}
				};
				button.action.setButton(button);

				PageTurnListenerSystem.PageTurnListener pageTurnListener = world.edit(elementID).create(PageTurnListenerSystem.PageTurnListener.class);
				pageTurnListener.action = new PageTurnListenerSystem.PageTurnListener.PageTurnAction(){
					@Override public void setAnimProg(float prog, int index, int visibleCount, int totalCount, int dir){
						// The left arrow works only past the first page; when it becomes disabled,
						// it fades with alpha 1 - prog and hides once prog reaches 1, so at prog
						// 0.5 it shows at half alpha.
						boolean enabled = index > 0;
						display.visible = enabled || prog < 1f;
						display.alpha = enabled ? 1f : 1f - prog;
						button.action.setEnabled(enabled);
					}
				};

				return true;
			}
		});

		bindings.addAction(Element.right_arrow, new LayoutHardcodeBindings.ElementHardcodeBinding(){
			@Override public boolean act(final World world, int dataID, int elementID){
				final Display display = world.getMapper(Display.class).get(elementID);

				final Button button = world.getMapper(Button.class).get(elementID);
				button.yPad = 10;
				button.xPad = 10;
				button.rectangle.width = display.displayable.getWidth() + button.xPad * 2;
				button.rectangle.height = display.displayable.getHeight() + button.yPad * 2;
				button.action = new ButtonAction(button.action.getDisplay()){
					@Override public void act(){
						world.getSystem(PageTurnListenerSystem.class).turnPage(1);
					}
				};
				button.action.setButton(button);

				PageTurnListenerSystem.PageTurnListener pageTurnListener = world.edit(elementID).create(PageTurnListenerSystem.PageTurnListener.class);
				pageTurnListener.action = new PageTurnListenerSystem.PageTurnListener.PageTurnAction(){
					@Override public void setAnimProg(float prog, int index, int visibleCount, int totalCount, int dir){
						// Enabled while pages remain past the visible window: with 5 pages and 3
						// visible, index 1 gives 4 < 5, so it is enabled, and index 2 gives 5, so
						// it fades out.
						boolean enabled = index + visibleCount < totalCount;
						display.visible = enabled || prog < 1f;
						display.alpha = enabled ? 1f : 1f - prog;
						button.action.setEnabled(enabled);
					}
				};

				return true;
			}
		});

		// Off-screen page at position -1, just left of the visible three; the NestedSprite wrapper
		// keeps the layout sprite as a child so DogCardPageSystem can work through dogCardPage.ns.
		bindings.addAction(Element.hidden_left_page, new LayoutHardcodeBindings.ElementHardcodeBinding(){
			@Override public boolean act(final World world, int dataID, int elementID){
				Display display = world.getMapper(Display.class).get(elementID);

				NestedSprite ns = new NestedSprite();
				ns.addSprite(display.displayable);
				display.displayable = ns;

				EntityEdit e = world.edit(elementID);

				DogCardPageSystem.DogCardPage dogCardPage = e.create(DogCardPageSystem.DogCardPage.class);
				dogCardPage.positionIndex = -1;
				dogCardPage.element = Element.hidden_left_page;
				dogCardPage.ns = ns;

				e.create(PageTurnListenerSystem.PageTurnListener.class);
				return true;
			}
		});

		// First visible page (position 0); clicking it turns back one page, and clicking is
		// enabled by the same index > 0 rule as the left arrow.
		bindings.addAction(Element.left_page, new LayoutHardcodeBindings.ElementHardcodeBinding(){
			@Override public boolean act(final World world, int dataID, int elementID){
				Display display = world.getMapper(Display.class).get(elementID);

				NestedSprite ns = new NestedSprite();
				ns.addSprite(display.displayable);
				display.displayable = ns;

				final EntityEdit  e = world.edit(elementID);

		        PageTurnListenerSystem.PageTurnListener pageTurnListener = e.create(PageTurnListenerSystem.PageTurnListener.class);

				final Button button = world.getMapper(Button.class).get(elementID);
				button.blockButtonInput = true;
				button.action = new ButtonAction(){
					@Override public void act(){
						world.getSystem(PageTurnListenerSystem.class).turnPage(-1);
					}
				};

				DogCardPageSystem.DogCardPage dogCardPage = e.create(DogCardPageSystem.DogCardPage.class);
				dogCardPage.positionIndex = 0;
				dogCardPage.element = Element.left_page;
				// This page's rightward target is middle_page, and it has no leftward target set.
				dogCardPage.rightwardTarget = Element.middle_page;
				dogCardPage.ns = ns;

				pageTurnListener.action = new PageTurnListenerSystem.PageTurnListener.PageTurnAction(){
					@Override public void setAnimProg(float prog, int index, int visibleCount, int totalCount, int dir){
						boolean enabled = index > 0;
						button.action.setEnabled(enabled);
					}
				};
				return true;
			}
		});

		// Centre page (position 1), with targets on both sides and no button behaviour attached
		// here.
		bindings.addAction(Element.middle_page, new LayoutHardcodeBindings.ElementHardcodeBinding(){
			@Override public boolean act(final World world, int dataID, int elementID){
				Display display = world.getMapper(Display.class).get(elementID);

				NestedSprite ns = new NestedSprite();
				ns.addSprite(display.displayable);
				display.displayable = ns;

				EntityEdit e = world.edit(elementID);

				DogCardPageSystem.DogCardPage dogCardPage = e.create(DogCardPageSystem.DogCardPage.class);
				dogCardPage.positionIndex = 1;
				dogCardPage.element = Element.middle_page;
				dogCardPage.rightwardTarget = Element.right_page;
				dogCardPage.leftwardTarget = Element.left_page;
				dogCardPage.ns = ns;

				e.create(PageTurnListenerSystem.PageTurnListener.class);
				return true;
			}
		});

		// Last visible page (position 2); clicking turns forward one page, and it is enabled by
		// the same window test as the right arrow.
		bindings.addAction(Element.right_page, new LayoutHardcodeBindings.ElementHardcodeBinding(){
			@Override public boolean act(final World world, int dataID, int elementID){
				final EntityEdit  e = world.edit(elementID);

				DogCardPageSystem.DogCardPage dogCardPage = e.create(DogCardPageSystem.DogCardPage.class);
				Display display = world.getMapper(Display.class).get(elementID);

				NestedSprite ns = new NestedSprite();
				ns.addSprite(display.displayable);
				display.displayable = ns;

				final Button button = world.getMapper(Button.class).get(elementID);
				button.blockButtonInput = true;
				button.action = new ButtonAction(){
					@Override public void act(){
						world.getSystem(PageTurnListenerSystem.class).turnPage(1);
					}
				};

				dogCardPage.positionIndex = 2;
				dogCardPage.element = Element.right_page;
				dogCardPage.leftwardTarget = Element.middle_page;
				dogCardPage.ns = ns;

				PageTurnListenerSystem.PageTurnListener pageTurnListener = e.create(PageTurnListenerSystem.PageTurnListener.class);
				pageTurnListener.action = new PageTurnListenerSystem.PageTurnListener.PageTurnAction(){
					@Override public void setAnimProg(float prog, int index, int visibleCount, int totalCount, int dir){
						boolean enabled = index + visibleCount < totalCount;
						button.action.setEnabled(enabled);
					}
				};
				return true;
			}
		});

		// The backdrop fixes the window at three pages, drops two page types from the list, and
		// turns its button into a drag and scroll surface for page turning.
		bindings.addAction(Element.page_backdrop, new LayoutHardcodeBindings.ElementHardcodeBinding(){
			@Override public boolean act(World world, int dataID, int elementID){
				PageTurnListenerSystem pageTurnListenerSystem = world.getSystem(PageTurnListenerSystem.class);
				pageTurnListenerSystem.setVisibleCount(3);

				DogCardPageSystem dogCardPageSystem = world.getSystem(DogCardPageSystem.class);
				Array<DogCardPageType> pagesToShow = dogCardPageSystem.getPagesToShow();
				// removeValue with identity false compares by equals and removes only the first
				// match.
				pagesToShow.removeValue(DogCardPageType.Status, false);
				pagesToShow.removeValue(DogCardPageType.Record, false);

				Button button = world.getMapper(Button.class).get(elementID);
				// No click sound, and events bubble to elements behind the backdrop until a drag
				// takes over in PageTurnButtonAction.
				button.playSound = false;
				button.bubbleEvents = true;
				button.blockButtonInput = true;
				button.action = new PageTurnButtonAction(world);
				button.action.setButton(button);

				return true;
			}
		});

		bindings.addAction(Element.hidden_right_page, new LayoutHardcodeBindings.ElementHardcodeBinding(){
			@Override public boolean act(World world, int dataID, int elementID){
				Display display = world.getMapper(Display.class).get(elementID);

				NestedSprite ns = new NestedSprite();
				ns.addSprite(display.displayable);
				display.displayable = ns;

				EntityEdit e = world.edit(elementID);

				DogCardPageSystem.DogCardPage dogCardPage = e.create(DogCardPageSystem.DogCardPage.class);
				// Off-screen page at position 3, just right of right_page.
				dogCardPage.positionIndex = 3;
				dogCardPage.element = Element.hidden_right_page;
				dogCardPage.ns = ns;

				e.create(PageTurnListenerSystem.PageTurnListener.class);
				return true;
			}
		});

		bindings.addAction(Element.middle_page_shadow, new LayoutHardcodeBindings.ElementHardcodeBinding(){
			@Override public boolean act(World world, int dataID, int elementID){
				final Display display = world.getMapper(Display.class).get(elementID);
				final DisplayData displayData = world.getMapper(DisplayData.class).get(dataID);

				EntityEdit e = world.edit(elementID);
				PageTurnListenerSystem.PageTurnListener pageTurnListener = e.create(PageTurnListenerSystem.PageTurnListener.class);
				// This duration is repeated in setAnimProg below, so the two values must change
				// together.
				pageTurnListener.animDur = 0.23333333f;
				pageTurnListener.action = new PageTurnListenerSystem.PageTurnListener.PageTurnAction(){

					@Override public void setAnimProg(float prog, int index, int visibleCount, int totalCount, int dir){
						// prog times the duration gives elapsed seconds; Range.toScale and
						// Range.clamp turn that time, against the window from 0.1667 to 0.2333
						// seconds, into the factor applied to the layout's own alpha.
						float clamped = Range.clamp(Range.toScale(prog * 0.23333333f, 0.16666667f, 0.23333333f));
						display.alpha = displayData.alpha * clamped;
					}
				};
				return true;
			}
		});

		// The left edge card and its shadow at depth 2 show once the first visible page index is
		// at least 2.
		bindings.addAction(Element.hang_l2, new LayoutHardcodeBindings.ElementHardcodeBinding(){
			@Override public boolean act(final World world, int dataID, int elementID){
				final Display display = world.getMapper(Display.class).get(elementID);

				EntityEdit e = world.edit(elementID);
				PageTurnListenerSystem.PageTurnListener pageTurnListener = e.create(PageTurnListenerSystem.PageTurnListener.class);
				pageTurnListener.action = new EdgeHangCardPageTurnAction(2, true, display);

				return true;
			}
		});

		bindings.addAction(Element.hang_l2_shadow, new LayoutHardcodeBindings.ElementHardcodeBinding(){
			@Override public boolean act(final World world, int dataID, int elementID){
				final Display display = world.getMapper(Display.class).get(elementID);

				EntityEdit e = world.edit(elementID);
				PageTurnListenerSystem.PageTurnListener pageTurnListener = e.create(PageTurnListenerSystem.PageTurnListener.class);
				pageTurnListener.action = new EdgeHangCardPageTurnAction(2, true, display);

				return true;
			}
		});

        // The depth 1 left card and its shadow show once the index is at least 1.
        bindings.addAction(Element.hang_l1, new LayoutHardcodeBindings.ElementHardcodeBinding(){
            @Override public boolean act(final World world, int dataID, int elementID){
                final Display display = world.getMapper(Display.class).get(elementID);

                EntityEdit e = world.edit(elementID);
                PageTurnListenerSystem.PageTurnListener pageTurnListener = e.create(PageTurnListenerSystem.PageTurnListener.class);
				pageTurnListener.action = new EdgeHangCardPageTurnAction(1, true, display);

                return true;
            }
        });
        bindings.addAction(Element.hang_l1_shadow, new LayoutHardcodeBindings.ElementHardcodeBinding(){
            @Override public boolean act(final World world, int dataID, int elementID){
                final Display display = world.getMapper(Display.class).get(elementID);

                EntityEdit e = world.edit(elementID);
                PageTurnListenerSystem.PageTurnListener pageTurnListener = e.create(PageTurnListenerSystem.PageTurnListener.class);
				pageTurnListener.action = new EdgeHangCardPageTurnAction(1, true, display);

				return true;
            }
        });

		bindings.addAction(Element.hang_r2, new LayoutHardcodeBindings.ElementHardcodeBinding(){
			@Override public boolean act(final World world, int dataID, int elementID){
				final Display display = world.getMapper(Display.class).get(elementID);

				EntityEdit e = world.edit(elementID);
				PageTurnListenerSystem.PageTurnListener pageTurnListener = e.create(PageTurnListenerSystem.PageTurnListener.class);

				PageTurnListenerSystem pageTurnListenerSystem = world.getSystem(PageTurnListenerSystem.class);
				// The threshold is read from the system's counts when this binding runs and is not
				// recomputed; with 11 pages and 3 visible, it is 6, so the card shows while the
				// index is at most 6.
				int thresh = pageTurnListenerSystem.getTotalCount() - pageTurnListenerSystem.getVisibleCount() - 2;
				pageTurnListener.action = new EdgeHangCardPageTurnAction(thresh, false, display);

				return true;
			}
		});

		bindings.addAction(Element.hang_r2_shadow, new LayoutHardcodeBindings.ElementHardcodeBinding(){
			@Override public boolean act(final World world, int dataID, int elementID){
				final Display display = world.getMapper(Display.class).get(elementID);

				EntityEdit e = world.edit(elementID);
				PageTurnListenerSystem.PageTurnListener pageTurnListener = e.create(PageTurnListenerSystem.PageTurnListener.class);

				PageTurnListenerSystem pageTurnListenerSystem = world.getSystem(PageTurnListenerSystem.class);
				int thresh = pageTurnListenerSystem.getTotalCount() - pageTurnListenerSystem.getVisibleCount() - 2;
				pageTurnListener.action = new EdgeHangCardPageTurnAction(thresh, false, display);

				return true;
			}
		});

        bindings.addAction(Element.hang_r1, new LayoutHardcodeBindings.ElementHardcodeBinding(){
            @Override public boolean act(final World world, int dataID, int elementID){
                final Display display = world.getMapper(Display.class).get(elementID);

                EntityEdit e = world.edit(elementID);
                PageTurnListenerSystem.PageTurnListener pageTurnListener = e.create(PageTurnListenerSystem.PageTurnListener.class);

                PageTurnListenerSystem pageTurnListenerSystem = world.getSystem(PageTurnListenerSystem.class);
                // With one less subtracted than r2: 11 pages and 3 visible give 7.
                int thresh = pageTurnListenerSystem.getTotalCount() - pageTurnListenerSystem.getVisibleCount() - 1;
                pageTurnListener.action = new EdgeHangCardPageTurnAction(thresh, false, display);

                return true;
            }
        });
        bindings.addAction(Element.hang_r1_shadow, new LayoutHardcodeBindings.ElementHardcodeBinding(){
            @Override public boolean act(final World world, int dataID, int elementID){
                final Display display = world.getMapper(Display.class).get(elementID);

                EntityEdit e = world.edit(elementID);
                PageTurnListenerSystem.PageTurnListener pageTurnListener = e.create(PageTurnListenerSystem.PageTurnListener.class);

				PageTurnListenerSystem pageTurnListenerSystem = world.getSystem(PageTurnListenerSystem.class);
				int thresh = pageTurnListenerSystem.getTotalCount() - pageTurnListenerSystem.getVisibleCount() - 1;
				pageTurnListener.action = new EdgeHangCardPageTurnAction(thresh, false, display);

				return true;
            }
        });

		// The back button binding receives this pack.
		bindings.addAction(Element.back_button, new LayoutHardcodeBindings.BackButtonHardcodeBinding(this));

		return bindings;
	}

	/**
	 * Page kinds that DogCardPageSystem may show; the backdrop binding removes Status and Record
	 * from its list for this layout.
	 */
	public enum DogCardPageType {
		Status,
		Fatigue,
		Skill,
		Happiness,
		Fault,
		Favorite,
		Specialty,
		Aptitudes,
		Rapport,
		Fame,
		Identity,
		Record,
		Edit
	}

	/**
	 * Labels matched to layout elements; bg, paw, the banners and portrait_shadow have no binding
	 * in createHardcodeBindings.
	 */
	public enum Element implements LayoutHardcodeBindings.IElementLabel {

		bg
		, hang_r2
		, hang_r2_shadow
		, hang_r1
		, hang_r1_shadow
		, hang_l2
		, hang_l2_shadow
		, hang_l1
		, hang_l1_shadow
		, page_backdrop, hidden_left_page, left_page, hidden_right_page, right_page, middle_page_shadow, middle_page
		, portrait_shadow, banner_shadow, header_banner, paw, dog_portrait_frame, dog_portrait_bg, dog_portrait, dog_body_idle, dog_head_idle, dog_tail_idle, dog_name
		, right_arrow, left_arrow, back_button
	}

	/**
	 * Toggles an edge card's visibility from the current page index against a fixed threshold;
	 * left cards show at or above it, right cards at or below it.
	 */
	public static class EdgeHangCardPageTurnAction extends PageTurnListenerSystem.PageTurnListener.PageTurnAction { int thresh; boolean left; Display display;
		public EdgeHangCardPageTurnAction(int thresh, boolean left, Display display){
			this.thresh = thresh; this.left = left; this.display = display;
		}

		@Override public void setAnimProg(float prog, int index, int visibleCount, int totalCount, int dir){
			// A turn could reveal this card when it moves toward the card's side: dir 1 for left
			// cards and dir -1 for right cards. For example, a left card with threshold 2 and a
			// turn from index 1 to 2 stays hidden until prog reaches 1.
			boolean couldBeAdding = left && dir == 1 || !left && dir == -1;
			boolean visible = left ? index >= thresh : index <= thresh;
			// A card appearing at the threshold waits until the turn animation finishes
			if(couldBeAdding && index == thresh) visible = visible && prog >= 1f;

			display.visible = visible;
		}
	}

	/**
	 * Button action for the page backdrop that turns pages from horizontal drags and scroll input,
	 * while plain clicks do nothing.
	 */
	public static class PageTurnButtonAction extends ButtonAction {

		final World world;
		/**
		 * dragging is set after the first page turn in a press; totalDX is the sideways movement
		 * not yet used for a turn; timeDown is how long the current press has lasted.
		 */
		boolean dragging; float totalDX = 0, timeDown;

		public PageTurnButtonAction(World world){
			this.world = world;
		}

		/**
		 * Left empty so that a click on the backdrop turns no page.
		 */
		@Override public void act(){ }

		// Turns a page each time the accumulated horizontal drag passes the threshold; a longer hold needs a wider drag
		@Override
		public void drag(float dX, float dY){
			super.drag(dX, dY);

			// A press longer than 0.25 seconds counts as held and raises the distance per turn
			// from 24 to 36.
			boolean held = timeDown > .25f;
			float thresh = held ? 36 : 24;
			// After the first turn in a quick drag, movement stops adding up, so a quick swipe
			// turns one page; once the press counts as held, movement adds up again and can turn
			// more pages.
			if(!dragging || held) totalDX += dX;
			if(Math.abs(totalDX) > thresh){
				if(!dragging){
					dragging = true;
					// At the first turn the button stops bubbling events and ignores enter and
					// exit, so elements behind it stop reacting during the drag.
					button.blockEnterExit = true;
					button.bubbleEvents = false;
				}
				// Dragging right gives a positive dir, and the page turns by -dir, so the view
				// moves back; the threshold is subtracted, so 40 against 36 leaves 4 toward the
				// next turn.
				int dir = (int) Math.signum(totalDX);
				world.getSystem(PageTurnListenerSystem.class).turnPage(-dir);
				totalDX -= dir * thresh;
			}
		}

		@Override public void setDown(boolean b){
			super.setDown(b);
			// On release, all drag state is reset and bubbling is restored, so the next press
			// starts fresh.
			if(!b){
				dragging = false;
				button.bubbleEvents = true;
				button.blockEnterExit = false;
				totalDX = 0;
				timeDown = 0;
			}
		}

		@Override public void update(float delta){
			super.update(delta);
			// Press time adds up only while the button is down and is reset on release.
			if(isDown()) timeDown += delta;
		}

		@Override public void scroll(int amount){
			super.scroll(amount);

			// The scroll amount is passed straight through as the page-turn step.
			world.getSystem(PageTurnListenerSystem.class).turnPage(amount);
		}
	}
}
