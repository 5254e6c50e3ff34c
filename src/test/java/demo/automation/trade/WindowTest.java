package demo.automation.trade;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zerodhatech.kiteconnect.kitehttp.exceptions.KiteException;
import com.zerodhatech.models.Order;
import com.zerodhatech.models.OrderParams;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.stage.Stage;

import kite.KiteServer;

import org.junit.jupiter.api.BeforeAll;

/**
 * Starts the Kite stand-in and opens the program's window as TradeHome.main does, which logs in.
 * Each test class runs in a JVM of its own, so the static controls, the shared order and the
 * stand-in's book start fresh.
 */
abstract class WindowTest {

    static TradeHome home;

    @BeforeAll
    static void openWindow() throws Exception {
        KiteServer.start();
        Platform.startup(() -> {});
        onFx(() -> {
            home = new TradeHome();
            home.start(new Stage());
        });
    }

    /** Runs the action on the JavaFX thread and waits for it. */
    static void onFx(Runnable action) throws Exception {
        FutureTask<Void> task = new FutureTask<>(action, null);
        Platform.runLater(task);
        task.get();
    }

    /** An order for NSE:SUZLON placed by hand, through the same API. */
    static Order placeByHand(String side, String type, double price, int quantity) throws Exception {
        OrderParams params = new OrderParams();
        params.exchange = "NSE";
        params.tradingsymbol = "SUZLON";
        params.transactionType = side;
        params.orderType = type;
        params.price = price;
        params.triggerPrice = price;
        params.quantity = quantity;
        params.product = "MIS";
        params.validity = "DAY";
        try {
            return TradeHome.kiteConnect.placeOrder(params, "regular");
        } catch (KiteException e) {
            throw new IllegalStateException(e.message);
        }
    }

    static List<Order> book() throws Exception {
        try {
            return TradeHome.kiteConnect.getOrders();
        } catch (KiteException e) {
            throw new IllegalStateException(e.message);
        }
    }

    /** Waits up to ten seconds, ten ticks of the loop, for the condition. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 50 && !condition.call(); i++) {
            Thread.sleep(200);
        }
        assertTrue(condition.call());
    }
}
