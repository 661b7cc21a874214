#!/bin/sh
# Android build steps Maven has no plugin for: classes out of each AAR, aapt2 compile and link of
# every AAR's res/ with the app's, R.java for the app and each library package, Robolectric's config.
set -e
T="$1"
B="$(cd "$(dirname "$0")/.." && pwd)"
A="$T/aapt"
mkdir -p "$A" "$T/aars" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
libs=""
pkgs=""
for f in "$T"/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  d="$T/aars/$n"
  if [ ! -f "$A/$n.done" ]; then
    rm -rf "$d"; unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      aapt2 compile --dir "$d/res" -o "$A/$n.zip"
    fi
    touch "$A/$n.done"
  fi
  if [ -f "$A/$n.zip" ]; then
    libs="$libs -R $A/$n.zip"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    pkgs="$pkgs${pkgs:+:}$p"
  fi
done
rm -f "$A/app.zip"
aapt2 compile --dir "$B/src/main/res" -o "$A/app.zip"
status=0
aapt2 link --auto-add-overlay -I "$T/android-all-link.jar" --manifest "$B/src/main/AndroidManifest.xml" \
  $libs -R "$A/app.zip" --java "$T/generated-sources/r" --extra-packages "$pkgs" \
  --min-sdk-version 21 --target-sdk-version 33 --version-code 37 --version-name 1.32 \
  -o "$T/resources.apk" > "$A/link.log" 2>&1 || status=$?
grep -v "Unknown chunk type" "$A/link.log" >&2 || true
[ "$status" -eq 0 ]
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOP
android_resource_apk=$T/resources.apk
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_custom_package=com.miravio.ifpomarket
EOP
