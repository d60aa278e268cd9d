#!/usr/bin/env bash
# Unpacks the AARs that copy-dependencies left in target/aar onto the class path, links the app's and
# the libraries' resources with Debian's aapt into R classes and a resource APK, tells Robolectric
# where they are, and makes the self-signed certificate of the SOAP service stand-in.
set -euo pipefail
cd "$(dirname "$0")"
t=target; res=(-S src/main/res); pkgs=()
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
for aar in $t/aar/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ]; then
    unzip -q -o "$aar" -d "$d"
    case "$aar" in */androidx.test.*) out=$t/test-libs ;; *) out=$t/classes ;; esac
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d $out; done
  fi
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
  # the support library's resources clash with AndroidX's; its classes read the AndroidX ones
  case "$aar" in */com.android.support.*) ;; *) [ -d "$d/res" ] && res+=(-S "$d/res") ;; esac
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  -F $t/resources.ap_ --extra-packages "$extra"
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=in.obtania.janatamedicalstores
PROPS
[ -f $t/soap.p12 ] || keytool -genkeypair -keystore $t/soap.p12 -storepass changeit -alias soap \
  -keyalg RSA -dname CN=soap.vendor.example -ext san=dns:soap.vendor.example -validity 3650
