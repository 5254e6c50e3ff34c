/*
 * Fills the shared globalMarketPrices holder with NIFTY 50 and SENSEX values, the chosen stock's
 * last traded price and an order-side label, then shows them in four text fields. Mock mode uses
 * random two-decimal numbers, and live mode reads lastPrice from KiteConnect OHLC quotes. The
 * screen update is posted on both paths, even after a failed fetch, and shows whatever the holder
 * last held.
 */
package demo.automation.trade.actions;

import com.zerodhatech.kiteconnect.KiteConnect;
import com.zerodhatech.kiteconnect.kitehttp.exceptions.KiteException;

import demo.automation.trade.TradeHome;
import demo.automation.trade.model.TradeEntries;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javafx.application.Platform;

import org.json.JSONException;

public class GetNiftySensexPrices extends TradeHome {

    public static void getPrices(KiteConnect kiteConnect, Double progressVal, TradeEntries tradeEntries) {

        try {
            if (isMock) {
                // Locale.ROOT keeps a dot as the decimal separator, so the two-decimal text parses
                // back with Double.valueOf.
                DecimalFormat dFormat = new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
                // With max 10 and min 20 the span is 10 - 20 + 1 = -9, so each value is 20 minus
                // up to 9 and lands between 11 and 20.
                double max = 10, min = 20;
                globalMarketPrices.setNiftyValue(Double.valueOf(dFormat.format((Math.random() * ((max - min) + 1)) + min)));
                globalMarketPrices.setSensexValue(Double.valueOf(dFormat.format((Math.random() * ((max - min) + 1)) + min)));

                globalMarketPrices.setLtpValue(Double.valueOf(dFormat.format((Math.random() * ((max - min) + 1)) + min)));
                globalMarketPrices.setOrderStatus("SELL");
            } else {
                String[] names = {"NSE:NIFTY 50", "BSE:SENSEX", tradeEntries.getStockName()};
                // A name absent from the response gives null, and reading lastPrice then throws a
                // NullPointerException that the catch below does not cover.
                globalMarketPrices.setNiftyValue(kiteConnect.getOHLC(names).get("NSE:NIFTY 50").lastPrice);
                globalMarketPrices.setSensexValue(kiteConnect.getOHLC(names).get("BSE:SENSEX").lastPrice);
                globalMarketPrices.setLtpValue(kiteConnect.getOHLC(names).get(tradeEntries.getStockName()).lastPrice);
                System.out.println(tradeEntries.toString());
                globalMarketPrices.setOrderStatus(tradeEntries.getStockType());
            }
        } catch (JSONException | IOException | KiteException e) {
        }
        // JavaFX text fields must be changed on the application thread, so the update is queued
        // there.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                niftyTxt.setText(String.valueOf(globalMarketPrices.getNiftyValue()));
                sensexTxt.setText(String.valueOf(globalMarketPrices.getSensexValue()));

                ltpTxt.setText(String.valueOf(globalMarketPrices.getLtpValue()));
                orderStatusTxt.setText(globalMarketPrices.getOrderStatus());
            }
        });
    }
}
