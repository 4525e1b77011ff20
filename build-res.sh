#!/bin/bash
# Android resource step for a plain Maven build (no Gradle, no Android SDK).
# usage: build-res.sh <basedir> <builddir> <framework-res.apk> [extra -I apk...]
# in:  <builddir>/aars/*.aar   (copied there by maven-dependency-plugin:copy-dependencies)
#      <basedir>/src/main/AndroidManifest.xml, <basedir>/src/main/res
# out: <builddir>/android/gen/**/R.java          (app package + every AAR package, same ids)
#      <builddir>/android/resources.ap_          (binary resources for Robolectric)
#      <builddir>/android/AndroidManifest.xml    (manifest for Robolectric)
#      <builddir>/classes/                       (contents of every AAR classes.jar + libs/*.jar)
set -euo pipefail
BASE=$1; BUILD=$2; FRAMEWORK=$3; shift 3
AARS=$BUILD/aars; OUT=$BUILD/android
rm -rf "$OUT"; mkdir -p "$OUT/gen" "$OUT/aar-res" "$BUILD/classes"
for a in "$AARS"/*.aar; do rm -rf "${a%.aar}"; unzip -qo "$a" -d "${a%.aar}"; done
# test-only AARs (androidx.test:monitor ...): classes -> target/test-classes
mkdir -p "$BUILD/test-classes"
for a in "$BUILD"/test-aars/*.aar; do [ -f "$a" ] && unzip -p "$a" classes.jar > "$BUILD/tmp.jar" && unzip -qo "$BUILD/tmp.jar" -d "$BUILD/test-classes"; done
rm -f "$BUILD/tmp.jar"

# Library order = resource priority (first -S wins); top-level libraries first.
ORDER=$( (ls -d "$AARS"/material-* "$AARS"/appcompat-[0-9]* "$AARS"/appcompat-resources-* 2>/dev/null; ls -d "$AARS"/*/) \
         | sed 's#/$##' | awk '!seen[$0]++')

S=(); PKGS=()
for d in $ORDER; do
  n=$(basename "$d")
  # AAR code -> target/classes (that dir is on the kotlinc/javac/surefire classpath)
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$BUILD/classes"
  done
  if [ -d "$d/res" ]; then
    cp -r "$d/res" "$OUT/aar-res/$n"
    S+=(-S "$OUT/aar-res/$n")
  fi
  # library R class is generated only for AARs that have resources (R.txt non-empty)
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

# card.io 5.5.1 classes are Java 7 without StackMapTable: mark them Java 6 so the old verifier takes them
for f in $(find "$BUILD/classes/io/card" -name '*.class' 2>/dev/null); do
  if [ "$(od -An -tu1 -j7 -N1 "$f" | tr -d ' ')" = 51 ]; then printf '\x32' | dd of="$f" bs=1 seek=7 conv=notrunc status=none; fi
done

# AAPT2-only syntax in AAR resources -> aapt v1 syntax
#  1) <attr name="android:x" format="..."/> inside declare-styleable: drop the format
#  2) <id name="x"/>  ->  <item type="id" name="x"/>
#  3) forward references "@id/x" in layouts/menus -> "@+id/x"
grep -rlE '<attr [^>]*name="android:|<id ' "$OUT/aar-res" --include='*.xml' | xargs -r sed -i -E \
  -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
  -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
find "$OUT/aar-res" \( -path '*/layout*' -o -path '*/menu*' \) -name '*.xml' -print0 \
  | xargs -0 -r grep -lZ '"@id/' | xargs -0 -r sed -i 's#"@id/#"@+id/#g'

INC=(-I "$FRAMEWORK"); for x in "$@"; do INC+=(-I "$x"); done
# the app's own code also reads R as com.alvira.datingapp.R
PKGS+=(com.alvira.datingapp)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

# Type ids. Stock aapt v1 aborts ("First type is not attr!") unless the first type slot (0x01)
# holds attr or is empty. To allow public.xml to pin attr to another type id (e.g. 0x7f04....),
# pin one resource of every other type to a type id >= 0x02, leaving 0x01 empty.
# Pass 1 (app res without public.xml) lists the types; pass 2 is the real build.
mkdir -p "$OUT/probe-app-res" "$OUT/pins/values"
cp -r "$BASE/src/main/res/." "$OUT/probe-app-res/"
find "$OUT/probe-app-res" -path '*/values*/public*.xml' -delete
aapt package -f --auto-add-overlay --no-crunch -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$OUT/probe-app-res" "${S[@]}" "${INC[@]}" -F "$OUT/probe.ap_"
USED=" $(cat "$BASE"/src/main/res/values*/public*.xml 2>/dev/null | grep -o 'id="0x7f[0-9a-fA-F][0-9a-fA-F]' | cut -c9-10 | tr 'A-F' 'a-f' | sort -u | tr '\n' ' ' || true)"
PINNED=" $(cat "$BASE"/src/main/res/values*/public*.xml 2>/dev/null | grep -o 'type="[a-z]*"' | cut -d'"' -f2 | sort -u | tr '\n' ' ' || true)"
{
  echo '<resources>'
  n=2
  aapt dump resources "$OUT/probe.ap_" | sed -nE 's/.*spec resource 0x[0-9a-f]+ [^:]+:([a-z]+)\/([^:]+):.*/\1 \2/p' | awk '!seen[$1]++' |
  while read -r type name; do
    case "$PINNED" in *" $type "*) continue;; esac
    while case "$USED" in *" $(printf %02x $n) "*) true;; *) false;; esac; do n=$((n+1)); done
    printf '  <public type="%s" name="%s" id="0x7f%02x0000"/>\n' "$type" "$name" "$n"
    n=$((n+1))
  done
  # aapt v1 rejects a pinned id ("Public symbol id/x declared here is not defined") unless it is
  # also declared in values: declare every id named in the app's public.xml
  cat "$BASE"/src/main/res/values*/public*.xml 2>/dev/null | grep -o '<public[^>]*type="id"[^>]*>' \
    | grep -o 'name="[^"]*"' | sed 's#.*#  <item type="id" &/>#' || true
  echo '</resources>'
} > "$OUT/pins/values/public-pins.xml"

aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" -S "$OUT/pins" "${S[@]}" \
  "${INC[@]}" \
  --extra-packages "$EXTRA" \
  -J "$OUT/gen" -F "$OUT/resources.ap_"
cp "$BASE/src/main/AndroidManifest.xml" "$OUT/AndroidManifest.xml"
echo "build-res: $(find "$OUT/gen" -name R.java | wc -l) R.java files, $(du -h "$OUT/resources.ap_" | cut -f1) resources.ap_"
