// Part of the web stand-in (WebStandIn): the vendor's help web sites, which the app shows in its web pages (the FAQ of
// the Settings tab, the help center, the help-desk articles of the set-up and repair pages, the contact page). Its
// state is the list of help articles; /en/faq/ lists them, each links to its page /support/solutions/articles/ID, and
// /search?term= lists the articles whose title or text holds the term.
package standin.web;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class VendorHelp extends Service {
    private final List<String[]> articles = new ArrayList<>();

    VendorHelp() {
        super("www.speakervendor.example", "www.speakerbrand.example", "support.example", "helpdesk.example",
            "help.example", "www.help-center.example", "feedback.example");
        article("72000531116", "The speaker does not join my Wi-Fi",
            "Put the phone and the speaker on the same 2.4 GHz network, then run the set-up again.");
        article("72000558419", "The app does not find the speaker over Bluetooth",
            "Turn on Bluetooth and location on the phone and keep it near the speaker.");
        article("72000600001", "How do I send the app's logs?",
            "Open Settings, tap Send us feedback, describe the problem and tap Send.");
    }

    private void article(String id, String title, String text) {
        articles.add(new String[]{id, title, text});
    }

    @Override
    void handle(Call c) throws Exception {
        if (c.path.matches("/(\\w\\w/)?faq/?") || c.path.startsWith("/faq/") || c.path.equals("/")) {
            c.reply(200, "text/html; charset=utf-8", page("FAQ", list(articles)));
        } else if (c.path.startsWith("/support/solutions/articles/")) {
            String id = c.path.substring(28).replaceAll("\\D.*", "");
            for (String[] a : articles) {
                if (a[0].equals(id)) c.reply(200, "text/html; charset=utf-8", page(a[1], "<p>" + a[2] + "</p>"));
            }
        } else if (c.path.equals("/search")) {
            String term = String.valueOf(c.param("term")).toLowerCase(Locale.ROOT);
            List<String[]> found = new ArrayList<>();
            for (String[] a : articles) {
                if ((a[1] + " " + a[2]).toLowerCase(Locale.ROOT).contains(term)) found.add(a);
            }
            c.reply(200, "text/html; charset=utf-8", page("Search", list(found)));
        } else if (c.path.equals("/contact-us")) {
            c.reply(200, "text/html; charset=utf-8", page("Contact us", "<p>Write to support@" + c.host + "</p>"));
        }
    }

    private static String list(List<String[]> some) {
        StringBuilder sb = new StringBuilder("<ul>");
        for (String[] a : some) {
            sb.append("<li><a href=\"/support/solutions/articles/").append(a[0]).append("\">").append(a[1]).append("</a></li>");
        }
        return sb.append("</ul>").toString();
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body
            + "</body></html>";
    }
}
