/*
 * Drives a two-page guest book screen that pages through names read from a bundled tab-separated
 * file. The guestbook_base binding attaches a GuestBookHandler and a per-frame Update. The handler
 * holds the scroll state, the cached page texts and the queue of names not yet placed. The Update
 * turns a change in scrollIndex into a re-render of both visible pages. The two turn buttons, by
 * press or horizontal drag, nudge scrollIndex by one step, and only once the Update has caught up
 * (scrollIndex equal to prevScrollIndex). processPage fills pages lazily by popping names until
 * the text would pass the list height, and caches each page's text and short range label so a
 * revisited spread reuses them.
 */
package com.df.dogsledsaga.screenlayout.supportpack;

import com.artemis.Component;
import com.artemis.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.StringBuilder;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.utils.FileUtils;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screenlayout.systems.sync.TextDisplayLayoutSyncSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.uiactions.ScrollButtonAction;

public class GuestBookLayoutSupportPack extends LayoutSupportPack {
	/**
	 * Height limit for one names page, compared with Text.getHeight() in processPage; 146-7 gives
	 * 139.
	 */
	final int namesListH = 146-7;
	
	@Override
	public LayoutHardcodeBindings.IElementLabel[] getElementLabels() {
		return Element.values();
	}

	@Override
	public String getLayoutFileName() {
		return "guest-book";
	}

	@Override
	public void goBack(World world) {
		// Back returns to whatever screen ScreenManager recorded as previous, not to a fixed
		// screen.
		ScreenManager.getInstance().show(ScreenManager.getInstance().getPrevious());
	}

	@Override
	public LayoutHardcodeBindings createHardcodeBindings() {
		LayoutHardcodeBindings bindings = new LayoutHardcodeBindings();

		bindings.addAction(Element.back_button, new LayoutHardcodeBindings.BackButtonHardcodeBinding(this));
		bindings.addAction(Element.guestbook_base, new LayoutHardcodeBindings.ElementHardcodeBinding() {
			@Override
			public boolean act(World world, int dataID, int elementID) {
				
				// Handler and Update live on the base element; the turn buttons find this handler
				// again through getGuestBookHandler.
				final GuestBookHandler handler = world.edit(elementID).create(GuestBookHandler.class);
				final Update update = world.edit(elementID).create(Update.class);
				update.action = new Update.Action() {
					@Override
					public void update(World world) {
						int scrollIndex = handler.scrollIndex;
						// Spread n shows pages 2n and 2n+1, so spread 0 is pages 0 and 1 and
						// spread 3 is pages 6 and 7.
						int pageIndexL = scrollIndex * 2;
						int pageIndexR = pageIndexL + 1;
						if (scrollIndex < 0) {
							scrollIndex = 0;
						} else if (pageIndexR >= handler.namesStringPerPage.size) {
							if (scrollIndex > handler.prevScrollIndex && handler.nameQueue.size == 0) {
								scrollIndex = handler.prevScrollIndex; // go back, there are no more entries
							}
						}

						// prevScrollIndex starts at -1, so the first frame always renders spread
						// 0; after that, pages are rebuilt only on a turn.
						if (scrollIndex != handler.prevScrollIndex) {
							pageIndexL = scrollIndex * 2;
							pageIndexR = pageIndexL + 1;
							// update
							Text alphabetPageL = getText(world, Element.alphabet_page_1);
							Text alphabetPageR = getText(world, Element.alphabet_page_2);
							Text namesListL = getText(world, Element.names_list_1);
							Text namesListR = getText(world, Element.names_list_2);
							
							// Left page first: generating pops names from the shared queue, so
							// pages must be built in order for the names to keep file order.
							processPage(handler, pageIndexL, namesListL, alphabetPageL);
							processPage(handler, pageIndexR, namesListR, alphabetPageR);
						}

						// update handler's prev to current
						handler.scrollIndex = scrollIndex;
						handler.prevScrollIndex = scrollIndex;
					}
				};
				return true;
			}
		});
		bindings.addAction(Element.turn_button_l, new LayoutHardcodeBindings.SetButtonActionHardcodeBinding() {
			@Override
			protected ButtonAction getButtonAction(World world, int dataID, int elementID) {
				return new ScrollButtonAction() {
					// Set by a horizontal drag so that the act() that follows does not also
					// perform a click turn.
					boolean dragged;
					@Override
					protected void scrollVert(int dir) {}
			
					@Override
					protected void scrollHor(int dir) {
						dragged = true;
						// The drag direction is inverted before scrolling, so each drag step turns
						// at most one spread through scroll.
						scroll(-dir);
					}
					
					@Override
					public void act() {
						if (!dragged) {
							doButtonAction(world, dataID, elementID);
						}
						dragged = false;
					}
					@Override
					public void scroll(int amount) {
						SoundEffect.BUTTON_DOWN.play(0.5f);
						GuestBookHandler handler = getGuestBookHandler(world);
						if (handler == null) {
							return;
						}
						// A step is accepted only after the Update has consumed the previous one,
						// so several inputs within one frame cannot skip spreads.
						if (handler.scrollIndex == handler.prevScrollIndex) {
							// Math.signum reduces any amount to -1, 0 or +1; an amount of zero
							// leaves the index unchanged.
							handler.scrollIndex += Math.signum(amount);
						}
					}
				};
			}
			
			@Override
			protected void doButtonAction(World world, int dataID, int elementID) {
				GuestBookHandler handler = getGuestBookHandler(world);
				if (handler == null) {
					return;
				}
				if (handler.scrollIndex == handler.prevScrollIndex) {
					// Goes back one spread; a result below 0 is reset to 0 by the Update.
					handler.scrollIndex--;
				}
			}
		});
		bindings.addAction(Element.turn_button_r, new LayoutHardcodeBindings.SetButtonActionHardcodeBinding() {
			@Override
			protected ButtonAction getButtonAction(World world, int dataID, int elementID) {
				return new ScrollButtonAction() {
					boolean dragged;
					@Override
					protected void scrollVert(int dir) {}
			
					@Override
					protected void scrollHor(int dir) {
						dragged = true;
						scroll(-dir);
					}
					
					@Override
					public void act() {
						if (!dragged) {
							doButtonAction(world, dataID, elementID);
						}
						dragged = false;
					}
					@Override
					public void scroll(int amount) {
						SoundEffect.BUTTON_DOWN.play(0.5f);
						GuestBookHandler handler = getGuestBookHandler(world);
						if (handler == null) {
							return;
						}
						if (handler.scrollIndex == handler.prevScrollIndex) {
							handler.scrollIndex += Math.signum(amount);
						}
					}
				};
			}
			
			@Override
			protected void doButtonAction(World world, int dataID, int elementID) {
				GuestBookHandler handler = getGuestBookHandler(world);
				if (handler == null) {
					return;
				}
				if (handler.scrollIndex == handler.prevScrollIndex) {
					// Goes forward one spread; the Update undoes it when no cached pages or queued
					// names remain.
					handler.scrollIndex++;
				}
			}
		});

		return bindings;
	}

	public GuestBookHandler getGuestBookHandler(World world) {
		// Returns the component attached by the guestbook_base binding; callers check for null in
		// case that binding has not run.
		return getComponent(world, GuestBookHandler.class, getElementIDForElement(world, Element.guestbook_base));
	}
	
	/** 
	 * Process page to see if page is already ready, else read names in queue for whats fits in a page
	 * Set result string in page
	 * */
	private void processPage(GuestBookHandler handler, int pageIndex, Text text, Text alphabetText) {
		// get current page
		Array<String> pages = handler.namesStringPerPage;

		// A negative page only resets the scroll and leaves the text as it is.
		if (pageIndex < 0) {
			handler.scrollIndex = 0;
		} else {
			if (pageIndex >= 0 && pageIndex < pages.size) {
				String string = pages.get(pageIndex);
				String alphabetString = handler.alphabetStringPerPage.get(pageIndex);
	
				// Slots added when the arrays grow hold null until generated, so null marks a page
				// not yet built; the seeded "" counts as built.
				if (string != null && alphabetString != null) {
					text.setString(string);
					alphabetText.setString(alphabetString);
					return;
				}
			}

			// else, generate that string
			Array<String> nameQueue = handler.nameQueue;

			Array<String> alphabets = handler.alphabetStringPerPage;
	
			// One builder is shared by all pages; clearing it drops the previous page's text.
			StringBuilder sb = handler.sb;
			sb.setLength(0);
	
			text.setString("");
			// fit as many names as the list height allows
	
			String firstNameAdded = null;
			String lastNameAdded = null;
			// Each pass measures the next name by trying it on the Text itself. A name that
			// overflows stays on the queue, and because the height now exceeds the limit the loop
			// ends. E.g. if a fifth name lifts the height to 150, four names stay here and the
			// fifth opens the next page.
			while (text.getHeight() < namesListH && nameQueue.size > 0) {
				// peek and pop both work on the end of the array, which holds the earliest name in
				// the file because the queue was filled in reverse.
				String name = nameQueue.peek();
				boolean first = firstNameAdded == null;
				text.setString(first ? name : sb.toString() + "\n" + name);
	
				if (text.getHeight() <= namesListH) { // only grab this name IF we have space for it
					if (!first) {
						sb.append('\n');
					}
					sb.append(name);
					lastNameAdded = name;
					if (first) {
						firstNameAdded = name;
					}
					nameQueue.pop();
				}
			}
	
			// Restores the Text to the accepted names only, dropping the trial line that did not
			// fit.
			text.setString(sb.toString());
	
			// libGDX ensureCapacity takes the extra room wanted; size is then raised so
			// set(pageIndex) is in range.
			pages.ensureCapacity(pageIndex + 1 - pages.size);
			pages.size = Math.max(pages.size, pageIndex + 1);
	
			pages.set(pageIndex, sb.toString());

			alphabets.ensureCapacity(pageIndex + 1 - alphabets.size);
			alphabets.size = Math.max(alphabets.size, pageIndex + 1);
			String alphabet;
			// When the queue was already empty, the page is blank and gets no range label.
			if (firstNameAdded == null) {
				alphabet = "";
			} else {
				String firstStripped = firstNameAdded.replace(" ", "");
				String lastStripped = lastNameAdded.replace(" ", "");
				// The label is the first three non-space characters of the page's first and last
				// names, e.g. "Ab Cdef" to "Xy" gives "AbC-Xy"; shorter names are used whole.
				alphabet = firstStripped.substring(0, Math.min(3, firstStripped.length()))
							+ "-"
							+ lastStripped.substring(0, Math.min(3, lastStripped.length()));
			}
			alphabets.set(pageIndex, alphabet);
			alphabetText.setString(alphabet);
		}
	}

	private Text getText(World world, Element element) {
		// Reads the Text held by the element's TextDisplayLayoutSync component.
		return getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, getElementIDForElement(world, element)).text;
	}
	

	public static class GuestBookHandler extends Component {
		public int scrollIndex;
		public Array<String> alphabetStringPerPage = new Array<>();
		public Array<String> namesStringPerPage = new Array<>();
		public StringBuilder sb = new StringBuilder();
		/**
		 * -1 never equals a valid index, which forces the first render and blocks turn input until
		 * it has happened.
		 */
		public int prevScrollIndex = -1;

		public Array<String> nameQueue; // front of stack is bottom of pile
		{
			// Trims and normalizes CRLF and CR line endings to \n, so each line becomes one name
			// and a trailing newline adds no empty entry.
			String[] names = FileUtils.readString("guestBookNames.tsv").trim().replaceAll("\\r?\\n|\\r", "\n").split("\n");
			nameQueue = new Array<>(names.length);
			// The reverse order lets pop() hand out names in file order.
			for (int i = names.length - 1; i >= 0; i--) { // insert backwards
				nameQueue.add(names[i]);
			}

			alphabetStringPerPage.addAll("", "");
			// Seeds spread 0 as already built, so queued names start filling from page 2.
			namesStringPerPage.addAll("", "\n\n\nThanks to our 1,021\nKickstarter backers!"); // first spread: blank page and thanks message
		}
	}

	private static enum Element implements LayoutHardcodeBindings.IElementLabel {
		back_button,
		guestbook_base,
		page_shadow,
		guestbook_page1,
		guestbook_page2,
		guestbook_page3,
		stitch_shadow_1,
		stitch_shadow_2,
		stitch_shadow_3,
		stitch_shadow_4,
		seam_top1,
		seam_base2,
		seam_mid2,
		seam_mid,
		seam_base1,
		alphabet_page_1,
		alphabet_page_2,
		names_list_1,
		names_list_2,
		guestbook_corner_TL,
		guestbook_corner_TR,
		guestbook_corner_BR,
		guestbook_corner_BL,
		page_turn_R,
		page_turn_Lv,
		top_stitch1,
		top_stitch2,
		top_stitch3,
		top_stitch4,
		bottom_stitch4,
		bottom_stitch3,
		bottom_stitch2,
		bottom_stitch1,
		left_stitch1,
		left_stitch2,
		left_stitch3,
		right_stitch4,
		right_stitch3,
		right_stitch1,
		ribbon,
		turn_button_l,
		turn_button_r,
	}
}
