#!/usr/bin/env bash
# Unpacks the AARs onto the class path and runs Debian's aapt over src/main/res and the libraries' res:
# R classes for the app's and libraries' packages, and the resource apk that Robolectric reads.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if [ ! -f $T/aar/.done ]; then
  rm -rf $T/aar $T/res-libs; mkdir -p $T/aar $T/res-libs $T/classes $T/test-classes
  for kind in aars test-aars; do
    dest=$T/classes; [ $kind = test-aars ] && dest=$T/test-classes
    for a in $T/$kind/*.aar; do
      n=$(basename "$a" .aar); unzip -q -o "$a" -d $T/aar/$n
      for j in $T/aar/$n/classes.jar $T/aar/$n/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $dest; done
      if [ $kind = aars ] && [ -d $T/aar/$n/res ] && [ -n "$(ls -A $T/aar/$n/res)" ]; then
        cp -r $T/aar/$n/res $T/res-libs/$n
        # Debian's aapt (API 29) rejects these forms in library res: rewrite copies.
        find $T/res-libs/$n -path '*/values*' -name '*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr name="android:lStar"[[:space:]]*/>##g' \
          -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
          -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
        find $T/res-libs/$n -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
      fi
    done
  done
  touch $T/aar/.done
fi
pkgs=com.xh.note.editor:com.xh.note.data:com.xh.ztkt:com.xh.handtoolview:com.xh.image:com.ixteren.xhink.inkeditor
args=()
for d in $T/res-libs/*; do
  args+=(-S "$d")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar/$(basename $d)/AndroidManifest.xml | head -1)
  [ -n "$p" ] && pkgs=$pkgs:$p
done
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  -S src/main/res "${args[@]}" --extra-packages "$pkgs" -J $T/generated-sources/r -F $T/resources.ap_
# androidx.core reads ColorStateListItem_android_lStar, whose attr aapt can't take: alias it.
grep -rl 'ColorStateListItem_lStar' $T/generated-sources/r | xargs -r sed -i -E \
  's#^([[:space:]]*)public static( final)? int ColorStateListItem_lStar *= *([^;]*);#&\n\1public static\2 int ColorStateListItem_android_lStar = \3;#'
