#!/usr/bin/env bash
# Unpacks the AndroidX AARs onto the class path and makes R with Debian's aapt.
set -euo pipefail
t=target
res=() pkgs=()
for scope in main test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  mkdir -p "$out"
  for aar in "$t"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    d=$t/aar/x/$(basename "$aar" .aar); rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -e "$jar" ] && unzip -qo "$jar" -d "$out"; done
    [ $scope = main ] || continue
    if [ -f "$d/res/values/values.xml" ]; then
      sed -i -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|' \
        -e 's|<id name="\([^"]*\)"/>|<item name="\1" type="id"/>|g' "$d/res/values/values.xml"
    fi
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  done
done
mkdir -p $t/generated-sources/r
cmd=(aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}"
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_)
echo "${cmd[*]}" > $t/aapt-command.txt
"${cmd[@]}" > $t/aapt.log
