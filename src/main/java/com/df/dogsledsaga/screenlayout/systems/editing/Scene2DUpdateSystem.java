/*
 * Ties entities carrying a Scene2DActor to one scene2d Stage. Each tick an actor is added to or
 * removed from the stage to match its active flag, and then the stage acts. The nested render
 * system draws that stage.
 */
package com.df.dogsledsaga.screenlayout.systems.editing;

import com.artemis.Aspect;
import com.artemis.BaseEntitySystem;
import com.artemis.BaseSystem;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.artemis.utils.IntBag;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

@Wire
public class Scene2DUpdateSystem extends BaseEntitySystem {
	public static class Scene2DActor extends Component {
		public Actor actor;
		/**
		 * Setting this to false takes the actor off the stage without removing the entity or
		 * component.
		 */
		public boolean active = true;
	}
	
	ComponentMapper<Scene2DActor> sdaMapper;
	Stage stage;
	
	// shared by all instances and kept after dispose
	public static Skin skin;

	public Scene2DUpdateSystem() {
		super(Aspect.all(Scene2DActor.class));
	}
	
	@Override
	protected void initialize() {
		super.initialize();
		stage = new Stage(new ScreenViewport());
		if (skin == null) {
			skin = new Skin(Gdx.files.internal("data/scene2dUIDefaults/uiskin.json"));
		}
	}
	
	@Override
	protected final void processSystem() {
		IntBag actives = subscription.getEntities();
		int[] ids = actives.getData();
		for (int i = 0, s = actives.size(); s > i; i++) {
			process(ids[i]);
		}
		if (stage != null)
			stage.act(world.delta);
	}
	
	protected void process(int entityId) {
		Scene2DActor scene2DActor = sdaMapper.get(entityId);
		Actor actor = scene2DActor.actor;
		// An actor counts as shown only when it is on this system's stage.
		boolean isActivated = actor.getStage() != null && actor.getStage() == stage;
		if (isActivated != scene2DActor.active) {
			if (scene2DActor.active) {
				stage.addActor(scene2DActor.actor);
			} else {
				actor.remove();
			}
		}
	}
	
	@Override
	protected void removed(int entityId) {
		Scene2DActor scene2DActor = sdaMapper.get(entityId);
		scene2DActor.actor.remove();
	}
	
	public void resize(int width, int height) {
		// Passing true centres the camera on the new size.
		stage.getViewport().update(width, height, true);
	}

	@Override
	protected void dispose() {
		super.dispose();
		stage.dispose();
		// Set to null so that processSystem and the render system skip a disposed stage.
		stage = null;
	}

	public Skin getSkin() {
		return skin;
	}
	
	public Stage getStage() {
		return stage;
	}
	
	/** Draws the stage of the Scene2DUpdateSystem. **/
	@Wire
	public static class Scene2DRenderSystem extends BaseSystem {
		/**
		 * Reads the update system's stage directly, and draws nothing once it is null.
		 */
		Scene2DUpdateSystem scene2DUpdateSystem; 
		
		/** processes but does not change the World delta. **/
		@Override
		protected void processSystem() {
			Stage stage = scene2DUpdateSystem.stage;
			if (stage == null) return;
			stage.draw();
		}
	}
}
