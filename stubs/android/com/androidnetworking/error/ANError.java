// Stand-in for com.androidnetworking.error.ANError: a failed request with the server's body, if any.
package com.androidnetworking.error;

public class ANError extends Exception {
    private final String errorBody;
    private final String errorDetail;

    public ANError(String message, String errorDetail, String errorBody, Throwable cause) {
        super(message, cause);
        this.errorDetail = errorDetail;
        this.errorBody = errorBody;
    }

    public String getErrorBody() { return errorBody; }

    public String getErrorDetail() { return errorDetail; }
}
