package com.df.dogsledsaga.c.worldpos;

import com.artemis.Component;

/**
 * Marks an entity whose world position moves along with the team.
 */
public class FollowsTeam extends Component {
}
