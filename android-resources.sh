#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs onto the class paths, compiles the app's,
# the stand-ins' and the AARs' resources with aapt (R classes and the resource package that
# Robolectric reads), and makes the stand-in server's certificate.
set -e
t=target
mkdir -p $t/classes $t/aar/test-classes $t/generated-sources/r $t/android
for kind in main test; do
  out=$t/classes; [ $kind = test ] && out=$t/aar/test-classes
  for a in $t/aar/$kind/*.aar; do
    d=$t/aar/$kind/$(basename "$a" .aar)
    [ -d "$d" ] || unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" -d $out -x 'META-INF/*'
  done
done
res=()
for d in $(ls -d $t/aar/main/*/res | sort); do res+=(-S "$d"); done
rm -rf $t/assets && mkdir -p $t/assets && cp -r src/main/assets/. $t/assets/
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" \
  -S src/main/res -S stubs/res "${res[@]}" -A $t/assets \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.v7.recyclerview:android.support.coordinatorlayout:com.bumptech.glide:com.flask.colorpicker \
  -J $t/generated-sources/r -F $t/android/resources.ap_
mkdir -p $t/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.garlarel.man.photoeditor\n' \
  "$PWD/$t/android/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
[ -f $t/stub.jks ] || keytool -genkeypair -keystore $t/stub.jks -storepass changeit -keypass changeit \
  -alias stub -keyalg RSA -validity 3650 -dname CN=api.flickr.com -ext SAN=dns:api.flickr.com 2>/dev/null
