#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts the AARs' classes on the class path and makes
# the R classes and the resource apk with Debian's aapt, for the app and every library that reads
# its own R at run time. Robolectric finds the result through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aar-x

pkgs="io.adn.sdk:io.voodoo.adn:io.privonor.wave"
res=()
for aar in $t/aar/*.aar; do
  name=$(basename "$aar" .aar)
  x=$t/aar-x/$name
  if [ ! -f "$x/.done" ]; then
    rm -rf "$x"; mkdir -p "$x"
    unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml -d "$x" 2>/dev/null || true
    for j in "$x"/classes.jar "$x"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d $t/classes; fi; done
    if [ -d "$x/res" ]; then
      # aapt v1 cannot read what newer AAPT2 accepts: <id> tags, format= on android: attrs, lStar.
      find "$x/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[^/]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
        -e 's#<attr name="android:lStar"[^>]*/>##g' \
        -e 's# android:lStar="[^"]*"##g' {} +
    fi
    touch "$x/.done"
  fi
  [ -d "$x/res" ] && res+=(-S "$x/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" 2>/dev/null | head -1 || true)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $fw \
  -S src/main/res "${res[@]}" -A src/main/assets --extra-packages "$pkgs" \
  -J $t/generated-sources/r -F $t/resources.apk
# androidx.core reads ColorStateListItem_android_lStar, which the dropped attribute would have given.
grep -rl 'ColorStateListItem_lStar = ' $t/generated-sources/r | xargs -r sed -i -E \
  's#(int ColorStateListItem_lStar = )([0-9]+);#\1\2; public static final int ColorStateListItem_android_lStar = \2;#'

cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/resources.apk
android_custom_package=com.talmenix.RollyLegs
EOF
