/*
 * Runs a confirmation popup for taking an employee off the team or hiring one. The employee comes
 * from setEmployee, or, if none was set, from the selected employee of the employee-manage state
 * system each time a binding runs. firing defaults to true; setFiring(false) switches both the
 * prompt wording and the yes action to hiring. Bindings fill the prompt, show the employee's body
 * sprite scaled and cropped by the element's SpriteDisplayData, and wire the buttons. No goes
 * back; yes either fires the employee and goes back, or hires them and pushes a congratulations
 * popup.
 */
package com.df.dogsledsaga.screenlayout.supportpack;

import com.artemis.World;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.data.Employee;
import com.df.dogsledsaga.data.TeamDataUtils;
import com.df.dogsledsaga.display.displayables.CropSprite;
import com.df.dogsledsaga.display.displayables.IDisplayable;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.datacomponents.SpriteDisplayData;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.systems.menu.regimen.DogAssignConfigSystem;

public class EmployeeConfirmSupportPack extends LayoutSupportPack {
    private enum Element implements LayoutHardcodeBindings.IElementLabel {
        bg, window, fire_prompt, yes_button, no_button, portrait_frame, portrait_bg, employee
    }

    /**
     * When null, getEmployee falls back to the manage screen's selection.
     */
    Employee employee;
    boolean firing = true;

    public EmployeeConfirmSupportPack setEmployee(Employee employee) {
        this.employee = employee;
        return this;
    }

    /**
     * Returns null when no employee was set and the manage state system is absent from the world.
     */
    private Employee getEmployee(World world) {
        if (employee == null) {
            EmployeeManageSupportPack.EmployeeManageLayoutStateSystem system = world.getSystem(EmployeeManageSupportPack.EmployeeManageLayoutStateSystem.class);
            if (system != null) {
                return system.getSelectedEmployee();
            }
        }
        return employee;
    }

    public EmployeeConfirmSupportPack setFiring(boolean firing) {
        this.firing = firing;
        return this;
    }

    @Override
    public LayoutHardcodeBindings.IElementLabel[] getElementLabels() {
        return Element.values();
    }

    @Override
    public String getLayoutFileName() {
        return "employee-confirm-popup";
    }

    @Override
    public LayoutHardcodeBindings createHardcodeBindings() {
        LayoutHardcodeBindings bindings = new LayoutHardcodeBindings();
        bindings.addAction(Element.fire_prompt, new LayoutHardcodeBindings.SetBasicTextHardcodeBinding() {
            @Override
            protected String getDisplayString(World world, int dataID, int elementID, Text text) {
                Employee employee = getEmployee(world);
                // Uses the same resolved employee for both wordings, so a null result fails on
                // getName.
                return firing ?
                        "Are you sure you want to take " + employee.getName() + " off the team?" :
                        "Are you sure you want to hire " + employee.getName() + "?";
            }
        });
        bindings.addAction(Element.employee, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(World world, int dataID, int elementID) {
                Employee employee = getEmployee(world);
                IDisplayable bodyDisplayable = Employee.getBodyDisplayable(employee);
                SpriteDisplayData spriteData = getComponent(world, SpriteDisplayData.class, dataID);
                bodyDisplayable.setScale(spriteData.scale, spriteData.scale);
                // Every child of a nested body is cast to CropSprite and cropped alike; a body
                // that is neither nested nor a CropSprite is shown scaled but uncropped.
                if (bodyDisplayable instanceof NestedSprite) {
                    NestedSprite ns = (NestedSprite) bodyDisplayable;
                    for (int i = 0; i < ns.getChildCount(); i++) {
                        CropSprite sprite = (CropSprite) ns.getSprite(i);
                        sprite.setCrop(spriteData.cropLeft, spriteData.cropRight, spriteData.cropBottom, spriteData.cropTop);
                    }
                } else if (bodyDisplayable instanceof CropSprite) {
                    CropSprite sprite = (CropSprite) bodyDisplayable;
                    sprite.setCrop(spriteData.cropLeft, spriteData.cropRight, spriteData.cropBottom, spriteData.cropTop);
                }
                Display display = getComponent(world, Display.class, elementID);
                display.displayable = bodyDisplayable;
                return true;
            }
        });
        bindings.addAction(Element.no_button, new LayoutHardcodeBindings.SetButtonActionHardcodeBinding () {
            @Override
            protected void doButtonAction(World world, int dataID, int elementID) {
                goBack(world);
            }
        });
        bindings.addAction(Element.yes_button, new LayoutHardcodeBindings.SetButtonActionHardcodeBinding() {
            @Override
            protected void doButtonAction(World world, int dataID, int elementID) {
                Employee employee = getEmployee(world);
                if (firing) {
                    EmployeeManageSupportPack.EmployeeManageLayoutStateSystem system = world.getSystem(EmployeeManageSupportPack.EmployeeManageLayoutStateSystem.class);
                    // The employee is fired before the dog assignment reset and the invalidate, so
                    // both run against the updated team.
                    TeamDataUtils.fireEmployee(employee);
                    world.getSystem(DogAssignConfigSystem.class).reset();
                    system.invalidate();
                    goBack(world);
                } else {
                    // The hire path does not call goBack; the congratulations popup is pushed on
                    // top instead, after the hire screen's state is reset.
                    TeamDataUtils.hireEmployee(employee);
                    world.getSystem(EmployeeHireSupportPack.EmployeeHireLayoutStateSystem.class).reset();
                    new EmployeeCongratsSupportPack().setEmployee(employee).setButtonLayer(1).push(world);
                }
            }
        });
        return bindings;
    }
}
