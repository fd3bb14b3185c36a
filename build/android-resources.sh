#!/usr/bin/env bash
# Build step: unpacks the AAR dependencies, puts their classes on the class path (main AARs into
# target/classes, test-only ones into target/aar-test-classes) and links the app's resources with
# theirs through Debian's aapt, writing R.java for every package and the resources apk (with the
# AARs' assets) that Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
rm -rf "$aars" "$target/generated-sources/r" "$target/assets"
mkdir -p "$aars" "$target/classes" "$target/aar-test-classes/com/android/tools" "$target/generated-sources/r" "$target/assets"

res=(-S "$base/src/main/res" -S "$base/stubs/res")
packages=()
for aar in "$target"/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -qqo "$aar" -d "$aars/$name"
    classes=$target/aar-test-classes
    [ -f "$target/aar/main/$name.aar" ] && classes=$target/classes
    for jar in "$aars/$name/classes.jar" "$aars/$name"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qqo "$jar" -d "$aars/$name/classes"
    done
    rm -rf "$aars/$name/classes/META-INF"
    [ -d "$aars/$name/classes" ] && cp -a "$aars/$name/classes/." "$classes/"
    [ "$classes" = "$target/classes" ] || continue
    [ -d "$aars/$name/res" ] && [ -n "$(ls -A "$aars/$name/res")" ] && res+=(-S "$aars/$name/res")
    [ -d "$aars/$name/assets" ] && cp -a "$aars/$name/assets/." "$target/assets/"
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aars/$name/AndroidManifest.xml" | head -n 1)")
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
    -A "$target/assets" -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$target/aar-test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.talvonex.www.crystalcenter
PROPS
