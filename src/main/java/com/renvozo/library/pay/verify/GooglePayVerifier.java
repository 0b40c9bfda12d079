/*
 * Verifies a purchase by posting its data and signature as form fields to the payment validation
 * URL, then turns the JSON reply into a VerifyResult. verify runs synchronously on the calling
 * thread, and cancel, called from another thread, stops the request in progress. Protected hooks
 * let subclasses adjust the request, swap the transport, read the body or change which codes are
 * accepted.
 */
package com.renvozo.library.pay.verify;

import com.renvozo.network.http.HttpClient;
import com.renvozo.network.http.HttpRequest;
import com.renvozo.network.http.HttpResponse;
import com.renvozo.library.pay.config.PaymentUrls;
import com.renvozo.library.pay.PurchaseInfo;

import java.io.IOException;

public class GooglePayVerifier implements Verifier {

    private int softId = 0;
    /**
     * Set for the duration of verify and cleared in finally; volatile so that cancel sees it from
     * another thread.
     */
    private volatile HttpRequest activeRequest;

    public GooglePayVerifier(int softId) {
        this.softId = softId;
    }

    @Override
    public VerifyResult verify(PurchaseInfo purchase, String applicationId) {
        HttpRequest request = new HttpRequest("POST");
        request.setUrl(PaymentUrls.getValidPaymentUrl());
        activeRequest = request;
        try {
            addRequestParams(purchase, request);
            onBeforeSend(request);

            HttpResponse response = sendRequest(request);
            // A null response, a non-200 reply or a thrown exception each map to code 40001
            // without forceSuccess.
            if(response == null) {
                return new VerifyResult(40001, "http response is null");
            }else if(response.code() != 200) {
                return new VerifyResult(40001, "http response code : " + response.code());
            }

            String body = readBody(response);
            VerifyResult result = VerifyResult.parse(body);
            if(result == null) {
                return new VerifyResult(40001, "http response parse failed");
            }

            result.setForceSuccess(isSuccess(result));
            return result;
        }catch (Exception e) {
            e.printStackTrace();
            return new VerifyResult(40001, "http request failed");
        }finally {
            activeRequest = null;
        }
    }

    @Override
    public void cancel() {
        // The field is read once into a local, so a concurrent reset to null between the check and
        // the call has no effect.
        HttpRequest request = activeRequest;
        if(request != null) {
            request.cancel();
        }
    }

    private void addRequestParams(PurchaseInfo purchase, HttpRequest request) {
        request.addForm("softid", String.valueOf(softId));
        request.addForm("paymethod", "google");
        request.addForm("purchaseData", purchase.getPurchaseData());
        request.addForm("sign", purchase.getSign());
    }

    protected void onBeforeSend(HttpRequest request) {

    }

    protected HttpResponse sendRequest(HttpRequest request) throws IOException {
        return HttpClient.getInstance().execute(request);
    }

    protected String readBody(HttpResponse response) {
        return response.bodyString();
    }

    /**
     * Integer division accepts code 0 and 40000 to 40009; for example, 40003 / 10 = 4000, while
     * 40010 is not forced.
     */
    protected boolean isSuccess(VerifyResult result) {
        return result.getCode() == 0
                || result.getCode() / 10 == 4000;
    }
}
