#!/usr/bin/env bash
# Build step (generate-sources): aapt makes R.java and the resources file from res/, assets/
# and AndroidManifest.xml; Robolectric finds that file through test_config.properties; the
# classes of androidx.test:monitor (an AAR that Maven leaves off the class path) go into a jar.
# Arguments: gen dir, resources .ap_ file, Maven's local repository.
set -e
cd "$(dirname "$0")"
gen=$1 apk=$2 repo=$3
target=$(dirname "$apk")
mkdir -p "$gen" "$target/test-classes/com/android/tools"
aapt package -f -m -J "$gen" -M AndroidManifest.xml -S res -A assets \
  -I /usr/share/android-framework-res/framework-res.apk -F "$apk"
# The committed src/main/java/com/sellelix/R.java is excluded by its path, which would exclude
# aapt's R too: it moves to another folder, where javac still takes it as com.sellelix.R.
mkdir -p "$gen/aapt" && mv "$gen/com/sellelix/R.java" "$gen/aapt/R.java"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.sellelix\n' \
  "$(realpath "$apk")" "$(realpath AndroidManifest.xml)" \
  > "$target/test-classes/com/android/tools/test_config.properties"
aar="$repo/androidx/test/monitor/1.8.0/monitor-1.8.0.aar"
if [ -f "$aar" ] && [ ! -f "$target/monitor-classes.jar" ]; then
  unzip -p "$aar" classes.jar > "$target/monitor-classes.jar"
fi
