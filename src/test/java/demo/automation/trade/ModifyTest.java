/*
 * Places a working SELL stop-loss by hand and lets the loop pick it up. It then checks that Modify
 * sends the form's quantity to that same order.
 */
package demo.automation.trade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zerodhatech.models.Order;

import java.util.List;

import org.junit.jupiter.api.Test;

class ModifyTest extends WindowTest {

    @Test
    void modifySendsTheFormToTheOpenOrderOfTheStock() throws Exception {
        // At the starting price of 41.5, a SELL SL-M at 40 is not triggered, so it stays TRIGGER
        // PENDING.
        Order open = placeByHand("SELL", "SL-M", 40, 1);
        onFx(() -> {
            TradeHome.quantityTxt.setText("3");
            TradeHome.startBtn.fire();
        });
        // Modify is pressed only once the header shows SELL, the side of the working order the
        // loop found.
        await(() -> "SELL".equals(TradeHome.orderStatusTxt.getText()));
        onFx(() -> TradeHome.modifyBtn.fire());
        List<Order> book = book();
        assertEquals(1, book.size());
        // The same order id and a single order in the book show the order was changed in place,
        // not replaced. Quantity is a string in the Order model.
        assertEquals(List.of(open.orderId, "3", "SL-M", "TRIGGER PENDING"),
                List.of(book.get(0).orderId, book.get(0).quantity, book.get(0).orderType, book.get(0).status));
        assertEquals(40, Double.parseDouble(book.get(0).triggerPrice));
    }
}
