#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR libraries' classes onto the class paths and
# makes R (the app's and each library package's) and target/resources.ap_ with Debian's aapt.
# Usage: android-resources.sh <project dir> <target dir> <framework-res.apk>
set -euo pipefail
base=$1; target=$2; framework=$3
mkdir -p "$target/classes" "$target/test-classes" "$target/aar-res" "$target/generated-sources/r"
res_args=()
unpack() { # aar file, classes destination, link its res (yes/no)
  local aar=$1 dest=$2 link=$3 name tmp
  name=$(basename "$aar" .aar); tmp="$target/aar-unpacked/$name"
  rm -rf "$tmp"; mkdir -p "$tmp"; unzip -q -o "$aar" -d "$tmp"
  for jar in "$tmp/classes.jar" "$tmp"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$dest" && unzip -qq -o "$jar")
  done
  # androidx.core repeats support-compat's resources, which aapt rejects: only its R is made
  if [ "$link" = yes ] && [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ] && [[ "$name" != androidx.core.core-* ]]; then
    res_args+=(-S "$tmp/res")
  fi
}
for aar in "$target"/aars/main/*.aar; do unpack "$aar" "$target/classes" yes; done
for aar in "$target"/aars/test/*.aar; do # the test scope's own AARs (androidx.test)
  [ -f "$target/aars/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes" no
done
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" \
  --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:android.support.v7.cardview:android.support.constraint:android.support.compat:android.support.coordinatorlayout:androidx.core:com.google.android.exoplayer2.ui \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
