/*
 * Animates large wooden tokens that spawn just above the top of the screen and travel toward a
 * target point. createBigToken is the shared factory: it places a BigToken entity at the spawn
 * point and gives it a random spin, a random speed and a heading toward the target. TokenSystem
 * and the grain renderer are added to this screen's world to act on these components. The screen
 * creates one token on entry and another at a random point each time SPACE is pressed.
 */
package com.df.dogsledsaga.screens;

import com.artemis.BaseSystem;
import com.artemis.Component;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.screens.abstracts.AbstractMenuScreen;
import com.df.dogsledsaga.screens.utils.ScreenSelectionUtils;
import com.df.dogsledsaga.systems.menu.TokenSystem;
import com.df.dogsledsaga.systems.renderers.TokenGrainRenderSystem;

public class TokenGetScreen extends AbstractMenuScreen
{

    private TokenGetScreen.BigToken dummyToken;
    private float animTime;
    private Entity dummyTokenEntity;

    private boolean play = true;

    public TokenGetScreen() {
    }

    @Override
    protected boolean hasSweater() {return false;}

    @Override
    protected boolean hasPadding() {
        return false;
    }

    @Override
    protected void addSystems(WorldConfigurationBuilder worldConfiguration) {
        worldConfiguration.with(new TokenSystem());
    }

    @Override
    protected void addRenderSystems(WorldConfigurationBuilder worldConfiguration) {
        super.addRenderSystems(worldConfiguration);
        TokenGrainRenderSystem system = new TokenGrainRenderSystem();
        worldConfiguration.with(system);
        passiveSystems.add(system);
        // The grain renderer is also listed in passiveSystems and put at index 0 of renderSystems,
        // ahead of anything the superclass added.
        renderSystems.insert(0, system);
    }

    @Override
    protected void initialize() {
        super.initialize();
        // Target x 189 equals BigToken.SPAWN_X, so dx is zero and this first token's heading
        // points straight along the y axis.
        dummyTokenEntity = createBigToken(world, 189, 96);
        dummyToken = dummyTokenEntity.getComponent(TokenGetScreen.BigToken.class);

        // Inserted at index 0 so it sees key presses before the other processors; returning false
        // lets them still receive every key, SPACE included.
        inputMultiplexer.addProcessor(0, new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                if (keycode == Input.Keys.SPACE) {
                    // The x range 64..362 minus 24 gives 40..338 and the y range 64..176 minus 24
                    // gives 40..152; 24 is half of the 48 px token box used by addPart.
                    createBigToken(world, Rand.range(64f, 362f) - 24, Rand.range(64f, 176f) - 24);
                }
                return false;
            }
        });
    }

    @Override
    public ScreenList getBackButtonDestination() {
        return ScreenSelectionUtils.getNextScreen();
    }

    public static Entity createBigToken(World world, float destX, float destY) {
        Entity tokenE = world.createEntity();
        EntityEdit edit = tokenE.edit();
        Position pos = edit.create(Position.class);
        // The spawn y is read when each token is created, so it follows the current screen origin
        // and height.
        pos.set(TokenGetScreen.BigToken.SPAWN_X, TokenGetScreen.BigToken.getSpawnY());
        TokenGetScreen.BigToken tokenC = edit.create(TokenGetScreen.BigToken.class);
        tokenC.rotation = Rand.range(360f);
        tokenC.v = Rand.range(3f, 6f);
        // MathUtils.atan2 gives radians from the spawn point to the target; with dx 0 and a target
        // below the spawn point, the angle is -π/2.
        tokenC.angle = MathUtils.atan2(destY - pos.y, destX - pos.x);
        // Only the target y is kept; no target x is stored.
        tokenC.destY = destY;
        return tokenE;
    }


    public static class BigToken extends Component
    {

        public NestedSprite tokenNS = new NestedSprite();
        public Sprite grainFace, grainInset;

        /**
         * rotation starts in [0, 360), v in [3, 6) and angle in radians, all set by
         * createBigToken.
         */
        public float prevRotation, rotation, v, angle, destY;

        public static final int MAX_TOKENS = 64;
        public static Color
                faceColor = new Color(.8039216f, .73333335f, .57254905f, 1),
                faceGrainColor = new Color(.75686276f, .69803923f, .56078434f, 1),
                edgeColor = new Color(.52156866f, .47843137f, .37254903f, 1),
                insetColor = new Color(.73333335f, .6509804f, .49019608f, 1),
                insetGrainColor = new Color(.7019608f, .6117647f, .43137255f, 1);

        public static int SPAWN_X = 189;

        /**
         * The eight constants follow the same order as the eight addPart calls in the constructor;
         * rotate marks the three emblem edges and the emblem face, and grainLayer is 0, 1 or 2.
         */
        public static enum Part
        {
            EDGE(false, 0), FACE(false, 1),
            INSET_EDGE(false, 0), INSET_FACE(false, 2),
            EMBLEM_EDGE_0(true, 0), EMBLEM_EDGE_1(true, 0), EMBLEM_EDGE_2(true, 0), EMBLEM_FACE(true, 1);

            private boolean rotate;
            private int grainLayer;

            Part(boolean rotate, int grainLayer) {
                this.rotate = rotate;
                this.grainLayer = grainLayer;
            }

            public int getMaskLayer() {
                return grainLayer;
            }

            public boolean shouldRotate() {
                return rotate;
            }
        }

        public static int getSpawnY() {
            // Twenty units past the top of the visible area, truncated to int.
            return (int) (GameRes.screenOriginY + GameRes.currentHeight + 20);
        }

        /**
         * Needs DogSledSaga.instance and its atlas manager to exist, since every sprite comes from
         * the atlas; this runs whenever edit.create builds the component.
         */
        public BigToken() {
            addPart("token-big-full-circle", edgeColor, 0, 0);
            addPart("token-big-full-circle", faceColor, 2, 2);
            addPart("token-big-inner-circle", edgeColor, 3, 3);
            addPart("token-big-inner-circle", insetColor, 2, 2);
            addPart("token-big-emblem", edgeColor, 1, 2);
            addPart("token-big-emblem", edgeColor, 1, 1);
            addPart("token-big-emblem", edgeColor, 2, 1);
            addPart("token-big-emblem", faceColor, 2, 2);

            // The two woodgrain sprites are kept apart from tokenNS, one tinted for the face and
            // one for the inset.
            grainFace = DogSledSaga.instance.atlasManager.createSprite("token-big-woodgrain");
            grainFace.setScale(0.25f);
            grainFace.setColor(faceGrainColor);
            grainInset = DogSledSaga.instance.atlasManager.createSprite("token-big-woodgrain");
            grainInset.setScale(0.25f);
            grainInset.setColor(insetGrainColor);
        }

        // Adds a tinted sprite centred in the 48px token, shifted by the given offset
        private void addPart(String name, Color color, int offsetX, int offsetY)
        {
            Sprite p = DogSledSaga.instance.atlasManager.createSprite(name);
            p.setScale(0.25f);
            p.setColor(color);
            // Example: with a width of 40 and an offset of 2, x = 2 + (48 - 40) / 2 = 6; the cast
            // drops any fraction.
            int x = (int) (offsetX + ((48 - p.getWidth()) / 2));
            int y = (int) (offsetY + ((48 - p.getHeight()) / 2));
            tokenNS.addSprite(p, x, y);
        }

    }
}
