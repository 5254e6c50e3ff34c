/*
 * Holds one order's fields as plain values: the full constructor fills all ten, while the empty
 * one leaves the strings as "", quantity and price at zero and the timestamp null. After
 * construction only the price can change, through setPrice. The other fields are read through
 * getters, except quantity and the timestamp, which have no getter and show only in toString.
 */
package demo.automation.trade.model;

import java.util.Date;

/**
 * The program's record of one order of the traded stock.
 */
public class OpenOrderDetails {

    /**
     * Strings start as "" rather than null, so each string getter of a record made with the empty
     * constructor returns "".
     */
    private String exchange = "";
    private String stockName = "";
    private String orderId = "";
    private String product = "";
    private int quantity;
    private String accountId = "";
    private String transactionType = "";
    private String status = "";
    /**
     * Stays null in the empty record, and toString then prints "exchangeTimestamp=null".
     */
    private Date exchangeTimestamp;
    private double price;

    /**
     * The defaults of a closed order: no id and no side, so the next order placed is a BUY.
     */
    public OpenOrderDetails() {
    }

    /**
     * Stores each argument as given, with no checks, so a null string passed here replaces the ""
     * default.
     */
    public OpenOrderDetails(String exchange, String stockName, String orderId, String product,
            int quantity, String accountId, String transactionType, String status,
            Date exchangeTimestamp, double price) {
        this.exchange = exchange;
        this.stockName = stockName;
        this.orderId = orderId;
        this.product = product;
        this.quantity = quantity;
        this.accountId = accountId;
        this.transactionType = transactionType;
        this.status = status;
        this.exchangeTimestamp = exchangeTimestamp;
        this.price = price;
    }

    public String getExchange() {
        return exchange;
    }

    public String getStockName() {
        return stockName;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProduct() {
        return product;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getStatus() {
        return status;
    }

    public double getPrice() {
        return price;
    }

    /**
     * The only mutator, so a record's price can be updated while its id, side and status stay as
     * built.
     */
    public void setPrice(double price) {
        this.price = price;
    }

    @Override
    public String toString() {
        return "OpenOrderDetails [exchange=" + exchange + ", stockName=" + stockName + ", orderId=" + orderId
                + ", product=" + product + ", quantity=" + quantity + ", accountId=" + accountId
                + ", transactionType=" + transactionType + ", status=" + status
                + ", exchangeTimestamp=" + exchangeTimestamp + ", price=" + price + "]";
    }
}
