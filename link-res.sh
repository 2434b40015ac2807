#!/bin/bash
# Links src/main/res with Debian's aapt2, giving each resource the id that R.java names,
# and tells Robolectric where the linked resources are.
set -e
cd "$(dirname "$0")"
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
T=${2:-target}
mkdir -p $T/test-config/com/android/tools
awk '/static final class/ {t=$5} /final int [A-Za-z0-9_]+ *= *0x7f/ {
  gsub(/[;=]/," "); print "com.garbedor.activity:" t "/" $5 " = " $6 }' \
  src/main/java/com/garbedor/activity/R.java | grep -v ':styleable/' > $T/stable-ids.txt
rm -f $T/res.zip
aapt2 compile --dir src/main/res -o $T/res.zip
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml -A src/main/assets \
  --stable-ids $T/stable-ids.txt --auto-add-overlay -o $T/app.ap_ $T/res.zip
B=$(cd $T && pwd)
# The hosts file the tests name (-Djdk.net.hosts.file): stubs/hosts; a build in another folder
# gets its own loopback address, so that builds side by side each have their server on port 80.
N=$([ "$B" = "$(pwd)/target" ] && echo 1 || echo $(( $(echo "$B" | cksum | cut -d' ' -f1) % 200 + 2 )))
sed "s/^127.0.0.1 www/127.0.0.$N www/" stubs/hosts > $T/hosts
cat > $T/test-config/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$B/app.ap_
android_custom_package=com.garbedor.activity
PROPS
# Classes of the AARs that the pom copied: the support library's into target/classes,
# Robolectric's androidx.test monitor to target/monitor/classes.jar (surefire's class path).
mkdir -p $T/classes $T/monitor
for aar in $B/aars/*.aar; do
  case "$aar" in
    */monitor-*) (cd $T/monitor && jar xf "$aar" classes.jar) ;;
    *) (cd $T/classes && jar xf "$aar" classes.jar && jar xf classes.jar && rm -rf META-INF classes.jar) ;;
  esac
done
