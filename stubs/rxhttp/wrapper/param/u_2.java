// Stand-in for the RxHttp library, which no registry serves, under the code's (minified) names: a request without body (GET).
package rxhttp.wrapper.param;

public class u_2 extends q_2<u_2> {
    u_2(Param param) {
        super(param);
    }
}
