// Stand-in for the RxHttp library, which no registry serves: a request with a text or JSON body (made by postJson, postBody and putJson).
// setBody(text) sends the text as it is (typed by the Content-Type header, else JSON); addAll(map) sends the map's entries as a JSON object.
package rxhttp.wrapper.param;

import java.util.Map;

public class RxHttpJsonParam extends RxHttp<RxHttpJsonParam> {
    RxHttpJsonParam(Param param) {
        super(param);
    }

    public RxHttpJsonParam setBody(String text) {
        param.text = text;
        return this;
    }

    public RxHttpJsonParam addAll(Map<String, ?> fields) {
        param.fields.putAll(fields);
        return this;
    }
}
