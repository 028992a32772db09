package com.facebook;
/* Stand-in for the Facebook SDK (not served in a form that fits this code): called members only. */
import android.content.Context;
import android.os.Bundle;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONException;
import org.json.JSONObject;
public class AppEventsLogger {
    /** Every event logged, as the SDK would send it: _eventName, _valueToSum and the parameters. */
    public static List<JSONObject> events = new CopyOnWriteArrayList<JSONObject>();

    public static AppEventsLogger newLogger(Context context) { return new AppEventsLogger(); }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        try {
            JSONObject event = new JSONObject().put("_eventName", eventName).put("_valueToSum", valueToSum);
            if (parameters != null) {
                for (String key : parameters.keySet()) {
                    event.put(key, parameters.get(key));
                }
            }
            // Events are only kept in this list and never sent, unlike the SDK, which uploads
            // them.
            events.add(event);
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        Bundle parameters = new Bundle();
        parameters.putString("fb_currency", currency.getCurrencyCode());
        logEvent("fb_mobile_purchase", amount.doubleValue(), parameters);
    }
}
