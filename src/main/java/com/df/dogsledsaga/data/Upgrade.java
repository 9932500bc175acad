/*
 * Holds one team upgrade: its type, level and sponsorship tier, written to and read from JSON
 * through libGDX's Json.Serializable. UpgradeType maps a level to its effect value, builds the
 * effect and display strings, and lazily creates and caches each type's three colours.
 * SponsorshipType maps a team's fame level to the highest upgrade level that tier allows, and
 * gives its slot count. A team may hold several upgrades of one type, and the effective level is
 * the highest one found.
 */
package com.df.dogsledsaga.data;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.managers.GameStrings;
import com.df.dogsledsaga.utils.StringUtils;

import java.util.EnumMap;
import java.util.Locale;

public class Upgrade implements Json.Serializable {
    /**
     * 4 matches the top level handled by the getValByLvl switches and the fame thresholds.
     */
    public static int MAX_LVL = 4;
    public UpgradeType type;
    public int lvl;
    /**
     * Stays STANDARD unless a constructor or read sets it.
     */
    public SponsorshipType sponsorshipType = SponsorshipType.STANDARD;

    /**
     * libGDX Json creates an instance through this no-argument constructor and then calls read to
     * fill it.
     */
    public Upgrade() {

    }

    public Upgrade(UpgradeType type, int lvl) {
        this.type = type;
        this.lvl = lvl;
    }

    public Upgrade(UpgradeType upgradeType, int lvl, SponsorshipType sponsorshipType) {
        this.type = upgradeType;
        this.lvl = lvl;
        this.sponsorshipType = sponsorshipType;
    }


    public Upgrade(Upgrade upgrade) {
        this(upgrade.type, upgrade.lvl, upgrade.sponsorshipType);
    }

    /**
     * ROPE and SLED choose a singular or plural string key by value. BAG shows the bag size, and
     * MONEY shows a percentage, e.g. level 2 gives 0.1 * 100 = 10.
     */
    public static String getEffectsString(Upgrade upgrade) {
        String s = "";
        int val;

        switch (upgrade.type) {
            case ROPE:
                val = (int) upgrade.type.getValByLvl(upgrade.lvl);

                s = (val == 1) ? GameStrings.get("upgrade-type.rope.description-singular", String.valueOf(val)) :
                        GameStrings.get("upgrade-type.rope.description-plural", String.valueOf(val));

                break;
            case SLED:
                val = (int) upgrade.type.getValByLvl(upgrade.lvl);

                s = (val == 1) ? GameStrings.get("upgrade-type.sled.description-singular", String.valueOf(val)) :
                        GameStrings.get("upgrade-type.sled.description-plural", String.valueOf(val));

                break;
            case BAG:
                val = (int) upgrade.type.getValByLvl(upgrade.lvl);

                s = GameStrings.get("upgrade-type.bag.description", String.valueOf(val));

                break;
            case MONEY:
                val = (int) (upgrade.type.getValByLvl(upgrade.lvl) * 100f);

                s = GameStrings.get("upgrade-type.money.description", String.valueOf(val));

                break;
        }


        return s;
    }

    /**
     * Returns the first upgrade of the type in list order, or null if there is none; this differs
     * from getMaxUpgrade, which picks the highest level.
     */
    public static Upgrade getForType(UpgradeType type, TeamData teamData) {
        for (Upgrade upgrade : teamData.upgrades) {
            if (upgrade.type == type) {
                return upgrade;
            }
        }

        return null;
    }

    @Override
    public void write(Json json) {
        // Enums are stored by name, and read turns them back with valueOf, so renaming a constant
        // breaks older saves.
        json.writeValue("type", type.toString());
        json.writeValue("lvl", lvl);
        json.writeValue("sponsorshipType", sponsorshipType.toString());

    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // A missing key or an unknown name throws here rather than falling back to a default.
        sponsorshipType = SponsorshipType.valueOf(jsonData.getString("sponsorshipType"));
        type = UpgradeType.valueOf(jsonData.getString("type"));
        lvl = jsonData.getInt("lvl");
    }

    @Override
    public boolean equals(Object obj) {
        // Two upgrades are equal only when type, level and tier all match; for anything else it
        // falls back to Object's identity check.
        if (obj instanceof Upgrade) {
            Upgrade upgrade = (Upgrade) obj;
            return (type == upgrade.type && lvl == upgrade.lvl && sponsorshipType == upgrade.sponsorshipType);
        }

        return super.equals(obj);
    }

    public enum UpgradeType {
        ROPE {
            @Override
            public float getValByLvl(int lvl) {
                return lvl;
            }


            @Override
            public Color createPrimaryColor() {
                return Color.valueOf("a69361");
            }

            @Override
            public Color createSecondaryColor() {
                return Color.valueOf("6c5f41");
            }

            @Override
            public Color createTertiaryColor() {
                return Color.valueOf("513c0d");
            }
        },
        SLED {
            @Override
            public float getValByLvl(int lvl) {
                return lvl;
            }


            @Override
            public Color createPrimaryColor() {
                return Color.valueOf("517cd4");
            }

            @Override
            public Color createSecondaryColor() {
                return Color.valueOf("25427f");
            }

            @Override
            public Color createTertiaryColor() {
                return Color.valueOf("031439");
            }

        }, BAG {
            @Override
            public float getValByLvl(int lvl) {
                // 6 at level 0 or any level outside 1–4, otherwise 6 plus the level.
                float val = 6;

                switch (lvl) {
                    case 1:
                        val = 7;
                        break;
                    case 2:
                        val = 8;
                        break;
                    case 3:
                        val = 9;
                        break;
                    case 4:
                        val = 10;
                        break;
                }

                return val;
            }

            @Override
            public Color createPrimaryColor() {
                return Color.valueOf("d03030");
            }

            @Override
            public Color createSecondaryColor() {
                return Color.valueOf("630000");
            }

            @Override
            public Color createTertiaryColor() {
                return Color.valueOf("4a0202");
            }

            @Override
            public String getDisplayName() {
                return GameStrings.get("upgrade-type.foodbag");
            }
        }, MONEY {
            @Override
            public float getValByLvl(int lvl) {
                // Returns a fraction, 0.05 per level up to 0.2 at level 4, and 0 for any level
                // outside 1–4; getEffectsString scales it to a percentage.
                float val = 0;

                switch (lvl) {
                    case 1:
                        val = 0.05f;
                        break;
                    case 2:
                        val = 0.1f;
                        break;
                    case 3:
                        val = 0.15f;
                        break;
                    case 4:
                        val = 0.2f;
                        break;
                }

                return val;
            }

            @Override
            public Color createPrimaryColor() {
                return Color.valueOf("dbd377");
            }

            @Override
            public Color createSecondaryColor() {
                return Color.valueOf("837e45");
            }

            @Override
            public Color createTertiaryColor() {
                return Color.valueOf("fff695");
            }

            @Override
            public String getDisplayName() {
                return GameStrings.get("upgrade-type.funding");
            }
        };

        /**
         * Colour caches, filled on each getter's first call; enum constants are single instances,
         * so every caller gets the same Color object.
         */
        Color primaryColor, secondaryColor, tertiaryColor;

        public abstract float getValByLvl(int lvl);

        public int getLvl(TeamData teamData) {
            return getMaxUpgrade(teamData, this);
        }

        public float getVal(TeamData teamData) {
            return getValByLvl(getLvl(teamData));
        }

        /**
         * Returns the highest level held for the type, and 0 when the team has no upgrades list or
         * no upgrade of that type; levels of 0 or below never raise it.
         */
        public static int getMaxUpgrade(TeamData teamData, UpgradeType upgradeType) {
            int upgradeLvl = 0;

            if (teamData.upgrades != null) {
                for (Upgrade upgrade : teamData.upgrades) {
                    if ((upgrade.type == upgradeType) && upgrade.lvl > upgradeLvl) {
                        upgradeLvl = upgrade.lvl;
                    }
                }
            }

            return upgradeLvl;
        }

        /**
         * Holds one entry per UpgradeType, so types the team lacks map to 0.
         */
        public static EnumMap<UpgradeType, Integer> getMaxUpgrades(TeamData teamData) {
            EnumMap<UpgradeType, Integer> map = new EnumMap(Upgrade.UpgradeType.class);

            for (Upgrade.UpgradeType upgradeType : Upgrade.UpgradeType.values()) {
                map.put(upgradeType, getMaxUpgrade(teamData, upgradeType));
            }

            return map;
        }

        public abstract Color createPrimaryColor();

        public abstract Color createSecondaryColor();

        public abstract Color createTertiaryColor();

        public Color getPrimaryColor() {
            return (primaryColor == null) ? (primaryColor = createPrimaryColor()) : primaryColor;
        }

        public Color getSecondaryColor() {
            return (secondaryColor == null) ? (secondaryColor = createSecondaryColor()) : secondaryColor;
        }

        public Color getTertiaryColor() {
            return (tertiaryColor == null) ? (tertiaryColor = createTertiaryColor()) : tertiaryColor;
        }

        /**
         * Every type shares this one icon name.
         */
        public String getIconName() {
            return "sponsor-icons";
        }

        /**
         * Built from the enum name through firstCap; BAG and MONEY override it with localized
         * strings.
         */
        public String getDisplayName() {
            return StringUtils.firstCap(toString());
        }
    }

    public enum SponsorshipType {
        //Levels get higher, the harder it is to get them.
        STANDARD(3, 9, 18, 30),
        MAJOR(2, 6, 12, 20),
        EXCLUSIVE(1, 3, 6, 10);

        /**
         * The minimum fame level for each upgrade level; higher tiers need less fame per level.
         */
        final int lvl1FameThresh, lvl2FameThresh, lvl3FameThresh, lvl4FameThresh;

        SponsorshipType(int lvl1FameThresh, int lvl2FameThresh, int lvl3FameThresh, int lvl4FameThresh) {
            this.lvl1FameThresh = lvl1FameThresh;
            this.lvl2FameThresh = lvl2FameThresh;
            this.lvl3FameThresh = lvl3FameThresh;
            this.lvl4FameThresh = lvl4FameThresh;
        }

        /**
         * Any level outside 1–4 falls back to the level-4 threshold.
         */
        public int getFameThresh(int lvl) {
            switch (lvl) {
                case 1:
                    return lvl1FameThresh;
                case 2:
                    return lvl2FameThresh;
                case 3:
                    return lvl3FameThresh;
                case 4:
                    return lvl4FameThresh;
                default:
                    return lvl4FameThresh;
            }
        }

        public int getSlots() {
            // Follows declaration order: STANDARD 1, MAJOR 2, EXCLUSIVE 3, so reordering the
            // constants changes the slot counts.
            return ordinal() + 1;
        }

        public String getDisplayName() {
            // Locale.US keeps the lowercasing the same whatever the device locale.
            return name().toLowerCase(Locale.US);
        }

        /**
         * Checks thresholds from the highest down. Example: fame 10 allows level 2 under STANDARD
         * (at least 9, below 18) but level 4 under EXCLUSIVE (at least 10).
         */
        public int getMaxLvl(int fameLevel) {
            return (fameLevel >= lvl4FameThresh) ? 4 : (fameLevel >= lvl3FameThresh) ? 3 : (fameLevel >= lvl2FameThresh) ? 2 :
                    (fameLevel >= lvl1FameThresh) ? 1 : 0;
        }
    }
}
