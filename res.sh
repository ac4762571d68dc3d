#!/bin/bash
# Unpacks the AARs, links the resources into R and the apk that Robolectric loads, and points it there.
set -e
t=target res=() packages=
for scope in compile test; do
  out=$t/classes
  [ $scope = test ] && out=$t/test-classes
  mkdir -p $out $t/r $t/test-classes/com/android/tools
  for aar in $t/aar/$scope/*.aar; do
    dir=${aar%.aar}
    unzip -qo $aar -d $dir
    [ -f $dir/classes.jar ] && unzip -qo $dir/classes.jar -d $out
    if [ -d $dir/res/values ]; then
      res+=(-S $dir/res)
      packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml)
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --custom-package com.gku.xtugo --extra-packages ${packages#:} -J $t/r -F $t/app.apk
javac -nowarn -d $t/classes $(find $t/r -name '*.java')
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.gku.xtugo\n' \
  "$PWD/$t/app.apk" "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
