/*
 * Menu screen that shows a prompt in a non-clickable message box, with Cancel and Confirm buttons
 * placed 30 units below the box's y position. Each button holds a ConfirmButtonAction that calls
 * either confirm or cancel on this screen. Subclasses supply the prompt text and the confirm
 * behaviour. Cancel and the back button both return to the previous screen that ScreenManager
 * tracks.
 */
package com.df.dogsledsaga.screens.abstracts;

import com.artemis.Entity;
import com.artemis.WorldConfigurationBuilder;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.factories.messages.MessagesFactory;
import com.df.dogsledsaga.factories.ui.ButtonFactory;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.systems.CrawlTextSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;

public abstract class ConfirmationScreen extends AbstractMenuScreen {


    @Override
    protected void addSystems(WorldConfigurationBuilder worldConfiguration) {
        worldConfiguration.with(new CrawlTextSystem(null));
    }

    @Override
    protected void initialize() {
        super.initialize();

        // getPrompt is called during initialize, so a subclass must have its prompt ready before
        // the parent initialization finishes.
        Entity messageEntity = MessagesFactory.createNonClickableMessageBox(world, getPrompt());

        // Both buttons take their row from the message box. For example, a box at y 100 puts the
        // buttons at y 70.
        Position messagePosition = messageEntity.getComponent(Position.class);

        // Buttons to confirm or cancel
        ButtonFactory.createButton(
                world,
                "Cancel",
                new ConfirmationScreen.ConfirmButtonAction(this, false),
                173,
                messagePosition.y - 30,
                true,
                false
        );
        // Confirm sits 80 units right of Cancel (253 versus 173) on the same row.
        ButtonFactory.createButton(
                world,
                "Confirm",
                new ConfirmationScreen.ConfirmButtonAction(this, true),
                253,
                messagePosition.y - 30,
                true,
                false
        );

    }

    @Override
    public ScreenList getBackButtonDestination() {
        // Because of this, a back button appears only when ScreenManager reports a previous
        // screen.
        return ScreenManager.getInstance().getPrevious();
    }

    protected void cancel() {
        ScreenManager.getInstance().showPrevious(true);
    }

    protected abstract String getPrompt();
    protected abstract void confirm();

    protected static class ConfirmButtonAction extends ButtonAction {

        ConfirmationScreen confirmationScreen;
        boolean confirmed;

        public ConfirmButtonAction(ConfirmationScreen confirmationScreen, boolean confirmed) {
            this.confirmationScreen = confirmationScreen;
            this.confirmed = confirmed;
        }

        @Override
        public void act() {
            // The flag is fixed when the action is built, so each button always takes the same
            // path.
            if (confirmed) confirmationScreen.confirm();
            else confirmationScreen.cancel();
        }
    }


}
