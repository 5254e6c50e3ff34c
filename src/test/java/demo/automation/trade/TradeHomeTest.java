package demo.automation.trade;

import static org.junit.jupiter.api.Assertions.assertFalse;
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
        onFx(() -> TradeHome.userRb.fire());
        assertTrue(TradeHome.userPriceTxt.isVisible() && TradeHome.userPriceTxt.isEditable());
        assertFalse(TradeHome.execPriceTxt.isVisible() || TradeHome.execPriceTxt.isEditable());
        assertFalse(TradeHome.roundTxt.isVisible() || TradeHome.roundTxt.isEditable());

        onFx(() -> TradeHome.execRb.fire());
        assertFalse(TradeHome.userPriceTxt.isVisible() || TradeHome.userPriceTxt.isEditable());
        assertTrue(TradeHome.execPriceTxt.isVisible() && TradeHome.execPriceTxt.isEditable());
        assertTrue(TradeHome.roundTxt.isVisible() && TradeHome.roundTxt.isEditable());
    }
}
