package com.df.dogsledsaga;

import static org.junit.Assert.assertTrue;

import com.artemis.Aspect;
import com.artemis.Entity;
import com.artemis.World;
import com.artemis.managers.GroupManager;
import com.artemis.utils.IntBag;
import com.df.dogsledsaga.c.menu.kennel.KennelDog;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.screens.abstracts.RenderableScreen;
import com.df.dogsledsaga.systems.menu.kennel.KennelHeartPopupSystem;

import org.junit.Test;

public class KennelPettingTest {
	@Test public void scratch() {
		GameHarness h = KennelSetup.toKennel(0);
		World world = ((RenderableScreen) ScreenManager.getInstance().getCurrentScreenInstance()).getWorld();
		Entity dog = world.getSystem(GroupManager.class).getEntities("Dogs").get(0);
		Button b = dog.getComponent(Button.class);
		KennelDog kd = dog.getComponent(KennelDog.class);
		System.out.println("DOG rect " + b.rectangle + " enabled " + b.enabled + " layer " + b.layer);
		float x = b.rectangle.x + b.rectangle.width / 2, y = b.rectangle.y + 16;
		int sx = Math.round(x * 2), sy = Math.round(480 - y * 2);
		final com.badlogic.gdx.InputProcessor proc = h.input();
		final int[] pointer = {sx, sy, 0};
		com.badlogic.gdx.Input old = com.badlogic.gdx.Gdx.input;
		com.badlogic.gdx.Gdx.input = new com.badlogic.gdx.backends.headless.mock.input.MockInput() {
			@Override public com.badlogic.gdx.InputProcessor getInputProcessor() { return proc; }
			@Override public int getX() { return pointer[0]; }
			@Override public int getY() { return pointer[1]; }
			@Override public boolean isTouched() { return pointer[2] == 1; }
		};
		h.input().mouseMoved(sx, sy);
		h.frames(2);
		pointer[2] = 1;
		h.input().touchDown(sx, sy, 0, 0);
		h.frames(1);
		System.out.println("AFTER DOWN " + b.down + " petting " + world.getSystem(com.df.dogsledsaga.systems.menu.kennel.KennelOverseerSystem.class).getKennelOverseer().pettingDogIdx + " active " + world.getSystem(com.df.dogsledsaga.systems.ui.ButtonsSystem.class).isScreenActive());
		IntBag all = world.getAspectSubscriptionManager().get(Aspect.all(Button.class)).getEntities();
		for (int i = 0; i < all.size(); i++) { Button o = world.getMapper(Button.class).get(all.get(i)); if (o.rectangle != null && o.rectangle.contains(x, y)) System.out.println("HIT " + all.get(i) + " " + o.rectangle + " layer " + o.layer + " ca " + o.clickAnywhere + " " + o.action.getClass()); }
		int[][] path = {{12, 0}, {12, 12}, {-12, 12}, {-12, -12}, {12, -12}, {12, 12}, {-12, 12}, {-12, -12}};
		for (int[] p : path) {
			h.input().touchDragged(sx + p[0], sy + p[1], 0);
			h.frames(10);
			System.out.println("PET count " + world.getSystem(com.df.dogsledsaga.systems.menu.kennel.KennelOverseerSystem.class).getKennelOverseer().petCount + " down " + b.down);
		}
		pointer[2] = 0;
		h.input().touchUp(sx, sy, 0, 0);
		System.out.println("REACT " + kd.isReactingToPet);
		int hearts = 0;
		for (int i = 0; i < 60; i++) {
			h.frames(1);
			IntBag e = world.getAspectSubscriptionManager().get(Aspect.all(KennelHeartPopupSystem.HeartPopup.class)).getEntities();
			hearts = Math.max(hearts, e.size());
		}
		System.out.println("HEARTS " + hearts + " react " + kd.isReactingToPet + " t " + kd.reactingToPetTime);
		h.dispose();
	}

	@Test public void keys() {
		GameHarness h = KennelSetup.toKennel(0);
		World world = ((RenderableScreen) ScreenManager.getInstance().getCurrentScreenInstance()).getWorld();
		com.df.dogsledsaga.c.menu.kennel.KennelOverseer o = world.getSystem(com.df.dogsledsaga.systems.menu.kennel.KennelOverseerSystem.class).getKennelOverseer();
		for (int i = 0; i < 6; i++) {
			h.key(com.badlogic.gdx.Input.Keys.DOWN);
			h.frames(20);
			System.out.println("SEL after down " + o.selectedDogIdx + " cur " + world.getSystem(com.df.dogsledsaga.systems.ui.ButtonsSystem.class));
		}
		h.input().keyDown(com.badlogic.gdx.Input.Keys.SPACE);
		h.frames(5);
		System.out.println("PETIDX " + o.pettingDogIdx + " sel " + o.selectedDogIdx);
		for (int i = 0; i < 4; i++) { h.key(com.badlogic.gdx.Input.Keys.LEFT); h.key(com.badlogic.gdx.Input.Keys.RIGHT); }
		System.out.println("PETCOUNT " + o.petCount + " sel " + o.selectedDogIdx);
		h.input().keyUp(com.badlogic.gdx.Input.Keys.SPACE);
		int hearts = 0;
		for (int i = 0; i < 60; i++) {
			h.frames(1);
			IntBag e = world.getAspectSubscriptionManager().get(Aspect.all(KennelHeartPopupSystem.HeartPopup.class)).getEntities();
			hearts = Math.max(hearts, e.size());
		}
		System.out.println("KHEARTS " + hearts + " top " + KennelSetup.top());
		h.dispose();
	}

	@Test public void mentorBack() {
		GameHarness h = KennelSetup.toKennel(0);
		h.click(392, 218); // Journal
		h.frames(120);
		h.click(10, 225); // Mentor tab
		h.frames(120);
		h.click(80, 46); // Ask
		h.frames(120);
		System.out.println("TOP1 " + KennelSetup.top());
		h.input().keyDown(com.badlogic.gdx.Input.Keys.ESCAPE);
		h.frames(1);
		h.input().keyUp(com.badlogic.gdx.Input.Keys.ESCAPE);
		World world = ((RenderableScreen) ScreenManager.getInstance().getCurrentScreenInstance()).getWorld();
		String prev = null;
		for (int f = 0; f < 400; f++) {
			IntBag ids = world.getAspectSubscriptionManager().get(Aspect.all(com.df.dogsledsaga.screenlayout.datacomponents.ElementData.class)).getEntities();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < ids.size(); i++) { String l = world.getMapper(com.df.dogsledsaga.screenlayout.datacomponents.ElementData.class).get(ids.get(i)).label; if (l != null && (l.contains("scroll") || l.equals("left-page"))) sb.append(l).append('=').append(ids.get(i)).append(' '); }
			if (!sb.toString().equals(prev)) System.out.println("F" + f + " " + sb + " top " + KennelSetup.top());
			prev = sb.toString();
			try { h.frames(1); } catch (Throwable t) { System.out.println("NPE at frame " + f);
				for (String l : new String[] {"left-page", "left-page-scroll-up", "left-page-scroll-down"}) {
					int el = com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack.getElementIDForElement(world, l);
					Button bt = el < 0 ? null : world.getMapper(Button.class).get(el);
					System.out.println("EL " + l + " " + el + " btn " + bt + " action " + (bt == null ? null : bt.action.getClass().getName() + " disp " + bt.action.getDisplay()));
				}
				break; }
		}
		System.out.println("TOP2 " + KennelSetup.top());
		h.dispose();
	}
}
