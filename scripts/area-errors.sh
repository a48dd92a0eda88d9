#!/usr/bin/env bash
# Compiles the build plus the left-out files under the given path prefixes (relative to src/main/java), and lists the
# errors of those files: per file in target/area-files.txt, per missing symbol in target/area-symbols.txt (raw logs:
# target/area-kotlin.log, target/area-java.log). Failing Kotlin files are left out round by round so javac runs too.
cd "$(dirname "$0")/.."
mkdir -p target
pat=$(printf '^%s|' "$@"); pat=${pat%|}
rm -f target/area-java.log
grep -vE "$pat" staging-excludes.txt > target/area-excludes.txt
grep -E 'ChannelFlowOperator\.kt$|NamedLoggerBase\.java$|Thumb(Up|Down)Callback\.java$|BasePinnedSectionAdapter\.kt$|ThemedBase(Screen)?\.java$|app/request/RequestFactory\.java$|FragmentHolderFactory\.java$|ItemListClickListener\.java$' staging-excludes.txt >> target/area-excludes.txt
mvn -B -o compile -Dstaging.excludes="$PWD/target/area-excludes.txt" > target/area-kotlin.log 2>&1
log=target/area-kotlin.log
for round in 1 2 3 4 5 6; do
  grep -oE "^\[ERROR\] file://\S*staged-src/[^:]+\.kt" $log | sed 's/.*staged-src\///' | sort -u > target/area-kt-failing.txt
  [ -s target/area-kt-failing.txt ] || break
  cat target/area-kt-failing.txt >> target/area-excludes.txt
  mvn -B -o compile -Dstaging.excludes="$PWD/target/area-excludes.txt" > target/area-java.log 2>&1
  log=target/area-java.log
done
{ grep -oE "^\[ERROR\] file://\S*staged-src/[^:]+\.kt" target/area-kotlin.log; grep -ohE "^\[ERROR\] /\S*staged-src/[^:]+\.java" target/area-kotlin.log target/area-java.log 2>/dev/null; } \
  | sed 's/.*staged-src\///' | grep -E "$pat" | sort | uniq -c | sort -rn > target/area-files.txt
cat target/area-kotlin.log target/area-java.log 2>/dev/null | grep -oE "Unresolved reference '[^']+'|symbol: +(class|variable|method) [A-Za-z0-9_$]+|package [a-zA-Z0-9_.]+ does not exist" \
  | sed -E 's/ +/ /g' | sort | uniq -c | sort -rn > target/area-symbols.txt
echo "$(wc -l < target/area-files.txt) files with errors ($(awk '{s+=$1} END {print s+0}' target/area-files.txt) error lines): target/area-files.txt, target/area-symbols.txt"
# Mark the names that a left-out file of the tree defines: they are not gaps, only not in this build.
find src/main/java stubs -name '*.java' -o -name '*.kt' | sed -E 's#.*/##; s#\.(java|kt)$##; s#\$.*##' | sort -u > target/area-defined.txt
awk 'NR==FNR {d[$1]=1; next} {n=$NF; if ($0 ~ /does not exist/) n=$(NF-3); sub(/.*\./, "", n); gsub(/\047/, "", n); print $0 (n in d ? "   (defined in the tree, left out)" : "")}' \
  target/area-defined.txt target/area-symbols.txt > target/area-symbols.tmp && mv target/area-symbols.tmp target/area-symbols.txt
