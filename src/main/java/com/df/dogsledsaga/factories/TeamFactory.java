/*
 * Assembles the player's racing team. It builds a team entity with Team, Racer, TeamData, start
 * animation, position and camera components, then a food bag, the musher, its aim arc and two sled
 * sprays, and finally one race dog per slot. Ropes chain the musher's anchor to the first dog and
 * each dog to the next. The sled upgrade shifts which snow quality sets friction, while the dogs
 * receive the track's unshifted snow quality. The team entity is registered under the tag "Team"
 * and each rope joins the "Ropes" group.
 */
package com.df.dogsledsaga.factories;

import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.camera.CameraTarget;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.EyeCatchFlash;
import com.df.dogsledsaga.c.musher.Musher;
import com.df.dogsledsaga.c.team.Racer;
import com.df.dogsledsaga.c.team.Rope;
import com.df.dogsledsaga.c.team.RopeAnchor;
import com.df.dogsledsaga.c.team.Team;
import com.df.dogsledsaga.c.team.TeamCamera;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.team.TeamRaceStartAnim;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.data.Upgrade;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.SledType;
import com.df.dogsledsaga.enums.TerrainLayerList;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.enums.racetrackfields.SnowQuality;
import com.df.dogsledsaga.managers.RaceTrackManager;
import com.df.dogsledsaga.systems.race.RopeSystem;
import com.df.dogsledsaga.utils.DogDataUtils;
import com.df.dogsledsaga.utils.WorldPosUtils;

public class TeamFactory {

    /**
     * Reads the snow quality and team size from the track and delegates.
     */
    public static Entity createTeam(World world, RaceTrack raceTrack, TeamData teamData) {
        return createTeam(world, raceTrack.snowQuality, raceTrack.teamSize, teamData);
    }

    public static Entity createTeam(World world, SnowQuality snowQuality, int teamSize, TeamData teamData) {

        int ropeLvl = Upgrade.UpgradeType.ROPE.getLvl(teamData);
        Color ropeColor = null;
        // Rope color follows the rope upgrade level; default shares the case 0 branch, so any
        // unlisted level gets tan.
        switch(ropeLvl) {
            default:
            case 0: {
                ropeColor = new Color(0.6509804f, 0.5764706f, 0.38039216f, 1f); //tan
                break;
            }
            case 1: {
                ropeColor = new Color(0.53333336f, 0.53333336f, 0.53333336f, 1f); //grey
                break;
            }
            case 2: {
                ropeColor = new Color(0.62352943f, 0.32941177f, 0.32941177f, 1f); // red
                break;
            }
            case 3: {
                ropeColor = new Color(0.38039216f, 0.5764706f, 0.6509804f, 1f); //blue
                break;
            }
            case 4: {
                ropeColor = new Color(0.38431373f, 0.5921569f, 0.31764707f, 1f); // green
                break;
            }
        }

        FoodBagFactory.createFoodBag(world, (int) Upgrade.UpgradeType.BAG.getVal(teamData));

        Entity teamEntity = world.createEntity();
        EntityEdit e = teamEntity.edit();

        Team team = new Team(teamSize);
        e.add(team);
        int sledUpgradeOffset = (int) Upgrade.UpgradeType.SLED.getVal((teamData));
        SnowQuality[] snowQualities = SnowQuality.values();
        // The sled upgrade value is subtracted from the snow quality ordinal and limited to
        // 0..length-1 so the lookup stays inside the enum, e.g. ordinal 3 with offset 2 picks
        // index 1.
        SnowQuality offsetSnowQuality = snowQualities[Range.limit(snowQuality.ordinal() - sledUpgradeOffset,
                0, snowQualities.length - 1)];
        float frictionRatio = offsetSnowQuality.getFriction();
        team.frictionRatio = frictionRatio;
        team.ropeUpgradeLvl = (int) Upgrade.UpgradeType.ROPE.getValByLvl(ropeLvl);
        // The natural spacing between dogs is the x gap between slots 0 and 1 for this team size.
        team.naturalDogDist = DogFactory.getDogX(1, teamSize) - DogFactory.getDogX(0, teamSize);
        team.minSpeedRatio = offsetSnowQuality.getMinSpeedRatio();
        e.add(new Racer("player"));
        e.add(teamData);

        float x = getTeamX(teamSize);

        TeamRaceStartAnim startAnim = e.create(TeamRaceStartAnim.class);
        startAnim.delay = 3f;
        float desiredDurSec = 2f * 60f;
        float accel = 0.04f;
        // The formula sums a*T^2 and 0.5*a*T^2, i.e. 1.5*a*T^2; with a 0.04 and T 120 that is
        // 1.5*0.04*14400 = 864.
        startAnim.dist = (accel * desiredDurSec * desiredDurSec) + 0.5f * accel * desiredDurSec * desiredDurSec;

        Position position = e.create(Position.class);
        // Placed one unit above the top of terrain layer L2.
        position.set(x, TerrainLayerList.L2.getTop() - 1);
        WorldPos worldPos = WorldPosUtils.createWorldPosFromScreenPos(e.create(WorldPos.class),
                position.x, position.y, 0f, 0f, TerrainLayerList.L2);
        // The start animation keeps the world x converted from the screen position just set.
        startAnim.startX = worldPos.x;

        CameraTarget cameraTarget = new CameraTarget();
        // The offset moves the camera so the team's screen x lines up with the screen middle.
        cameraTarget.offsetFromWorldPosX = GameRes.MIDDLE_X - x;
        cameraTarget.offsetFromWorldPosY = 1;
        e.add(cameraTarget);
        e.create(TeamCamera.class);

        Upgrade fundingUpgrade = Upgrade.getForType(Upgrade.UpgradeType.MONEY, teamData);
        Entity musherEntity = MusherFactory.createMusher(world,
            teamData.musherType, SledType.get(teamData), teamData.sledpackHSV, teamSize, position, fundingUpgrade);
        Position musherPos = musherEntity.getComponent(Position.class);
        
        // modify rope
        Musher m = musherEntity.getComponent(Musher.class);
        // The musher's knot is tinted with the rope color so it matches the ropes made below.
        m.knotDisplay.setColor(ropeColor);

        MusherFactory.createAimArc(world, teamSize, musherPos);
        // Both sled sprays exist from the start, slow-down first, then speed-up, sharing the
        // musher's Position and the shifted friction.
        SnowSprayFactory.createSledSpeedSpray(world, musherPos, frictionRatio, false);
        SnowSprayFactory.createSledSpeedSpray(world, musherPos, frictionRatio, true);

        // Tutorial mode applies if either the current track or the team data is marked as
        // tutorial.
        boolean tutorialMode = RaceTrackManager.getRaceTrack().tutorial || (teamData.type == TeamData.Type.TUTORIAL);

        RopeAnchor fromAnchor = musherEntity.getComponent(RopeAnchor.class);

        float ropeLength;
        // Rope length depends on team size: 3 gives 57, 4 gives 52.5, any other size gives 50.
        if (teamSize == 3) {
            ropeLength = 57;
        } else if (teamSize == 4) {
            ropeLength = 52.5f;
        } else {
            ropeLength = 50f;
        }

        Entity prevDogEntity = null;
        // Runs for the smaller of the team size and the dogs assigned, so a short dog list gives a
        // shorter team.
        for (int i = 0; i < Math.min(teamSize, teamData.dogsForTask.size); i++) {
            DogData dogData = DogDataUtils.getDogDataByID(teamData, teamData.dogsForTask.get(i));
            Entity dogEntity = DogFactory.createRaceDog(world, position, dogData,
                snowQuality, i, teamSize, tutorialMode);
            RopeAnchor toAnchor = dogEntity.getComponent(RopeAnchor.class);

            // The first rope, from the musher, has 1 segment; the others have 4. prevDogEntity is
            // null for that first rope.
            createRope(world, fromAnchor, toAnchor, i == 0 ? 1 : 4, ropeLength, prevDogEntity, dogEntity, ropeColor);

            prevDogEntity = dogEntity;
            // Each dog's anchor becomes the start of the next rope, chaining the team.
            fromAnchor = toAnchor;
        }
        world.getSystem(TagManager.class).register("Team", teamEntity);
        return teamEntity;
    }

    public static int getTeamX(int teamSize) {
        // Smaller teams start further right: size 3 gives 39, 4 gives 27, 5 gives 15.
        return (5 - teamSize) * 12 + 15;//TODO is this a duplicate of team position x elsewhere?
    }

    /**
     * Builds one rope entity between two anchors, with one rope sprite and one hidden red outline
     * per segment; returns the entity after adding it to the "Ropes" group.
     */
    public static Entity createRope(World world, RopeAnchor fromAnchor, RopeAnchor toAnchor,
                             int segmentCount, float ropeLength, Entity fromDogEntity, Entity toDogEntity, Color ropeColor) {
        Entity e = world.createEntity();

        Rope c = new Rope(fromAnchor, toAnchor, segmentCount, ropeLength);
        c.fromDogEntity = fromDogEntity;
        c.toDogEntity = toDogEntity;
        e.edit().add(c);
        // The rope's Position starts at the from-anchor's current coordinates.
        e.edit().create(Position.class).set(fromAnchor.x, fromAnchor.y);

        EyeCatchFlash eyeCatchFlash = new EyeCatchFlash();
        eyeCatchFlash.totalLifespan = 0.2f;
        e.edit().add(eyeCatchFlash);

        NestedSprite nSprite = new NestedSprite();
        for (int i = 0; i < segmentCount; i++) {
            Sprite ropeSprite = DogSledSaga.instance.atlasManager.createSprite("rope",
                LightingScheme.LightLayer.LAYER2);
            ropeSprite.setOrigin(0, 1);
            ropeSprite.setColor(ropeColor);
            eyeCatchFlash.targets.add(ropeSprite);


            // The red outline quad is kept in outlinesArray so it can be shown per segment later;
            // it starts hidden.
            Quad outline = new Quad(1, 4, CommonColor.RED_VAL.get());
            outline.setOrigin(0, 0.5f);
            c.outlinesArray.add(outline);

            NestedSprite ropeNS = new NestedSprite();
            ropeNS.addSprite(outline, 0, 0.5f);
            // Index 0 is the outline because it is added before the rope sprite.
            ropeNS.setSpriteVisible(0, false);
            ropeNS.addSprite(ropeSprite);
            nSprite.addSprite(ropeNS);
            c.segmentNSArray.add(ropeNS);
        }

        c.ns = nSprite;
        Display display = e.edit().create(Display.class);
        display.displayable = nSprite;
        display.z = ZList.ROPE;

        // Multi-segment ropes are processed twice before their first frame; single-segment ropes
        // skip this.
        if (segmentCount > 1) {
            RopeSystem.processTaughtSegmentedRope(c);
            RopeSystem.processTaughtSegmentedRope(c);
        }
        
        world.getSystem(GroupManager.class).add(e, "Ropes");
        return e;
    }
}
