package demo.automation.trade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class RejectTest extends WindowTest {

    @Test
    void aRejectedOrderEndsTheLoop() throws Exception {
        onFx(() -> {
            TradeHome.quantityTxt.setText("0");
            TradeHome.startBtn.fire();
        });
        await(() -> TradeHome.statusTxt.getText().startsWith("Order rejected!"));
        // After about two more ticks the book still holds just the one rejected order.
        Thread.sleep(2500);
        assertEquals(1, book().size());
        assertEquals("REJECTED", book().get(0).status);
    }
}
