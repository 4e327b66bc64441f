#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AndroidX/Play AARs onto the class path,
# makes R.java and target/resources.ap_ with Debian's aapt, and builds the empty native library.
set -euo pipefail
base=$1
target=$2
classes=$target/classes
mkdir -p "$classes" "$target/generated-sources/r" "$target/native"
resdirs=()
packages=()
for f in "$target"/aar/*.aar; do
    d=${f%.aar}
    rm -rf "$d"
    unzip -qo "$f" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        # Debian's aapt reads no <id name="x"/> tag
        [ -f "$d/res/values/values.xml" ] && sed -i -E 's#<id name="([^"]*)" ?/>#<item type="id" name="\1"/>#g' "$d/res/values/values.xml"
        resdirs+=(-S "$d/res")
        packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
gcc -shared -fPIC -o "$target/native/libNativeImageProcessor.so" "$base/stubs/native/NativeImageProcessor.c"
