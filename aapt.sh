#!/usr/bin/env bash
# Does for Maven what the Android Gradle plugin would: unpacks the AARs that
# maven-dependency-plugin copied to target/aar, links the resources with Debian's aapt into
# R classes and target/resources.ap_, puts the AARs' classes on the class paths and tells
# Robolectric where the app's manifest and resources are.
set -euo pipefail
cd "$(dirname "$0")"
root=$PWD target=$PWD/target
res=() packages=()
for scope in main test; do
  classes=$target/classes
  [ "$scope" = test ] && classes=$target/test-classes
  mkdir -p "$classes"
  for aar in target/aar/$scope/*.aar; do
    dir=${aar%.aar}
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
    [ "$scope" = main ] || continue
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  done
done
rm -rf target/gen && mkdir -p target/gen
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J target/gen -F target/resources.ap_
javac -nowarn -d target/classes $(find target/gen -name R.java)
mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=bravotro.opendrummer
PROPS
