package demo.automation.trade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zerodhatech.models.Order;

import java.util.List;

import kite.KiteServer;

import org.junit.jupiter.api.Test;

class StartTest extends WindowTest {

    @Test
    void startShowsPricesAndPlacesTheOppositeStopLossWhenTheWatchedOrderFills() throws Exception {
        placeByHand("BUY", "LIMIT", 40, 1);
        onFx(() -> {
            TradeHome.misProdRb.fire();
            TradeHome.userRb.fire();
            TradeHome.userPriceTxt.setText("39");
            TradeHome.modifyTxtX.setText("0.5");
            TradeHome.modifyTxtY.setText("0.6");
            TradeHome.startBtn.fire();
        });
        await(() -> "41.5".equals(TradeHome.ltpTxt.getText()));
        assertEquals("22150.35", TradeHome.niftyTxt.getText());
        assertEquals("73050.2", TradeHome.sensexTxt.getText());
        // The header shows the side of the working order; then a whole tick sees it open.
        await(() -> "BUY".equals(TradeHome.orderStatusTxt.getText()));
        Thread.sleep(1500);

        KiteServer.setPrice("NSE:SUZLON", 40);
        await(() -> book().size() == 2);
        // Placed at the user price 39; 40 is above 39 + Y, so the modify raises the new order by X
        // and leaves the filled one as it was.
        await(() -> Double.parseDouble(book().get(1).triggerPrice) == 39.5);
        Order stopLoss = book().get(1);
        assertEquals(List.of("SELL", "SL-M", "1", "TRIGGER PENDING"),
                List.of(stopLoss.transactionType, stopLoss.orderType, stopLoss.quantity, stopLoss.status));
        assertEquals("LIMIT", book().get(0).orderType);
        await(() -> "SELL".equals(TradeHome.orderStatusTxt.getText()));
        // Later ticks raise it by X while the last price stays above it + Y: 40, then 40.5.
        KiteServer.setPrice("NSE:SUZLON", 41);
        await(() -> Double.parseDouble(book().get(1).triggerPrice) == 40.5);
    }
}
