#!/usr/bin/env bash
# Puts the classes of the AAR dependencies (copied to TARGET/aar/files by Maven) on the class path,
# makes R for the app and each library with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
target=$1
unpacked=$target/aar/unpacked
mkdir -p "$unpacked" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools" src/main/assets
packages=()
resources=()
for aar in "$target"/aar/files/*.aar; do
    dir=$unpacked/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
    done
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    if [ -d "$dir/res" ]; then resources+=(-S "$dir/res"); fi
done
# The app's own resources come first: the leftmost wins.
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=uk.co.renviza.footballnews.framework
PROPERTIES
