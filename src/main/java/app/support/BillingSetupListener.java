/*
 * Handles the end of billing client setup. On an OK result it requests details for two fixed
 * product ids and then queries earlier in-app purchases; on any other result it only reports the
 * code through BillingManager.logError. The details callback uses the BillingManager's isEnabled
 * flag to choose which product's price and SkuDetails to store, then calls updateCartButton.
 * Purchase query results go to a PurchaseQueryListener, either through the client's task or
 * directly when billingClient.a() is false or no task is returned.
 */
package app.support;

import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;

import d2.i4_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import ru.nordario.BillingManager;

import z0.u;

public final
  class BillingSetupListener
  implements
    z0.a_2
  {
    public
      final
      BillingManager host;

    public BillingSetupListener(BillingManager _host) {
      host = _host;
    }

    /**
     * Called when the billing setup has finished.
     */
    @Override
    public void a(z0.c_2 result) {
      if (result.a == BillingClient.BillingResponseCode.OK) { // test positive setup
        {

          final BillingManager self = host;

          // Both ids are requested together, but the callback keeps only one of them, so their
          // order in the list does not matter.
          ArrayList<String> skuList = new ArrayList<> ();
          skuList.add("c100");
          skuList.add("bw100");

          {
            final ArrayList<String> skuList2 = new ArrayList<>(skuList);
            final com.android.billingclient.api.b_2 billingClient = self.billingClient;
            {
              // With isEnabled true the "c100" entry's price and details are kept, otherwise the
              // "bw100" entry's. updateCartButton runs after both success and failure.
              final z0.h_2 skuDetailsResponseListener = new z0.h_2() {
                @Override
                public void a(z0.c_2 billingResult, List<SkuDetails> skuDetailsList) {
                  if (billingResult.a == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    for (final SkuDetails skuDetails : skuDetailsList) {
                      final String sku = skuDetails.a();
                      final String price = skuDetails.b.optString("price");
                      if (sku.equals("c100")) {
                        if (self.isEnabled) {
                          self.price = price;
                          self.skuDetails = skuDetails;
                        }
                      }
                      if (sku.equals("bw100")) {
                        if (! self.isEnabled) {
                          self.price = price;
                          self.skuDetails = skuDetails;
                        }
                      }
                    }
                  } else {
                    self.logError(
                      "onSkuDetailsResponse: getResponseCode()=="
                        + billingResult.a
                        + ", skuDetailsList"
                        + (skuDetailsList == null ? "==" : "!=")
                        + "null"
                      ,
                      new Throwable()
                    );
                  }
                  self.updateCartButton();
                }
              };
              // When billingClient.a() is false, the callback runs at once with z0.m_2.i and a
              // null list, which takes its error branch.
              if (!billingClient.a()) {
                final z0.c_2 response = z0.m_2.i;
                skuDetailsResponseListener.a(response, null);
              } else if (TextUtils.isEmpty(BillingClient.SkuType.INAPP)) {
                a2.a_2.f("BillingClient", "Please fix the input params. SKU type can't be empty.");
                final z0.c_2 response = z0.m_2.d;
                skuDetailsResponseListener.a(response, null);
              } else {
                final String skuType = BillingClient.SkuType.INAPP;
                final ArrayList<z0.n_2> skuParamsList = new ArrayList<>();
                for (String sku : skuList2) {
                  if (TextUtils.isEmpty(sku)) {
                    // An empty id aborts the whole request with an exception before any task is
                    // built.
                    throw new IllegalArgumentException("SKU must be set.");
                  }
                  skuParamsList.add(new z0.n_2(sku));
                }
                final i4_2 skuDetailsTask = new i4_2(billingClient, skuType, skuParamsList, skuDetailsResponseListener);
                // If billingClient.e returns null, the callback is called directly with
                // billingClient.d() and no list, so it is reached even when no task exists.
                final Future<?> task = (Future<?>) billingClient.e(
                  skuDetailsTask,
                  30000L,
                  new z0.j_2(skuDetailsResponseListener, 1),
                  billingClient.b()
                );
                if (task == null) {
                  final z0.c_2 response = billingClient.d();
                  skuDetailsResponseListener.a(response, null);
                }
              }
            }
          }

          // query the purchases made earlier
          com.android.billingclient.api.b_2 billingClient = self.billingClient;
          // The same listener is given to the task and used in the direct call below, so results
          // reach it on every path.
          final PurchaseQueryListener purchaseResponseListener = new PurchaseQueryListener(self);

          z0.c_2 c0;
          if (! billingClient.a())
            c0 = z0.m_2.i;
          else if (TextUtils.isEmpty("inapp")) {
            a2.a_2.f("BillingClient", "Please provide a valid SKU type.");
            c0 = z0.m_2.d;
          }
          else {
            Future<?> task2 =
              (Future<?>) billingClient.e(
                new com.android.billingclient.api.c_2(billingClient, purchaseResponseListener),
                30000L,
                new u(purchaseResponseListener),
                billingClient.b()
              );
            // A non-null task returns here, so the direct call below runs only on the not-ready,
            // empty-type or null-task paths.
            if (task2 != null)
              return;
            c0 = billingClient.d();
          }

          a2.j_2 emptyList = a2.l_2.m;
          purchaseResponseListener.a(c0, a2.m_2.o);

        }
      } else { // test negative setup
        // A failed setup requests nothing further; only the response code is reported.
        host.logError(
          "onBillingSetupFinished: getResponseCode()=="
            + result.a,
          new Throwable()
        );
      }
    }
  }
