#!/usr/bin/env bash
# Called by pom.xml in generate-sources with the build folder. Unpacks the AARs that Maven copied
# to aar/main and aar/test, puts their classes on javac's and surefire's class paths, and makes R
# for the app and every library with Debian's aapt, with the resource APK that Robolectric reads.
set -euo pipefail
top=$(cd "$(dirname "$0")" && pwd)
out=$1
rm -rf "$out/aar/x" "$out/assets"
mkdir -p "$out/aar/x" "$out/assets" "$out/classes" "$out/test-classes" "$out/generated-sources/r"

res=()
packages=()
for scope in main test; do
    [ "$scope" = main ] && classes="$out/classes" || classes="$out/test-classes"
    for aar in $(cd "$out/aar/$scope" && find . -name '*.aar' | sort); do
        dir="$out/aar/x/$scope/${aar%.aar}"
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$out/aar/$scope/$aar")
        [ -f "$dir/classes.jar" ] && (cd "$classes" && jar xf "$dir/classes.jar")
        [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$out/assets/"
        if [ "$scope" = main ]; then
            [ -d "$dir/res" ] && res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

aapt package -f -m --auto-add-overlay \
    -M "$top/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$top/src/main/res" "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -A "$out/assets" \
    -J "$out/generated-sources/r" \
    -F "$out/resources.ap_"
