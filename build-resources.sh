#!/bin/bash
# Links src/main/res, the AARs' resources and src/main/assets with Debian's aapt (Maven runs this
# in generate-sources), puts the AARs' classes and their R classes in target/classes, and tells
# Robolectric where the packaged resources and the manifest are.
set -e
cd "$(dirname "$0")"
T="$PWD/target"
rm -rf "$T/aar-x" "$T/r"
mkdir -p "$T/aar-x" "$T/r" "$T/classes" "$T/test-classes/com/android/tools"
res=()
pkgs=()
for aar in "$T"/aar/*.aar; do
    d="$T/aar-x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/classes"; fi
    done
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -F "$T/app.ap_" -J "$T/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# The committed R.java is the app package's only R.
rm -rf "$T/r/com/example/dataloggersystemsmanagement"
javac -nowarn -d "$T/classes" $(find "$T/r" -name R.java)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$T/app.ap_" "$PWD/src/main/AndroidManifest.xml" \
    > "$T/test-classes/com/android/tools/test_config.properties"
