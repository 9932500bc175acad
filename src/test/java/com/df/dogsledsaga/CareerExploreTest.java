package com.df.dogsledsaga;

import com.badlogic.gdx.Input;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.managers.SaveDataManager;

import org.junit.Test;

public class CareerExploreTest {
	static void dump() {
		com.artemis.World w = ((com.df.dogsledsaga.screens.abstracts.RenderableScreen) com.df.dogsledsaga.managers.ScreenManager.getInstance().getCurrentScreenInstance()).getWorld();
		com.df.dogsledsaga.c.camera.TerrainCamera cam = w.getSystem(com.artemis.managers.TagManager.class).getEntity("Terrain").getComponent(com.df.dogsledsaga.c.camera.TerrainCamera.class);
		System.out.println("cam " + cam.x);
		com.artemis.utils.IntBag b = w.getAspectSubscriptionManager().get(com.artemis.Aspect.all(com.df.dogsledsaga.c.scenery.Mounds.class)).getEntities();
		for (int i = 0; i < b.size(); i++) {
			com.df.dogsledsaga.c.scenery.Mounds m = w.getEntity(b.get(i)).getComponent(com.df.dogsledsaga.c.scenery.Mounds.class);
			System.out.println("mounds L" + m.layer.layerList + " r " + m.layer.layerList.getParallaxRatio() + " prog " + m.posProgress + " opts " + m.options.size + " ns " + m.ns.getChildCount() + " px " + w.getEntity(b.get(i)).getComponent(com.df.dfgdxshared.components.Position.class).x);
		}
	}
	@Test public void explore() {
		GameHarness h = new GameHarness();
		h.waitFor(ScreenList.TITLE_SCREEN, 30);
		h.frames(300);
		h.key(Input.Keys.SPACE);
		System.out.println("S1 " + h.waitFor(ScreenList.MAIN_MENU, 200));
		h.frames(60);
		h.key(Input.Keys.SPACE);
		System.out.println("S2 " + h.waitFor(ScreenList.MUSHER_SELECT, 400));
		h.frames(120);
		h.key(Input.Keys.SPACE);
		h.frames(60);
		System.out.println("S3 " + h.screen());
		try { h.key(Input.Keys.SPACE);
		h.frames(60); } catch (RuntimeException e) { System.out.println("CRASH on " + h.screen() + " notifs " + SaveDataManager.get().getTeamData().notifications); dump(); throw e; }
		TeamData td = SaveDataManager.get().getTeamData();
		System.out.println("S4 " + h.screen() + " musher " + td.musherType);
		System.out.println("S5 " + h.waitFor(ScreenList.OPENING_CINE, 400));
		for (int i = 0; i < 40 && h.screen() == ScreenList.OPENING_CINE; i++) {
			h.frames(120);
			h.key(Input.Keys.SPACE);
		}
		System.out.println("S6 " + h.waitFor(ScreenList.HIRE, 400));
		h.frames(100);
		h.dispose();
	}
}
