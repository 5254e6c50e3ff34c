/*
 * Checks the window's wiring: the login at start, the fields each price mode shows and unlocks,
 * and the quantity check that runs when focus leaves its field.
 */
package demo.automation.trade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import kite.KiteServer;

import org.junit.jupiter.api.Test;

class TradeHomeTest extends WindowTest {

    @Test
    void startLogsInWithTheBrowserCookieAndTheSettings() {
        assertTrue(KiteServer.accessTokens.contains(TradeHome.kiteConnect.getAccessToken()));
    }

    @Test
    void eachPriceModeShowsAndUnlocksOnlyItsFields() throws Exception {
        // Each mode is chosen on the JavaFX thread and onFx waits for it, so the asserts see the
        // fields already switched.
        onFx(() -> TradeHome.userRb.fire());
        assertTrue(TradeHome.userPriceTxt.isVisible() && TradeHome.userPriceTxt.isEditable());
        assertFalse(TradeHome.execPriceTxt.isVisible() || TradeHome.execPriceTxt.isEditable());
        assertFalse(TradeHome.roundTxt.isVisible() || TradeHome.roundTxt.isEditable());

        onFx(() -> TradeHome.execRb.fire());
        assertFalse(TradeHome.userPriceTxt.isVisible() || TradeHome.userPriceTxt.isEditable());
        assertTrue(TradeHome.execPriceTxt.isVisible() && TradeHome.execPriceTxt.isEditable());
        assertTrue(TradeHome.roundTxt.isVisible() && TradeHome.roundTxt.isEditable());
    }

    @Test
    void quantityCheckShowsNotANumberBesideTheFieldWhenFocusLeaves() throws Exception {
        onFx(() -> {
            TradeHome.quantityTxt.requestFocus();
            TradeHome.quantityTxt.setText("abc");
            // Moving focus to another field is what runs the check; setText alone is not expected
            // to run it.
            TradeHome.stockNameTxt.requestFocus();
        });
        assertEquals("Not a Number!", TradeHome.quantityTxtTip.getText());
        // The tip sits in the same parent as the field, so it shows beside it.
        assertSame(TradeHome.quantityTxt.getParent(), TradeHome.quantityTxtTip.getParent());

        onFx(() -> {
            TradeHome.quantityTxt.requestFocus();
            // A valid number clears the tip back to an empty text.
            TradeHome.quantityTxt.setText("5");
            TradeHome.stockNameTxt.requestFocus();
        });
        assertEquals("", TradeHome.quantityTxtTip.getText());
    }
}
