/*
 * Each frame, shows or hides the sprite at index 2 of each click indicator's display. It is shown
 * only when the text is no longer truncated and the tutorial step does not prevent advancing.
 */
package com.df.dogsledsaga.systems.messages;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.df.dogsledsaga.c.ui.MessageBoxClickIndicator;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

public class MessageBoxClickIndicatorSystem extends GamePausableProcessingSystem {
    ComponentMapper<MessageBoxClickIndicator> mbcnMapper;

    public MessageBoxClickIndicatorSystem(IPausableScreen screen) {
        super(Aspect.all(MessageBoxClickIndicator.class), screen);
    }

    @Override protected void process(int e) {
        MessageBoxClickIndicator notification = mbcnMapper.get(e);
        // A truncate index at or past the string length means the whole string is shown; for a
        // 20-character string, an index of 20 or more passes.
        if (notification.text.getTruncateIndex() >= notification.text.getString().length() && !notification.tutorialStep.preventAdvance) {
            notification.ns.setSpriteVisible(2, true);
        } else {
            notification.ns.setSpriteVisible(2, false);
        }
    }
}
