#!/usr/bin/env bash
# Unpacks the AARs that the build copied into AARS_DIR/main and AARS_DIR/test, puts their classes
# on the main and test class paths, and links the app's and the AARs' resources with aapt into R
# (target/generated-sources/r) and target/resources.ap_, which Robolectric reads.
# Run by the build from the project's root: bash build/aapt.sh AARS_DIR FRAMEWORK_RES_APK
set -e
aars=$1
framework=$2
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/assets $t/generated-sources/r
res=
pkgs=
for kind in main test; do
  out=$t/classes
  [ $kind = test ] && out=$t/test-classes
  for aar in $(find $aars/$kind -name '*.aar' | sort); do
    d=$aars/unpacked/$(basename $aar .aar)
    rm -rf $d && mkdir -p $d
    unzip -qo $aar -d $d
    for jar in $d/classes.jar $d/libs/*.jar; do
      if [ -f $jar ]; then unzip -qo $jar -d $out -x 'META-INF/*'; fi
    done
    [ $kind = main ] || continue
    if [ -d $d/res ]; then
      # aapt 1 reads no <id name="x"/>, which aapt2 writes.
      grep -rl '<id name=' $d/res | xargs -r sed -i -E 's|<id name=|<item type="id" name=|g'
      res="$res -S $d/res"
    fi
    pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' $d/AndroidManifest.xml | head -1)
    pkgs="$pkgs${pkgs:+:}$pkg"
  done
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I $framework -J $t/generated-sources/r -F $t/resources.ap_ -A $t/assets \
  --extra-packages $pkgs -S src/main/res $res
printf 'android_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_resource_apk=%s\nandroid_custom_package=apps.r.barometer\n' \
  $PWD/src/main/AndroidManifest.xml $PWD/$t/assets $PWD/$t/resources.ap_ \
  > $t/test-classes/com/android/tools/test_config.properties
