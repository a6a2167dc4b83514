#!/usr/bin/env bash
# Unpacks the support-library AARs onto the class paths and runs aapt over the app's and their
# resources, so that R exists for the app and for each library (called by Maven, generate-sources).
set -euo pipefail
T=target
rm -rf "$T/aar-x" && mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res=() paquetes=()
for dir in aars test-aars; do
  dest=classes; [ "$dir" = test-aars ] && dest=test-classes
  for aar in "$T/$dir"/*.aar; do
    [ -e "$aar" ] || continue
    x="$T/aar-x/$dir-$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$x"
    [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d "$T/$dest" -x 'META-INF/*'
    if [ "$dir" = aars ]; then
      [ -d "$x/res" ] && res+=(-S "$x/res")
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
      [ -n "$p" ] && [ -d "$x/res" ] && paquetes+=("$p")
    fi
  done
done
extra=$(IFS=:; echo "${paquetes[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.fenvirel.app.tmliveschool
P
