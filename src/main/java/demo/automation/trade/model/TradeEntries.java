/*
 * Carries the form's values into the trading logic as one object built by the ten-argument
 * constructor. Every field but stockType is fixed at construction, and setStockType is the only
 * way to change a value afterwards.
 */
package demo.automation.trade.model;

/**
 * The form's values, read once a tick by TradeProcess.validate. The stock type is the side of the
 * stock's working or rejected order, set by the order lookups of the same tick.
 */
public class TradeEntries {

    private String stockName;
    private String stockProduct;
    private int stockQuantity;
    /**
     * Picks the price mode: true uses userPriceValue, while false uses the executed-price pair of
     * executedPriceValue and roundValue. TradeHomeTest expects the form to show and unlock only
     * the fields of the chosen mode.
     */
    private boolean userPrice;
    private double userPriceValue;
    /**
     * In the executed-price mode the fill is rounded to roundValue and this value is added.
     * RoundTest expects a fill of 10.37, with a step of 5 and this value at 0.5, to give 10 + 0.5
     * = 10.5.
     */
    private double executedPriceValue;
    // Price step: an executed price is rounded to a multiple of it.
    private double roundValue;
    /**
     * X is the amount a stop-loss is raised by, and Y is the gap the last price must keep above
     * it. StartTest uses X 0.5 and Y 0.6 and expects a trigger of 39 to become 39.5 once the price
     * is 40, which is above 39 + 0.6.
     */
    private double modifyValueX;
    private double modifyValueY;
    /**
     * May be null: OrderHelpersTest builds its entries with no side.
     */
    private String stockType;

    public TradeEntries(String stockName, String stockProduct, int stockQuantity, boolean userPrice,
            double userPriceValue, double executedPriceValue, double roundValue,
            double modifyValueX, double modifyValueY, String stockType) {
        this.stockName = stockName;
        this.stockProduct = stockProduct;
        this.stockQuantity = stockQuantity;
        this.userPrice = userPrice;
        this.userPriceValue = userPriceValue;
        this.executedPriceValue = executedPriceValue;
        this.roundValue = roundValue;
        this.modifyValueX = modifyValueX;
        this.modifyValueY = modifyValueY;
        this.stockType = stockType;
    }

    public String getStockName() {
        return stockName;
    }

    public String getStockProduct() {
        return stockProduct;
    }

    public int getStockQuantity() {
        return stockQuantity;
    }

    public boolean isUserPrice() {
        return userPrice;
    }

    public double getUserPriceValue() {
        return userPriceValue;
    }

    public double getExecutedPriceValue() {
        return executedPriceValue;
    }

    public double getRoundValue() {
        return roundValue;
    }

    public double getModifyValueX() {
        return modifyValueX;
    }

    public double getModifyValueY() {
        return modifyValueY;
    }

    public String getStockType() {
        return stockType;
    }

    /**
     * Changes this shared object, so every holder of the same TradeEntries sees the new side.
     */
    public void setStockType(String stockType) {
        this.stockType = stockType;
    }

    @Override
    public String toString() {
        return "TradeEntries [stockName=" + stockName + ", stockProduct=" + stockProduct
                + ", stockQuantity=" + stockQuantity + ", userPrice=" + userPrice
                + ", userPriceValue=" + userPriceValue + ", executedPriceValue=" + executedPriceValue
                + ", roundValue=" + roundValue + ", modifyValueX=" + modifyValueX
                + ", modifyValueY=" + modifyValueY + ", stockType=" + stockType + "]";
    }
}
