/*
 * Component carrying one float of extra ready time for this dog fault.
 */
package com.df.dogsledsaga.c.dogs.faults;

import com.artemis.Component;

public class MissCatchFault extends Component {
    public float extraReadyTime;
}
