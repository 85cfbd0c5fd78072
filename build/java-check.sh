#!/bin/bash
# For helpers: compiles the given main source files (plus stubs/java, with R from a fresh aapt run) into a temp
# dir and prints javac's errors. Referenced app classes are compiled from src/main/java too (errors there may be
# other helpers' work in progress).
cd "$(dirname "$0")/.." && [ -d target/classes/android/support ] || { echo "target/classes missing: the lead must run mvn generate-sources"; exit 1; }
tmp=$(mktemp -d); RES_ONLY=1 GEN_DIR=$tmp/gen APK=$tmp/res.ap_ bash build/prepare.sh target >/dev/null 2>&1 || echo "aapt failed: run build/res-check.sh"
M=~/.m2/repository
cp="$M/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar:target/classes:$M/com/github/bumptech/glide/glide/3.7.0/glide-3.7.0.jar:$M/com/android/support/support-annotations/25.3.1/support-annotations-25.3.1.jar"
javac -nowarn -Xmaxerrs 500 -source 8 -target 8 -encoding UTF-8 -d $tmp/out -cp "$cp" -sourcepath "src/main/java:stubs/java:$tmp/gen" \
  $(find $tmp/gen stubs/java -name '*.java') "$@" 2>&1 | grep -v '^warning: \[options\]\|^Note:'
