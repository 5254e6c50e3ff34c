package demo.automation.trade.actions;

import com.zerodhatech.kiteconnect.KiteConnect;

import demo.automation.trade.TradeHome;
import demo.automation.trade.model.OpenOrderDetails;
import demo.automation.trade.model.TradeEntries;

/**
 * Static helpers that keep the last known order for the traded stock in one shared field.
 */
public class GetQuote extends TradeHome {
    /**
     * Shared by every caller. placeStockOrder reads its transaction type to pick the opposite
     * side; it starts as a closed order with no side, so the first placement is a BUY.
     */
    static OpenOrderDetails openOrder = new OpenOrderDetails();

    /**
     * Places a new order only when no earlier order is open; otherwise it only reloads the open
     * order into openOrder.
     */
    public static void placeSingleOrder(KiteConnect kiteConnect, TradeEntries tradeEntries, boolean isStockOpen) {
        TriggerOrder triggerOrder = new TriggerOrder();
        if (!isStockOpen) {
            openOrder = triggerOrder.placeStockOrder(kiteConnect, openOrder, tradeEntries);
        } else {
            System.out.println("Previous order not yet complete!");
            openOrder = triggerOrder.getOpenOrderDetail(kiteConnect, tradeEntries.getStockName());
            System.out.println("openOrder==" + openOrder.toString());
        }
    }

    public static void updateExistingOpenOrder(KiteConnect kiteConnect, TradeEntries tradeEntries) {
        TriggerOrder triggerOrder = new TriggerOrder();
        boolean isStockOpen = triggerOrder.isOrderByNameOpen(kiteConnect, tradeEntries);
        System.out.println("isStockOpen==" + isStockOpen);
        // The modify path runs only when an open order with this name is found.
        if (isStockOpen) {
            System.out.println("Modify btn clicked!");
            openOrder = triggerOrder.getOpenOrderDetail(kiteConnect, tradeEntries.getStockName());
            openOrder = TriggerOrder.modifyExistingOrder(kiteConnect, openOrder, tradeEntries);
        }
    }

    /**
     * True when any order for this stock has REJECTED status; false when none does. A failed fetch
     * throws.
     */
    public static boolean checkIfOrderRejected(KiteConnect kiteConnect, TradeEntries tradeEntries) {
        boolean isRejected = false;
        boolean isStockRejected = TriggerOrder.isOrderRejected(kiteConnect, tradeEntries.getStockName());
        if (isStockRejected) {
            isRejected = true;
        }
        return isRejected;
    }
}
