#!/usr/bin/env bash
# Compiles the whole tree (leaving out only the files the README leaves out for good) and writes its errors, grouped by missing symbol, to
# target/gap-list.txt (count, symbol), with the raw log in target/full-build.log. Never fails.
cd "$(dirname "$0")/.."
mkdir -p target
grep -E 'ChannelFlowOperator\.kt$|NamedLoggerBase\.java$|Thumb(Up|Down)Callback\.java$' staging-excludes.txt > target/empty-excludes.txt
mvn -B compile -Dstaging.excludes="$PWD/target/empty-excludes.txt" > target/full-build.log 2>&1 || true
grep -oE "Unresolved reference '[^']+'|symbol: +(class|variable|method) [A-Za-z0-9_$]+|package [a-z0-9_.]+ does not exist" \
  target/full-build.log | sed -E 's/ +/ /g' | sort | uniq -c | sort -rn > target/gap-list.txt
echo "$(wc -l < target/gap-list.txt) missing symbols: target/gap-list.txt"
