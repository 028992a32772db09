package com.facebook;
/* Stand-in for the Facebook SDK (not served in a form that fits this code): called members only. */
import android.content.Context;
import android.os.Bundle;
import java.math.BigDecimal;
import java.util.Currency;
public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) { return new AppEventsLogger(); }
    public void logEvent(String eventName, double valueToSum, Bundle parameters) { }
    public void logPurchase(BigDecimal amount, Currency currency) { }
}
