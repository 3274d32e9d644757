// Stand-in for the moe.div.mohttp library (not the original library): a small working replacement
// on OkHttp 3.14.9 with only the members this app calls.
package moe.div.mohttp;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP POSTs as Observables: each emits the answer's body once and completes, or errors on an
 * I/O failure or a non-2xx answer. The request runs on the subscribing thread (callers choose
 * it). The proxy is OkHttp's default selection, so the JVM's proxy setting applies.
 */
public class MoHttp {

    private static final MoHttp INSTANCE = new MoHttp();

    private final OkHttpClient mClient = new OkHttpClient();

    private MoHttp() {
    }

    public static MoHttp getInstance() {
        return INSTANCE;
    }

    /** Form-encoded POST of params. */
    public Observable<String> post(String url, Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return execute(new Request.Builder().url(url).post(form.build()).build());
    }

    /** Multipart POST of the file under the part name "file". */
    public Observable<String> updateFile(String url, File file) {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        RequestBody fileBody = RequestBody.create(
                MediaType.parse(type != null ? type : "application/octet-stream"), file);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();
        return execute(new Request.Builder().url(url).post(body).build());
    }

    private Observable<String> execute(Request request) {
        return Observable.create(emitter -> {
            Call call = mClient.newCall(request);
            emitter.setCancellable(call::cancel);
            try (Response response = call.execute()) {
                ResponseBody body = response.body();
                String text = body != null ? body.string() : "";
                if (!response.isSuccessful()) {
                    emitter.tryOnError(new IOException("HTTP " + response.code() + " " + request.url()));
                    return;
                }
                emitter.onNext(text);
                emitter.onComplete();
            } catch (IOException e) {
                emitter.tryOnError(e);
            }
        });
    }
}
