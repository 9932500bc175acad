/*
 * Counts each TerrainCamera's freezeTime down by the frame delta while it is positive, so it can
 * end slightly below zero; CameraFlashSystem sets it to 2/24 s on each flash.
 */
package com.df.dogsledsaga.systems.race;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.systems.EntityProcessingSystem;
import com.df.dogsledsaga.c.camera.TerrainCamera;

public class CameraFreezeTimeSystem extends EntityProcessingSystem {
	
	ComponentMapper<TerrainCamera> tcMapper;

    public CameraFreezeTimeSystem() {
        super(Aspect.all(TerrainCamera.class));
    }
	
    @Override
	protected void process(Entity e) {
		TerrainCamera tc = tcMapper.get(e);
		
		if (tc.freezeTime > 0) {
			tc.freezeTime -= world.delta;
		}
	}
}
