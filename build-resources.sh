#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the aar libraries, puts their classes on the
# class path (target/classes) and runs aapt over the app's and the libraries' resources, making
# the R classes and the resource apk that Robolectric loads.
set -e
aar=$1; target=$2
mkdir -p "$target/classes" "$target/generated-sources/r"
for f in $(find "$aar" -name '*.aar'); do
  [ -d "${f%.aar}" ] || unzip -qo "$f" -d "${f%.aar}"
done
res=(); pkgs=(com.ixvotro)
for d in $(find "$aar" -name AndroidManifest.xml -printf '%h\n' | sort); do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$target/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$target/classes"; done
  case "$d" in */com/android/support/*) ;; *) [ -d "$d/res" ] && res+=(-S "$d/res") ;; esac
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -s "$d/R.txt" ] && [ "$pkg" != androidx.cardview ]; then pkgs+=("$pkg"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
