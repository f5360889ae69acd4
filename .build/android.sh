#!/usr/bin/env bash
# Run by Maven in an Android module: unpacks the AARs that maven-dependency-plugin listed, puts their classes
# where javac, kotlinc and surefire see them (test-only AARs on the test side), makes R classes and the
# resource apk with aapt, and tells Robolectric where they are.
set -euo pipefail
t=target
rm -rf $t/aar && mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/aapt
package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
res=() extra=()
[ -d src/main/res ] && res+=(-S src/main/res)
[ -d src/main/assets ] && res+=(-A src/main/assets)
n=0
for aar in $(tr : ' ' < $t/aar-all.txt); do
    d=$t/aar/$((n++)) && unzip -qo "$aar" -d $d
    out=$t/test-classes && grep -qF "$aar" $t/aar-main.txt && out=$t/classes
    for jar in $d/classes.jar $d/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $out; done
    [ -d $d/res ] && res+=(-S $d/res)
    extra+=("$(package $d/AndroidManifest.xml)")
done
pkgs=$(IFS=:; echo "${extra[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk ${pkgs:+--extra-packages $pkgs} \
    -J $t/generated-sources/aapt -F $t/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' "$PWD/src/main/AndroidManifest.xml" \
    "$PWD/$t/resources.ap_" "$(package src/main/AndroidManifest.xml)" > $t/test-classes/com/android/tools/test_config.properties
echo sdk=35 > $t/test-classes/robolectric.properties
