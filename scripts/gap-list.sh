#!/usr/bin/env bash
# Compiles the whole tree (leaving out only the files the README leaves out for good) and writes its errors, grouped by missing symbol, to
# target/gap-list.txt (count, symbol), with the raw log in target/full-build.log. Never fails.
cd "$(dirname "$0")/.."
mkdir -p target
grep -E 'ChannelFlowOperator\.kt$|NamedLoggerBase\.java$|Thumb(Up|Down)Callback\.java$|BasePinnedSectionAdapter\.kt$|ThemedBase(Screen)?\.java$|app/request/RequestFactory\.java$|FragmentHolderFactory\.java$|ItemListClickListener\.java$' staging-excludes.txt > target/empty-excludes.txt
mvn -B compile -Dstaging.excludes="$PWD/target/empty-excludes.txt" > target/full-build.log 2>&1 || true
grep -oE "Unresolved reference '[^']+'|symbol: +(class|variable|method) [A-Za-z0-9_$]+|package [a-z0-9_.]+ does not exist" \
  target/full-build.log | sed -E 's/ +/ /g' | sort | uniq -c | sort -rn > target/gap-list.txt
echo "$(wc -l < target/gap-list.txt) missing symbols: target/gap-list.txt"
cp target/full-build.log target/kotlin-build.log
# The Java side: javac runs only once Kotlin compiles, so leave out the Kotlin files that fail (round by round) and
# compile again; javac's errors over every Java file go to target/gap-list-java.txt (raw log: target/java-build.log).
cp target/empty-excludes.txt target/java-excludes.txt
for round in $(seq 1 20); do
  grep -oE "^\[ERROR\] file://\S*staged-src/[^:]+\.kt" target/full-build.log | sed 's/.*staged-src\///' | sort -u > target/kt-failing.txt
  [ -s target/kt-failing.txt ] || break
  cat target/kt-failing.txt >> target/java-excludes.txt
  mvn -B -o compile -Dstaging.excludes="$PWD/target/java-excludes.txt" > target/full-build.log 2>&1 || true
done
mv target/full-build.log target/java-build.log
grep -oE "symbol: +(class|variable|method) [A-Za-z0-9_$]+|package [a-zA-Z0-9_.]+ does not exist" target/java-build.log \
  | sed -E 's/ +/ /g' | sort | uniq -c | sort -rn > target/gap-list-java.txt
echo "$(wc -l < target/gap-list-java.txt) missing symbols on the Java side: target/gap-list-java.txt"
