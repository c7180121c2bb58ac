#!/usr/bin/env bash
# Unpacks the AAR dependencies that maven-dependency-plugin copied, puts their classes on the
# class path, and runs Debian's aapt over the app's and the libraries' resources to make R and
# the resource apk. Arguments: target dir, framework-res.apk.
set -euo pipefail
target=$1
framework=$2
unpack() { # $1 folder of copied AARs, $2 class output folder
    [ -d "$1" ] || return 0
    for aar in "$1"/*/*.aar; do
        dir=${aar%.aar}
        [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"; }
        mkdir -p "$2"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
    done
}
unpack "$target/aar" "$target/classes"
unpack "$target/test-aar" "$target/test-classes"

args=() packages=()
for dir in "$target"/aar/*/*/; do
    if [ -d "$dir/res" ]; then args+=(-S "$dir/res"); fi
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${args[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
