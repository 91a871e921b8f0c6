#!/bin/bash
# Android build steps Maven has no plugin for: puts each AAR's classes.jar on the class path
# (target/classes), and runs Debian's aapt over the app's and the AARs' resources to make R for the
# app, its IM package and each library, plus the resource package and config Robolectric loads.
set -e
T=$PWD/target A=$PWD/target/aar
mkdir -p $T/classes/com/android/tools $T/generated-sources/r
res=() pkgs=com.privono.im.imcore
for f in $A/*.aar; do
  d=${f%.aar}
  rm -rf $d && mkdir -p $d && unzip -qo $f -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes -x 'META-INF/*' 2>/dev/null || true
  [ -d $d/res ] && res+=(-S $d/res)
  [ -s $d/R.txt ] && pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages $pkgs -F $T/app.ap_
cat > $T/classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/app.ap_
android_custom_package=com.privono.eep
P
