// Stand-in for the RxHttp library, which no registry serves, under the code's (minified) names: a request with a text or JSON body. J(text) sends
// the text as it is (typed by the Content-Type header, else JSON); H(map) sends the map's entries as a JSON object.
package rxhttp.wrapper.param;

import java.util.Map;

public class w_2 extends q_2<w_2> {
    w_2(Param param) {
        super(param);
    }

    public w_2 J(String text) {
        param.text = text;
        return this;
    }

    public w_2 H(Map<String, ?> fields) {
        param.fields.putAll(fields);
        return this;
    }
}
