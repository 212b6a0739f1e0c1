#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar, puts their classes on the class path,
# generates R with Debian's aapt and builds the empty native library that OaidHelper loads.
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/test-aar-classes" "$target/generated-sources/r" "$target/jni"
res_args=()
packages=()
for aar in "$target"/aar/*/*.aar; do
    [ -e "$aar" ] || continue
    scope=$(basename "$(dirname "$aar")")
    out="$target/aar-unpacked/$scope/$(basename "$aar" .aar)"
    rm -rf "$out" && mkdir -p "$out"
    (cd "$out" && jar xf "$aar")
    classes="$target/classes"
    # Test-scope AARs stay out of test-classes, where surefire would take their classes for tests.
    [ "$scope" = test ] && classes="$target/test-aar-classes"
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
        [ -e "$jar" ] && (cd "$classes" && jar xf "$jar")
    done
    rm -rf "$classes/META-INF"
    if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
        res_args+=(-S "$out/res")
    fi
    if [ -s "$out/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=()
if [ ${#packages[@]} -gt 0 ]; then
    extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
rm -f "$target/resources.ap_"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
    "${res_args[@]}" -I "$framework" -J "$target/generated-sources/r" "${extra[@]}" -F "$target/resources.ap_"
if [ ! -f "$target/resources.ap_" ]; then
    echo "aapt wrote no $target/resources.ap_" >&2
    exit 1
fi

gcc -shared -fPIC -x c /dev/null -o "$target/jni/libnllvm1632808251147706677.so"
