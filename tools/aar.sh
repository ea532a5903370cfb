#!/usr/bin/env bash
# Called by Maven at generate-sources (main) and generate-test-sources (test).
# main: unpack each AAR's classes into target/classes, rewrite a copy of its res for Debian's aapt,
#       and run aapt to make R for the app and every library package, plus the resource apk.
# test: unpack the test-only AARs' classes (androidx.test:monitor) into target/test-classes.
set -euo pipefail
mode=$1; base=$2; target=$base/target
fw=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

unpack() { # aar dir, class output
  local aar=$1 out=$2
  mkdir -p "$out"
  unzip -qo "$aar" 'classes.jar' 'libs/*.jar' -d "$aar.d" 2>/dev/null || true
  for j in "$aar.d"/classes.jar "$aar.d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$out"
  done
  return 0
}

if [ "$mode" = test ]; then
  for a in "$target"/aar/test/*.aar; do
    [ -e "$target/aar/main/$(basename "$a")" ] || unpack "$a" "$target/test-classes"
  done
  exit 0
fi

# pre-AndroidX AARs: rewrite support-library references to androidx with Jetifier (tools/Jetify.java)
for a in "$target"/aar/main/{com.afollestad,me.zhanghai,com.yalantis}.*.aar; do
  [ -f "$a" ] && [ ! "$a.jetified" -nt "$a" ] || continue
  java -cp "$target/jetifier/*" "$base/tools/Jetify.java" "$a" "$a.tmp" 2>/dev/null && mv "$a.tmp" "$a" && touch "$a.jetified"
done
rm -rf "$target/aar-res" "$target/generated-sources/aapt"
mkdir -p "$target/aar-res" "$target/generated-sources/aapt" "$target/aapt"
resargs=(); pkgs=()
for a in "$target"/aar/main/*.aar; do
  unpack "$a" "$target/classes"
  name=$(basename "$a" .aar); d=$target/aar-res/$name
  mkdir -p "$d"
  unzip -qo "$a" 'AndroidManifest.xml' 'res/*' -d "$d" 2>/dev/null || true
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -d "$d/res" ] || continue
  find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
  find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
    -e 's#<attr[[:space:]]+format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' \
    -e 's#<dimen name="([^"]*)">([-0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
  find "$d/res" -name '*.xml' -path '*/layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  resargs+=(-S "$d/res")
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -v '^com.zensatra.superplan$' | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${resargs[@]}" -I "$fw" -J "$target/generated-sources/aapt" --extra-packages "$extra" \
  -F "$target/aapt/resources.ap_"
