/*
 * Runs a hunger simulation, with nothing drawn on screen, when Space is pressed, logging how often
 * dogs need food over one race distance. show makes this screen the input processor, and keyDown
 * calls simulateRace. simulateRace builds a separate Artemis world with HungerSystem, GroupManager
 * and TagManager, creates the demo team on a league-one track and steps the world at a fixed
 * delta. On each step, any dog whose fullness has dropped below the mid cutoff is fed, and its
 * time since the last feeding is added to a running total. The other Screen lifecycle methods do
 * nothing.
 */
package com.df.dogsledsaga.screens.tests;

import com.artemis.Entity;
import com.artemis.World;
import com.artemis.WorldConfiguration;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.artemis.utils.Bag;
import com.artemis.utils.ImmutableBag;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.FloatArray;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.dogs.Hunger;
import com.df.dogsledsaga.c.team.Team;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.enums.League;
import com.df.dogsledsaga.factories.RaceTrackFactory;
import com.df.dogsledsaga.factories.TeamFactory;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.screens.abstracts.RenderableScreen;
import com.df.dogsledsaga.systems.race.HungerSystem;

public class HungerTestScreen implements Screen, InputProcessor {
    protected InputMultiplexer inputSystem;

    @Override
    public void show() {
        // This screen is the multiplexer's only processor, so it receives all input while shown.
        inputSystem = new InputMultiplexer(this);
        Gdx.input.setInputProcessor(inputSystem);
    }

    private void simulateRace() {
        WorldConfiguration worldConfiguration = new WorldConfiguration();
        worldConfiguration.setSystem(new HungerSystem());
        worldConfiguration.setSystem(new GroupManager());
        worldConfiguration.setSystem(new TagManager());

        World world = new World(worldConfiguration);
        // With a fixed step, time and each timeToHunger entry grow by TIMESTEP per iteration,
        // whatever the frame rate.
        world.setDelta(RenderableScreen.TIMESTEP);

        // Demo team data is loaded from the save data, and the team's dogs are read from the Dogs
        // group below.
        Entity teamEntity = TeamFactory.createTeam(world, RaceTrackFactory.createRaceTrack(League.ONE), SaveDataManager.get().loadTeamData(TeamData.Type.DEMO, true));
        Team team = teamEntity.getComponent(Team.class);
        team.raceActive = true;
        ImmutableBag<Entity> dogEntites = world.getSystem(GroupManager.class).getEntities("Dogs");
        Bag<Hunger> hungers = new Bag<>();
        // Parallel to hungers: index i holds how long dog i has gone since its last feeding,
        // starting at 0.
        FloatArray timeToHunger = new FloatArray();
        for (int i = 0; i < dogEntites.size(); i++) {
            Hunger hunger = dogEntites.get(i).getComponent(Hunger.class);
            hungers.add(hunger);
            timeToHunger.add(0f);
        }

        float raceLength = 25560f;
        int foodCount = 0;
        float time = 0f;
        float totalTimeToHunger = 0f;
        // Logs 25560 / 5.36 / 60, about 79.5, as a projected time to compare with the simulated
        // result.
        Gdx.app.log("Projected time", "" + (raceLength / 5.36f / 60f));
        // Distance grows by team.speed on each step, so the loop ends only while that speed is
        // positive; a higher speed means fewer world steps.
        for(float dist = 0f; dist < raceLength; dist += team.speed) {
            time += world.getDelta();
            world.process();
            for (int i = 0; i < hungers.size(); i++) {
                Hunger hunger = hungers.get(i);
                timeToHunger.set(i, timeToHunger.get(i) + world.getDelta());
                // A dog below the mid cutoff gains a random 0.45 to 0.6 of fullness, clamped to
                // 0..1, so 0.2 plus 0.5 gives 0.7, and any sum above 1 becomes 1. Its rate resets
                // to the minimum, and its elapsed time moves into the total.
                if(hunger.fullness < Hunger.fullnessCutoffMid) {
                    hunger.fullness += Rand.range(0.45f, 0.6f);
                    hunger.fullness = Range.limit(hunger.fullness, 0f, 1f);
                    hunger.rate = Hunger.rateMin;
                    foodCount++;
                    totalTimeToHunger += timeToHunger.get(i);
                    timeToHunger.set(i, 0f);
                }
            }
        }
        // The average is totalTimeToHunger / foodCount; with no feedings this is 0/0 in float
        // math, which logs NaN.
        Gdx.app.log("Simulation", foodCount + " foods in " + time  + " seconds, avg timeToHunger " + (totalTimeToHunger/foodCount));
    }

    @Override
    public void render(float delta) {

    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {

    }

    @Override
    public boolean keyDown(int keycode) {
        if(keycode == Keys.SPACE) {
            // The whole simulation runs inside this key event, so the frame waits until it
            // finishes.
            simulateRace();
        }
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }
}
