#!/bin/bash
# Unpacks the AARs given as arguments: their classes go to target/classes, their resources are
# compiled with the app's by Debian's aapt into R classes and the resource apk target/app.ap_.
set -e
rm -rf target/aar target/gen; mkdir -p target/aar target/classes target/gen
res=; pkgs=
for aar in "$@"; do
  dir=target/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes
  [ -d "$dir/res" ] && res="$res -S $dir/res"
  [ -s "$dir/R.txt" ] && pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
# Debian's aapt (API 29) knows neither <id name=…/> nor the attribute android:lStar.
grep -rlE --include='*.xml' '<id name|android:lStar' target/aar | xargs -r sed -i \
  -e 's/<id name=/<item type="id" name=/' -e 's/"android:lStar"/"android_lStar" format="float"/'
aapt package -f -m -J target/gen -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
  --extra-packages "${pkgs#:}" -F target/app.ap_
javac -nowarn -d target/classes $(find target/gen -name R.java)
