#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar (classes into target/classes,
# androidx.test's into target/test-classes), runs Debian's aapt over the app's res and
# every AAR's res, and writes Robolectric's test_config.properties.
set -euo pipefail
FRAMEWORK_RES="$1"
T="${2:-target}"
cd "$(dirname "$0")/.."
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/aapt/r $T/aar-x
APP_PACKAGES="com.mt.mtxx.mtxx.res:com.mt.mtxx.mtxx.resource:com.renvozo.app:com.renvozo.app.meitucamera:com.renvozo.common:com.renvozo.framework:com.renvozo.meitupic.modularbeautify:com.renvozo.meitupic.modularembellish:com.renvozo.meitupic.modularmaterialcenter:com.renvozo.mttypes:com.renvozo.netlib:com.renvozo.res:com.renvozo.resource:com.renvozo.resources:com.renvozo.uxkit:com.renvozo.ibon:com.renvozo.meitupic.framework.promotion"
extra="$APP_PACKAGES"
res_args=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    touch "$dir/.done"
  fi
  out=$T/classes
  case "$name" in androidx.test.*) out=$T/test-classes;; esac
  if [ -f "$dir/classes.jar" ] && [ ! -f "$out/.aar-$name" ]; then
    unzip -qq -o "$dir/classes.jar" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]
    touch "$out/.aar-$name"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && extra="$extra:$pkg"
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK_RES" --extra-packages "$extra" \
  -J $T/generated-sources/aapt/r -F $T/resources.ap_
base=$(pwd)
case "$T" in /*) ;; *) T=$base/$T;; esac
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.mt.mtxx.mtxx
PROPS
