/*
 * Places, modifies and inspects Kite orders for an instrument written as "EXCHANGE:SYMBOL", which
 * each method splits at the colon into exchange and trading symbol. placeStockOrder sends a
 * stop-loss-market order on the side opposite to the previous order and builds the new order's
 * details from order history, while the two modify methods resend stop-loss-market parameters for
 * a held order. getOpenOrderDetail and the isOrder* checks scan the full order list and match
 * exchange and symbol without regard to case, and the instance checks also copy a matched order's
 * side into tradeEntries. In the place, modify and open-order lookup methods, the inherited isMock
 * flag replaces network calls with fixed or derived values.
 */
package demo.automation.trade.actions;

import com.zerodhatech.kiteconnect.KiteConnect;
import com.zerodhatech.kiteconnect.kitehttp.exceptions.KiteException;
import com.zerodhatech.kiteconnect.utils.Constants;
import com.zerodhatech.models.Order;
import com.zerodhatech.models.OrderParams;
import com.zerodhatech.models.Trade;

import demo.automation.trade.model.OpenOrderDetails;
import demo.automation.trade.model.TradeEntries;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class TriggerOrder extends GetQuote {

    /**
     * The pattern gives day, short month name, four-digit year and 24-hour time, and month names
     * follow the default locale.
     */
    public static SimpleDateFormat exchangeDateTime = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

    /**
     * Returns the same fixed side BUY and status COMPLETE for any name; only the stockName entry
     * depends on the argument.
     */
    public static HashMap<String, String> currentStockStatus(String stockName) {
        HashMap<String, String> stockInfoHash = new HashMap<>();
        stockInfoHash.put("stockName", stockName);
        stockInfoHash.put("stockType", "BUY");//Buy, Sell
        stockInfoHash.put("stockStatus", "COMPLETE"); //open, complete, rejected
        return stockInfoHash;
    }

    public OpenOrderDetails placeStockOrder(KiteConnect kiteConnect, OpenOrderDetails openOrder, TradeEntries tradeEntries) {

        String stockName = tradeEntries.getStockName();
        // "NSE:ABC" gives exchange "NSE" and symbol "ABC"; a name without a colon leaves one
        // element, and reading index 1 throws ArrayIndexOutOfBoundsException before any order is
        // built.
        String[] stockNames = stockName.split("\\:");
        String exchange = stockNames[0].trim();
        String name = stockNames[1].trim();

        OrderParams orderParams = new OrderParams();
        orderParams.quantity = tradeEntries.getStockQuantity();
        // A stop-loss-market order waits until the price reaches triggerPrice and then fills at
        // market, so no limit price is set.
        orderParams.orderType = Constants.ORDER_TYPE_SLM;
        orderParams.tradingsymbol = name;
        orderParams.product = tradeEntries.getStockProduct();
        orderParams.exchange = exchange;
        // A case-insensitive BUY gives SELL, and any other text, SELL included, gives BUY; a null
        // side throws NullPointerException before anything is sent.
        orderParams.transactionType =
                openOrder.getTransactionType().equalsIgnoreCase("BUY") ?
                        Constants.TRANSACTION_TYPE_SELL : Constants.TRANSACTION_TYPE_BUY;
        orderParams.validity = Constants.VALIDITY_DAY;
        // The trigger always comes from the user price value, even when isUserPrice is false and
        // the stored price is derived by rounding.
        orderParams.triggerPrice = tradeEntries.getUserPriceValue();

        try {
            if (!isMock) {
                String orderId = kiteConnect.placeOrder(orderParams, Constants.VARIETY_REGULAR).orderId;
                // An empty history leaves openOrder as the object passed in, so the caller gets
                // the previous details back even though the new order was placed.
                List<Order> orders = kiteConnect.getOrderHistory(openOrder.getOrderId());
                // The history of the order passed in gives its fill price; the id and side are the
                // new order's. Each history entry replaces openOrder, so the last entry in the list wins.
                for (int i = 0; i < orders.size(); i++) {
                    double avgPrice = 0.0;
                    if (!tradeEntries.isUserPrice()) {
                        // The fill price rounded to a multiple of roundValue, plus the executed-price
                        // offset: roundValue 5, price 10.37 and offset 0.5 give 10.5.
                        Double roundedValue =
                                tradeEntries.getRoundValue() * Math.round(Double.valueOf(orders.get(i).averagePrice) /
                                        tradeEntries.getRoundValue());
                        avgPrice = roundedValue + tradeEntries.getExecutedPriceValue();
                    } else {
                        // A user price is stored as it is, with no rounding or offset.
                        avgPrice = tradeEntries.getUserPriceValue();
                    }
                    // Quantity arrives as text and is parsed with Integer.valueOf; a non-numeric
                    // value throws NumberFormatException, which the catch below does not cover.
                    openOrder = new OpenOrderDetails(orders.get(i).exchange, orders.get(i).tradingSymbol,
                            orderId, orders.get(i).product
                            , Integer.valueOf(orders.get(i).quantity), orders.get(i).accountId
                            , orderParams.transactionType, orders.get(i).status, orders.get(i).exchangeTimestamp,
                            avgPrice);
                }
            }
            // Mock placement rounds the previous order's stored price instead of a fill:
            // roundValue 0.5, price 8.55 and offset 0 give 8.55 / 0.5 = 17.1, rounded to 17, times
            // 0.5 = 8.5. A roundValue of 0 makes the quotient infinite or NaN, the product comes
            // out 0, and only the offset is left.
            if (isMock) {
                double avgPrice = 0.0;
                if (!tradeEntries.isUserPrice()) {
                    Double roundedValue =
                            tradeEntries.getRoundValue() * Math.round(openOrder.getPrice() /
                                    tradeEntries.getRoundValue());
                    avgPrice = roundedValue + tradeEntries.getExecutedPriceValue();
                } else {
                    avgPrice = tradeEntries.getUserPriceValue();
                }
                Date date = new Date();
                // Product, account and status carry over from the previous order, the id is the
                // fixed text NewOrderId1 and the time is now.
                openOrder = new OpenOrderDetails(exchange, name, "NewOrderId1", openOrder.getProduct()
                        , tradeEntries.getStockQuantity(), openOrder.getAccountId()
                        , orderParams.transactionType, openOrder.getStatus(), new Timestamp(date.getTime()),
                        avgPrice);
            }

        } catch (JSONException | IOException | KiteException e) {
            // On failure the trace is printed and the last assigned openOrder is returned, which
            // is the input unless history entries were already read.
            e.printStackTrace();
        }
        return openOrder;
    }

    /**
     * Builds the parameters from the held order before refreshing it, so the request sends the
     * held side, symbol and price as trigger, with quantity from tradeEntries. The history loop
     * then replaces openOrder with its last entry, priced at averagePrice. That refreshed id is
     * the one modified and the details returned, and an empty history modifies and returns the
     * held order.
     */
    public OpenOrderDetails autoModifyExistingOrder(KiteConnect kiteConnect,
            OpenOrderDetails openOrder, TradeEntries tradeEntries) {

        String stockName = tradeEntries.getStockName();
        String[] stockNames = stockName.split("\\:");
        String exchange = stockNames[0].trim();
        String name = stockNames[1].trim();

        OrderParams orderParams = new OrderParams();
        orderParams.quantity = tradeEntries.getStockQuantity();
        orderParams.orderType = Constants.ORDER_TYPE_SLM;
        orderParams.tradingsymbol = openOrder.getStockName();
        orderParams.product = openOrder.getProduct();
        orderParams.exchange = openOrder.getExchange();
        orderParams.transactionType = openOrder.getTransactionType();
        orderParams.validity = Constants.VALIDITY_DAY;
        orderParams.triggerPrice = openOrder.getPrice();

        try {
            if (!isMock) {
                List<Order> orders = kiteConnect.getOrderHistory(openOrder.getOrderId());
                for (int i = 0; i < orders.size(); i++) {
                    openOrder = new OpenOrderDetails(orders.get(i).exchange, orders.get(i).tradingSymbol,
                            orders.get(i).orderId, orders.get(i).product
                            , Integer.valueOf(orders.get(i).quantity), orders.get(i).accountId
                            , orders.get(i).transactionType, orders.get(i).status, orders.get(i).exchangeTimestamp,
                            Double.valueOf(orders.get(i).averagePrice));
                }

                Order order = kiteConnect.modifyOrder(openOrder.getOrderId(), orderParams, Constants.VARIETY_REGULAR);
                System.out.println("Modified OrderId=" + order.orderId);
            }
        } catch (JSONException | IOException | KiteException e) {
            e.printStackTrace();
        }
        return openOrder;
    }

    /**
     * Sends the held order's symbol, product, exchange, side and price as trigger with
     * tradeEntries' quantity, and returns the input unchanged; nothing is sent in mock mode. After
     * getOpenOrderDetail, as GetQuote calls it, that price is the open order's current trigger
     * price.
     */
    public static OpenOrderDetails modifyExistingOrder(KiteConnect kiteConnect,
            OpenOrderDetails openOrder, TradeEntries tradeEntries) {
        System.out.println("modifyExistingOrder method triggered!");
        String stockName = tradeEntries.getStockName();
        String[] stockNames = stockName.split("\\:");
        String exchange = stockNames[0].trim();
        String name = stockNames[1].trim();

        OrderParams orderParams = new OrderParams();
        orderParams.quantity = tradeEntries.getStockQuantity();
        orderParams.orderType = Constants.ORDER_TYPE_SLM;
        orderParams.tradingsymbol = openOrder.getStockName();
        orderParams.product = openOrder.getProduct();
        orderParams.exchange = openOrder.getExchange();
        orderParams.transactionType = openOrder.getTransactionType();
        orderParams.validity = Constants.VALIDITY_DAY;
        orderParams.triggerPrice = openOrder.getPrice();

        try {
            if (!isMock) {
                Order order = kiteConnect.modifyOrder(openOrder.getOrderId(), orderParams, Constants.VARIETY_REGULAR);
                System.out.println("Modified OrderId=" + order.orderId);
            }
        } catch (JSONException | IOException | KiteException e) {
            e.printStackTrace();
        }
        return openOrder;
    }

    /**
     * Finds an order with this exchange and symbol whose status is one of the open statuses; the
     * last match wins, priced at its trigger. With no match the shared openOrder keeps its earlier
     * value; a failed fetch throws.
     */
    public OpenOrderDetails getOpenOrderDetail(KiteConnect kiteConnect, String stockName) {

        String[] stockNames = stockName.split("\\:");
        String exchange = stockNames[0].trim();
        String name = stockNames[1].trim();

        if (isMock) {
            // Mock lookups always return this fixed open BUY order priced 8.55 and also store it
            // in the shared openOrder.
            openOrder = new OpenOrderDetails(exchange, name, "orderId", "MIS", 3, "XABCD", "BUY",
                    "OPEN", new Date(), 8.55);
        } else {
            List<String> openOrderNames = OrderStatuses.getOpenOrderNames();

            try {
                List<Order> orders = kiteConnect.getOrders();
                for (int i = 0; i < orders.size(); i++) {
                    if (exchange.equalsIgnoreCase(orders.get(i).exchange)
                            && name.equalsIgnoreCase(orders.get(i).tradingSymbol)) {
                        for (int j = 0; j < openOrderNames.size(); j++) {
                            if (openOrderNames.get(j).equalsIgnoreCase(orders.get(i).status)) {
                                // Assigns the inherited static openOrder, so the match is visible
                                // to every GetQuote caller; the price is the trigger price, not
                                // the average fill.
                                openOrder = new OpenOrderDetails(orders.get(i).exchange, orders.get(i).tradingSymbol,
                                        orders.get(i).orderId, orders.get(i).product
                                        , Integer.valueOf(orders.get(i).quantity), orders.get(i).accountId
                                        , orders.get(i).transactionType, orders.get(i).status, orders.get(i).exchangeTimestamp,
                                        Double.valueOf(orders.get(i).triggerPrice));
                            }
                        }
                    }
                }
            } catch (JSONException | IOException | KiteException e) {
                // Fetch failures become an unchecked RuntimeException carrying the cause, so
                // callers are not forced to catch them.
                throw new RuntimeException(e);
            }
        }
        return openOrder;
    }

    /**
     * Always calls getOrders, with no mock branch, and returns true when at least one matching
     * order has REJECTED status; with the literal first, a null status simply fails to match.
     */
    public static boolean isOrderRejected(KiteConnect kiteConnect, String stockName) {
        String[] stockNames = stockName.split("\\:");
        String exchange = stockNames[0].trim();
        String name = stockNames[1].trim();

        boolean isRejected = false;

        try {
            List<Order> orders = kiteConnect.getOrders();
            for (int i = 0; i < orders.size(); i++) {
                if (exchange.equalsIgnoreCase(orders.get(i).exchange)
                        && name.equalsIgnoreCase(orders.get(i).tradingSymbol) &&
                        "REJECTED".equalsIgnoreCase(orders.get(i).status)) {
                    isRejected = true;
                }
            }
        } catch (JSONException | IOException | KiteException e) {
            throw new RuntimeException(e);
        }
        return isRejected;
    }

    public boolean isOrderByNameRejected(KiteConnect kiteConnect, TradeEntries tradeEntries) {
        String stockName = tradeEntries.getStockName();
        String[] stockNames = stockName.split("\\:");
        String exchange = stockNames[0].trim();
        String name = stockNames[1].trim();

        boolean isRejected = false;

        try {
            List<Order> orders = kiteConnect.getOrders();
            for (int i = 0; i < orders.size(); i++) {
                if (exchange.equalsIgnoreCase(orders.get(i).exchange)
                        && name.equalsIgnoreCase(orders.get(i).tradingSymbol)
                        && orders.get(i).status.equalsIgnoreCase("REJECTED")) {
                    isRejected = true;
                    // Each rejected match overwrites the stock type, so the last one in list order
                    // sets the side.
                    tradeEntries.setStockType(orders.get(i).transactionType);
                }
            }
        } catch (JSONException | IOException | KiteException e) {
            throw new RuntimeException(e);
        }
        // In mock mode the side is forced to BUY after the scan, whatever the scan wrote;
        // getOrders is still called.
        if (isMock) {
            tradeEntries.setStockType("BUY");
        }
        return isRejected;
    }

    /**
     * Returns true when any matching order has one of the open statuses and copies that order's
     * side into tradeEntries, with the last match winning; GetNiftySensexPrices shows this stock
     * type as the order status in live mode.
     */
    public boolean isOrderByNameOpen(KiteConnect kiteConnect, TradeEntries tradeEntries) {
        String stockName = tradeEntries.getStockName();
        String[] stockNames = stockName.split("\\:");
        String exchange = stockNames[0].trim();
        String name = stockNames[1].trim();

        boolean isOpen = false;

        List<String> openOrderNames = OrderStatuses.getOpenOrderNames();

        try {
            List<Order> orders = kiteConnect.getOrders();
            for (int i = 0; i < orders.size(); i++) {
                if (exchange.equalsIgnoreCase(orders.get(i).exchange)
                        && name.equalsIgnoreCase(orders.get(i).tradingSymbol)) {
                    for (int j = 0; j < openOrderNames.size(); j++) {
                        if (openOrderNames.get(j).equalsIgnoreCase(orders.get(i).status)) {
                            isOpen = true;
                            tradeEntries.setStockType(orders.get(i).transactionType);
                        }
                    }
                }
            }
        } catch (JSONException | IOException | KiteException e) {
            throw new RuntimeException(e);
        }
        if (isMock) {
            tradeEntries.setStockType("BUY");
        }
        return isOpen;
    }

    /**
     * Prints one pipe-separated line per trade, and a failed fetch prints the trace and no trades.
     */
    public static void getTrades(KiteConnect kiteConnect) {
        try {
            List<Trade> trades = kiteConnect.getTrades();
            for (int i = 0; i < trades.size(); i++) {
                System.out.println("Name=" + trades.get(i).tradingSymbol
                        + "|exchange=" + trades.get(i).exchange
                        + "|orderId=" + trades.get(i).orderId
                        + "|product=" + trades.get(i).product
                        + "|quantity=" + trades.get(i).quantity
                        + "|tradeId=" + trades.get(i).tradeId
                        + "|transactionType=" + trades.get(i).transactionType
                        + "|fillTimestamp=" + trades.get(i).fillTimestamp
                        + "|exchangeTimestamp=" + trades.get(i).exchangeTimestamp
                        + "|averagePrice=" + trades.get(i).averagePrice
                );
            }
        } catch (JSONException | IOException | KiteException e) {
            e.printStackTrace();
        }
    }
}
