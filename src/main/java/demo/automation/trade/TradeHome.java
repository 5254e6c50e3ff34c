/*
 * Opens a JavaFX trading window that logs in to Kite Connect at launch, shows a form for the
 * stock, product, quantity, price mode and stop-loss X/Y values, and runs a background
 * TradeProcess loop from it. start builds the form, gets a request token by following the login
 * redirects, exchanges it for session tokens, wires the buttons and only then shows the stage. The
 * controls and the client are static, so each TradeProcess, itself a TradeHome subclass, reads the
 * same form and writes the same status texts. Start makes a new process thread each time, Pause
 * stops the current one, Modify forwards its entries and Stop ends the JVM.
 */
package demo.automation.trade;

import com.zerodhatech.kiteconnect.KiteConnect;
import com.zerodhatech.kiteconnect.kitehttp.SessionExpiryHook;
import com.zerodhatech.kiteconnect.kitehttp.exceptions.KiteException;
import com.zerodhatech.models.User;

import demo.automation.trade.actions.GetQuote;
import demo.automation.trade.model.GlobalMarketPrices;
import demo.automation.trade.model.TradeEntries;
import demo.automation.trade.validations.AccessKeys;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Optional;

import javafx.application.Application;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.stage.Stage;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.HttpClients;
import org.json.JSONException;

public class TradeHome extends Application {
	
	public static boolean isMock = false;
	
	/**
	 * Set once in initializeKite and handed to every TradeProcess created by startTask.
	 */
	protected static KiteConnect kiteConnect;
	/**
	 * Latest process made by startTask; each Start replaces it, and Pause and Modify act only on
	 * this one.
	 */
	protected TradeProcess tradeProcess;
	/**
	 * In the shown code this field is filled on the TradeProcess instance by its validate each
	 * tick, not on the window instance.
	 */
	protected TradeEntries tradeEntries;
	/**
	 * Static so the worker thread can hide the bar when an order is rejected.
	 */
	protected static ProgressBar progressBar;
	protected static GlobalMarketPrices globalMarketPrices = new GlobalMarketPrices();	
	
	private BorderPane borderPane = new BorderPane();
	
    /**
     * Static because each TradeProcess is a separate object; it reads these same controls, built
     * by createFormPane, when it rebuilds its entries.
     */
    protected static TextField stockNameTxt;	
    protected static TextField quantityTxt;
  	/**
  	 * Set by the quantity focus listener; it only warns and does not block Start.
  	 */
  	protected static Text quantityTxtTip = new Text("");
    protected static TextField userPriceTxt;
  	protected static Text userPriceTxtTip = new Text("");  	
    protected static TextField execPriceTxt;
    protected static TextField roundTxt;
  	protected static Text execPriceTxtTip = new Text("");   
    protected static TextField modifyTxtX;
    protected static TextField modifyTxtY;
    
    protected static Button startBtn;
    protected static Button pauseBtn;
    protected static Button stopBtn;
    protected static Button modifyBtn;
    
    protected static RadioButton userRb;
    protected static RadioButton execRb;
    protected static RadioButton misProdRb;
    protected static RadioButton cncProdRb;
    
    protected static Text niftyTxt = new Text();
    protected static Text sensexTxt = new Text();
    /**
     * TradeProcess parses this text as a double and compares it with the open order price plus Y.
     */
    protected static Text ltpTxt = new Text();
    protected static Text orderStatusTxt = new Text(); 
    protected static Text statusTxt = new Text(); 
    
	//Application Main Function
	public static void main(String[] args) {
		// launch makes an instance of this class and calls start on the JavaFX application thread.
		launch(args);
	}	

	/**
	 * Order matters: createFormPane must run before the button handlers are attached, because the
	 * buttons are null until it has built them. initializeKite runs before the stage is shown, so
	 * the window appears only after the login calls return.
	 */
	@Override
	public void start(Stage primaryStage) 
	{
		//Form Pane
		GridPane primaryGridPane = createFormPane();
		primaryGridPane.add(borderPane, 0, 0, 1, 1);
		
		//Main Scene
		Scene scene = new Scene(primaryGridPane, 800, 500);
	    // The stylesheet is looked up next to this class on the classpath; if it is absent,
	    // getResource gives null and toExternalForm throws.
	    scene.getStylesheets().add(getClass().getResource("application.css").toExternalForm());
		
	    initializeKite();
	    
		// Every click builds a new TradeProcess and thread, so Start stays disabled until Pause.
		startBtn.setOnAction(new EventHandler<ActionEvent>() 
		{
			@Override
			public void handle(ActionEvent event) 
			{
				startBtn.setDisable(true);
				pauseBtn.setDisable(false);
				modifyBtn.setDisable(false);
				progressBar.setVisible(true);
				// Clears the rejection message a previous run may have written into statusTxt.
				statusTxt.setText("");
				startTask();	//Start Thread
			}//handle
		});//startBtn.setOnAction		

		pauseBtn.setOnAction(new EventHandler<ActionEvent>() 
		{
			@Override
			public void handle(ActionEvent event) 
			{
				// pause only clears the running flag, which the loop checks at the top, so a tick
				// already under way, including one still in its one-second sleep, runs to its end.
				tradeProcess.pause();
				startBtn.setDisable(false);
				pauseBtn.setDisable(true);
				progressBar.setVisible(false);
				statusTxt.setText("");
			}//handle
		});//pauseBtn.setOnAction		
		
		// Sends the entries that the running TradeProcess built from the form to the open order.
		modifyBtn.setOnAction(new EventHandler<ActionEvent>() 
		{
			@Override
			public void handle(ActionEvent event) 
			{
				// The process rebuilds its entries from the form on each tick, so the values sent
				// are those read at its latest tick rather than the text typed since.
				GetQuote.updateExistingOpenOrder(kiteConnect, tradeProcess.tradeEntries);
			}//handle
		});//modifyBtn.setOnAction
		
		stopBtn.setOnAction(new EventHandler<ActionEvent>() 
		{
			@Override
			public void handle(ActionEvent event) 
			{
				primaryStage.close();
				// Ending the JVM also ends the daemon worker thread.
				System.exit(1);
			}//handle
		});//stopBtn.setOnAction

		// Main Stage
		primaryStage.setTitle("Trade Automation Tool - V1");
		primaryStage.setScene(scene);
		primaryStage.setResizable(false);
		primaryStage.show();
	}//public void start
	
	public void startTask() 
	{
		tradeProcess = new TradeProcess(kiteConnect);
		Thread thread = new Thread(tradeProcess);
		// Daemon, so a running loop does not keep the JVM alive once the window is gone.
		thread.setDaemon(true);
		thread.start();
	}

	private void initializeKite()
	{
		AccessKeys accessKeys = new AccessKeys();
		
		 // The request token must exist before generateSession is called below.
		 String token = getRequestToken(accessKeys);
		 accessKeys.setREQUEST_TOKEN(token);
		 
	        // Initialize connection params
		kiteConnect = new KiteConnect(accessKeys.getAPI_KEY());
		kiteConnect.setUserId(accessKeys.getUSER_ID());
	 
		// Get login url
		String url = kiteConnect.getLoginURL();	
		
		System.out.println("Url="+url);
		// Set session expiry callback.
		kiteConnect.setSessionExpiryHook(new SessionExpiryHook() {
			@Override
			public void sessionExpired() {
				System.out.println("session expired. Invalid Token!");
				System.exit(1);
			}
		});

		try {
			// Trades the request token and API secret for a user whose tokens are stored on the
			// client, so later calls from TradeProcess are authenticated.
			User user = kiteConnect.generateSession(accessKeys.getREQUEST_TOKEN(), accessKeys.getAPI_SECRET());
			kiteConnect.setAccessToken(user.accessToken);
			kiteConnect.setPublicToken(user.publicToken);
			
		} catch (JSONException e) {
			// On any of these failures the client keeps no tokens and start still goes on to show
			// the window.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (KiteException e) {
			e.printStackTrace();
		}
	}
	
	private String getRequestToken(AccessKeys accessKeys)
	{
		 String token = "";
		//get access token	
		 HttpClient client = HttpClients.createDefault();
		 final HttpClientContext context = HttpClientContext.create();
		 
		 // The query sends the API key with v=3; the :path header below repeats this same path.
		 HttpGet get = new HttpGet("https://kite.zerodha.com/connect/login?api_key="+accessKeys.getAPI_KEY()+"&v=3");
	 
		 // Header names mirror HTTP/2 pseudo-headers; every value but the path comes from
		 // AccessKeys, along with the cookie.
		 get.addHeader(":authority", accessKeys.getHTTP_AUTHORITY());
		 get.addHeader(":method", accessKeys.getHTTP_METHOD());
		 get.addHeader(":path", "/connect/login?api_key="+accessKeys.getAPI_KEY()+"&v=3");		 
		 get.addHeader(":scheme", accessKeys.getHTTP_SCHEME());
		 get.addHeader("cookie", accessKeys.getHTTP_COOKIE());		 
		 
		 try {
			// The response body is ignored; the default client follows redirects and records each
			// location in the context, which is all that is read.
			client.execute(get, context);
			List<URI> redirectURIs = context.getRedirectLocations();
			if(redirectURIs!=null && !redirectURIs.isEmpty())
			{
				for (URI redirectURI : redirectURIs) 
				{
					// Each redirect's query is parsed; if several carry request_token the last
					// wins, so redirects A with none and then B with request_token=abc yield abc.
					List<NameValuePair> parameters = URLEncodedUtils.parse(redirectURI, Charset.forName("UTF-8"));
			        for (NameValuePair param : parameters) {
			            if(param.getName().equalsIgnoreCase("request_token"))
			            {
			            	token = param.getValue();
			            }
			        }//for
				}//for
			}//if 
		 } catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		
		// Empty when no redirect holds request_token or the request failed.
		return token;
	}
	
	private String getAccessKey()
	{
		String token = "";
		// The constructor argument is the initial text inside the field, not a prompt.
		TextInputDialog dialog = new TextInputDialog("Paste the kite token");
		dialog.setTitle("Kite Token");
		dialog.setContentText("api_token");
		dialog.setHeaderText(null);

		// Traditional way to get the response value.
		Optional<String> result = dialog.showAndWait();
		// Cancelling the dialog gives an empty Optional, and get then throws
		// NoSuchElementException.
		token = result.get();
	
		return token;
		
	}
	
	private GridPane createFormPane() 
	{
		// Instantiate a new Grid Pane
		GridPane gridPane = new GridPane();
		gridPane.getColumnConstraints().addAll(
				new ColumnConstraints(150), // column 1 is 150 wide
				new ColumnConstraints(300)); // column 2 is 300 wide

		// Created here rather than at field level, since each build of the form needs a fresh bar.
		progressBar = new ProgressBar();
		
		// Input Fields
		final Text stockNameLbl = new Text("Name of the Stock");		
		final Text quantityLbl = new Text("Quantity ");
		final Text productLbl = new Text("Product ");
		final Text priceSelectionLbl = new Text("Price Selection ");
		final Text userPriceLbl = new Text("User Price");
		final Text execPriceLbl = new Text("Executed Price");
		final Text roundLbl = new Text("Round ");		
		final Text modifyLblX = new Text("Modify StopLoss:  X ");
		final Text modifyLblY = new Text("        Y ");
				
		//	Alignment		
		stockNameLbl.setTextAlignment(TextAlignment.LEFT);			
		quantityLbl.setTextAlignment(TextAlignment.LEFT);
		productLbl.setTextAlignment(TextAlignment.LEFT);
		priceSelectionLbl.setTextAlignment(TextAlignment.LEFT);
		userPriceLbl.setTextAlignment(TextAlignment.LEFT);
		execPriceLbl.setTextAlignment(TextAlignment.LEFT);
		roundLbl.setTextAlignment(TextAlignment.LEFT);		
		modifyLblX.setTextAlignment(TextAlignment.LEFT);
		modifyLblY.setTextAlignment(TextAlignment.LEFT);
		
	    //Input Textbox - nameOfStock	
		stockNameTxt = new TextField("NSE:SUZLON");	
		
		//product
        final ToggleGroup productGrp = new ToggleGroup();
        // Neither product is selected at first; validate takes the CNC text whenever MIS is not
        // selected, so an untouched form trades CNC.
        misProdRb = new RadioButton("MIS");
        cncProdRb = new RadioButton("CNC");
        misProdRb.setToggleGroup(productGrp);
        cncProdRb.setToggleGroup(productGrp);
        HBox productRadioGroup = new HBox();
        productRadioGroup.setSpacing(10); // 10 equals 10px;
        productRadioGroup.getChildren().addAll(misProdRb, cncProdRb);
		
		//quantity
		quantityTxt = new TextField("1");
		userPriceTxt = new TextField("0");
		execPriceTxt = new TextField("0");
		roundTxt = new TextField("1");
		modifyTxtX = new TextField("0");
		modifyTxtY = new TextField("0");

		userPriceTxt.setPrefWidth(100);
		execPriceTxt.setPrefWidth(100);
		roundTxt.setPrefWidth(100);
		modifyTxtX.setPrefWidth(100);
		modifyTxtY.setPrefWidth(100);
		// Read-only until the price-selection listener enables the matching field.
		userPriceTxt.setEditable(false);
		execPriceTxt.setEditable(false);
		roundTxt.setEditable(false);
		
        // Nothing is selected at first, so both price rows stay hidden and validate sees userRb as
        // unselected.
        final ToggleGroup group = new ToggleGroup();
        userRb = new RadioButton("User Price");
        execRb = new RadioButton("Executed Price");
        userRb.setToggleGroup(group);
        execRb.setToggleGroup(group);
        HBox radioGroup = new HBox();
        radioGroup.setSpacing(10); // 10 equals 10px;
        radioGroup.getChildren().addAll(userRb, execRb);

        modifyBtn = new Button("Modify");
		startBtn = new Button("Start");
		pauseBtn = new Button("Pause");
		stopBtn = new Button("Stop");
		// Pause and Modify reach the TradeProcess that Start creates.
		pauseBtn.setDisable(true);
		modifyBtn.setDisable(true);
		
		//Adding Nodes to GridPane layout - Gaps 
		gridPane.setPadding(new Insets(50, 10, 10, 10));
		gridPane.setVgap(10);
		gridPane.setHgap(10);
		gridPane.setAlignment(Pos.TOP_CENTER);

		//Add UI components to Form Pane Layout
		int i = 2;
		
		gridPane.add(stockNameLbl, 			0, i); 
		gridPane.add(stockNameTxt, 			1, i++);
		gridPane.add(productLbl, 			0, i); 
		gridPane.add(productRadioGroup, 	1, i++);		
		gridPane.add(quantityLbl, 			0, i); 
		HBox quantityGrp = new HBox();
		quantityGrp.setSpacing(10);
		quantityGrp.getChildren().addAll(quantityTxt, quantityTxtTip, new Text());
		
		gridPane.add(quantityGrp, 	1, i++);
		
		gridPane.add(priceSelectionLbl, 	0, i); 
		gridPane.add(radioGroup, 			1, i++);
		// User price and executed price share the same two cells of this row; the listener keeps
		// only one visible at a time.
		gridPane.add(userPriceLbl, 			0, i);
		gridPane.add(userPriceTxt, 			1, i);
		gridPane.add(execPriceLbl, 			0, i);
		gridPane.add(execPriceTxt, 			1, i);
		// Round sits in columns 3 and 4 beside the executed price and is shown only with it.
		gridPane.add(roundLbl, 				3, i);
		gridPane.add(roundTxt, 				4, i++);
		gridPane.add(modifyLblX, 			0, i); 
		HBox modifyGrp = new HBox();
		modifyGrp.setSpacing(10);
		modifyGrp.getChildren().addAll(modifyTxtX, modifyLblY, modifyTxtY);		
		gridPane.add(modifyGrp, 			1, i++);		
		
		HBox progressGrp = new HBox();
		progressGrp.getChildren().addAll(progressBar);
		gridPane.add(progressGrp, 1, i++);		
		
		HBox buttonGrp = new HBox();
		buttonGrp.setSpacing(10);
		buttonGrp.getChildren().addAll(startBtn, pauseBtn, modifyBtn, stopBtn);
		gridPane.add(buttonGrp, 		1, i++);		
		
		// ++i skips a row: buttons go in row 9, i then reads 10, and the status text lands in row
		// 11.
		gridPane.add(statusTxt, 1, ++i);
		statusTxt.setFont(Font.font("TimesNewRoman", 20));
		statusTxt.setFill(Color.RED);
        
		// All price rows start hidden until a price selection is made.
		userPriceTxt.setVisible(false);
		userPriceLbl.setVisible(false);
		execPriceTxt.setVisible(false);
		execPriceLbl.setVisible(false);
		roundLbl.setVisible(false);
		roundTxt.setVisible(false);

		progressBar.setVisible(false);
		
        group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() 
        {	
            @Override
            public void changed(ObservableValue<? extends Toggle> ov, Toggle old_toggle, Toggle new_toggle) 
            {
                // The selection can become null, and then the visibility is left as it was.
                if (group.getSelectedToggle() != null) 
                {
                    RadioButton button = (RadioButton) group.getSelectedToggle();
                    // The branch is chosen by label text, so changing the text set on userRb needs
                    // the same change here; any other button, here execRb, takes the else branch.
                    if(button.getText().equalsIgnoreCase("User Price"))
                    {
                        userPriceTxt.setVisible(true);
                        userPriceLbl.setVisible(true);
                        userPriceTxt.setEditable(true);
                        execPriceTxt.setEditable(false);
             			execPriceTxt.setVisible(false);
        				execPriceLbl.setVisible(false);
        				roundTxt.setEditable(false);
        				roundTxt.setVisible(false);
        				roundLbl.setVisible(false);                    	
                    }
                    else
                    {
                        userPriceTxt.setVisible(false);
                        userPriceLbl.setVisible(false);
                        userPriceTxt.setEditable(false);                     
                        execPriceTxt.setEditable(true);
             			execPriceTxt.setVisible(true);
        				execPriceLbl.setVisible(true);
        				roundTxt.setEditable(true);
        				roundTxt.setVisible(true);
        				roundLbl.setVisible(true);               	
                    }
                }//if 
            }//changed 
        });			
		
		//Listeners
    	// Add listener to verify the correct data type for the field.
		quantityTxt.focusedProperty().addListener((ov, oldValue, newValue) ->
    	{
    		if (newValue == false) {
    			if (!quantityTxt.getText().matches("[0-9]*[\\.]*[0-9]*")) {
    				quantityTxtTip.setText("Not a Number!");
    			}
    			else {
    				quantityTxtTip.setText("");
    			}
    		}
    	}); 
    	
		//Stylings 
		final Text seperatorLbl1 = new Text(" | "); 
		seperatorLbl1.setFont(Font.font("TimesNewRoman", 20));
		final Text seperatorLbl2 = new Text(" | ");
		seperatorLbl2.setFont(Font.font("TimesNewRoman", 20));
		final Text seperatorLbl3 = new Text(" | ");
		seperatorLbl3.setFont(Font.font("TimesNewRoman", 20));
		
		Text niftyLbl = new Text(10, 20, "NIFTY:");
		niftyLbl.setFont(Font.font("TimesNewRoman", 20));
		niftyTxt.setFont(Font.font("TimesNewRoman", 20));
		niftyTxt.setFill(Color.RED);
		 
		Text sensexLbl = new Text(10, 20, "SENSEX:");
		sensexLbl.setFont(Font.font("TimesNewRoman", 20));		
		sensexTxt.setFont(Font.font("TimesNewRoman", 20));
		sensexTxt.setFill(Color.RED);
	
		Text ltpLbl = new Text(10, 20, "LTP:");
		ltpLbl.setFont(Font.font("TimesNewRoman", 20));
		ltpTxt.setFont(Font.font("TimesNewRoman", 20));
		ltpTxt.setFill(Color.DARKCYAN);
		
		orderStatusTxt.setFont(Font.font("TimesNewRoman",  20));
		orderStatusTxt.setFill(Color.DARKCYAN);
		 
		// The top bar holds the NIFTY, SENSEX and LTP values and the order status that the worker
		// updates.
		final HBox hbox = new HBox();
		hbox.setPadding(new Insets(5, 20, 5, 5));
		hbox.setSpacing(10.0);
		hbox.setStyle("-fx-background-color: #85C1E9;");
		hbox.getChildren().addAll(niftyLbl, niftyTxt, seperatorLbl1, 
									sensexLbl, sensexTxt, seperatorLbl2, 
									ltpLbl, ltpTxt, seperatorLbl3, orderStatusTxt);
				
		// Filled here, before start adds borderPane to the grid at row 0.
		borderPane.setTop(hbox);
		
		return gridPane;
	}//createFormPane
	
}//End Class
