// Stand-in for the RxHttp library, which no registry serves: a form request. addFile(file) adds a file part, setMultiForm() sends
// it as multipart, upload(progress) is told how much of the body has gone out.
package rxhttp.wrapper.param;

import app.storage.CacheFile;

import java.io.IOException;

import io.reactivex.functions.Consumer;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import rxhttp.wrapper.entity.Progress;

public class RxHttpFormParam extends RxHttp<RxHttpFormParam> {
    private Consumer<Progress> uploadProgress;

    RxHttpFormParam(Param param) {
        super(param);
        param.form = true;
    }

    public RxHttpFormParam addFile(CacheFile file) {
        param.files.add(file);
        return this;
    }

    public RxHttpFormParam setMultiForm() {
        param.multipart = true;
        return this;
    }

    public RxHttpFormParam upload(Consumer<Progress> progress) {
        uploadProgress = progress;
        return this;
    }

    @Override
    RequestBody requestBody() {
        final RequestBody body = super.requestBody();
        if (uploadProgress == null) return body;
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    long done;

                    @Override
                    public void write(okio.Buffer source, long count) throws IOException {
                        super.write(source, count);
                        done += count;
                        try {
                            uploadProgress.accept(new Progress(done, total));
                        } catch (Exception e) {
                            throw new IOException(e);
                        }
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        };
    }
}
