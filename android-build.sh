#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AndroidX AARs that dependency:copy-dependencies
# left in target/aar-files onto the class path, then makes R and the resource package with Debian's aapt
# and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
FW=${1:-/usr/share/android-framework-res/framework-res.apk}
T=$PWD/target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/tmp"
res=() pkgs=()
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-classes
  for a in "$T"/aar-files/$kind/*/*.aar; do
    [ -f "$a" ] || continue
    d=$T/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$out" -x 'META-INF/*' >/dev/null || [ $? = 11 ]; fi
    done
    [ $kind = main ] || continue
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    if [ -d "$d/res" ]; then
      # aapt 1 takes no <id name="x"/> shorthand
      find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
      res+=(-S "$d/res")
    fi
  done
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$FW" \
  -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/app.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=ggf.android.tmr.wagon
PROPS
