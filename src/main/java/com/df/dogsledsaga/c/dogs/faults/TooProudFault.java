/*
 * Marker component holding one flag recording that this fault has activated.
 */
package com.df.dogsledsaga.c.dogs.faults;

import com.artemis.Component;

public class TooProudFault extends Component {
    public boolean activated;
}
