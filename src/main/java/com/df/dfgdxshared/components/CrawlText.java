/*
 * Component holding text to reveal over time at interval seconds per step. Only the two-argument
 * constructor resets the text's truncate index to 0.
 */
package com.df.dfgdxshared.components;

import com.artemis.Component;
import com.df.dfgdxshared.display.Text;

public class CrawlText extends Component {
    public float interval= .0125f;
    public Text text;

    public float delay;
    public float timeTillNext;

    // Ctors
    public CrawlText() {}

    public CrawlText(Text text) {
        this.text= text;
    }

    public CrawlText(Text text, float interval) {
        this.text= text;
        this.interval= interval;

        text.setTruncateIndex(0);
    }
}
