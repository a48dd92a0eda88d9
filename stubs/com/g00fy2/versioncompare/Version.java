// Stand-in for the versioncompare library, which is served only under another package (io.github.g00fy2):
// only the members this app calls. A version is its dot-separated numbers, compared part by part
// (missing parts count as 0, a part's non-digit tail is ignored).
package com.g00fy2.versioncompare;

import java.util.ArrayList;
import java.util.List;

public class Version implements Comparable<Version> {
    private final List<Long> parts = new ArrayList<>();

    public Version(String version) {
        if (version == null) return;
        for (String part : version.trim().split("\\.")) {
            int end = 0;
            while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) end++;
            parts.add(end == 0 ? 0L : Long.parseLong(part.substring(0, end)));
        }
    }

    @Override
    public int compareTo(Version other) {
        for (int i = 0; i < Math.max(parts.size(), other.parts.size()); i++) {
            long a = i < parts.size() ? parts.get(i) : 0, b = i < other.parts.size() ? other.parts.get(i) : 0;
            if (a != b) return a < b ? -1 : 1;
        }
        return 0;
    }

    public boolean isAtLeast(Version other) {
        return compareTo(other) >= 0;
    }

    public boolean isAtLeast(String other) {
        return isAtLeast(new Version(other));
    }

    public boolean isHigherThan(String other) {
        return compareTo(new Version(other)) > 0;
    }
}
