/*
 * Checks that a first Start in the user-price mode, with an empty book, places exactly one BUY
 * stop-loss at 45 and places nothing more while that order stays pending.
 */
package demo.automation.trade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zerodhatech.models.Order;

import java.util.List;

import org.junit.jupiter.api.Test;

class FirstStartTest extends WindowTest {

    @Test
    void firstStartOnAnEmptyBookPlacesABuyStopLossAtTheUserPriceThenWatchesIt() throws Exception {
        onFx(() -> {
            TradeHome.userRb.fire();
            TradeHome.userPriceTxt.setText("45");
            TradeHome.startBtn.fire();
        });
        await(() -> book().size() == 1);
        // Gives the loop about two more ticks, so the count below shows that it placed no second
        // order beside the one it is watching.
        Thread.sleep(2500);
        List<Order> book = book();
        assertEquals(1, book.size());
        assertEquals(List.of("BUY", "SL-M", "TRIGGER PENDING"),
                List.of(book.get(0).transactionType, book.get(0).orderType, book.get(0).status));
        // triggerPrice is a string in the Kite Order model, so it is parsed before the compare.
        assertEquals(45, Double.parseDouble(book.get(0).triggerPrice));
    }
}
