/*
 * Reveals each CrawlText entity's text one glyph at a time by raising its truncate index, after an
 * optional delay, at one glyph per interval of world time.
 */
package com.df.dfgdxshared.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.artemis.systems.IteratingSystem;
import com.df.dfgdxshared.components.CrawlText;
import com.df.dfgdxshared.display.Text;

/**
 * For entities having a {@link CrawlText} component, advances {@link Text#getTruncateIndex()} of its text
 */
@Wire
public class CrawlTextSystem extends IteratingSystem {
    ComponentMapper<CrawlText> ctMapper;

    public CrawlTextSystem() {
        super(Aspect.all(CrawlText.class));
    }

    @Override
    protected void process(int e) {
        CrawlText crawl = ctMapper.get(e);

        if (crawl.delay > 0) {
            // Leftover delay is not carried over; crawling starts on the first step after delay is
            // no longer positive.
            crawl.delay -= world.getDelta();
        }
        else {
            Text text = crawl.text;

            if (text.getTruncateIndex() < text.getGlyphCount()) {
                crawl.timeTillNext -= world.getDelta();

                // Catches up by several glyphs when the delta exceeds interval, so interval must
                // be positive for the loop to end. Example: timeTillNext 0.01 with delta 1/60
                // gives -0.0067, which reveals one glyph and leaves 0.0433.
                while (crawl.timeTillNext <= 0) {
                    crawl.timeTillNext += crawl.interval;
                    text.setTruncateIndex(text.getTruncateIndex() + 1);
                }
            }
        }
    }

    @Override
    protected void inserted(int e) {
        CrawlText crawl = ctMapper.get(e);
        // Hides the whole text as soon as the entity joins the system.
        crawl.text.setTruncateIndex(0);
    }
}
