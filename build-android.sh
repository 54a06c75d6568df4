#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes into target/classes, then builds R
# (app and library packages) and the resource package that Robolectric loads, with Debian's aapt2.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/res-zip $T/generated-sources/r
mkdir -p $T/classes $T/aar $T/res-zip $T/generated-sources/r $T/test-classes/com/android/tools
links=()
packages=()
for aar in $(tr ':' ' ' < $T/aars.txt); do
  name=$(basename "$aar" .aar)
  d=$T/aar/$name
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
  done
  # Only libraries whose classes use R need one of their own.
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -a "${pkg//.//}/R\\\$" >/dev/null; then
    packages+=("$pkg")
  fi
  [ -d "$d/res" ] || continue
  # Resource folders for API 30 and up name framework symbols newer than Debian's framework.
  rm -rf "$d"/res/*-v3[0-9]*
  # aapt2 2.19 predates <macro>: put each macro's value in place of its uses.
  macros=$(grep -rho '<macro name="[^"]*">[^<]*</macro>' "$d/res" || true)
  if [ -n "$macros" ]; then
    script=$(sed -E 's#<macro name="([^"]*)">([^<]*)</macro>#s|@macro/\1"|\2"|g;s|@macro/\1<|\2<|g#' <<< "$macros")
    find "$d/res" -name '*.xml' -exec sed -i -e "$script" -e '/<macro name=/d' {} +
  fi
  # android:lStar is an API 31 attribute: a local attribute keeps core's styleable index.
  find "$d/res" -name '*.xml' -exec sed -i 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' {} +
  aapt2 compile --dir "$d/res" -o $T/res-zip/$name.zip
  links+=(-R $T/res-zip/$name.zip)
done
aapt2 compile --dir src/main/res -o $T/res-zip/app.zip
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -o $T/app.ap_ -I $FW --manifest src/main/AndroidManifest.xml -A src/main/assets \
  --java $T/generated-sources/r --extra-packages "$extra" --auto-add-overlay "${links[@]}" -R $T/res-zip/app.zip
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=org.zalmezo.evolve1demo
EOF
