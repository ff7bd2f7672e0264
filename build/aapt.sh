#!/usr/bin/env bash
# Called by the pom (generate-sources): unpacks each AAR, puts its classes into target/classes,
# and has Debian's aapt 1 make R for the app and every AAR, and the resource APK target/app.ap_.
set -euo pipefail
aars=$1 target=$2 gen=$3 framework=$4
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/aar" "$target/classes" "$gen"
resargs=() packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    [ -f "$dir/classes.jar" ] && (cd "$target/classes" && jar xf "$dir/classes.jar")
    # aapt 1 rejects <id name="..."/> in values.xml
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} + 2>/dev/null || true
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resargs+=(-S "$dir/res")
    packages+=("$pkg")
  fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resargs[@]}" \
  -I "$framework" -J "$gen" -F "$target/app.ap_" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
