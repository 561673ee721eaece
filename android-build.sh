#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AAR dependencies (their classes onto the class paths, their
# resources for aapt) and runs Debian's aapt, which makes the R classes of the app and of every AAR package
# and the resources APK that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
res=(-S src/main/res)
packages=com.phonelix.android
for f in $T/aars/all/*.aar; do
    name=$(basename "$f" .aar)
    dir=$T/aar/$name
    unzip -qo "$f" -d "$dir"
    out=$T/test-classes
    if [ -f "$T/aars/main/$name.aar" ]; then
        out=$T/classes
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        packages+=:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    "${res[@]}" --extra-packages "$packages" -J $T/generated-sources/r -F $T/resources.ap_
# the app's own Manifest class (src/main/java) stands in place of the one aapt makes for its permission
rm -f $T/generated-sources/r/cz/branelix/android/phonelix/Manifest.java
