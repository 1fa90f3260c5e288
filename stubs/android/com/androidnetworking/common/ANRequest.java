// Stand-in for com.androidnetworking.common.ANRequest and its builders: real HTTP through OkHttp,
// form or multipart bodies, callbacks on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.List;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

public class ANRequest {
    private static final OkHttpClient DEFAULT_CLIENT = new OkHttpClient();

    private final OkHttpClient client;
    private final Request request;

    private ANRequest(OkHttpClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(listener, new ANError(String.valueOf(e), "connection error", null, e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                if (!response.isSuccessful()) {
                    fail(listener, new ANError("HTTP " + response.code(), "server error", body, null));
                    return;
                }
                try {
                    final JSONObject json = new JSONObject(body);
                    new Handler(Looper.getMainLooper()).post(() -> listener.onResponse(json));
                } catch (JSONException e) {
                    fail(listener, new ANError(String.valueOf(e), "parse error", body, e));
                }
            }
        });
    }

    private static void fail(JSONObjectRequestListener listener, ANError error) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(error));
    }

    /** Parameters, headers and files with a null value are left out. */
    public static class Builder {
        private final String method;
        private final boolean multipart;
        private final Request.Builder request = new Request.Builder();
        private final FormBody.Builder form = new FormBody.Builder();
        private final MultipartBody.Builder parts = new MultipartBody.Builder().setType(MultipartBody.FORM);
        private OkHttpClient client = DEFAULT_CLIENT;

        public Builder(String method, String url, boolean multipart) {
            this.method = method;
            this.multipart = multipart;
            request.url(url);
        }

        public Builder addHeaders(String name, String value) {
            if (value != null) request.addHeader(name, value);
            return this;
        }

        public Builder addBodyParameter(String name, String value) {
            if (value != null) form.add(name, value);
            return this;
        }

        public Builder addMultipartParameter(String name, String value) {
            if (value != null) parts.addFormDataPart(name, value);
            return this;
        }

        public Builder addMultipartFile(String name, File file) {
            if (file != null) {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
                parts.addFormDataPart(name, file.getName(), RequestBody.create(mediaType, file));
            }
            return this;
        }

        public Builder addMultipartFileList(String name, List<File> files) {
            if (files != null) for (File file : files) addMultipartFile(name, file);
            return this;
        }

        public Builder setTag(Object tag) {
            request.tag(tag);
            return this;
        }

        /**
         * Priority is ignored here; in the library it orders the requests waiting to run.
         */
        public Builder setPriority(Priority priority) {
            return this;
        }

        public Builder setOkHttpClient(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public ANRequest build() {
            // Only POST gets a form body here, so body parameters added to a DELETE are dropped;
            // the library's delete builder sends them.
            RequestBody body = multipart ? parts.build() : method.equals("POST") ? form.build() : null;
            return new ANRequest(client, request.method(method, body).build());
        }
    }
}
