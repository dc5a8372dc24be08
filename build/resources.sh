#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied into target/aars,
# puts their classes on the class path, makes their resources readable by Debian's aapt (v1),
# links the app's and their resources into R classes and target/resources.ap_, and compiles R.
# Usage: bash build/resources.sh <android-all jar>
set -euo pipefail
android_all=$1
t=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/gen-r"
mkdir -p "$t/aar-x" "$t/gen-r" "$t/classes" "$t/test-classes"
res_dirs=()
packages=()
for aar in "$t"/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar-x/$name
  classes=$t/test-classes
  [ -f "$t/aars/main/$name.aar" ] && classes=$t/classes
  if [ ! -d "$dir" ]; then
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    if [ -d "$dir/res" ]; then
      # aapt v1 reads neither <id name=".."/> nor a format on android: attrs, nor a bare "@id/" reference
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's/<id name="([^"]*)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
        -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' {} +
      find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    fi
  fi
  [ "$classes" = "$t/classes" ] || continue
  [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  # only the libraries whose classes use their own R get one
  if [ -f "$dir/classes.jar" ] && unzip -p "$dir/classes.jar" | grep -a "${package//.//}/R\\$" >/dev/null; then
    packages+=("$package")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
  -I "$framework" -J "$t/gen-r" -F "$t/resources.ap_" \
  --custom-package com.zalnevik.gradsgate.library --extra-packages "$extra"
javac -nowarn -encoding UTF-8 -d "$t/classes" -cp "$android_all" $(find "$t/gen-r" -name R.java)
