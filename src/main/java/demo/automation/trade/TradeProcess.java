package demo.automation.trade;

import com.zerodhatech.kiteconnect.KiteConnect;

import demo.automation.trade.actions.GetNiftySensexPrices;
import demo.automation.trade.actions.TriggerOrder;
import demo.automation.trade.model.OpenOrderDetails;
import demo.automation.trade.model.TradeEntries;

/**
 * Polling worker started by TradeHome.startTask on a daemon thread. It extends TradeHome only to
 * reach the static controls. Its own kiteConnect field hides the static one.
 */
public class TradeProcess extends TradeHome implements Runnable
{
	int i = 0;
	double progressVal = 0.0;
	volatile boolean running = false;
	
	KiteConnect kiteConnect;
	
	public TradeProcess(KiteConnect kiteConnect)
	{
		this.kiteConnect = kiteConnect;
	}
	  
	@Override
	public void run() 
	{
		// Cleared by pause(). The loop ends after the tick that is running finishes.
		running = true;
		// Stays true until this run places an order, so the order that is open at Start is never
		// modified; from then on every tick checks the modify.
		boolean firstEntry = true;

        while(running) 
        { 
        	try
        	{
	    		// One tick per second.
	    		Thread.sleep(1000);//1sec
	    		i++;
	    		
	    		//Validation
	            boolean isValid = validate();
	    		isValid = true;
	            if(!isValid)
	            {
	            	pause();
	            	System.out.println("--Paused--");
	            	continue;//skip rest steps
	            }
	            
	            //Progress Bar - start	
	    		progressVal = progressVal + 1.5;
	            
	    		//Trigger Buy Order
	    		TriggerOrder triggerOrder = new TriggerOrder();
	    		OpenOrderDetails openOrder = new OpenOrderDetails();
	    		
	    		boolean isStockOpen = triggerOrder.isOrderByNameOpen(this.kiteConnect, tradeEntries);
	    		boolean isStockRejected = triggerOrder.isOrderByNameRejected(this.kiteConnect, tradeEntries);
	    		
	    		//Recording Nifty, Sensex and LTP prices, after the lookups above set the stock type
	    		GetNiftySensexPrices.getPrices(this.kiteConnect, progressVal, tradeEntries);
	    		if(isStockRejected)
	    		{
	    			running = false;
	    			statusTxt.setText("Order rejected! Please pause and update values");
	    			System.out.println("Order rejected! Please pause and update values");
	    			progressBar.setVisible(false);
	    			continue;
	    		}
	    		else
	    		{
		    		//Get the current order details. If the order is closed then will get default values.
		    		openOrder = triggerOrder.getOpenOrderDetail(this.kiteConnect, tradeEntries.getStockName());
		    		System.out.println("1="+openOrder.toString());
		    		
		    		//If the order is not open. then new order can be placed.
		    		if(!isStockOpen)
		    		{
		    			System.out.println("Prev Order complete!");
		    			openOrder = triggerOrder.placeStockOrder(this.kiteConnect, openOrder, tradeEntries);
		    			firstEntry = false;		    			
		    		}

		    		if(!firstEntry)
		    		{
		    			System.out.println("Order is Open!");
		    			//Check if modification required
		    			if(ltpTxt.getText()==null)
		    				continue; 
		    				
		    			// A value that cannot be parsed throws NumberFormatException. The catch
		    			// below handles it and the loop retries next second.
		    			double lTPValue = Double.valueOf(ltpTxt.getText());
		    			// Example: order price 100, Y 2, X 1. An LTP of 102.5 is above 102, so the
		    			// order price is moved to 101.
		    			double comparePrice = openOrder.getPrice() + tradeEntries.getModifyValueY();
		    				
		    			int compareValue = Double.compare(lTPValue, comparePrice); 
		    			//LTP price is > than order price + Y Then auto-update
		    			
		    			if(compareValue > 0)
		    			{
		    				Double adjustedPrice = openOrder.getPrice() + tradeEntries.getModifyValueX();
		    				openOrder.setPrice(adjustedPrice);
		    				
		    				openOrder = triggerOrder.autoModifyExistingOrder(this.kiteConnect, openOrder, tradeEntries);
		    				System.out.println("autoUpdated:"+openOrder.toString());
		    			}
		    		}
		    		
		    		System.out.println("Final:"+openOrder.toString());
		    		
	        	}
			}
			catch(Exception ex)
			{
				// Any failure is logged, and the loop goes on to the next tick while running stays
				// true.
				ex.printStackTrace();
			}
        }//while		
	}

	public void pause()
	{
		running = false;
	}

	private boolean validate()
	{
		boolean isValid = true;
        
    	boolean isUserPriceSelected = userRb.isSelected();
            
    	if(isValid)
		{
			//Create a dynamic entries class
            String product = (misProdRb.isSelected()) ? misProdRb.getText() : cncProdRb.getText(); 
    		tradeEntries = new TradeEntries(TradeHome.stockNameTxt.getText(),
    										product,
    										Integer.parseInt(quantityTxt.getText()),
    										isUserPriceSelected,
    										Double.valueOf(TradeHome.userPriceTxt.getText()),
    										Double.valueOf(TradeHome.execPriceTxt.getText()),
    										Integer.parseInt(roundTxt.getText()),
    										Double.valueOf(TradeHome.modifyTxtX.getText()),
    										Double.valueOf(TradeHome.modifyTxtY.getText()), null);
		}
		
		return isValid;
	}
}
