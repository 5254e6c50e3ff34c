package demo.automation.trade.validations;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Login settings, read from AccessKeys.properties beside this class: the app's API key and
 * secret, the user id, and the cookie and request headers of a logged-in browser session.
 */
public class AccessKeys {

    private final Properties keys = new Properties();
    private String REQUEST_TOKEN;

    public AccessKeys() {
        try (InputStream in = AccessKeys.class.getResourceAsStream("AccessKeys.properties")) {
            keys.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getAPI_KEY() {
        return keys.getProperty("API_KEY");
    }

    public String getAPI_SECRET() {
        return keys.getProperty("API_SECRET");
    }

    public String getUSER_ID() {
        return keys.getProperty("USER_ID");
    }

    public String getHTTP_COOKIE() {
        return keys.getProperty("HTTP_COOKIE");
    }

    public String getHTTP_AUTHORITY() {
        return keys.getProperty("HTTP_AUTHORITY");
    }

    public String getHTTP_METHOD() {
        return keys.getProperty("HTTP_METHOD");
    }

    public String getHTTP_SCHEME() {
        return keys.getProperty("HTTP_SCHEME");
    }

    /**
     * The request token of the login, which generateSession trades for the access token.
     */
    public String getREQUEST_TOKEN() {
        return REQUEST_TOKEN;
    }

    public void setREQUEST_TOKEN(String REQUEST_TOKEN) {
        this.REQUEST_TOKEN = REQUEST_TOKEN;
    }
}
