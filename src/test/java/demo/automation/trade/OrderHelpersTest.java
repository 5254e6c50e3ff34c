package demo.automation.trade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zerodhatech.kiteconnect.KiteConnect;
import com.zerodhatech.models.Order;

import demo.automation.trade.actions.GetQuote;
import demo.automation.trade.actions.TriggerOrder;
import demo.automation.trade.model.TradeEntries;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import org.junit.jupiter.api.Test;

class OrderHelpersTest extends WindowTest {

    /**
     * NSE:SUZLON, MIS, quantity 1, user price 45, a round step of 1, X and Y of 0, and no side
     * yet.
     */
    static final TradeEntries ENTRIES = new TradeEntries("NSE:SUZLON", "MIS", 1, true, 45, 0, 1, 0, 0, null);

    @Test
    void placeSingleOrderPlacesTheStopLossOnlyWhenNoOrderIsOpen() throws Exception {
        // With true, which the test takes to mean that an order is already open, nothing is
        // placed; with false, a BUY stop-loss at 45 is placed.
        GetQuote.placeSingleOrder(TradeHome.kiteConnect, ENTRIES, true);
        assertTrue(stopLosses().isEmpty());
        GetQuote.placeSingleOrder(TradeHome.kiteConnect, ENTRIES, false);
        List<Order> placed = stopLosses();
        assertEquals(1, placed.size());
        assertEquals(List.of("BUY", "TRIGGER PENDING"), List.of(placed.get(0).transactionType, placed.get(0).status));
        assertEquals(45, Double.parseDouble(placed.get(0).triggerPrice));
    }

    /**
     * Keeps only SL-M orders, so orders of other types in the book don't count.
     */
    static List<Order> stopLosses() throws Exception {
        return book().stream().filter(order -> "SL-M".equals(order.orderType)).toList();
    }

    @Test
    void checkIfOrderRejectedFindsARejectedOrderOfTheStock() throws Exception {
        assertFalse(GetQuote.checkIfOrderRejected(TradeHome.kiteConnect, ENTRIES));
        placeByHand("BUY", "LIMIT", 40, 0);
        assertTrue(GetQuote.checkIfOrderRejected(TradeHome.kiteConnect, ENTRIES));
    }

    @Test
    void orderLookupsFailWhenTheBookCannotBeRead() {
        // The network is down: the connection goes through a proxy that nothing serves.
        KiteConnect offline = new KiteConnect("standin_api_key", new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)), false);
        // A RuntimeException is expected from each lookup, so a failed read of the book surfaces
        // as an unchecked exception rather than as a false answer.
        assertThrows(RuntimeException.class, () -> new TriggerOrder().isOrderByNameOpen(offline, ENTRIES));
        assertThrows(RuntimeException.class, () -> new TriggerOrder().isOrderByNameRejected(offline, ENTRIES));
        assertThrows(RuntimeException.class, () -> GetQuote.checkIfOrderRejected(offline, ENTRIES));
    }

    @Test
    void getTradesPrintsEachFill() throws Exception {
        Order order = placeByHand("BUY", "MARKET", 0, 2);
        // System.out is captured to read what getTrades prints, and it is restored in finally so
        // that a failure cannot leave later output captured.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            TriggerOrder.getTrades(TradeHome.kiteConnect);
        } finally {
            System.setOut(out);
        }
        // The trade id is left out of the match, and the whole printed text serves as the failure
        // message.
        assertTrue(printed.toString().contains("Name=SUZLON|exchange=NSE|orderId=" + order.orderId
                + "|product=MIS|quantity=2|tradeId="), printed.toString());
        assertTrue(printed.toString().contains("|transactionType=BUY|"));
        assertTrue(printed.toString().contains("|averagePrice=41.5"));
    }
}
