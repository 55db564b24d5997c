#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of every AAR dependency on the
# class path, packages src/main/res, src/main/assets and the manifest with Debian's aapt, and
# points Robolectric at the result.
set -euo pipefail
base=$1 target=$2 framework=$3
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aar-tmp"
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  stamp="$target/aar-tmp/$(basename "$aar").done"
  [ "$stamp" -nt "$aar" ] && continue
  rm -rf "$target/aar-tmp/x" && mkdir -p "$target/aar-tmp/x"
  unzip -q -o "$aar" classes.jar -d "$target/aar-tmp/x" 2>/dev/null || true
  [ -f "$target/aar-tmp/x/classes.jar" ] && unzip -q -o "$target/aar-tmp/x/classes.jar" -d "$target/classes" -x 'META-INF/*'
  touch "$stamp"
done
mkdir -p "$base/src/main/assets"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" -A "$base/src/main/assets" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_merged_resources=$base/src/main/res
android_resource_apk=$target/resources.ap_
PROPS
