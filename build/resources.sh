#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class path, res beside the app's) and runs aapt:
# R.java for the app and each library package, and the resource APK that Robolectric loads.
set -euo pipefail
T=target; FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar-res
res=(-S src/main/res); pkgs=()
for aar in $T/aars/test/*.aar; do
  n=$(basename "$aar" .aar); d=$T/aar-res/$n; rm -rf "$d"; mkdir -p "$d"
  unzip -q -o "$aar" classes.jar AndroidManifest.xml 'res/*' -d "$d" 2>/dev/null || true
  out=$T/test-classes; [ -f "$T/aars/main/$n.aar" ] && out=$T/classes
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out"
  if [ -d "$d/res" ] && [ -f "$T/aars/main/$n.aar" ]; then
    res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  "${res[@]}" -I $FW --extra-packages com.zendevan:com.welvalor.sdk${extra:+:$extra} -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.ellania
P
