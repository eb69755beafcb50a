#!/usr/bin/env bash
# Build step (generate-sources): unzips the AARs that copy-dependencies put in target/aar, puts
# their classes into target/classes (test-scope ones into target/test-classes), and runs Debian's aapt over the app's and the AARs'
# resources to make R (target/generated-sources/r) and the resources apk for Robolectric.
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
t="$base/target"
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools" "$t/aar-x" "$t/assets"
# the app's assets merged with the AARs' (the date picker's fonts), as an Android build merges them
cp -r "$base/src/main/assets/." "$t/assets/"
res=(-S "$base/src/main/res")
pkgs=()
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar-x/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$t/classes"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes"; done
  fi
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$t/assets/"
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
# the test scope's AARs (Robolectric's androidx.test) go onto the tests' classpath only
for aar in "$t"/aar-test/*.aar; do
  [ -f "$t/aar/$(basename "$aar")" ] && continue
  unzip -qo "$aar" classes.jar -d "$t/aar-test/x" && unzip -qo "$t/aar-test/x/classes.jar" -d "$t/test-classes"
  rm -rf "$t/aar-test/x"
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -A "$t/assets" -I "$fw" -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$extra"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_custom_package=com.belneza.hyber
PROPS
