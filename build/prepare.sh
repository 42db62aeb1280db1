#!/usr/bin/env bash
# Build step, run by the pom before compiling: unpacks the AARs, patches three aapt2 idioms in their res
# that Debian's aapt (v1) rejects, compiles the app's and the libraries' res into R classes and the resource
# APK that Robolectric reads, and writes the R class of each library package with the app's final ids.
set -euo pipefail
B=$1
cd "$(dirname "$0")/.."
A=$B/aar
R=$B/generated-sources/r
rm -rf "$A" "$R"
mkdir -p "$A" "$R" "$B/classes" "$B/test-classes/com/android/tools"
for f in "$B"/aars/*.aar; do
  n=$(basename "$f" .aar)
  unzip -qo "$f" -d "$A/$n"
  for j in "$A/$n"/classes.jar "$A/$n"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$B/classes"
  done
  true
done
find "$A" -path '*/res/*' -name '*.xml' -print0 | xargs -0 sed -i -E \
  -e 's#<id name=#<item type="id" name=#g' \
  -e '/<attr[^>]*name="android:/ s# format="[^"]*"##' \
  -e 's#"@id/#"@+id/#g'
S=(-S src/main/res)
for n in material preference appcompat appcompat-resources constraintlayout; do
  for d in "$A"/$n-[0-9]*/res; do [ -d "$d" ] && S+=(-S "$d"); done
done
for d in "$A"/*/res; do
  case " ${S[*]} " in *" $d "*) ;; *) S+=(-S "$d") ;; esac
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${S[@]}" -J "$R" \
  --output-text-symbols "$B" -F "$B/resources.ap_"
for d in "$A"/*; do
  [ -s "$d/R.txt" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  mkdir -p "$R/${p//.//}"
  awk -v p="$p" 'NR==FNR { k=$2" "$3; $1=$2=$3=""; v[k]=substr($0,4); next }
    ($2" "$3) in v { t[$2]=t[$2] "    public static " ($1=="int[]" ? "final int[] " : "final int ") $3 " = " v[$2" "$3] ";\n" }
    END { printf "package %s;\n\npublic final class R {\n", p
          for (x in t) printf "  public static final class %s {\n%s  }\n", x, t[x]
          print "}" }' "$B/R.txt" "$d/R.txt" > "$R/${p//.//}/R.java"
done
printf '%s\n' "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" \
  "android_merged_resources=$PWD/src/main/res" "android_merged_assets=$PWD/src/main/assets" \
  "android_resource_apk=$B/resources.ap_" "android_custom_package=ir.lanririx.lanririx" \
  > "$B/test-classes/com/android/tools/test_config.properties"
