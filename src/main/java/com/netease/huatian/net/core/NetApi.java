package com.netease.huatian.net.core;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.netease.huatian.http.core.okhttp.OkHttpHelper;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.http.core.support.URLEncodedUtils;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.net.NetException;
import com.netease.huatian.service.http.HTHttpManager;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One request to the app's server. The caller sets the url and the parameters, a subclass names
 * the answer's type (NetApi&lt;JSONFoo&gt;) and takes the result in onSuccess or the failure in
 * onError; {@link com.netease.huatian.net.Net} runs it.
 * <p>
 * Order of the calls: onComplete (on the caller's thread, last chance to add parameters), then
 * on the worker thread onPreExecute and the request (execute), then on the result thread
 * dispatchResult: onCancelled when cancel() was called, onError when the request failed,
 * shouldRetry first for an answer with an error code (true means the subclass has dealt with it),
 * else onError for it, and onSuccess for a successful answer.
 */
public abstract class NetApi<T extends JSONBase> {

    private static final String TAG = "NetApi";

    private static final Gson GSON = new Gson();

    private String url;
    private boolean post = true;
    private final List<NameValuePair> params = new ArrayList<NameValuePair>();
    private MultipartBody multipartBody;
    private volatile boolean cancelled;
    private NetException exception;

    public NetApi<T> setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getUrl() {
        return url;
    }

    /**
     * A null value is sent as an empty string; other values by their toString.
     */
    public NetApi<T> addParam(String name, Object value) {
        params.add(new BasicNameValuePair(name, value == null ? "" : String.valueOf(value)));
        return this;
    }

    /**
     * Posts the request as multipart: the parts of body (files) followed by the parameters as
     * form fields.
     */
    public NetApi<T> setMultipartBody(MultipartBody body) {
        this.multipartBody = body;
        this.post = true;
        return this;
    }

    public List<NameValuePair> getParams() {
        return params;
    }

    /**
     * Sends the parameters in the query of a GET request.
     */
    public NetApi<T> get() {
        post = false;
        return this;
    }

    /**
     * Sends the parameters as a form in a POST request (the default).
     */
    public NetApi<T> post() {
        post = true;
        return this;
    }

    public boolean isPost() {
        return post;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Called before the request is sent, on the thread that starts it.
     */
    public void onComplete() {
    }

    /**
     * Called on the worker thread just before the request is sent.
     */
    protected void onPreExecute() {
    }

    /**
     * Called instead of onSuccess and onError when the request was cancelled.
     */
    public void onCancelled() {
    }

    /**
     * @return true when the error has been dealt with
     */
    protected boolean onError(NetException e) {
        Log.w(TAG, "request failed: " + url + " code " + e.getCode() + " " + e.getApiErrorMessage());
        return false;
    }

    /**
     * Sees each answer with an error code before onError (the login screens handle failed logins
     * here); true means the subclass has dealt with it and nothing more is called.
     */
    protected boolean shouldRetry(T result) {
        return false;
    }

    protected abstract void onSuccess(T result);

    /**
     * Runs the request on the current thread. Returns the parsed answer, or null when the request
     * was cancelled or failed (the failure goes to onError in dispatchResult).
     */
    public T execute() {
        exception = null;
        onPreExecute();
        if (cancelled) {
            return null;
        }
        if (TextUtils.isEmpty(url)) {
            exception = new NetException(null, null, new IllegalStateException("no url"));
            return null;
        }
        try {
            String body = request();
            T result = parseResponse(body);
            if (result == null) {
                exception = new NetException(null, null, new JsonParseException("empty answer"));
            }
            return result;
        } catch (NetException e) {
            exception = e;
        } catch (IOException e) {
            exception = new NetException(null, null, e);
        } catch (RuntimeException e) {
            exception = new NetException(null, null, e);
        }
        return null;
    }

    /**
     * Hands the result of execute() to the callbacks; run it on the thread that should see them.
     */
    public void dispatchResult(T result) {
        if (cancelled) {
            onCancelled();
            return;
        }
        if (result == null) {
            NetException e = exception != null ? exception : new NetException(null, null, null);
            onError(e);
            return;
        }
        if (!result.isSuccess()) {
            if (shouldRetry(result)) {
                return;
            }
            Integer code = null;
            try {
                code = Integer.valueOf(result.code);
            } catch (NumberFormatException ignored) {
                // 错误码不是数字时不带错误码
            }
            onError(new NetException(code, result.apiErrorMessage, null));
            return;
        }
        onSuccess(result);
    }

    /**
     * Parses the server's JSON into the type that the subclass names.
     */
    @SuppressWarnings("unchecked")
    protected T parseResponse(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        return (T) GSON.fromJson(result, getResultType());
    }

    private String request() throws IOException, NetException {
        OkHttpClient client = HTHttpManager.getApiClient();
        Request.Builder builder = new Request.Builder();
        if (post && multipartBody != null) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (MultipartBody.Part part : multipartBody.parts()) {
                multipart.addPart(part);
            }
            for (NameValuePair pair : params) {
                multipart.addFormDataPart(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
            }
            builder.url(url).post(multipart.build());
        } else if (post) {
            FormBody.Builder form = new FormBody.Builder();
            for (NameValuePair pair : params) {
                OkHttpHelper.addFormField(form, pair.getName(), pair.getValue());
            }
            builder.url(url).post(form.build());
        } else {
            String query = URLEncodedUtils.format(params, "utf-8");
            String fullUrl = url;
            if (query.length() > 0) {
                fullUrl = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
            }
            builder.url(fullUrl).get();
        }
        Response response = client.newCall(builder.build()).execute();
        try {
            ResponseBody body = response.body();
            String text = body != null ? body.string() : "";
            if (!response.isSuccessful()) {
                String message = null;
                try {
                    JSONBase base = GSON.fromJson(text, JSONBase.class);
                    message = base != null ? base.apiErrorMessage : null;
                } catch (RuntimeException ignored) {
                    // 非json的错误页
                }
                throw new NetException(response.code(), message, null);
            }
            return text;
        } finally {
            response.close();
        }
    }

    /**
     * The T of this object's class, with the type variables of its superclasses filled in
     * (QNetApi&lt;D&gt; extends NetApi&lt;JSONResult&lt;D&gt;&gt;); JSONBase when it can't be known.
     */
    Type getResultType() {
        Map<TypeVariable<?>, Type> bound = new HashMap<TypeVariable<?>, Type>();
        Class<?> cls = getClass();
        while (cls != null && cls != NetApi.class) {
            Type superType = cls.getGenericSuperclass();
            Class<?> superClass = cls.getSuperclass();
            if (superType instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) superType).getActualTypeArguments();
                TypeVariable<?>[] vars = superClass.getTypeParameters();
                for (int i = 0; i < vars.length && i < args.length; i++) {
                    bound.put(vars[i], resolve(args[i], bound));
                }
            }
            cls = superClass;
        }
        Type type = bound.get(NetApi.class.getTypeParameters()[0]);
        if (type == null || type instanceof TypeVariable) {
            return JSONBase.class;
        }
        return type;
    }

    private static Type resolve(Type type, Map<TypeVariable<?>, Type> bound) {
        if (type instanceof TypeVariable) {
            Type value = bound.get(type);
            return value != null ? value : type;
        }
        if (type instanceof ParameterizedType) {
            final ParameterizedType p = (ParameterizedType) type;
            Type[] args = p.getActualTypeArguments().clone();
            for (int i = 0; i < args.length; i++) {
                args[i] = resolve(args[i], bound);
            }
            return new ResolvedType(p.getRawType(), p.getOwnerType(), args);
        }
        return type;
    }

    private static final class ResolvedType implements ParameterizedType {
        private final Type raw;
        private final Type owner;
        private final Type[] args;

        ResolvedType(Type raw, Type owner, Type[] args) {
            this.raw = raw;
            this.owner = owner;
            this.args = args;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return args.clone();
        }

        @Override
        public Type getRawType() {
            return raw;
        }

        @Override
        public Type getOwnerType() {
            return owner;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ParameterizedType)) {
                return false;
            }
            ParameterizedType that = (ParameterizedType) o;
            return raw.equals(that.getRawType()) && Arrays.equals(args, that.getActualTypeArguments())
                    && (owner == null ? that.getOwnerType() == null : owner.equals(that.getOwnerType()));
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(args) ^ raw.hashCode() ^ (owner == null ? 0 : owner.hashCode());
        }

        @Override
        public String toString() {
            return raw + Arrays.toString(args);
        }
    }
}
