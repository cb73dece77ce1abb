#!/bin/sh
# Android resource step, run by Maven in generate-sources (see pom.xml); cwd = project dir.
# $1 = ${project.build.directory}; maven-dependency-plugin has copied every AAR to $1/aar/.
set -eu
T=$1
MANIFEST=src/main/AndroidManifest.xml
FW=/usr/share/android-framework-res/framework-res.apk   # Debian package android-framework-res
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res="-S src/main/res"   # app first: with several -S the first one wins
pkgs=""
for a in "$T"/aar/*.aar; do
  d=${a%.aar}
  unzip -qo "$a" -d "$d"
  # AAR code -> target/classes, which is on the compile and the test class path
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  # a library with resources (non-empty R.txt) needs its own <package>.R
  if [ -s "$d/R.txt" ]; then pkgs="$pkgs:$(pkg_of "$d/AndroidManifest.xml")"; fi
done
assets=""; if [ -d src/main/assets ]; then assets="-A src/main/assets"; fi
aapt package -f -m --auto-add-overlay -M $MANIFEST $res $assets -I "$FW" \
  -J "$T/generated-sources/r" --extra-packages "${pkgs#:}:com.example.refreshview" -F "$T/resources.ap_"
# Robolectric's DefaultManifestFactory reads this file from the test class path
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$(pkg_of $MANIFEST)
PROPS
