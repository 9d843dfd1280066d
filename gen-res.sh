#!/bin/bash
# Unzips the AARs' classes onto the class path, links the app's res with every AAR's res through aapt
# (R for the app and each library package, and the resource apk), and writes Robolectric's test config.
# Usage: gen-res.sh <basedir> <builddir>
set -euo pipefail
BASE=$(cd "${1:-.}" && pwd)
T=${2:-$BASE/target}
AARS=$T/aars
CLASSES=$T/classes
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PKG=$(grep -o 'package="[^"]*"' "$BASE/src/main/AndroidManifest.xml" | head -1 | cut -d'"' -f2)

mkdir -p "$AARS" "$CLASSES"
for f in "$T"/aar-files/*.aar; do
  d=$AARS/$(basename "$f" .aar)
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && { unzip -q -o "$j" -x "META-INF/*" -d "$CLASSES" 2>/dev/null || [ $? -eq 11 ]; }
  done
done

# androidx 1.0.0 res (from firebase) redeclares support 28 attrs: link without it; its R still comes
# from --extra-packages. The databinding library's R is part of the sources and keeps its ids.
RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
for d in "$AARS"/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true)
  if [[ $(basename "$d") != androidx.* ]] && [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then
    RES_ARGS+=(-S "$d/res")
  fi
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && [ "$pkg" != com.android.databinding.library ] && PKGS+=("$pkg")
done

GEN=$T/generated-sources/r
OUT=$T/res-apk
rm -rf "$GEN"; mkdir -p "$GEN" "$OUT"
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -I "$FW" "${RES_ARGS[@]}" \
  --extra-packages "$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)" -J "$GEN" -F "$OUT/resources.ap_"

CFG=$T/test-classes/com/android/tools
mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
PROPS
