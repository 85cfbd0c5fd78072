#!/bin/bash
# For helpers: runs aapt over src/main/res with the libraries' resources into a temp dir and prints its errors.
cd "$(dirname "$0")/.." && [ -d target/aars ] || { echo "target/aars missing: the lead must run mvn generate-sources"; exit 1; }
tmp=$(mktemp -d); RES_ONLY=1 GEN_DIR=$tmp/gen APK=$tmp/res.ap_ bash build/prepare.sh target 2>&1 | grep -v '^caution' ; echo "aapt exit: ${PIPESTATUS[0]}"; echo "R in $tmp/gen"
