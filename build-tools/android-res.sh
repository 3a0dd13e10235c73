#!/usr/bin/env bash
# Turns the project's AAR dependencies and src/main/res into what javac and Robolectric need.
# Run by exec-maven-plugin in generate-sources (see pom.xml). Arguments:
#   $1 = ${project.basedir}   $2 = ${project.build.directory}   $3 = R package (manifest package)
# Inputs (copied there by maven-dependency-plugin:copy-dependencies, file names groupId.artifactId.aar):
#   target/aar/main/*.aar  AARs of scope compile/runtime
#   target/aar/test/*.aar  AARs of every scope (test-only ones = those not in main/)
# Outputs:
#   target/aars/<groupId.artifactId>/      each AAR unpacked (res/, AndroidManifest.xml, classes.jar, R.txt ...)
#   target/classes/                        classes.jar + libs/*.jar of every main AAR, unzipped
#   target/test-classes/                   classes.jar + libs/*.jar of every test-only AAR, unzipped
#   target/generated-sources/r/            R.java for the app package and for each AAR package with a non-empty R.txt
#   target/resources.ap_                   resources APK (resources.arsc, compiled XML, binary manifest)
#   target/test-classes/com/android/tools/test_config.properties   tells Robolectric where the APK and manifest are
set -euo pipefail
BASE=$1; OUT=$2; PKG=$3
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
if ! command -v "$AAPT" >/dev/null || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "android-res.sh: needs Debian's aapt and $FRAMEWORK_RES: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

unpack_aars() { # $1 = dir of .aar files, $2 = dir to unzip their classes into, $3 = dir of .aar files to skip
  local f name dest
  mkdir -p "$2"
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    name=$(basename "$f" .aar)
    if [ -n "${3:-}" ] && [ -e "$3/$name.aar" ]; then continue; fi
    dest="$OUT/aars/$name"
    rm -rf "$dest"; mkdir -p "$dest"
    unzip -q -o "$f" -d "$dest"
    for jar in "$dest/classes.jar" "$dest"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
  done
  rm -f "$2/META-INF/MANIFEST.MF"   # each classes.jar brings one; none is wanted in target/classes
}
unpack_aars "$OUT/aar/main" "$OUT/classes"
unpack_aars "$OUT/aar/test" "$OUT/test-classes" "$OUT/aar/main"

# aapt: app res first (first -S wins), then each main AAR's res; --auto-add-overlay lets a resource
# appear in several -S dirs; --extra-packages writes one R class per library package (an AAR's classes.jar has no R).
RES_ARGS=(-S "$BASE/src/main/res")
ASSET_ARGS=()
[ -d "$BASE/src/main/assets" ] && ASSET_ARGS+=(-A "$BASE/src/main/assets")
EXTRA=(com.afollestad.materialcamera)   # the app's own copy of the camera library reads its R from the app's res
for f in "$OUT"/aar/main/*.aar; do
  d="$OUT/aars/$(basename "$f" .aar)"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  if [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ]; then ASSET_ARGS+=(-A "$d/assets"); fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    case " ${EXTRA[*]:-} " in *" $p "*) ;; *) EXTRA+=("$p") ;; esac
  fi
done
EXTRA_ARGS=()
[ ${#EXTRA[@]} -gt 0 ] && EXTRA_ARGS=(--extra-packages "$(IFS=:; echo "${EXTRA[*]}")")

GEN="$OUT/generated-sources/r"
APK="$OUT/resources.ap_"
rm -rf "$GEN"; mkdir -p "$GEN"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${RES_ARGS[@]}" ${ASSET_ARGS[@]+"${ASSET_ARGS[@]}"} ${EXTRA_ARGS[@]+"${EXTRA_ARGS[@]}"} \
  -J "$GEN" -F "$APK"

CFG="$OUT/test-classes/com/android/tools/test_config.properties"
mkdir -p "$(dirname "$CFG")"
cat > "$CFG" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$APK
android_custom_package=$PKG
PROPS
echo "android-res.sh: $(ls "$OUT/aars" | wc -l) AARs unpacked, R for $PKG + ${#EXTRA[@]} library packages, $APK"
