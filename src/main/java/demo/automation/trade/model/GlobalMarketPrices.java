package demo.automation.trade.model;

/**
 * Last values fetched for the header bar: the two indices, the stock's last traded price and the
 * side of its working order.
 */
public class GlobalMarketPrices {

    private double niftyValue;
    private double sensexValue;
    private double ltpValue;
    private String orderStatus;

    public double getNiftyValue() {
        return niftyValue;
    }

    public void setNiftyValue(double niftyValue) {
        this.niftyValue = niftyValue;
    }

    public double getSensexValue() {
        return sensexValue;
    }

    public void setSensexValue(double sensexValue) {
        this.sensexValue = sensexValue;
    }

    public double getLtpValue() {
        return ltpValue;
    }

    public void setLtpValue(double ltpValue) {
        this.ltpValue = ltpValue;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }
}
