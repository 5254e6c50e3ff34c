/*
 * Checks the executed-price mode: once a hand-placed SELL fills, the stop-loss placed for it
 * starts from the fill rounded to the step plus the offset, and is then raised by X.
 */
package demo.automation.trade;

import kite.KiteServer;

import org.junit.jupiter.api.Test;

class RoundTest extends WindowTest {

    @Test
    void executedPriceIsTheFillRoundedToTheStepPlusTheOffset() throws Exception {
        // At 10, the SELL LIMIT at 10.37 stays open, because a sell limit fills only once the last
        // price is at or above it. The later move to 11 fills it at 10.37.
        KiteServer.setPrice("NSE:SUZLON", 10);
        placeByHand("SELL", "LIMIT", 10.37, 1);
        onFx(() -> {
            // The user price of 100 is typed, but execRb switches to the executed-price mode, so
            // that price plays no part.
            TradeHome.userPriceTxt.setText("100");
            TradeHome.execRb.fire();
            TradeHome.execPriceTxt.setText("0.5");
            TradeHome.roundTxt.setText("5");
            TradeHome.modifyTxtX.setText("1");
            TradeHome.startBtn.fire();
        });
        await(() -> "SELL".equals(TradeHome.orderStatusTxt.getText()));
        Thread.sleep(1500);
        KiteServer.setPrice("NSE:SUZLON", 11);
        // Filled at 10.37: 5 x round(10.37 / 5) + 0.5 = 10.5, below the last price 11, so the
        // modify raises the new order by X to 11.5.
        await(() -> book().size() == 2);
        await(() -> Double.parseDouble(book().get(1).triggerPrice) == 11.5);
    }
}
