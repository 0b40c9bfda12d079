// Stand-in for the pay SDK's Google Play billing client (the maker's pay SDK over Google Play
// Billing). Setup always connects. A purchase flow ends unpaid (billing unavailable) unless a test
// has set a purchase with setPurchase; a purchase made is verified with the app's verifier (its
// server) and stays owned until consumed. Product details come from the store's catalogue, the
// data file googleplay/products.json of the replacement server's data folder.
package com.renvozo.library.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renvozo.library.pay.model.InAppPurchase;
import com.renvozo.library.pay.model.SkuInfo;
import com.renvozo.library.pay.verify.Verifier;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PayClient {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final List<InAppPurchase> ownedPurchases = new CopyOnWriteArrayList<>();
    private static InAppPurchase nextPurchase;

    private final Context context;
    private final Verifier verifier;

    private PayClient(Context context, Verifier verifier) {
        this.context = context;
        this.verifier = verifier;
    }

    /**
     * Test only: the next purchase flow is paid with this purchase (null: unpaid again). Owned
     * purchases are forgotten.
     */
    public static void setPurchase(InAppPurchase purchase) {
        nextPurchase = purchase;
        ownedPurchases.clear();
    }

    public void startSetup(OnSetupFinishedListener listener) {
        listener.onSetupFinished(new PayResult(RESULT_OK, "Setup successful."));
    }

    public void launchPurchaseFlow(Activity activity, PurchaseInfo info, OnPurchaseFinishedListener listener) {
        InAppPurchase purchase = nextPurchase;
        nextPurchase = null;
        if (purchase == null) {
            listener.onPurchaseFinished(new PayResult(RESULT_BILLING_UNAVAILABLE, "unpaid"), null);
            return;
        }
        verify(purchase);
        ownedPurchases.add(purchase);
        listener.onPurchaseFinished(new PayResult(RESULT_OK, "OK"), purchase);
    }

    /**
     * The owned, unconsumed purchases, each verified with the server.
     */
    public List<InAppPurchase> queryPurchases(String itemType, String continuationToken) {
        for (InAppPurchase purchase : ownedPurchases) {
            if (purchase.getVerifyResult() == null) {
                verify(purchase);
            }
        }
        return new ArrayList<>(ownedPurchases);
    }

    public int consume(InAppPurchase purchase) {
        return ownedPurchases.remove(purchase) ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }

    /**
     * The catalogue's products of the given ids; none when the catalogue can't be read.
     */
    public List<SkuInfo> querySkuDetails(String itemType, List<String> itemIds, String continuationToken) {
        List<SkuInfo> details = new ArrayList<>();
        File catalogue = new File(System.getProperty("devserver.data", "stubs/server-data"), "googleplay/products.json");
        try {
            JSONArray products = new JSONArray(new String(Files.readAllBytes(catalogue.toPath()), StandardCharsets.UTF_8));
            for (String id : itemIds) {
                for (int i = 0; i < products.length(); i++) {
                    JSONObject product = products.getJSONObject(i);
                    if (product.getString("productId").equals(id)) {
                        details.add(new SkuInfo(id, product.getString("price"), product.getString("description")));
                    }
                }
            }
        } catch (Exception e) {
            PayLog.error("no store catalogue: " + e);
        }
        return details;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }

    private void verify(InAppPurchase purchase) {
        if (verifier != null) {
            purchase.setVerifyResult(verifier.verify(
                    new PurchaseInfo(purchase.getPurchaseData(), purchase.getSignature()), context.getPackageName()));
        }
    }

    public interface OnSetupFinishedListener {
        void onSetupFinished(PayResult result);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(PayResult result, InAppPurchase purchase);
    }

    public static class Builder {
        private final Context context;
        private Verifier verifier;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setVerifier(Verifier verifier) {
            this.verifier = verifier;
            return this;
        }

        public PayClient build() {
            return new PayClient(context, verifier);
        }
    }
}
