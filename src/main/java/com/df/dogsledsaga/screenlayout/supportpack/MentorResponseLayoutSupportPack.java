/*
 * Builds the mentor-response screen: a lined paper page rises from below, the prompt's response
 * crawls into a clipped window on it, and arrows or dragging scroll any overflow. Dismissing
 * slides the page aside while a closed journal slides in, then either leaves or fades to black
 * before the kennel screen. The element actions coordinate through one MentorResponseOverseer
 * component, created on first lookup on the entity tagged MESSAGE_TAG. Scroll offset and range
 * live in JournalLayoutStateSystem: the text listener sets the range, and the arrows and the drag
 * change the offset. The setters must run before the bindings act, because the closures read
 * prompt, storyMode and isConclusion.
 */
package com.df.dogsledsaga.screenlayout.supportpack;

import com.artemis.Component;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.components.CrawlText;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.display.Text.TextConfig;
import com.df.dfgdxshared.display.Text.TextSegment;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.Scissor;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.displayables.buttons.WiggleButtonDisplay;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.enums.TextConfigs;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.factories.menu.JournalScreenFactory;
import com.df.dogsledsaga.journal.JournalPrompt;
import com.df.dogsledsaga.managers.MusicManager;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.managers.SoundEffectManager;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings.BackButtonHardcodeBinding;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings.ElementHardcodeBinding;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings.IElementLabel;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings.ParentPositionHardcodeBinding;
import com.df.dogsledsaga.screenlayout.datacomponents.CustomDisplayData;
import com.df.dogsledsaga.screenlayout.datacomponents.DisplayData;
import com.df.dogsledsaga.screenlayout.datacomponents.PositionData;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screenlayout.systems.sync.TextDisplayLayoutSyncSystem.TextDisplayLayoutSync;
import com.df.dogsledsaga.systems.menu.JournalLayoutStateSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.uiactions.ScrollButtonAction;

/**
 * The setters return this so they can be chained; the closures made in createHardcodeBindings read
 * these fields when they run, not when they are created.
 */
public class MentorResponseLayoutSupportPack extends LayoutSupportPack {

  /**
   * Source of the response segments; it must be set before the text binding acts, or
   * getTextSegments throws a NullPointerException.
   */
  private JournalPrompt prompt;
  /**
   * When true, bg fades in and out, and goBack skips resetting the journal state system.
   */
  private boolean storyMode;
  /**
   * Passed to createJournalEntity as shouldDisplayTitle, choosing the titled ending sequence; it
   * also stops bg from fading out.
   */
  private boolean isConclusion;
  /**
   * The text binding registers this tag on the text element, so the overseer component lives on
   * the text entity.
   */
  public static final String MESSAGE_TAG = "MentorResponseMessage";
  /**
   * Flags all start false. shouldSkipAhead comes from a bg tap before the message is done and
   * makes the page finish rising and the crawl end at once. isMessageComplete is set by the paper
   * update. isDismissing is set by a bg tap or the back button and guards against starting a
   * second journal entity.
   */
  public static class MentorResponseOverseer extends Component {
    public boolean isMessageComplete, isRiseComplete, isDismissing, shouldSkipAhead;
  }

  public MentorResponseLayoutSupportPack setPrompt(JournalPrompt prompt) {
    this.prompt = prompt;
    return this;
  }

  public MentorResponseLayoutSupportPack setStoryMode(boolean storyMode) {
    this.storyMode = storyMode;
    return this;
  }

  public MentorResponseLayoutSupportPack setIsConclusion(boolean b) {
    isConclusion = b;
    return this;
  }

  @Override
  public IElementLabel[] getElementLabels() {
    return Element.values();
  }

  @Override
  public String getLayoutFileName() {
    return "mentor-response";
  }

  @Override
  public LayoutHardcodeBindings createHardcodeBindings() {
    // text and both scroll arrows get two bindings each: one makes them follow paper's position,
    // the other adds their own behavior.
    final LayoutHardcodeBindings bindings = new LayoutHardcodeBindings();

    bindings.addAction(Element.back_button,
      new BackButtonHardcodeBinding(this) {
        @Override
        public boolean act(World world, int dataID, int elementID) {
          // The base back-button setup runs first; the Update added below then takes over
          // visibility and enabling every frame.
          super.act(world, dataID, elementID);

          world.edit(elementID).create(Update.class).action = new Update.Action() {
            @Override
            public void update(World world) {
              // The button is shown and enabled only after the message is complete and before
              // dismissal starts; while no overseer exists, it stays hidden.
              boolean active = false;
              MentorResponseOverseer over = getOverseer(world);
              if(over != null) {
                active = over.isMessageComplete && !over.isDismissing;
              }

              getComponent(world, Display.class, elementID).visible = active;
              getComponent(world, Button.class, elementID).action.setEnabled(active);
            }
          };

          return true;
        }

        @Override
        public void goBack(World world) {
          // Rather than leaving straight away, this marks the dismissal and starts the journal
          // animation, which calls goBack itself when its slide-out ends.
          getOverseer(world).isDismissing = true;
          createJournalEntity(world, isConclusion);
        }
      });

    bindings.addAction(Element.bg,
      new ElementHardcodeBinding() {
        @Override
        public boolean act(World world, int dataID, int elementID) {
          // In story mode the background starts fully transparent and fades up to the alpha from
          // its layout data.
          if(storyMode) {
            final Display display = getComponent(world, Display.class, elementID);
            final DisplayData data = getComponent(world, DisplayData.class, dataID);
            final float targetAlpha = data.alpha;

            display.alpha = 0;

            world.edit(elementID).create(Update.class).action = new Update.Action() {
              float time;
              boolean fadingOut;
              @Override
              public void update(World world) {
                // time is advanced before prog, so the first frame already shows some alpha; at
                // time 0.25, prog is 0.5 and alpha is half the target. On dismissal time jumps to
                // -1, so prog stays clamped at 0 and alpha stays at the target for one second,
                // then fades to 0 over the last half second.
                if(time < 0.5f) {
                  time += world.getDelta();
                  float prog = Range.clamp(time/0.5f);
                  display.alpha = (targetAlpha * (fadingOut ? 1f - prog : prog));
                }
                else if(!fadingOut && !isConclusion){
                  MentorResponseOverseer overseer = getOverseer(world);
                  if(overseer.isDismissing) {
                    time = -1f;
                    fadingOut = true;
                  }
                }
              }
            };
          }

          // A tap before the message is complete only asks for a skip; the first tap after it
          // starts the dismissal, and the isDismissing check makes later taps do nothing.
          Button button = getComponent(world, Button.class, elementID);
          button.action = new ButtonAction() {
            @Override
            public void act() {
              MentorResponseOverseer overseer = getOverseer(world);
              if(!overseer.isMessageComplete) {
                overseer.shouldSkipAhead = true;
              }
              else if(!overseer.isDismissing){
                overseer.isDismissing = true;
                createJournalEntity(world, isConclusion);
              }
            }
          };
          button.action.setButton(button);

          return true;
        }
      }
    );

    bindings.addAction(Element.contents_window, new ParentPositionHardcodeBinding(Element.paper));

    bindings.addAction(Element.text, new ParentPositionHardcodeBinding(Element.paper));

    bindings.addAction(Element.scroll_up_arrow, new ParentPositionHardcodeBinding(Element.paper));

    bindings.addAction(Element.scroll_down_arrow, new ParentPositionHardcodeBinding(Element.paper));

    bindings.addAction(Element.paper,
      new ElementHardcodeBinding() {
        @Override
        public boolean act(World world, int dataID, int elementID) {
          // The layout's displayable is swapped for a lined page of the same width and height; it
          // stays hidden until the first update so it doesn't show at its final spot.
          Display display = getComponent(world, Display.class, elementID);
          display.visible = false;
          int heightPixels = (int) display.displayable.getHeight();
          display.displayable = JournalScreenFactory.createLinedPage((int) display.displayable.getWidth(), heightPixels, 12);

          Position position = getComponent(world, Position.class, elementID);
          // The rise starts heightPixels plus 2 below GameRes.screenOriginY and ends at the layout
          // position.
          final float initialX = position.x, initialY = position.y, animStartY = GameRes.screenOriginY-heightPixels-2f;

          world.edit(elementID).create(Update.class).action = new Update.Action() {
            float t, dismissingT;
            // Dismissal slides right by 48 over 0.3s, holds for 0.8/3 (about 0.267s), then slides
            // back over 12/30 = 0.4s.
            final float dismissSlide1Dur = 0.3f, dismissWaitDur = 0.8f/3f, dismissSlide2Dur = 12f/30f, slideDist = 48;
            @Override
            public void update(World world) {
              // t is zero only before the first advance, so the paper sound plays once.
              if(t == 0f) {
                SoundEffect.PAPER.play(0.5f);
              }

              MentorResponseOverseer over = getOverseer(world);

              // A skip sets t to 0.5 minus this frame's delta, so the add below brings it to 0.5;
              // prog clamps to 1 and the page snaps to initialY in that frame.
              if(t < 0.5f) {
                if(over != null && over.shouldSkipAhead) {
                  t = 0.5f-world.getDelta();
                }
                display.visible = true;
                t += world.getDelta();
                float prog = Range.clamp(t/0.5f);
                position.y = Interpolation.pow3Out.apply(animStartY, initialY, prog);

                if(t >= 0.5f) {
                  if(over != null) {
                    over.isRiseComplete = true;
                  }
                }
              }
              else if(!over.isMessageComplete) {
                int textID = getElementIDForElement(world, Element.text);
                CrawlText crawl = getComponent(world, CrawlText.class, textID);
                if(crawl == null) {
                  over.isMessageComplete = true;
                }
                else {
                  if(over.shouldSkipAhead) {
                    // Setting the truncate index to Integer.MAX_VALUE shows every glyph before the
                    // crawl component is removed.
                    crawl.text.setTruncateIndex(Integer.MAX_VALUE);
                    world.edit(textID).remove(CrawlText.class);
                    over.isMessageComplete = true;
                  }
                  if(crawl.text.getTruncateIndex() >= crawl.text.getGlyphCount()) {
                    over.isMessageComplete = true;
                  }
                }

                if(over.isMessageComplete) {
                  // Invalidating makes the journal listeners run again, so the text sets its
                  // scroll range and the arrows can become visible now that the message is
                  // complete.
                  world.getSystem(JournalLayoutStateSystem.class).invalidate();
                }
              }
              else {
                // The phase is picked by dismissingT, the time before this frame, while prog uses
                // elapsedT, the time after it. During the hold, (elapsedT - 0.3 - 0.267) is
                // negative and clamps to 0, so the page waits at initialX + 48. When elapsedT
                // reaches about 0.967, the page is back at initialX.
                if(over != null && over.isDismissing) {
                  float rightStartX = initialX, rightEndX = initialX + slideDist, rightDestX = rightStartX;
                  float elapsedT = dismissingT + world.getDelta();

                  if(dismissingT < dismissSlide1Dur) {
                    float prog = Range.clamp(elapsedT / dismissSlide1Dur);
                    position.x = Interpolation.pow3.apply(rightStartX, rightEndX, prog);
                  }
                  else if(dismissingT < (dismissSlide1Dur + dismissWaitDur + dismissSlide2Dur)) {
                    float prog = Range.clamp((elapsedT - dismissSlide1Dur - dismissWaitDur) / dismissSlide2Dur);
                    position.x = Interpolation.pow3.apply(rightEndX, rightDestX, prog);
                  }
                  else {
                    /// The dismiss animation finished, so hide the page
                    display.visible = false;
                  }

                  dismissingT = elapsedT;
                }
              }
            }
          };

          final Button button = getComponent(world, Button.class, elementID);
          final JournalLayoutStateSystem system = world.getSystem(JournalLayoutStateSystem.class);
          // Dragging or scrolling the page always changes the right scroll offset by amount; the
          // base scroll handling runs only when there is scroll range.
          button.action = new ScrollButtonAction(){
            @Override
            public void scroll(int amount) {
              if(system.getRightScrollRange() > 0) {
                super.scroll(amount);
              }

              system.setRightScrollOffset(system.getRightScrollOffset() + amount);
            }

            void skipCrawl() {
              int textID = getElementIDForElement(world, Element.text);
              CrawlText crawl = getComponent(world, CrawlText.class, textID);
              if(crawl != null) {
                crawl.text.setTruncateIndex(Integer.MAX_VALUE);
                world.edit(textID).remove(CrawlText.class);
              }
            }

            @Override
            protected void setDragging(boolean dragging) {
              super.setDragging(dragging);
              // bubbleEvents is forced off after every change to the dragging state.
              button.bubbleEvents = false;
            }

            @Override
            public void update(float delta) {
              super.update(delta);

              MentorResponseOverseer over = getOverseer(world);
              // Enabled only while the text overflows and the message is complete (or before any
              // overseer exists); setEnabled is called only when the value changes.
              boolean shouldBeEnabled = system.getRightScrollRange() > 0 && (over == null || over.isMessageComplete);
              if(shouldBeEnabled != isEnabled()) {
                setEnabled(shouldBeEnabled);
              }
            }
          };
          button.action.setButton(button);
          button.blockButtonInput = true;
          button.playSound = false;

          return true;
        }
      }
    );

    bindings.addAction(Element.text, new ElementHardcodeBinding(){
      @Override
      public boolean act(World world, int dataID, int elementID) {
        // Registering the tag is what makes getOverseer return non-null; before this, every lookup
        // returns null.
        world.getSystem(TagManager.class).register(MESSAGE_TAG, elementID);

        Scissor scissor = world.edit(elementID).create(Scissor.class);
        scissor.anchorToPosition = true;

        CustomDisplayData windowData = getComponent(world, CustomDisplayData.class, getDataIDForElement(world, Element.contents_window));
        PositionData windowPosData = getComponent(world, PositionData.class, getDataIDForElement(world, Element.contents_window));
        PositionData myPosData = getComponent(world, PositionData.class, dataID);
        // With anchorToPosition the clip rectangle is relative to the text's own position, so it
        // is the window's offset from the text. For example, a window at (20,40) and text at
        // (24,100) give an origin of (-4,-60). The height gets one extra pixel.
        scissor.rectangle.set(windowPosData.x - myPosData.x, windowPosData.y - myPosData.y, windowData.w, windowData.h+1);

        Display display = getComponent(world, Display.class, elementID);
        final Display pageDisplay = getComponent(world, Display.class, getElementIDForElement(world, Element.paper));
        display.visible = false;

        world.edit(elementID).create(Update.class).action = new Update.Action(){
          @Override
          public void update(World world) {
            // The text copies paper's visibility every frame, so it appears once the page is shown
            // and hides when the page hides after dismissal.
            display.visible = pageDisplay.visible;
          }
        };

        final Text text = getComponent(world, TextDisplayLayoutSync.class, elementID).text;
        TextConfig textConfig = TextConfigs.BLUE_HIGHLIGHT.get();
        text.setOutlineColor(textConfig.outlineColor);
        // The outline font color is copied into a new Color, so changing this text's color leaves
        // the shared config unchanged.
        text.getConfig().outlineFontColor = new Color(textConfig.outlineFontColor);
        text.setSegments(getTextSegments());

        CrawlText crawlText = world.edit(elementID).create(CrawlText.class);
        crawlText.text = text;
        // The paper update watches this crawl's truncate index to detect when the message is
        // complete.
        crawlText.interval = 0.02f;

        world.edit(elementID).create(JournalLayoutStateSystem.JournalLayoutStateListener.class).action = new JournalLayoutStateSystem.JournalLayoutStateListener.Action(){
          @Override
          public void act(JournalLayoutStateSystem system) {
            // lineRange is the overflow in whole lines. With text height 120, window height 80 and
            // line height 10, it is 4; an offset of 2 then sets pivotY to -20. With no overflow
            // the range is 0 and pivotY is left unchanged.
            boolean shouldShowArrows = text.getHeight() > windowData.h;
            int lineRange = 0;
            if(shouldShowArrows) {
              lineRange = Math.round((text.getHeight() - windowData.h) / text.getLineHeight());
            }

            if(shouldShowArrows) {
              float targetPivotY = -1 * text.getLineHeight() * system.getRightScrollOffset();
              display.pivotY = targetPivotY;
            }

            system.setRightScrollRange(lineRange);
          }
        };

        return true;
      }
    });

    bindings.addAction(Element.scroll_up_arrow, new ElementHardcodeBinding() {
      @Override
      public boolean act(World world, int dataID, int elementID) {
        final JournalLayoutStateSystem system = world.getSystem(JournalLayoutStateSystem.class);

        final Display display = getComponent(world, Display.class, elementID);

        Button button = getComponent(world, Button.class, elementID);
        button.action = new ButtonAction(){
          @Override
          public void act() {
            // Each press moves up one line; the down arrow below adds one instead.
            system.setRightScrollOffset(system.getRightScrollOffset() - 1);
          }
        };
        button.action.setButton(button);

        WiggleButtonDisplay buttonDisplay = new WiggleButtonDisplay(){
          @Override
          protected void setFlash(Color color) {
            display.displayable.setColor(color);
          }

          @Override
          protected void setPivot(int pivot) {
            applyPivotToDisplay(pivot, display);
          }
        };
        // The normal color comes from the arrow's current color; the cast requires the displayable
        // to be a Sprite.
        buttonDisplay.setNormalColor(((Sprite)display.displayable).getColor());
        buttonDisplay.setFlashColor(Color.LIGHT_GRAY);
        button.action.setDisplay(buttonDisplay);

        world.edit(elementID).create(JournalLayoutStateSystem.JournalLayoutStateListener.class).action = new JournalLayoutStateSystem.JournalLayoutStateListener.Action(){
          @Override
          public void act(JournalLayoutStateSystem system) {
            // The up arrow shows only when the offset is above 0, and only once the message is
            // complete; visibility and enabling always change together.
            boolean canScrollAtAll = system.getRightScrollOffset() > 0;

            MentorResponseOverseer over = getOverseer(world);
            boolean shouldBeEnabled = canScrollAtAll && (over == null || over.isMessageComplete);

            getComponent(world, Display.class, elementID).visible = shouldBeEnabled;
            button.action.setEnabled(shouldBeEnabled);
          }
        };

        return true;
      }
    });

    bindings.addAction(Element.scroll_down_arrow, new ElementHardcodeBinding() {
      @Override
      public boolean act(World world, int dataID, int elementID) {
        final JournalLayoutStateSystem system = world.getSystem(JournalLayoutStateSystem.class);

        final Display display = getComponent(world, Display.class, elementID);

        Button button = getComponent(world, Button.class, elementID);
        button.action = new ButtonAction(){
          @Override
          public void act() {
            system.setRightScrollOffset(system.getRightScrollOffset() + 1);
          }
        };
        button.action.setButton(button);

        WiggleButtonDisplay buttonDisplay = new WiggleButtonDisplay(){
          @Override
          protected void setFlash(Color color) {
            display.displayable.setColor(color);
          }

          @Override
          protected void setPivot(int pivot) {
            applyPivotToDisplay(pivot, display);
          }
        };
        buttonDisplay.setNormalColor(((Sprite)display.displayable).getColor());
        buttonDisplay.setFlashColor(Color.LIGHT_GRAY);
        button.action.setDisplay(buttonDisplay);

        world.edit(elementID).create(JournalLayoutStateSystem.JournalLayoutStateListener.class).action = new JournalLayoutStateSystem.JournalLayoutStateListener.Action(){
          @Override
          public void act(JournalLayoutStateSystem system) {
            // The down arrow shows only while the offset is below the range set by the text
            // listener.
            boolean canScrollAtAll = system.getRightScrollOffset() < system.getRightScrollRange();

            MentorResponseOverseer over = getOverseer(world);
            boolean shouldBeEnabled = canScrollAtAll && (over == null || over.isMessageComplete);

            getComponent(world, Display.class, elementID).visible = shouldBeEnabled;
            button.action.setEnabled(shouldBeEnabled);
          }
        };

        return true;
      }
    });

    return bindings;
  }

  public TextSegment[] getTextSegments() {
    // Returns the prompt's response segments as they are; the text binding puts them on the text
    // element.
    return prompt.getPromptResponse();
  }

  /**
   * Both callers pass isConclusion. The book slides in from the left and pauses. Without a title
   * it then slides out to the right and calls goBack. With a title, the title crawls in and holds,
   * then the screen fades to black and the kennel screen is rebuilt.
   */
  private int createJournalEntity(final World world, final boolean shouldDisplayTitle) {
    int entity = world.create();
    EntityEdit edit = world.edit(entity);

    Display display = edit.create(Display.class);
    Position position = edit.create(Position.class);
    Update update = edit.create(Update.class);

    NestedSprite journalSprite = JournalScreenFactory.createClosedBookNS();
    journalSprite.setScale(2);

    int w = (int) journalSprite.getWidth(), h = (int) journalSprite.getHeight();
    NestedSprite finalSprite;
    Text theText = null;

    if(shouldDisplayTitle) {
      final NestedSprite journalWithTitleSprite = new NestedSprite();

      journalWithTitleSprite.addSprite(journalSprite);

      final Text titleText = new Text("DogSledSaga", Font.SUPERSCRIPT);
      titleText.setColor(CommonColor.JOURNAL_BIDNING.get());
      // A truncate index of 0 hides the title until its crawl phase reveals it.
      titleText.setTruncateIndex(0);
      finalSprite = journalWithTitleSprite;
      journalWithTitleSprite.addSprite(titleText, (int) ((w*2 - titleText.getWidth())/2f) - 8, (h * 2f)/2f + 28);
      journalWithTitleSprite.setOrigin(0, 0);

      theText = titleText;
    }
    else {
      finalSprite = journalSprite;
    }

    final Text title = theText;

    display.displayable = finalSprite;

    final float startX = -213 - w*2;
    // The book comes to rest at paper's layout x, over the page that is sliding away.
    final float destX = getComponent(world, PositionData.class, getDataIDForElement(world, Element.paper)).x;
    position.x = startX;
    position.y = GameRes.MIDDLE_Y - (h*2)/2f;

    update.action = new Update.Action(){

      float t;
      // Without a title the timeline is 0.5 + 0.5 + 0.5 = 1.5s; with one it is 0.5 + 2 + 1.5 + 3 +
      // 4 = 11s.
      final float slideDur = 0.5f,
        waitDur = shouldDisplayTitle ? 2f : 0.5f,
        titleCrawlDur = shouldDisplayTitle ? 1.5f : 0,
        titleCrawlAfterDur = shouldDisplayTitle ? 3f : 0,
        slideOutDur = shouldDisplayTitle ? 4f : 0.5f;

      int fadeToBlackID = -1;

      @Override
      public void update(World world) {
        if(t < slideDur) {
          // t is below delta only on the first frame, so the throw sound plays once; the paper
          // sound plays on the one frame where prog crosses 0.5.
          if(t < world.getDelta()) {
            SoundEffectManager.get().playSound(SoundEffect.THROW, 0.67f);
          }

          float prog = Range.clamp((t + world.getDelta()) / slideDur);
          position.x = Interpolation.pow2Out.apply(startX, destX, prog);

          if(prog >= 0.5f && Range.clamp(t/slideDur) < 0.5f){
            SoundEffectManager.get().playSound(SoundEffect.PAPER, 0.75f);
          }
        }
        else if(t < (waitDur + slideDur)){
          /// Short pause after the slide in

          if(shouldDisplayTitle) {
            /// We won't do any music fading if we're not with a title page
            MusicManager.get().fadeOutMusic();
          }
        }
        else if(shouldDisplayTitle && t < (waitDur + slideDur + titleCrawlDur)){

          float offsetTime = t - slideDur - waitDur;
          float prog = Range.clamp((world.getDelta() + offsetTime) / titleCrawlDur);
          // The number of visible characters follows prog: for a 10-character title over 1.5s, one
          // more character shows about every 0.15s, with a click for each one.
          int truncateIndex = (int) Range.toRange(prog, 0, title.getString().length());
          if(truncateIndex != title.getTruncateIndex()) {
            title.setTruncateIndex(truncateIndex);
            SoundEffect.BUTTON_DOWN.play(0.5f);
          }
        }
        else if(shouldDisplayTitle && t < (waitDur + slideDur + titleCrawlDur + titleCrawlAfterDur)){
          /// Hold on the fully written title
        }
        else if(t < (waitDur + slideDur + titleCrawlDur + titleCrawlAfterDur + slideOutDur)) {
          float offsetTime = t - slideDur - waitDur - titleCrawlDur - titleCrawlAfterDur;
          float prog = Range.clamp((world.getDelta() + offsetTime) / slideOutDur);

          // Without a title the book slides out to x 639 with pow2In easing. On the frame whose
          // end reaches the total time, it deletes itself and calls goBack.
          if(!shouldDisplayTitle) {
            if(offsetTime < world.getDelta()) {
              SoundEffectManager.get().playSound(SoundEffect.THROW);
            }

            position.x = Interpolation.pow2In.apply(destX, 639f, prog);

            if(t + world.getDelta() >= (waitDur + slideDur + titleCrawlDur + titleCrawlAfterDur + slideOutDur)) {
              world.delete(entity);
              goBack(world);
            }
          }
          else {
            // The black quad is created on the first slide-out frame. After that, its alpha is
            // fade(clamp(2 * prog)), so it is fully black halfway through the 4 seconds and stays
            // black.
            if(fadeToBlackID == -1) {
              fadeToBlackID = world.create();
              EntityEdit e2 = world.edit(fadeToBlackID);
              Display d2 = e2.create(Display.class);
              Position p2 = e2.create(Position.class);
              d2.z = ZList.CURSOR;
              d2.alpha = prog;
              d2.displayable = new Quad(852f, 480f, true, Color.BLACK);

              p2.set(GameRes.MIDDLE_X, GameRes.MIDDLE_Y);
            }
            else {
              Display d2 = getComponent(world, Display.class, fadeToBlackID);
              d2.alpha = Interpolation.fade.apply(Range.clamp(2*prog));
            }

            if(t + world.getDelta() >= (waitDur + slideDur + titleCrawlDur + titleCrawlAfterDur + slideOutDur)) {
              world.delete(entity);
              // The kennel screen is disposed before it is shown, so it is built again.
              ScreenManager.getInstance().disposeScreen(ScreenList.KENNEL);
              ScreenManager.getInstance().show(ScreenList.KENNEL);
            }
          }
        }

        // t is advanced only after all the phase checks, so each check sees the time at the start
        // of the frame and looks ahead with t plus delta.
        t += world.getDelta();
      }
    };

    return entity;
  }

  @Override
  public void goBack(World world) {
    // Outside story mode, the journal state is reset and set to mentor mode, sliding from the
    // right with the first left entry selected, before the base goBack runs.
    if(!storyMode) {
      JournalLayoutStateSystem system = world.getSystem(JournalLayoutStateSystem.class);
      system.reset();
      system.setMentorMode(true);
      system.slideFromRight = true;
      system.setLeftSelectedIndex(0);
    }

    super.goBack(world);
  }

  private MentorResponseOverseer getOverseer(World world) {
    MentorResponseOverseer overseer;
    // An id of -1 means the text element hasn't registered the tag yet, so the result is null.
    int messageEntityID = world.getSystem(TagManager.class).getEntityId(MESSAGE_TAG);
    if(messageEntityID == -1) {
      overseer = null;
    }
    else {
      overseer = getComponent(world, MentorResponseOverseer.class, messageEntityID);
      if(overseer == null) {
        // The component is created on the first lookup, so every caller after that shares one
        // instance.
        overseer = world.edit(messageEntityID).create(MentorResponseOverseer.class);
      }
    }
    return overseer;
  }

  /**
   * Labels the bindings are keyed by; getElementLabels returns all of them.
   */
  private enum Element implements IElementLabel {
    bg, back_button, paper, contents_window, text, scroll_up_arrow, scroll_down_arrow
  }

}
