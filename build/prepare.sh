#!/bin/bash
# Build step that Maven runs in generate-sources (see pom.xml): the classes of every AAR go into target/classes
# (Maven puts no AAR on a class path), Debian's aapt makes R for the app and each library package with resources,
# and the resource apk that Robolectric reads, and keytool makes the certificate of the stand-in web API (stubs/).
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
AARS=$T/aars   # the AAR files, copied there by maven-dependency-plugin
GEN=${GEN_DIR:-$T/generated-sources/r}
mkdir -p "$T/classes" "$GEN" "$T/test-classes/com/android/tools"

RES=() PKGS=()
for aar in "$AARS"/*.aar; do
  d=${aar%.aar}
  [ "$d" -nt "$aar" ] || { rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"; }
done
for d in "$AARS"/*/; do
  if [ -z "${RES_ONLY:-}" ] && [ -f "$d/classes.jar" ]; then
    (cd "$T/classes" && unzip -qo "$OLDPWD/$d/classes.jar")
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -J "$GEN" -F "${APK:-$T/resources.ap_}"
[ -n "${RES_ONLY:-}" ] && exit 0

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.ixdelio.estoor
PROPS

if [ ! -f "$T/stub-truststore.jks" ]; then
  san=$(tr ' ' '\n' < stubs/hosts | grep -v '^127' | sed 's/^/dns:/' | paste -sd, -)
  keytool -genkeypair -noprompt -keystore "$T/stub-keystore.jks" -storepass changeit -keypass changeit -alias shop \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=www.shop.example -ext "SAN=$san" >/dev/null 2>&1
  keytool -exportcert -keystore "$T/stub-keystore.jks" -storepass changeit -alias shop -file "$T/stub.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -keystore "$T/stub-truststore.jks" -storepass changeit -alias shop -file "$T/stub.cer" >/dev/null 2>&1
fi
