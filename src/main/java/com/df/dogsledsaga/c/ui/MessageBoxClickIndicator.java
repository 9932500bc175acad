/*
 * Component linking a message step to its nested sprite and text displays.
 */
package com.df.dogsledsaga.c.ui;

import com.artemis.Component;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.messages.MessageStep;

public class MessageBoxClickIndicator extends Component {
    public MessageStep tutorialStep;
    public NestedSprite ns;
    public Text text;

    /**
     * Artemis needs a no-argument constructor; it leaves all three fields null.
     */
    public MessageBoxClickIndicator() {
    }

    public MessageBoxClickIndicator(MessageStep tutorialStep, NestedSprite ns, Text text) {
        this.tutorialStep = tutorialStep;
        this.ns = ns;
        this.text = text;
    }
}
