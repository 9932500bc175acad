/*
 * Marker component holding one on or off flag for this dog fault.
 */
package com.df.dogsledsaga.c.dogs.faults;

import com.artemis.Component;

public class BottomlessPitFault extends Component {
    public boolean active;
}
