/*
 * Handles the result of consuming one Purchase. On OK it notifies the site once for each id in
 * purchase.b(); otherwise it reports the response code through the BillingManager's logError.
 */
package app.support;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import ru.nordario.BillingManager;

public final
  class ConsumeListener implements z0.e_2
  {
    public
      final
        BillingManager host;
    public
      final
        Purchase purchase;

    public
      ConsumeListener
        (
          BillingManager _host,
          Purchase _purchase
        )
      {
        host = _host;
        purchase = _purchase;
      }

    public final void
      a
        (
          z0.c_2 billingResult
        )
      {
        if (billingResult.a == BillingClient.BillingResponseCode.OK)
          for (String sku : purchase.b())
            {
              // Login and password are read from the host's preferences for each id, default to
              // empty strings when absent, and are URL-encoded before sending.
              final
              String
                login = host.prefs.getString("user_login", "")
              ,
              password = host.prefs.getString("user_password", "")
              ;
              // Each notice runs on a background thread and its reply is ignored, so a failed
              // notice is not retried here.
              AppUtils.fetchInBackground(
                "/public/api/purchases.php"
                  + "?" + "type" + "=" + sku
                  + "&" + "status" + "=" + "ok"
                  + "&" + "lang" + "=" + AppUtils.getLanguageCode()
                  + "&" + "v" + "=" + "1"
                  + "&" + "android_id" + "=" + AppUtils.getSystemId(host.context)
                  + "&" + "login" + "=" + AppUtils.urlEncode(login)
                  + "&" + "password" + "=" + AppUtils.urlEncode(password)
                  + "&" + "orderid" + "=" + purchase.c.optString("orderId")
              );
            }
        else
          host.logError(
            "onConsumeResponse: getResponseCode()=="
              + billingResult.a,
            new Throwable()
          );
      }
  }
