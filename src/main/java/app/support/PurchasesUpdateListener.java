/*
 * Receives purchase updates. With an OK code and a non-null list, each purchase goes to
 * BillingManager.handlePurchase in list order; any other result is only reported according to its
 * code.
 */
package app.support;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.List;

import ru.nordario.BillingManager;

public final
  class PurchasesUpdateListener
  implements z0.g_2
  {
    public
      final
        BillingManager host;

    public
      PurchasesUpdateListener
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
          List<Purchase> purchases
        )
      {
        // An OK code with a null list falls through to the final logError branch. User
        // cancellation goes only to k2.e_2.a().b, while ITEM_ALREADY_OWNED and any other code go
        // to logError with a new Throwable.
        if (
          result.a == BillingClient.BillingResponseCode.OK
            && purchases != null
        )
          for (Purchase purchase : purchases)
            BillingManager.handlePurchase(host, purchase);
        else
          if (
            result.a
              == BillingClient.BillingResponseCode.USER_CANCELED
          )
            k2.e_2.a().b(
              "onPurchasesUpdated: getResponseCode()==USER_CANCELED"
            );
          else
            if (
              result.a
                == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED
            )
              host.logError(
                "+-onPurchasesUpdated: getResponseCode()==ITEM_ALREADY_OWNED",
                new Throwable()
              );
            else
              host.logError(
                "+onPurchasesUpdated: getResponseCode()=="
                  + result.a,
                new Throwable()
              );
      }
  }
