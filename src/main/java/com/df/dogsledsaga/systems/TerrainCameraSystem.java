/*
 * Each frame, moves every camera target to its entity's world position plus its offset, and
 * records how far it moved in x per frame, normalized to 60fps. In end(), it then eases the camera
 * on the tagged "Terrain" entity toward that camera's own target. When maintainVelocity is set,
 * the camera also coasts by its own velocity, and its x easing factor depends on its speed. Y
 * always eases at a fixed rate, and shake decays and jitters both axes.
 */
package com.df.dogsledsaga.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.managers.TagManager;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.camera.CameraTarget;
import com.df.dogsledsaga.c.camera.TerrainCamera;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.utils.Tweens;

public class TerrainCameraSystem extends GamePausableProcessingSystem
{
    ComponentMapper<CameraTarget> ctMapper;
    ComponentMapper<WorldPos> wpMapper;

    private TerrainCamera terrainCam;

    private float time;


    public TerrainCameraSystem(IPausableScreen screen) {
        super(Aspect.all(CameraTarget.class, WorldPos.class), screen);
    }

    public TerrainCameraSystem() {
        super(Aspect.all(CameraTarget.class, WorldPos.class));
    }


    public TerrainCamera getTerrainCam()
    {
        // Cached on the first call, so the "Terrain" tag must be registered before end() first
        // runs.
        if (terrainCam == null)
            terrainCam = world.getSystem(TagManager.class).getEntity("Terrain").getComponent(TerrainCamera.class);

        return terrainCam;
    }


    @Override
    protected void process(int e) {
        CameraTarget ct = ctMapper.get(e);
        WorldPos wp = wpMapper.get(e);

        // Computed before ct.x is overwritten, so the old x is still available. For example,
        // moving 2 units in 1/30s gives 2 / (1/30 * 60) = 1 unit per 60fps frame.
        ct.velocity = (wp.x + ct.offsetFromWorldPosX - ct.x) / (world.delta * 60f);//per-frame velocity normalized to 60fps
        ct.x = wp.x + ct.offsetFromWorldPosX;
        ct.y = wp.y + ct.offsetFromWorldPosY;
    }


    @Override
    protected void end()
    {
        TerrainCamera cam = getTerrainCam();
        CameraTarget target = cam.target;

        if (target != null)
        {
            float d = world.getDelta() * 60f;
            if (cam.maintainVelocity)
                cam.x += cam.velocity * d;
            //get an easing value for the width of the lerp
            float lerpEase = cam.maintainVelocity ? Range.limit(Tweens.easeInOutCube(Math.abs(cam.velocity), 0f, 1f, 7f), 0f, 1f) : 0f;
            // Both easing factors come from Range.toRange using lerpEase and this shared width;
            // lerpEase is 0 when velocity is not maintained.
            float lerpW = 0.03f;
            float lerp = Range.toRange(lerpEase, lerpW, 0.020f);
            float velLerp = Range.toRange(lerpEase, lerpW, 0.010f);
            if (cam.overrideLerp)
                lerp = cam.lerpOverrideVal;
            // Moves a fixed fraction of the remaining gap each frame, not scaled by delta. For
            // example, lerp 0.03 and a 100-unit gap moves the camera 3 units.
            cam.x += (target.x - cam.x) * lerp;
            cam.y += (target.y - cam.y) * 0.045f;
            if (cam.maintainVelocity)
                cam.velocity += (target.velocity - cam.velocity) * velLerp;

            time += world.delta;

            // Shake drops by 0.15 per frame down to 0, so a shake of 0.6 lasts four frames.
            if (cam.shake > 0f)
                cam.shake = Math.max(cam.shake - 0.15f, 0f);

            // Random offsets in [-shake, shake] are added every frame; they are zero once shake
            // reaches 0.
            cam.x += Rand.range(-cam.shake, cam.shake);
            cam.y += Rand.range(-cam.shake, cam.shake);
        }
    }
}
