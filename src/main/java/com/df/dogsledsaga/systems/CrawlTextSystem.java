/*
 * Reveals an entity's Text one glyph at a time. The delay is counted down first. After that, each
 * time timeTillNext reaches zero or below, the truncate index rises by one, until every glyph
 * shows.
 */
package com.df.dogsledsaga.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.df.dfgdxshared.components.CrawlText;
import com.df.dfgdxshared.display.Text;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;

@Wire
public class CrawlTextSystem extends GamePausableProcessingSystem {

	ComponentMapper<CrawlText> ctMapper;
	
	public CrawlTextSystem(){
		this(null);
	}
	
	public CrawlTextSystem(IPausableScreen screen) {
		super(Aspect.all(CrawlText.class), screen);
	}

	@Override
	protected void process(int e) {
		CrawlText crawl = ctMapper.get(e);
		if (crawl.delay > 0f){
			crawl.delay -= world.getDelta();
		}else{
			Text t = crawl.text;
			if (t.getTruncateIndex() < t.getGlyphCount()){
				crawl.timeTillNext -= world.getDelta();
				// Several glyphs can appear in one frame: with interval 0.05, timeTillNext 0.02
				// and delta 0.12, the loop runs three times.
				while (crawl.timeTillNext <= 0f){
					crawl.timeTillNext += crawl.interval;
					t.setTruncateIndex(t.getTruncateIndex() + 1);
				}
			}
		}
	}
	
	@Override
	protected void inserted(int id){
		super.inserted(id);
		// New crawls start with no glyphs shown.
		ctMapper.get(id).text.setTruncateIndex(0);
	}

}
