/*
 * Component that pairs a green two-line "Skill Active" label and downward arrow with the Skill it
 * reports, plus a lifespan that starts at 5.
 */
package com.df.dogsledsaga.c.overheadpopups;

import com.artemis.Component;
import com.df.dogsledsaga.c.dogs.skills.Skill;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.factories.OverheadPopupFactory;

public class SkillActivePopup extends Component {

  /**
   * The no-argument constructor leaves ns and skill null.
   */
  public SkillActivePopup() {}

  public SkillActivePopup(Skill skill) {
    this.skill = skill;
    ns = OverheadPopupFactory.createNestedSprite("Skill\nActive", CommonColor.GREEN_VAL.get(), OverheadPopupFactory.ArrowDir.DOWN);
  }

  public NestedSprite ns;
  public Skill        skill;
  public float        lifespan = 5f;

}
