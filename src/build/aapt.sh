#!/usr/bin/env bash
# Called by the pom (generate-sources) with the build folder and Debian's framework-res.apk.
# Unpacks every AAR that dependency:copy-dependencies left in <target>/aar (main ones into classes,
# test-only ones into test-classes), then links the app's resources and assets with those of the
# AARs into <target>/resources.ap_ and writes R for the app and each AAR to generated-sources/r.
set -euo pipefail
target=$1
framework=$2
res=(-S src/main/res)
packages=()
for aar in "$target"/aar/main/*.aar "$target"/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    out=$target/classes
    if [[ $aar == */test/* ]]; then
        [[ -f $target/aar/main/$name.aar ]] && continue
        out=$target/test-classes
    fi
    dir=$target/aar/unpacked/$name
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    mkdir -p "$out"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [[ -f $jar ]] && unzip -qo "$jar" -d "$out"
    done
    [[ $out == */test-classes ]] && continue
    [[ -d $dir/res ]] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" \
    -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets -I "$framework" \
    --extra-packages "$extra" -F "$target/resources.ap_"
