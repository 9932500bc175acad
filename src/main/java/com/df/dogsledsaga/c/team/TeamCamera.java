/*
 * Holds a camera's x and y offset and x and y wind values.
 */
package com.df.dogsledsaga.c.team;

import com.artemis.Component;

public class TeamCamera extends Component {
    public float offsetX;
    public float offsetY;
    public float windX;
    public float windY;
}
