// Part of the web stand-in (WebStandIn): the base of one web service's stand-in. A service names its hosts (each in
// stubs/standin/hosts), keeps its own state and answers each request from it; WebStandIn.services lists them all.
package standin.web;

import java.util.Set;

abstract class Service {
    final Set<String> hosts;

    Service(String... hosts) {
        this.hosts = Set.of(hosts);
    }

    /**
     * Answers one request to one of the hosts; a request left unanswered goes on to the next service that names the
     * host, and gets 404 when none answers. Calls come one at a time.
     */
    abstract void handle(Call c) throws Exception;
}
