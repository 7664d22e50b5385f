#!/usr/bin/env bash
# 1) unpacks each AAR in AAR_FILES to AAR_DIR/<name>/ (classes.jar, AndroidManifest.xml, res/ ...)
# 2) runs Debian's aapt: R.java for the app package and one R per AAR package (same ids), and the
#    resource APK that Robolectric reads.
# usage: aapt.sh AAPT FRAMEWORK_RES_APK MANIFEST RES_DIR AAR_FILES AAR_DIR GEN_DIR OUT_APK
set -euo pipefail
aapt=$1; shift
read -r framework manifest res aar_files aars gen apk < <(realpath -m -- "$@" | paste -sd" " -)

rm -rf "$aars"; mkdir -p "$aars"
for f in "$aar_files"/*.aar; do
  [ -e "$f" ] || continue
  d="$aars/$(basename "$f" .aar)"; mkdir -p "$d"
  (cd "$d" && jar xf "$f")
done
# aapt1 does not know the aapt2-only <id name="x"/> shorthand (lifecycle-runtime 2.3+): rewrite it
find "$aars" -path '*/res/values*/*.xml' -exec grep -l '<id ' {} + 2>/dev/null |
  xargs -r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g'

pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
app_pkg=$(pkg_of "$manifest")
res_args=(-S "$res")              # first -S wins on conflicts: the app's own resources
pkgs=()
for d in "$aars"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(pkg_of "$d/AndroidManifest.xml")
  [ -n "$p" ] && [ "$p" != "$app_pkg" ] && pkgs+=("$p")
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
done
extra=$( ((${#pkgs[@]})) && printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: - || true)

rm -rf "$gen"; mkdir -p "$gen" "$(dirname "$apk")"

"$aapt" package -f -m --auto-add-overlay \
  -M "$manifest" "${res_args[@]}" \
  -I "$framework" \
  -J "$gen" -F "$apk" \
  ${extra:+--extra-packages "$extra"}
