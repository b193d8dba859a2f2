#!/usr/bin/env bash
# Run by exec-maven-plugin at generate-sources, from the project folder, after the dependency
# plugin copied the AARs into target/aars/main (runtime) and target/aars/test (whole test path).
#   - unpacks each AAR; its classes.jar and libs/*.jar go into target/aar-classes, which is copied
#     into target/classes (test-only AARs: into target/test-classes);
#   - rewrites the AARs' values files that aapt 1 rejects (they are written for aapt2);
#   - runs aapt: R.java into target/generated-sources/r, resources into target/android/resources.ap_.
set -euo pipefail

T=target
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=src/main/AndroidManifest.xml

for tool in aapt unzip; do
  command -v "$tool" >/dev/null || { echo "android-res.sh: $tool not found (apt-get install aapt unzip)" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] || { echo "android-res.sh: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }

mkdir -p "$T/aars/main" "$T/aars/test" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/android"

# Unpack one AAR into $T/aar/<name> and its jars into the given classes folder.
unpack() {  # $1 = aar file, $2 = classes folder
  local aar=$1 classes=$2 name dir jar
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  rm -rf "$dir"
  mkdir -p "$dir" "$classes"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'
  done
  # aapt 1 reads no aapt2 forms: <id name="x"/> and <attr format=".." name="android:x"/>.
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*/*.xml' -type f -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
  fi
}

# Unpacking is redone only when the AAR set changed (a listing of names and sizes is the stamp).
listing=$( (cd "$T/aars" && ls -l main test) 2>/dev/null || true)
stamp=$T/aar/.stamp
if [ ! -f "$stamp" ] || [ "$(cat "$stamp")" != "$listing" ] || [ ! -d "$T/aar-classes" ]; then
  rm -rf "$T/aar" "$T/aar-classes" "$T/aar-test-classes"
  mkdir -p "$T/aar" "$T/aar-classes" "$T/aar-test-classes"
  for aar in "$T"/aars/main/*.aar; do
    [ -e "$aar" ] || continue
    unpack "$aar" "$T/aar-classes"
  done
  for aar in "$T"/aars/test/*.aar; do
    [ -e "$aar" ] || continue
    [ -e "$T/aars/main/$(basename "$aar")" ] && continue
    unpack "$aar" "$T/aar-test-classes"
  done
  printf '%s' "$listing" > "$stamp"
fi
cp -a "$T/aar-classes/." "$T/classes/"
cp -a "$T/aar-test-classes/." "$T/test-classes/"

# aapt over the app's res and every main AAR's res; each AAR with resources (a non-empty R.txt)
# gets its own R class through --extra-packages.
res_args=(-S src/main/res)
packages=()
for aar in "$T"/aars/main/*.aar; do
  [ -e "$aar" ] || continue
  dir=$T/aar/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra=()
if [ ${#packages[@]} -gt 0 ]; then
  extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi

rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --min-sdk-version 21 \
  -M "$MANIFEST" "${res_args[@]}" \
  -I "$FRAMEWORK_RES" "${extra[@]}" \
  -J "$T/generated-sources/r" -F "$T/android/resources.ap_"
