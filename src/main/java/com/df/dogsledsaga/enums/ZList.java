package com.df.dogsledsaga.enums;

/**
 * General z depths for all objects in the game, ordered from the front-most (cursor) to the back-most (sky).
 */
public enum ZList {
    // Top layer
    CURSOR,
    /**
     * Position in this list is the depth order the class comment describes; moving a constant
     * moves its layer.
     */
    UI_F,
    UI_C,
    UI_B,

    LAYER1_F,
    FOOD,

    LAYER1_C,
    LAYER1_B,

    LAYER2_F,

    TEAM,
    ROPE,
    WARNING_SIGNS,

    LAYER2_C,
    LAYER2_B,

    LAYER3_F,
    LAYER3_C,

    LAYER3_B,
    OPPONENTS,

    LAYER4_F,
    LAYER4_C,
    LAYER4_B,

    LAYER5_F,
    LAYER5_C,
    LAYER5_B,

    LAYER6_C,

    // Sky
    SKY_F,
    SKY_B;

}
