#!/bin/sh
# Regenerates the resources that the code names, from the code (run from the repository root after a commit,
# so that merge.py can tell the generated files from the ones other commits wrote). See README.md here.
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
export RESWORK=${RESWORK:-/tmp/res-regen}
rm -rf "$RESWORK/out"; mkdir -p "$RESWORK/out/res/values"
python3 "$HERE/scan.py" "$PWD"
python3 "$HERE/gen.py" "$PWD"
python3 "$HERE/layouts.py" "$PWD"
python3 "$HERE/merge.py" "$PWD"
