/*
 * Moves each editor camera target by its latest queued x and y input times its speed, once per
 * frame, changing its WorldPos directly.
 */
package com.df.dogsledsaga.systems.editors;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.systems.EntityProcessingSystem;
import com.df.dogsledsaga.c.editors.SceneEditorCamTarget;
import com.df.dogsledsaga.c.worldpos.WorldPos;

public class SceneEditorCamTargetSystem extends EntityProcessingSystem {
	ComponentMapper<SceneEditorCamTarget> sectMapper;
	ComponentMapper<WorldPos> wpMapper;

	public SceneEditorCamTargetSystem() {
		super(Aspect.all(SceneEditorCamTarget.class));
	}

	@Override protected void process(Entity e) {
		final SceneEditorCamTarget editorCamTarget = sectMapper.get(e);
		final WorldPos worldPos = wpMapper.get(e);
		// peek returns the newest input, so only the latest one counts. With speed 2 and a newest
		// x input of -1, x falls by 2 each frame.
		if (editorCamTarget.xInputs.size > 0) worldPos.x += editorCamTarget.xInputs.peek() * editorCamTarget.speed;
		if (editorCamTarget.yInputs.size > 0) worldPos.y += editorCamTarget.yInputs.peek() * editorCamTarget.speed;
	}
}
