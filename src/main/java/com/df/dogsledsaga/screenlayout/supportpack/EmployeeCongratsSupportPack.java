/*
 * Fills the employee-congrats layout with three bindings: a back button, a message naming the
 * employee, and that employee's body sprite scaled by the element's layout data. The employee must
 * be set through setEmployee before the bindings act, because the message and body bindings both
 * read it at act time.
 */
package com.df.dogsledsaga.screenlayout.supportpack;

import com.artemis.World;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.data.Employee;
import com.df.dogsledsaga.display.displayables.IDisplayable;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings.BackButtonHardcodeBinding;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings.ElementHardcodeBinding;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings.IElementLabel;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings.SetBasicTextHardcodeBinding;
import com.df.dogsledsaga.screenlayout.datacomponents.SpriteDisplayData;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;

public class EmployeeCongratsSupportPack extends LayoutSupportPack {
	private Employee employee;
	public Employee getEmployee () {
		return employee;
	}
	/**
	 * Returns this so callers can set the employee and push the pack in one chained expression.
	 */
	public EmployeeCongratsSupportPack setEmployee (Employee employee) {
		this.employee = employee;
		return this;
	}

	@Override public IElementLabel[] getElementLabels () {
		return Element.values();
	}

	@Override public String getLayoutFileName () {
		return "employee-congrats";
	}

	@Override public LayoutHardcodeBindings createHardcodeBindings () {
		LayoutHardcodeBindings bindings = new LayoutHardcodeBindings();

		bindings.addAction(Element.back_button, new BackButtonHardcodeBinding(this));

		bindings.addAction(Element.message, new SetBasicTextHardcodeBinding() {
			@Override protected String getDisplayString (World world, int dataID, int elementID, Text text) {
				return "Congratulations! " + getEmployee().getName() + " is now a part of your staff.";
			}
		});

		bindings.addAction(Element.employee, new ElementHardcodeBinding() {
			@Override public boolean act (World world, int dataID, int elementID) {
				Display display = getComponent(world, Display.class, elementID);
				SpriteDisplayData spriteDisplayData = getComponent(world, SpriteDisplayData.class, dataID);
				// Reads getEmployee() when the binding acts rather than when it is built, so the
				// employee set most recently before the layout runs is the one shown.
				IDisplayable bodyDisplayable = Employee.getBodyDisplayable(getEmployee());
				// The scale comes from the layout data entity (dataID), while the displayable goes
				// onto the element entity (elementID). A scale of 2 doubles both axes.
				int scale = spriteDisplayData.scale;
				bodyDisplayable.setScale(scale, scale);
				display.displayable = bodyDisplayable;
				return true;
			}
		});

		return bindings;
	}

	@Override public void goBack (World world) {
		super.goBack(world, 2);
	}

	/**
	 * Labels that getElementLabels hands to the layout; bg and prompt_box get no binding here.
	 */
	private enum Element implements IElementLabel {
		bg, back_button,
		prompt_box, message, employee,
	}


}
