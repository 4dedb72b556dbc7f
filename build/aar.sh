#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied (classes into the class folders) and links the
# app's resources with Debian's aapt into R.java and a resource apk, which Robolectric reads.
set -euo pipefail
out=$1
top=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out/aar" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/aapt" "$out/aapt"
res=()
pkgs=()
for scope in main test; do
    dest=$out/classes
    [ "$scope" = test ] && dest=$out/test-classes
    for a in "$out/aars-$scope"/*.aar; do
        [ -f "$a" ] || continue
        u=$out/aar/$(basename "$a" .aar)
        if [ ! -d "$u" ]; then
            unzip -qo "$a" -d "$u"
            [ -f "$u/classes.jar" ] && unzip -qo "$u/classes.jar" -d "$dest" -x 'META-INF/MANIFEST.MF'
            for j in "$u"/libs/*.jar; do
                [ -f "$j" ] && unzip -qo "$j" -d "$dest" -x 'META-INF/MANIFEST.MF'
            done
        fi
        if [ "$scope" = main ] && [ -s "$u/R.txt" ]; then
            [ -d "$u/res" ] && res+=(-S "$u/res")
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$u/AndroidManifest.xml" | head -1)")
        fi
    done
done
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk -S "$top/src/main/res" "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$out/generated-sources/aapt" -F "$out/aapt/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$out/aapt/resources.ap_
android_custom_package=com.garrario.smartvillage
END
