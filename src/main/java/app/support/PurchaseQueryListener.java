/*
 * Sorts the purchases returned by a purchase query. Acknowledged ones are only logged,
 * unacknowledged PURCHASED ones go to BillingManager.handlePurchase, and PENDING ones show a long
 * toast. A non-OK result only logs its code.
 */
package app.support;

import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.List;

import ru.nordario.BillingManager;
import ru.nordario.R;

public final
  class PurchaseQueryListener implements z0.f_2
  {
    public final
      BillingManager host;

    public
      PurchaseQueryListener
        (
          BillingManager _host
        )
      {
        host = _host;
      }

    public final void
      a
        (
          z0.c_2 result,
          List<Purchase> purchasesList
        )
      {
        // Each purchase is tested in order. A missing "acknowledged" key counts as acknowledged,
        // so that purchase is skipped rather than handled. Every branch calls logError, including
        // the normal PURCHASED path.
        if (result.a == BillingClient.BillingResponseCode.OK)
          for (Purchase purchase : purchasesList)
            if (purchase.c.optBoolean("acknowledged", true))
              host.logError("queryPurchases: isAcknowledged()==true", new Throwable());
            else if (purchase.a() == Purchase.PurchaseState.PURCHASED)
              {
                host.logError(
                "queryPurchases: getPurchaseState()==PURCHASED",
                  new Throwable()
                );
                // Only unacknowledged, completed purchases are passed on, so one already
                // acknowledged is not handled again here.
                BillingManager.handlePurchase(host, purchase);
              }
            else
              if (purchase.a() == Purchase.PurchaseState.PENDING)
                {
                  host.logError(
                  "+-queryPurchases: getPurchaseState()==PENDING",
                    new Throwable()
                  );
                  Toast.makeText(
                    host.context,
                    R.string.billing_old_purchase_state_pending,
                    Toast.LENGTH_LONG
                  ).show();
                }
              else
                host.logError(
                  "queryPurchases: getPurchaseState()=="
                    + purchase.a(),
                  new Throwable()
                );
        else
          host.logError(
            "queryPurchases: getResponseCode()=="
              + result.a,
            new Throwable()
          );
      }
  }
