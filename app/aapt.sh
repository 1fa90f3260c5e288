#!/bin/bash
# usage: aapt.sh <src/main dir> <unpacked aars dir> <target dir>
# Compiles the app's res + every AAR's res into target/resources.ap_ and R.java for com.syveto + every AAR package,
# then writes com/android/tools/test_config.properties for Robolectric (binary resources mode).
set -euo pipefail
main=$(cd "$1" && pwd); aars=$2; target=$3
gen=$target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen" "$target/test-classes/com/android/tools"
S=(-S "$main/res")
for d in "$aars"/*/res; do S+=(-S "$d"); done
pkgs=$(for m in "$aars"/*/AndroidManifest.xml; do sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1; done | sort -u | grep -vx com.syveto | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$main/AndroidManifest.xml" "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$pkgs" \
  -J "$gen" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.syveto
PROPS
