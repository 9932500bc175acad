/*
 * Layout data for a button element, with clickAnywhere off by default.
 */
package com.df.dogsledsaga.screenlayout.datacomponents;

import com.artemis.Component;

public class ButtonData extends Component {

	public boolean clickAnywhere;
}
