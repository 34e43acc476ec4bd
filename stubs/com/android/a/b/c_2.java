// Stands in for the in-app-billing helper's IabResult (Google Play billing is not rebuilt): a response code and message.
package com.android.a.b;

public class c_2 {
    private final int response;
    private final String message;

    public c_2(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /** The message. */
    public String a() {
        return this.message;
    }

    /** Success: response code 0 (BILLING_RESPONSE_RESULT_OK). */
    public boolean b() {
        return this.response == 0;
    }
}
