/*
 * Component holding a horizontal offset and a timer for this dog fault.
 */
package com.df.dogsledsaga.c.dogs.faults;

import com.artemis.Component;

public class WaveringFault extends Component {
    public float offsetX;
    public float timer;
}
