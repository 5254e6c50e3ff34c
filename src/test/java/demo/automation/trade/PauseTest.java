/*
 * Starts the loop twice, then pauses it and moves the price. It checks that the header keeps the
 * old last price, showing that no loop is still running.
 */
package demo.automation.trade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import kite.KiteServer;

import org.junit.jupiter.api.Test;

class PauseTest extends WindowTest {

    @Test
    void pauseEndsTheLoopEvenAfterASecondStart() throws Exception {
        onFx(() -> {
            TradeHome.userPriceTxt.setText("100");
            TradeHome.startBtn.fire();
            // Two starts fire in one action on the JavaFX thread, and a second loop left running
            // would still update the header after Pause.
            TradeHome.startBtn.fire();
        });
        await(() -> "41.5".equals(TradeHome.ltpTxt.getText()));
        onFx(() -> TradeHome.pauseBtn.fire());
        // Lets a tick already under way finish before the price moves; the 2.5 s that follow span
        // about two ticks of a live loop.
        Thread.sleep(1500);
        KiteServer.setPrice("NSE:SUZLON", 45);
        Thread.sleep(2500);
        assertEquals("41.5", TradeHome.ltpTxt.getText());
    }
}
