#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class paths and
# makes R (app and every library package) and resources.ap_ with Debian's aapt.
# Arguments: aar-dir classes-dir test-classes-dir generated-sources-dir resources.ap_ framework-res.apk
set -euo pipefail
aars=$1 classes=$2 test_classes=$3 gen=$4 apk=$5 framework=$6
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$classes" "$test_classes" "$gen"
res_args=() packages=()
for kind in main test; do
  [ -d "$aars/$kind" ] || continue
  while IFS= read -r aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    out=$classes; [ $kind = test ] && out=$test_classes
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
    if [ $kind = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done < <(find "$aars/$kind" -name '*.aar' | sort)
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" -J "$gen" ${extra:+--extra-packages "$extra"} -F "$apk"
# aapt writes a Manifest.java for every package when the manifest declares a <permission>;
# the project keeps its own com.jalmeren.funny.Manifest.
find "$gen" -name Manifest.java -delete
