#!/usr/bin/env bash
# Android's part of the build, run by Maven before compiling: unpacks the AARs that Maven copied to
# target/aar, generates R with Debian's aapt and packs the resources for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
t=$base/target
mkdir -p "$t/classes" "$t/aar-test-classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"

res=() pkgs=com.orm
for aar in $(find "$t/aar" -name '*.aar' | sort); do
  out=$t/aar-x/$(basename "$aar" .aar)
  rm -rf "$out" && mkdir -p "$out" && unzip -qo "$aar" -d "$out"
  # Robolectric's own test AARs stay off target/classes, where they would break surefire's test scan.
  case $aar in */aar/test/*) dest=$t/aar-test-classes ;; *) dest=$t/classes ;; esac
  [ -f "$out/classes.jar" ] && unzip -qo "$out/classes.jar" -d "$dest"
  if [ -n "$(find "$out/res" -type f 2>/dev/null)" ]; then
    res+=(-S "$out/res")
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)
  fi
done

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$pkgs" -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=br.com.cyroto.radio100fm
EOF
