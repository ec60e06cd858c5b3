// Stand-in for the Facebook SDK (a sign-in service with a server these machines cannot have): app events. It
// records what it is given in LOGGED ("activateApp", "purchase <amount> <currency>").
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppEventsLogger {

    public static final List<String> LOGGED = new CopyOnWriteArrayList<>();

    public static void activateApp(Application application) {
        LOGGED.add("activateApp");
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        LOGGED.add("purchase " + purchaseAmount.toPlainString() + " " + currency.getCurrencyCode());
    }
}
